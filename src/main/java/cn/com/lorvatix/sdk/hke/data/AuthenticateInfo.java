/*
 * Carries a user's certificate and PIN status between components: the certificates, the PIN state
 * and server random, the reason no usable certificate exists, the fingerprint state and public
 * key, and the renewal and shield-certificate flags. It is a plain bean with public fields plus
 * getters and setters, and it implements Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same order and with the same types. The certificate list is nested
 * using the certificate class's own CREATOR.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * User authenticate result.
 */
public class AuthenticateInfo implements Parcelable {

    /**
     * 证书状态,未下载证书
     */
    public static final int HKE_NO_CERTITICATE_REASON_NOT_DOWNLOAD = 1;

    /**
     * 证书状态,证书过期
     */
    public static final int HKE_NO_CERTITICATE_REASON_EXPIRED = 2;

    /**
     * 证书状态,证书解密失败
     */
    public static final int HKE_NO_CERTITICATE_REASON_DECRYPT_FAILED = 3;

    /**
     * 证书状态,服务器端证书和本地证书冲突
     */
    public static final int HKE_NO_CERTITICATE_REASON_CONFLICTED = 4;

    /**
     * 证书状态,证书被吊销
     */
    public static final int HKE_NO_CERTITICATE_REASON_REVOKED = 5;

    /**
     * 证书状态, 有证书且证书正常
     */
    public static final int HKE_NO_CERTITICATE_REASON_NONE = 0;

    /**
     * PIN码状态, PIN码功能被禁用
     */
    public static final int HKE_PIN_STATE_DISABLE = 0;

    /**
     * PIN码状态, PIN码未设置
     */
    public static final int HKE_PIN_STATE_NOT_SET = 1;

    /**
     * PIN码状态, PIN码已经设置
     */
    public static final int HKE_PIN_STATE_HAVE_SET = 2;

    /**
     * PIN码状态, PIN码已经锁定
     */
    public static final int HKE_PIN_STATE_LOCKED = 3;

    /**
     * PIN码状态, PIN码永久锁定
     */
    public static final int HKE_PIN_STATE_LOCKED_FOREVER = 4;

    /**
     * May be null. writeTypedList writes a null marker and createTypedArrayList reads it back as
     * null, so a null list survives a parcel round trip.
     */
    public List<CFCACertificate> certificates;

    /**
     * Holds one of the HKE_PIN_STATE_* values. Its default of 0 equals HKE_PIN_STATE_DISABLE, so a
     * bean made with the no-arg constructor reads as PIN disabled until it is set.
     */
    public int pinState;

    public String pinServerRandom;

    /**
     * Holds one of the HKE_NO_CERTITICATE_REASON_* values, and its default of 0 is
     * HKE_NO_CERTITICATE_REASON_NONE. The reason and PIN constants share the range 0 to 4, so a
     * bare number means nothing without knowing which field it came from.
     */
    public int noCertificateReasonCode;

    /**
     * No constants are defined for this state; it is carried as a raw int.
     */
    public int serverFingerprintState;

    public String fingerprintPublicKey;

    //是否有升级证书的资格（能否进入线上换证）
    public boolean canRenewCert;

    //是否是屏蔽证书优先
    public boolean shieldCertFirst;

    //是否配置了屏蔽证书申请
    public boolean shieldCertSupported;

    //屏蔽认证PIN码错误次数
    public int shieldPinRetryTimes;

    /**
     * Get noCertificateReasonCode
     *
     * @return noCertificateReasonCode {@link #HKE_NO_CERTITICATE_REASON_NOT_DOWNLOAD,
     * #HKE_NO_CERTITICATE_REASON_EXPIRED, #HKE_NO_CERTITICATE_REASON_DECRYPT_FAILED,
     * #HKE_NO_CERTITICATE_REASON_CONFLICTED,
     * #HKE_NO_CERTITICATE_REASON_REVOKED, #HKE_NO_CERTITICATE_REASON_NONE}
     */
    public int getNoCertificateReasonCode() {
        return noCertificateReasonCode;
    }


    /**
     * Return certificate list.
     *
     * @return certificate list
     */
    public List<CFCACertificate> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<CFCACertificate> certificates) {
        this.certificates = certificates;
    }

    /**
     * To get pin state
     *
     * @return {@link #HKE_PIN_STATE_DISABLE, #HKE_PIN_STATE_NOT_SET,
     * #HKE_PIN_STATE_HAVE_SET, #HKE_PIN_STATE_LOCKED, #HKE_PIN_STATE_LOCKED_FOREVER}
     */
    public int getPinState() {
        return pinState;
    }

    public void setPinState(int pinState) {
        this.pinState = pinState;
    }

    /**
     * Get pin server random.
     *
     * @return pin server random
     */
    public String getPinServerRandom() {
        return pinServerRandom;
    }

    public void setPinServerRandom(String pinServerRandom) {
        this.pinServerRandom = pinServerRandom;
    }

    /**
     * To get server fingerprint state
     *
     * @return server fingerprint state
     */
    public int getServerFingerprintState() {
        return serverFingerprintState;
    }

    public void setServerFingerprintState(int serverFingerprintState) {
        this.serverFingerprintState = serverFingerprintState;
    }

    /**
     * Get fingerprint public key.
     *
     * @return fingerprint public key
     */
    public String getFingerprintPublicKey() {
        return fingerprintPublicKey;
    }

    public void setFingerprintPublicKey(String fingerprintPublicKey) {
        this.fingerprintPublicKey = fingerprintPublicKey;
    }

    public boolean isCanRenewCert() {
        return canRenewCert;
    }

    public void setCanRenewCert(boolean canRenewCert) {
        this.canRenewCert = canRenewCert;
    }

    public void setNoCertificateReasonCode(int noCertificateReasonCode) {
        this.noCertificateReasonCode = noCertificateReasonCode;
    }

    public boolean isShieldCertFirst() {
        return shieldCertFirst;
    }

    public void setShieldCertFirst(boolean shieldCertFirst) {
        this.shieldCertFirst = shieldCertFirst;
    }

    public boolean isShieldCertSupported() {
        return shieldCertSupported;
    }

    public void setShieldCertSupported(boolean shieldCertSupported) {
        this.shieldCertSupported = shieldCertSupported;
    }

    public int getShieldPinRetryTimes() {
        return shieldPinRetryTimes;
    }

    public void setShieldPinRetryTimes(int shieldPinRetryTimes) {
        this.shieldPinRetryTimes = shieldPinRetryTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The Parcel constructor reads in exactly this sequence, so
        // a new field must be added at the same position in both places.
        dest.writeTypedList(certificates);
        dest.writeInt(pinState);
        dest.writeString(pinServerRandom);
        dest.writeInt(noCertificateReasonCode);
        dest.writeInt(serverFingerprintState);
        dest.writeString(fingerprintPublicKey);
        // Each boolean goes out as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (canRenewCert ? 1 : 0));
        dest.writeByte((byte) (shieldCertFirst ? 1 : 0));
        dest.writeByte((byte) (shieldCertSupported ? 1 : 0));
        dest.writeInt(shieldPinRetryTimes);
    }

    /**
     * Parcelable requires this static field named CREATOR; the framework uses it to rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<AuthenticateInfo> CREATOR = new Parcelable.Creator<AuthenticateInfo>() {
        @Override
        public AuthenticateInfo createFromParcel(Parcel source) {
            return new AuthenticateInfo(source);
        }

        @Override
        public AuthenticateInfo[] newArray(int size) {
            return new AuthenticateInfo[size];
        }
    };

    /**
     * Leaves every field at its Java default: null list and strings, 0 for the codes and counts,
     * false for the flags.
     */
    public AuthenticateInfo() {
    }

    public AuthenticateInfo(Parcel in) {
        // Each list element is rebuilt through the certificate class's CREATOR, and a list written
        // as null comes back as null.
        this.certificates = in.createTypedArrayList(CFCACertificate.CREATOR);
        this.pinState = in.readInt();
        this.pinServerRandom = in.readString();
        this.noCertificateReasonCode = in.readInt();
        this.serverFingerprintState = in.readInt();
        this.fingerprintPublicKey = in.readString();
        this.canRenewCert = in.readByte() != 0;
        this.shieldCertFirst = in.readByte() != 0;
        this.shieldCertSupported = in.readByte() != 0;
        this.shieldPinRetryTimes = in.readInt();
    }
}
