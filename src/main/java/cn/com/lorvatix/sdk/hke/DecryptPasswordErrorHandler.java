/*
 * Passes the HKEException of a password SM2 envelope decryption to the caller's Callback.onError,
 * and drops it when the stored callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class DecryptPasswordErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    DecryptPasswordErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
