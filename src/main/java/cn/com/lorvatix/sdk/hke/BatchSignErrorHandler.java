/*
 * Passes a batchSignMessage HKEException straight to the caller's Callback.onError, and skips the
 * call if the callback given at construction was null.
 */
package cn.com.lorvatix.sdk.hke;

final class BatchSignErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    BatchSignErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
