/*
 * Delivers the signature string produced by signBusinessMessageByFingerprint to the caller's
 * Callback.onResult unchanged, and skips delivery when the callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class SignByFingerprintSuccessHandler implements HKEResponse.Listener<String> {
    private final Callback callback;

    SignByFingerprintSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
