/*
 * Forwards a changePassword HKEException to the caller's Callback.onError unchanged, and ignores
 * the failure if the callback given at construction was null.
 */
package cn.com.lorvatix.sdk.hke;

final class ChangePasswordErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    ChangePasswordErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(final HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
