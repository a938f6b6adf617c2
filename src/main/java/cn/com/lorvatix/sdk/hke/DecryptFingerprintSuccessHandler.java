/*
 * Hands the plaintext bytes from the fingerprint SM2 envelope decryption to the caller's typed
 * Callback unchanged, and skips delivery when the callback given at construction was null.
 */
package cn.com.lorvatix.sdk.hke;

final class DecryptFingerprintSuccessHandler implements HKEResponse.Listener<byte[]> {
    private final Callback<byte[]> callback;

    DecryptFingerprintSuccessHandler(Callback<byte[]> callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(byte[] result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
