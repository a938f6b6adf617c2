/*
 * Forwards a batchSignMessageByFingerprint failure to the caller's Callback.onError unchanged, and
 * silently drops the failure when the stored callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class BatchSignFingerprintErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    BatchSignFingerprintErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(final HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
