/*
 * Forwards an activateFingerprint failure unchanged to the caller's Callback.onError, and ignores
 * the failure when the callback given at construction was null.
 */
package cn.com.lorvatix.sdk.hke;

final class ActivateFingerprintErrorHandler implements HKEResponse.ErrorListener {
    private final Callback callback;

    ActivateFingerprintErrorHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(HKEException exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
