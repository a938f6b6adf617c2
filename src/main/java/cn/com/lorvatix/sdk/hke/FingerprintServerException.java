/*
 * An HKEException whose code is always the fingerprint server error; only the message differs
 * between instances.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.Constants;

/**
 * The server refused the fingerprint.
 */
public class FingerprintServerException extends HKEException {

    public FingerprintServerException(String message) {
        super(Constants.HKE_SERVER_ERROR_FINGERPRINT, message);
    }
}
