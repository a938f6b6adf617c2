/*
 * Forwards a setPassword HKEException to the caller's Callback.onError unchanged, and ignores the
 * failure when the callback given at construction was null.
 */
package cn.com.lorvatix.sdk.hke;

final class SetPasswordErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    SetPasswordErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(final HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
