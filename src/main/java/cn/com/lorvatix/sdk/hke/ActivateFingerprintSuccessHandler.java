/*
 * Turns a successful activateFingerprint into the caller's Callback.onResult(null), dropping the
 * Integer result, and does nothing when no callback was provided.
 */
package cn.com.lorvatix.sdk.hke;

final class ActivateFingerprintSuccessHandler implements HKEResponse.Listener<Integer> {
    private final Callback callback;

    ActivateFingerprintSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Integer result) {
        if (this.callback != null) {
            this.callback.onResult(null);
        }
    }
}
