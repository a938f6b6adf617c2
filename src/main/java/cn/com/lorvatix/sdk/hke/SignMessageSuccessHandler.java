/*
 * Passes the string result of signMessageWithBusinessMessage to the caller's Callback.onResult
 * unchanged, and skips the call for a null callback.
 */
package cn.com.lorvatix.sdk.hke;

final class SignMessageSuccessHandler implements HKEResponse.Listener<String> {
    private final Callback callback;

    SignMessageSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
