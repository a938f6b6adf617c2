/*
 * Forwards the HKEException of a fingerprint SM2 envelope decryption to the caller's
 * Callback.onError, and ignores it when the callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class DecryptFingerprintErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    DecryptFingerprintErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(final HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
