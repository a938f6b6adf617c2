/*
 * Reports a successful setPassword as Callback.onResult(null), dropping the Integer result, and
 * does nothing when no callback was supplied.
 */
package cn.com.lorvatix.sdk.hke;

final class SetPasswordSuccessHandler implements HKEResponse.Listener<Integer> {
    private final Callback callback;

    SetPasswordSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Integer result) {
        if (this.callback != null) {
            this.callback.onResult(null);
        }
    }
}
