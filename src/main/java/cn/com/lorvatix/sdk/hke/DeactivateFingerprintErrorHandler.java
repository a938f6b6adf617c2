/*
 * Passes a deactivateFingerprint failure straight to the caller's Callback.onError, and when the
 * callback given at construction was null the exception is simply dropped.
 */
package cn.com.lorvatix.sdk.hke;

final class DeactivateFingerprintErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    DeactivateFingerprintErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(final HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
