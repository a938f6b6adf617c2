/*
 * Reports a successful changePassword as Callback.onResult(null), discarding the Integer the
 * request produced, and skips the call if no callback was given.
 */
package cn.com.lorvatix.sdk.hke;

final class ChangePasswordSuccessHandler implements HKEResponse.Listener<Integer> {
    private final Callback callback;

    ChangePasswordSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Integer result) {
        if (this.callback != null) {
            this.callback.onResult(null);
        }
    }
}
