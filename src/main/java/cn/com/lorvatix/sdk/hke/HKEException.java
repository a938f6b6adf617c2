package cn.com.lorvatix.sdk.hke;

/**
 * An SDK error with the code it was reported under.
 */
public class HKEException extends Exception {

    public final int code;

    public HKEException(int code, String message) {
        super(message);
        this.code = code;
    }
}
