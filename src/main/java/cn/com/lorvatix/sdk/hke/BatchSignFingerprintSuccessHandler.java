/*
 * Delivers the BatchSignResult of batchSignMessageByFingerprint to the caller's Callback.onResult
 * as it is, without copying or checking it, and skips delivery when the callback given at
 * construction was null.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.BatchSignResult;

final class BatchSignFingerprintSuccessHandler implements HKEResponse.Listener<BatchSignResult> {
    private final Callback callback;

    BatchSignFingerprintSuccessHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(BatchSignResult result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
