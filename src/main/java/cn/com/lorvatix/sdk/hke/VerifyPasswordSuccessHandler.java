/*
 * Signals a successful verifyPassword with Callback.onResult(null), discarding the Integer result,
 * and does nothing when the stored callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class VerifyPasswordSuccessHandler implements HKEResponse.Listener<Integer> {
    private final Callback callback;

    VerifyPasswordSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Integer result) {
        if (this.callback != null) {
            this.callback.onResult(null);
        }
    }
}
