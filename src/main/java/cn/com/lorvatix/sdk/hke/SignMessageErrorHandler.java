/*
 * Forwards a signMessageWithBusinessMessage HKEException to the caller's Callback.onError, and
 * does nothing when the callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class SignMessageErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    SignMessageErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
