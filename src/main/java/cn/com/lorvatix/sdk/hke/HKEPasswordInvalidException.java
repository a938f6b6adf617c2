package cn.com.lorvatix.sdk.hke;

/**
 * A wrong password, with the number of retries left.
 */
public class HKEPasswordInvalidException extends HKEException {

    /**
     * The first code of the password-error range.
     */
    public static final int CODE = 8000;

    public int leftPasswordRetryTime;

    public HKEPasswordInvalidException(String message) {
        super(CODE, message);
    }

    public void setLeftPasswordRetryTime(int leftPasswordRetryTime) {
        this.leftPasswordRetryTime = leftPasswordRetryTime;
    }
}
