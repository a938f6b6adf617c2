/*
 * Passes a signBusinessMessageByFingerprint failure straight to the caller's Callback.onError, and
 * drops it when the callback given at construction was null.
 */
package cn.com.lorvatix.sdk.hke;

final class SignByFingerprintErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    SignByFingerprintErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(final HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
