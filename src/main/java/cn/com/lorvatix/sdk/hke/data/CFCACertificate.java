/*
 * Holds an X.509 certificate's decoded fields as immutable public fields, together with its raw
 * DER bytes. The decoded fields are the serial number, issuer and subject names, validity window,
 * algorithm type and key usage. Instances come from three paths: fromX509Der passes the bytes to
 * the native parser and unwraps the JniResult; Builder collects values one by one and build()
 * copies them through the private constructor; the Parcel constructor restores what writeToParcel
 * wrote. Validity times are kept as milliseconds since the epoch, while the builder accepts
 * seconds.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.NativeCrypto;
import cn.com.lorvatix.sdk.hke.util.Constants;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Certificate with its decoded attributes and DER content.
 */
public final class CFCACertificate implements Serializable, Parcelable {

    public final String serialNumber;
    public final String issuerDN;
    /**
     * Milliseconds since the epoch, set through Builder.notBefore, which takes seconds.
     */
    public final long notBefore;
    public final long notAfter;
    public final String subjectDN;
    public final String subjectCN;
    /**
     * The builder sets only RSA, SM2 or UNKNOWN here.
     */
    public final Constants.CERT cert;
    public final Constants.KEY_USAGE keyUsage;
    /**
     * DER bytes as given to the builder or read from a parcel; getContent hands out a copy.
     */
    public final byte[] content;

    /**
     * Parse content to certificate.
     *
     * @param content bytes of certificate
     * @return decode certificate
     * @throws HKEException throw exception when decode certificate failure
     */
    public static CFCACertificate fromX509Der(byte[] content) throws HKEException {
        // On a nonzero native code, getOrThrow throws the HKEException built from that code and
        // message; otherwise it returns the parsed certificate.
        return NativeCrypto._0b632bdea663fdd9162defcf7b4d873400b7dc80(content).getOrThrow();
    }

    /**
     * Reads through the Builder's static getters, taking each value as is, so anything the builder
     * never set stays null or 0.
     */
    private CFCACertificate(Builder builder) {
        this.serialNumber = Builder.getSerialNumber(builder);
        this.issuerDN = Builder.getIssuerDN(builder);
        this.notBefore = Builder.getNotBefore(builder);
        this.notAfter = Builder.getNotAfter(builder);
        this.subjectDN = Builder.getSubjectDN(builder);
        this.subjectCN = Builder.getSubjectCN(builder);
        this.cert = Builder.getCert(builder);
        this.keyUsage = Builder.getKeyUsage(builder);
        this.content = Builder.getContent(builder);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    /**
     * Returns a new Date on each call, so callers can change it without touching this object.
     */
    public Date getNotAfter() {
        return new Date(notAfter);
    }

    public Date getNotBefore() {
        return new Date(notBefore);
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public String getSubjectCN() {
        return subjectCN;
    }

    public Constants.CERT getCert() {
        return cert;
    }

    public Constants.KEY_USAGE getKeyUsage() {
        return keyUsage;
    }

    public byte[] getContent() {
        // Copies the bytes, so changes to the returned array do not reach the stored content.
        return Arrays.copyOf(content, content.length);
    }

    public String getContentBase64() {
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(content, Base64.NO_WRAP);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeString(issuerDN);
        dest.writeLong(notBefore);
        dest.writeLong(notAfter);
        dest.writeString(subjectDN);
        dest.writeString(subjectCN);
        // Enums travel as ordinals, and the Parcel constructor maps them back with values()[i].
        // Reordering the CERT or KEY_USAGE constants therefore changes what a parcelled value
        // decodes to.
        dest.writeInt(cert.ordinal());
        dest.writeInt(keyUsage.ordinal());
        dest.writeByteArray(content);
    }

    public static final Creator<CFCACertificate> CREATOR = new Creator<CFCACertificate>() {
        @Override
        public CFCACertificate createFromParcel(Parcel source) {
            return new CFCACertificate(source);
        }

        @Override
        public CFCACertificate[] newArray(int size) {
            return new CFCACertificate[size];
        }
    };

    public CFCACertificate(Parcel in) {
        this.serialNumber = in.readString();
        this.issuerDN = in.readString();
        this.notBefore = in.readLong();
        this.notAfter = in.readLong();
        this.subjectDN = in.readString();
        this.subjectCN = in.readString();
        // An ordinal outside the range of values() makes this throw
        // ArrayIndexOutOfBoundsException.
        this.cert = Constants.CERT.values()[in.readInt()];
        this.keyUsage = Constants.KEY_USAGE.values()[in.readInt()];
        this.content = in.createByteArray();
    }

    /**
     * Instance this class {@link CFCACertificate} object.
     */
    public static class Builder {
        public String serialNumber;
        public String issuerDN;
        public long notBefore;
        public long notAfter;
        public String subjectDN;
        public String subjectCN;
        public Constants.CERT cert;
        public Constants.KEY_USAGE keyUsage;
        public byte[] content;

        public Builder SN(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder issuerDN(String issuerDN) {
            this.issuerDN = issuerDN;
            return this;
        }

        /**
         * Takes seconds and stores milliseconds. For example, 86400 becomes 86400000, one day
         * after the epoch.
         */
        public Builder notAfter(long date) {
            notAfter = date * 1000L;
            return this;
        }

        public Builder notBefore(long date) {
            this.notBefore = date * 1000L;
            return this;
        }

        public Builder subjectDN(String subjectDN) {
            this.subjectDN = subjectDN;
            return this;
        }

        public Builder subjectCN(String subjectCN) {
            this.subjectCN = subjectCN;
            return this;
        }

        /**
         * Matches the int against enum ordinals, so the caller must use the same numbering as
         * CERT. Any value matching neither RSA nor SM2, such as 99, becomes UNKNOWN.
         */
        public Builder certType(int certType) {
            Constants.CERT cert = Constants.CERT.UNKNOWN;
            if (certType == Constants.CERT.RSA.ordinal()) {
                cert = Constants.CERT.RSA;
            } else if (certType == Constants.CERT.SM2.ordinal()) {
                cert = Constants.CERT.SM2;
            }
            this.cert = cert;
            return this;
        }

        /**
         * Values that match none of the three checks fall back to USAGE_SIGN_AND_ENCRYPT, not to
         * USAGE_NONE. For example, an out-of-range ordinal is treated as sign and encrypt.
         */
        public Builder usage(int ordinal) {
            Constants.KEY_USAGE usage = Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT;
            if (ordinal == Constants.KEY_USAGE.USAGE_NONE.ordinal()) {
                usage = Constants.KEY_USAGE.USAGE_NONE;
            } else if (ordinal == Constants.KEY_USAGE.USAGE_SIGN.ordinal()) {
                usage = Constants.KEY_USAGE.USAGE_SIGN;
            } else if (ordinal == Constants.KEY_USAGE.USAGE_ENCRYPT.ordinal()) {
                usage = Constants.KEY_USAGE.USAGE_ENCRYPT;
            }
            keyUsage = usage;
            return this;
        }

        public Builder content(byte[] content) {
            this.content = content;
            return this;
        }

        public CFCACertificate build() {
            return new CFCACertificate(this);
        }

        /**
         * The private constructor reads the builder's state through these static getters.
         */
        public static String getSerialNumber(Builder builder) {
            return builder.serialNumber;
        }

        public static String getIssuerDN(Builder builder) {
            return builder.issuerDN;
        }

        public static long getNotBefore(Builder builder) {
            return builder.notBefore;
        }

        public static long getNotAfter(Builder builder) {
            return builder.notAfter;
        }

        public static String getSubjectDN(Builder builder) {
            return builder.subjectDN;
        }

        public static String getSubjectCN(Builder builder) {
            return builder.subjectCN;
        }

        public static Constants.CERT getCert(Builder builder) {
            return builder.cert;
        }

        public static Constants.KEY_USAGE getKeyUsage(Builder builder) {
            return builder.keyUsage;
        }

        public static byte[] getContent(Builder builder) {
            return builder.content;
        }
    }

    @Override
    public String toString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and a
        // local instance is never shared. Dates print in the device's default time zone, and
        // content and keyUsage are left out of the text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return "CFCACertificate{" + "SN='" + serialNumber + '\'' + ", ISSUER_DN='" + issuerDN + '\'' + ", SUBJECT_DN='"
                + subjectDN + '\'' + ", SUBJECT_CN='" + subjectCN + '\'' + ", NOT_BEFORE="
                + dateFormat.format(getNotBefore()) + ", NOT_AFTER=" + dateFormat.format(getNotAfter()) + ", CERT="
                + cert + '}';
    }
}
