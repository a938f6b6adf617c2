/*
 * Unit tests, run under Robolectric for the Android classes, of the SDK's fixed rules. They cover
 * localised error text, the mapping of error codes to exception types, how CFCACertificate.Builder
 * maps raw type, usage and seconds, Parcel round trips of AuthenticateInfo, and
 * HKEApi.toCertificate on real certificates. Error text depends on the process-wide language in
 * Constants, so restoreLanguage resets it after every test. The certificate helper builds
 * self-signed X.509 certificates with BouncyCastle, so toCertificate sees real key algorithms and
 * key-usage bits.
 */
package cn.com.lorvatix.sdk.hke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.Constants;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HKERulesTest {

    @After
    public void restoreLanguage() {
        // The language is static state shared by all tests. Resetting it after each test keeps the
        // Chinese expectations from depending on run order.
        Constants.setLanguage(Constants.LANGUAGE_ZH_CN);
    }

    @Test
    public void getErrorMessageWritesTheCodeAndTheMessageOfTheLanguage() {
        // The text is the code in the form shown, a colon, then the message in the current
        // language. The fingerprint server code has no entry of its own and falls back to the
        // unknown-error text.
        assertEquals("100b0001:用户姓名为空", Constants.getErrorMessage(Constants.HKE_ERROR_PARAMETER_USER_NAME));
        assertEquals("823192:未知错误", Constants.getErrorMessage(Constants.HKE_SERVER_ERROR_FINGERPRINT));
        // An unrecognised language number, here 7, is stored as English, as getLanguage then
        // shows.
        Constants.setLanguage(7);
        assertEquals(Constants.LANGUAGE_EN_US, Constants.getLanguage());
        assertEquals("100b0001:Username is empty", Constants.getErrorMessage(Constants.HKE_ERROR_PARAMETER_USER_NAME));
        assertEquals("100b1001:Unknown error", Constants.getErrorMessage(Constants.HKE_ERROR_CERTIFICATE_EXPIRED));
        // A code with no entry, even a negative one, still formats with the unknown-error text.
        assertEquals("-5:Unknown error", Constants.getErrorMessage(-5));
    }

    @Test
    public void toExceptionMapsEachRangeOfCodes() {
        // Code 0 means success and gives no exception.
        assertNull(JniResult.toException(0, "ok"));
        // Codes 8000 to 15999 give HKEPasswordInvalidException with retries equal to code minus
        // 8000: 8003 leaves 3 and 15999 leaves 7999. The codes 7999 and 16000 fall outside this
        // range and give a plain HKEException.
        HKEPasswordInvalidException password = (HKEPasswordInvalidException) JniResult.toException(8003, "wrong");
        assertEquals(3, password.leftPasswordRetryTime);
        assertEquals("wrong", password.getMessage());
        assertEquals(7999, ((HKEPasswordInvalidException) JniResult.toException(15999, "")).leftPasswordRetryTime);
        assertEquals(HKEException.class, JniResult.toException(7999, "").getClass());
        assertEquals(HKEException.class, JniResult.toException(16000, "").getClass());
        // 823192 is the fingerprint server code and maps to its own subclass.
        assertEquals(FingerprintServerException.class, JniResult.toException(823192, "").getClass());
        // Any other code keeps the given code and message unchanged.
        HKEException other = JniResult.toException(Constants.HKE_ERROR_HANDLE_INVALID, "handle");
        assertEquals(Constants.HKE_ERROR_HANDLE_INVALID, other.code);
        assertEquals("handle", other.getMessage());
    }

    @Test
    public void builderMapsCertTypeUsageAndSeconds() {
        // Raw type 1 is RSA and 2 is SM2. Type 0, type 3 and any negative value fall back to
        // UNKNOWN.
        int[] types = {0, 1, 2, 3, -1};
        Constants.CERT[] certs = {Constants.CERT.UNKNOWN, Constants.CERT.RSA, Constants.CERT.SM2,
                Constants.CERT.UNKNOWN, Constants.CERT.UNKNOWN};
        for (int i = 0; i < types.length; i++) {
            assertEquals(certs[i], new CFCACertificate.Builder().certType(types[i]).build().cert);
        }
        // Usages 0 to 3 match the enum by ordinal. Both 4 and -1 come out as SIGN_AND_ENCRYPT.
        int[] usages = {0, 1, 2, 3, 4, -1};
        Constants.KEY_USAGE[] keyUsages = {Constants.KEY_USAGE.USAGE_NONE, Constants.KEY_USAGE.USAGE_SIGN,
                Constants.KEY_USAGE.USAGE_ENCRYPT, Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT,
                Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT, Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT};
        for (int i = 0; i < usages.length; i++) {
            assertEquals(keyUsages[i], new CFCACertificate.Builder().usage(usages[i]).build().keyUsage);
        }
        // The Builder takes seconds and the getters return Dates in milliseconds, a factor of
        // 1000.
        CFCACertificate certificate = new CFCACertificate.Builder().notBefore(1_700_000_000L)
                .notAfter(1_800_000_000L).build();
        assertEquals(1_700_000_000_000L, certificate.getNotBefore().getTime());
        assertEquals(1_800_000_000_000L, certificate.getNotAfter().getTime());
    }

    @Test
    public void certificateAndAuthenticateInfoSurviveAParcel() {
        // Every field gets a value other than its default, so a field that writeToParcel drops or
        // swaps shows up in the joined strings below.
        CFCACertificate certificate = new CFCACertificate.Builder().SN("0a1b").issuerDN("CN=CA").subjectDN("CN=Bob")
                .subjectCN("Bob").notBefore(1_700_000_000L).notAfter(1_800_000_000L).certType(2).usage(2)
                .content(new byte[] {1, 2, 3}).build();
        AuthenticateInfo info = new AuthenticateInfo();
        info.setCertificates(Collections.singletonList(certificate));
        info.setPinState(AuthenticateInfo.HKE_PIN_STATE_LOCKED);
        info.setPinServerRandom("pin-random");
        info.setNoCertificateReasonCode(AuthenticateInfo.HKE_NO_CERTITICATE_REASON_EXPIRED);
        info.setServerFingerprintState(3);
        info.setFingerprintPublicKey("key");
        info.setCanRenewCert(true);
        info.setShieldCertSupported(true);
        info.setShieldPinRetryTimes(4);

        // parcel writes the object and rewinds, so createFromParcel reads from the start.
        AuthenticateInfo back = AuthenticateInfo.CREATOR.createFromParcel(parcel(info));
        CFCACertificate copy = back.certificates.get(0);
        // The dates come back as milliseconds, type 2 as SM2 and usage 2 as USAGE_ENCRYPT.
        assertEquals("0a1b|CN=CA|CN=Bob|Bob|1700000000000|1800000000000|SM2|USAGE_ENCRYPT",
                String.join("|", copy.serialNumber, copy.issuerDN, copy.subjectDN, copy.subjectCN,
                        String.valueOf(copy.notBefore), String.valueOf(copy.notAfter), copy.cert.name(),
                        copy.keyUsage.name()));
        assertArrayEquals(new byte[] {1, 2, 3}, copy.getContent());
        // shieldCertFirst is not set in this test and reads back false, its default.
        assertEquals("3|pin-random|2|3|key|true|false|true|4", back.pinState + "|" + back.pinServerRandom + "|"
                + back.noCertificateReasonCode + "|" + back.serverFingerprintState + "|" + back.fingerprintPublicKey
                + "|" + back.canRenewCert + "|" + back.shieldCertFirst + "|" + back.shieldCertSupported + "|"
                + back.shieldPinRetryTimes);
        // A null certificate list stays null across the parcel instead of becoming an empty list.
        assertNull(AuthenticateInfo.CREATOR.createFromParcel(parcel(new AuthenticateInfo())).certificates);
    }

    @Test
    public void toCertificateTakesTheTypeFromTheKeyAndTheUsageFromItsBits() throws Exception {
        // An EC key is expected to give SM2. nonRepudiation counts as signing and keyAgreement as
        // encryption, so together they give SIGN_AND_ENCRYPT.
        CFCACertificate ec = HKEApi.toCertificate(certificate("EC", "SHA256withECDSA",
                new KeyUsage(KeyUsage.nonRepudiation | KeyUsage.keyAgreement)));
        assertEquals(Constants.CERT.SM2, ec.cert);
        assertEquals(Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT, ec.keyUsage);
        // dataEncipherment alone gives USAGE_ENCRYPT; a certificate with no key-usage extension
        // gives USAGE_NONE.
        CFCACertificate rsa = HKEApi.toCertificate(certificate("RSA", "SHA256withRSA",
                new KeyUsage(KeyUsage.dataEncipherment)));
        assertEquals(Constants.CERT.RSA, rsa.cert);
        assertEquals(Constants.KEY_USAGE.USAGE_ENCRYPT, rsa.keyUsage);
        assertEquals(Constants.KEY_USAGE.USAGE_NONE,
                HKEApi.toCertificate(certificate("RSA", "SHA256withRSA", null)).keyUsage);
        // subjectDN is the X500Principal name, so it begins with the CN that certificate() sets.
        assertTrue(rsa.subjectDN.startsWith("CN=Carol"));
    }

    private static Parcel parcel(AuthenticateInfo info) {
        // setDataPosition(0) rewinds after writing so that reading starts where writing began.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * A self-signed Base64 DER certificate for Carol with a new key of the algorithm.
     */
    private static String certificate(String algorithm, String signatureAlgorithm, KeyUsage usage) throws Exception {
        // No initialize call is made, so the provider's default key size for the algorithm is
        // used.
        KeyPair keys = KeyPairGenerator.getInstance(algorithm).generateKeyPair();
        X500Name name = new X500Name("CN=Carol");
        // Serial 10 and a one-minute validity from now. Issuer and subject are the same name and
        // the certificate is signed with its own key, so it is self-signed.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(),
                new Date(System.currentTimeMillis() + 60_000), name, keys.getPublic());
        if (usage != null) {
            // The extension is marked critical. A null usage leaves it out, and getKeyUsage then
            // reports null.
            builder.addExtension(Extension.keyUsage, true, usage);
        }
        // NO_WRAP matches the flag toCertificate decodes with and gives one line of Base64.
        return Base64.encodeToString(builder.build(new JcaContentSignerBuilder(signatureAlgorithm)
                .build(keys.getPrivate())).getEncoded(), Base64.NO_WRAP);
    }
}
