/*
 * Signals a successful deactivateFingerprint with Callback.onResult(null), ignoring the Integer
 * result, and does nothing when the stored callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class DeactivateFingerprintSuccessHandler implements HKEResponse.Listener<Integer> {
    private final Callback callback;

    DeactivateFingerprintSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Integer result) {
        if (this.callback != null) {
            this.callback.onResult(null);
        }
    }
}
