/*
 * Delivers the decrypted bytes from decryptSM2EnvelopeByPassword to the caller's typed Callback as
 * they are, and does nothing when the callback given at construction was null.
 */
package cn.com.lorvatix.sdk.hke;

final class DecryptPasswordSuccessHandler implements HKEResponse.Listener<byte[]> {
    private final Callback<byte[]> callback;

    DecryptPasswordSuccessHandler(Callback<byte[]> callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(final byte[] result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
