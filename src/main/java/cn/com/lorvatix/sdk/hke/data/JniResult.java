/*
 * Wraps what a native call returns: an int status code, a value, and an HKEException derived at
 * construction from the code and message. Callers test the code with isSuccess, or call getOrThrow
 * to get the value or throw the stored exception.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.util.Log;

import cn.com.lorvatix.sdk.hke.FingerprintServerException;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.HKEPasswordInvalidException;
import cn.com.lorvatix.sdk.hke.log.Logger;
import cn.com.lorvatix.sdk.hke.util.Constants;

public class JniResult<T> {

    public final int code;
    public final HKEException exception;
    public final T value;

    /**
     * The exception is non-null whenever the code is nonzero, because toException returns null
     * only for 0, so the failure branch never throws null.
     */
    public final T getOrThrow() throws HKEException {
        if (isSuccess()) {
            if (Logger.sink.isLoggable(Log.VERBOSE)) {
                Logger.sink.log(Log.VERBOSE, "Operation OK", null);
            }
            return value;
        } else {
            Logger.info(JniResult.class, "Operation failed: " + exception.getLocalizedMessage());
            throw exception;
        }
    }

    public JniResult(int code, T value, String message) {
        this.code = code;
        this.value = value;
        this.exception = toException(code, message);
    }

    /**
     * Checks run in order. With a positive CODE C, a code of C+2 divides to 1 and yields a
     * password exception with 2 retries left. HKE_SERVER_ERROR_FINGERPRINT maps to the fingerprint
     * exception only if it lies outside C to 2C-1. Any other nonzero code becomes a generic
     * HKEException carrying that code.
     */
    public static HKEException toException(int code, String message) {
        if (code == 0) {
            return null;
        } else if (code / HKEPasswordInvalidException.CODE == 1) {
            HKEPasswordInvalidException exception = new HKEPasswordInvalidException(message);
            exception.setLeftPasswordRetryTime(code % HKEPasswordInvalidException.CODE);
            return exception;
        } else if (code == Constants.HKE_SERVER_ERROR_FINGERPRINT) {
            return new FingerprintServerException(message);
        } else {
            return new HKEException(code, message);
        }
    }

    public final boolean isSuccess() {
        return code == 0;
    }

}
