/*
 * End-to-end tests of YztEsignModule through the React bridge. Each test calls the module as
 * JavaScript would, collects the promise result through ReactHost's Outcome, and checks both what
 * the module resolves and the JSON bodies HKEServer received. One HKEServer serves the whole
 * class. setUp points only the DEBUG property at it and re-initialises the module, so each test
 * starts with a new HKEApi and no session. The helpers chain the server flow: random gets a server
 * random, authenticate sends it back to open a session, and download and sign then use that
 * session.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.com.lorvatix.sdk.hke.Callback;
import cn.com.lorvatix.sdk.hke.HKEApi;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.util.Constants;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import host.ReactHost;
import host.ReactHost.Outcome;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import standin.HKEServer;

@RunWith(RobolectricTestRunner.class)
public class YztEsignModuleTest {

    /**
     * Static because it starts once before all tests and closes after all of them; every test
     * shares it and its received map.
     */
    private static HKEServer server;
    private YztEsignModule module;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new HKEServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        // Only DEBUG has an address here, so a call made under any other type finds no server.
        serveOnly("DEBUG");
        module = (YztEsignModule) new YztEsignPackage().createNativeModules(ReactHost.context(true)).get(0);
        // This replaces HKEApi's process-wide instance and leaves behind any session from an
        // earlier test.
        module.initialize("org-1", "app-1", "DEBUG");
    }

    private static void serveOnly(String type) {
        for (String name : new String[] {"PRODUCT", "TEST", "DEBUG"}) {
            // Every name is cleared first, so only one environment has a server at a time.
            System.clearProperty("hke.server." + name);
        }
        System.setProperty("hke.server." + type, server.url("/"));
    }

    /**
     * Fixed user fields with type 0, and then more key/value pairs merged over them. For example,
     * user("1", "userName", "") blanks only the name.
     */
    private static JavaOnlyMap user(String identityNumber, Object... more) {
        JavaOnlyMap props = JavaOnlyMap.of("userName", "Alice", "identityTypeCode", Constants.IDENTITY_CARD,
                "identityNumber", identityNumber, "phoneNumber", "13800000000", "deviceID", "device-1", "type", 0);
        props.merge(JavaOnlyMap.of(more));
        return props;
    }

    /**
     * The module method declares JSONException; it is turned into an AssertionError so the helpers
     * can stay unchecked.
     */
    private Outcome random(ReadableMap props) {
        Outcome outcome = new Outcome();
        try {
            module.requestHKEServerRandom(props, outcome.promise());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return outcome;
    }

    private ReadableMap authenticate(String identityNumber) {
        Outcome outcome = new Outcome();
        // The issued random is sent back unchanged as the server random signature. The tests rely
        // on the server accepting exactly that value, and
        // callsThatNeedASessionOrAKnownRandomAreRefused shows that a changed one is refused.
        module.authenticateWithServerSignature((String) random(user(identityNumber)).value(), outcome.promise());
        return (ReadableMap) outcome.value();
    }

    private ReadableMap download() {
        Outcome outcome = new Outcome();
        module.downloadCertificate(outcome.promise());
        JavaOnlyArray certificates = (JavaOnlyArray) outcome.value();
        // The module resolves an array, and exactly one certificate is expected in it.
        assertEquals(1, certificates.size());
        return certificates.getMap(0);
    }

    private Outcome sign(String businessText, String businessTextSignature) {
        Outcome outcome = new Outcome();
        module.signMessageWithBusinessMessage(businessText, businessTextSignature, outcome.promise());
        return outcome;
    }

    /**
     * Rebuilds the X509Certificate from the contentBase64 field, so tests can compare the module's
     * fields with the real certificate.
     */
    private static X509Certificate x509(ReadableMap certificate) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.decode(certificate.getString("contentBase64"), Base64.NO_WRAP)));
    }

    @Test
    public void initializeChoosesTheServiceTypeByItsExactName() {
        // Each pair is the type string passed to initialize and the type whose server is set.
        // Lowercase "debug" is expected to fall back to PRODUCT, because only the exact name
        // selects DEBUG.
        String[][] cases = {{"TEST", "TEST"}, {"DEBUG", "DEBUG"}, {"PRODUCT", "PRODUCT"}, {"debug", "PRODUCT"}};
        for (String[] c : cases) {
            serveOnly(c[1]);
            module.initialize("org-1", "app-1", c[0]);
            assertNotNull(random(user("110101199001010011")).value());
        }
        // With only TEST served, the fallback to PRODUCT finds no address and is rejected with the
        // invalid-server-address message.
        serveOnly("TEST");
        module.initialize("org-1", "app-1", "debug");
        assertEquals(Constants.getErrorMessage(Constants.HKE_ERROR_SERVER_IP_INVALID),
                random(user("110101199001010011")).rejection());
    }

    @Test
    public void requestHKEServerRandomGivesTheServersRandomForTheUser() throws Exception {
        String value = (String) random(user("110101199001010012")).value();
        // The random is expected to be lowercase hex digits.
        assertTrue(value.matches("[0-9a-f]+"));
        // received is read right after each call, so this is the body of the request just made.
        JSONObject sent = server.received.get("/random");
        assertEquals("Alice", sent.getString("userName"));
        assertEquals("device-1", sent.getString("deviceID"));
        // orgID and appID come from initialize and are added to every body by HKEApi.call.
        assertEquals("org-1", sent.getString("orgID"));
        assertEquals("app-1", sent.getString("appID"));
    }

    @Test
    public void requestHKEServerRandomChoosesAmongTheFourCalls() throws Exception {
        // With the default type 0, userInfo "abc" is wrapped as an EnterpriseInfo operator object.
        // Without both encrypted values, no encryptedKey is sent.
        random(user("1", "userInfo", "abc")).value();
        JSONObject sent = server.received.get("/random");
        assertEquals("{\"EnterpriseInfo\":{\"operator\":\"abc\"}}", sent.getString("userInfo"));
        assertFalse(sent.has("encryptedKey"));

        // Type 1 wraps userInfo as an Individual channel, and having both encryptedKey and
        // subscriberIdentity selects the encrypted form.
        random(user("1", "type", 1, "userInfo", "app", "encryptedKey", "k", "subscriberIdentity", "s")).value();
        sent = server.received.get("/random");
        assertEquals("{\"Individual\":{\"channel\":\"app\"}}", sent.getString("userInfo"));
        assertEquals("k", sent.getString("encryptedKey"));
        assertEquals("s", sent.getString("subscriberIdentity"));

        // Without both encrypted values, and without user info or with a type that has none.
        random(user("1", "type", 2, "userInfo", "abc", "encryptedKey", "k")).value();
        // Type 2 gets no userInfo wrapping, and a lone encryptedKey selects the plain form, so
        // neither field is sent.
        sent = server.received.get("/random");
        assertFalse(sent.has("userInfo") || sent.has("encryptedKey"));

        // An empty userInfo is left out entirely, while both encrypted values still select the
        // encrypted form.
        random(user("1", "userInfo", "", "encryptedKey", "k", "subscriberIdentity", "s")).value();
        sent = server.received.get("/random");
        assertFalse(sent.has("userInfo"));
        assertEquals("k", sent.getString("encryptedKey"));
    }

    @Test
    public void authenticateReportsNoCertificateBeforeADownloadAndTheCertificateAfter() {
        // Before any download the server reports no certificates, reason NOT_DOWNLOAD, PIN state
        // 1, a PIN random, fingerprint state 0 and no renewal.
        ReadableMap before = authenticate("110101199001010013");
        assertEquals(0, before.getArray("certificates").size());
        assertEquals(AuthenticateInfo.HKE_NO_CERTITICATE_REASON_NOT_DOWNLOAD, before.getInt("noCertificateReasonCode"));
        assertEquals(1, before.getInt("pinState"));
        assertNotNull(before.getString("pinServerRandom"));
        assertEquals(0, before.getInt("serverFingerprintState"));
        assertFalse(before.getBoolean("canRenewCert"));

        // Authenticating again with the same identity number after a download reports that
        // certificate, reason 0 and renewal allowed.
        String serialNumber = download().getString("serialNumber");
        ReadableMap after = authenticate("110101199001010013");
        assertEquals(serialNumber, after.getArray("certificates").getMap(0).getString("serialNumber"));
        assertEquals(0, after.getInt("noCertificateReasonCode"));
        assertTrue(after.getBoolean("canRenewCert"));
    }

    @Test
    public void downloadCertificateGivesTheIssuedCertificatesFields() throws Exception {
        // A session must exist before download can succeed.
        authenticate("110101199001010014");
        ReadableMap certificate = download();
        X509Certificate x509 = x509(certificate);
        assertEquals(x509.getSerialNumber().toString(16), certificate.getString("serialNumber"));
        // The names are in the comma form of X500Principal.getName, with no space after the comma.
        assertEquals("CN=Stand-in HKE CA", certificate.getString("issuerDN"));
        assertEquals("CN=Alice,O=Stand-in", certificate.getString("subjectDN"));
        assertEquals("Alice", certificate.getString("subjectCN"));
        // notBefore and notAfter are expected as millisecond strings, because the Builder scaled
        // the seconds from toCertificate back up.
        assertEquals(String.valueOf(x509.getNotBefore().getTime()), certificate.getString("notBefore"));
        assertEquals(String.valueOf(x509.getNotAfter().getTime()), certificate.getString("notAfter"));
        assertEquals("RSA", certificate.getString("cert"));
        assertEquals("USAGE_SIGN", certificate.getString("keyUsage"));
        // content arrives as a bridge array of numbers. Shadow.extract reads the doubles the
        // ReactHost shadow recorded, and byteValue lets each one, negative bytes included, be
        // compared with the DER byte for byte.
        List<Double> content = ((ReactHost.ShadowWritableNativeArray) Shadow.extract(
                certificate.getArray("content"))).values;
        byte[] der = x509.getEncoded();
        assertEquals(der.length, content.size());
        for (int i = 0; i < der.length; i++) {
            assertEquals(der[i], content.get(i).byteValue());
        }
    }

    @Test
    public void signMessageWithBusinessMessageSignsWithTheCertifiedKey() throws Exception {
        authenticate("110101199001010015");
        // Before a download the session has no signing certificate, so signing is rejected with
        // the NO_SSLCERTKIT_SIGN_CERT message.
        assertEquals(Constants.getErrorMessage(Constants.HKE_ERROR_NO_SSLCERTKIT_SIGN_CERT),
                sign("pay 100", "sig").rejection());

        X509Certificate x509 = x509(download());
        String signature = (String) sign("pay 100", "sig").value();
        // The signature is checked as SHA256withRSA over the UTF-8 text with the downloaded
        // certificate's public key, which shows it was made with that certified key.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(x509.getPublicKey());
        verifier.update("pay 100".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(signature, Base64.NO_WRAP)));
    }

    @Test
    public void getLogGivesTheSdksLog() {
        // An empty identity number makes sure a failure line is in the log.
        random(user("")).rejection();
        Outcome outcome = new Outcome();
        module.getLog(outcome.promise());
        String log = (String) outcome.value();
        // Each line is the level letter, a slash, the class's simple name and the message, as
        // Logger and LogSink write it; JniResult logs failures at info level.
        assertTrue(log, log.contains("I/HKEApi: initialize DEBUG"));
        assertTrue(log, log.contains("I/JniResult: Operation failed: "
                + Constants.getErrorMessage(Constants.HKE_ERROR_PARAMETER_IDENTITY_NUMBER)));
        // Every line, the last one included, ends in a newline.
        assertTrue(log, log.endsWith("\n"));
    }

    @Test
    public void emptyParametersFailBeforeAnyRequest() throws Exception {
        // Cleared first, so the final check shows that none of these calls reached the server.
        server.received.clear();
        // Each case blanks one required field, and the rejection carries that field's message.
        assertRejected(Constants.HKE_ERROR_PARAMETER_USER_NAME, random(user("1", "userName", "")));
        assertRejected(Constants.HKE_ERROR_PARAMETER_IDENTITY_NUMBER, random(user("")));
        // A null deviceID counts as empty.
        assertRejected(Constants.HKE_ERROR_PARAMETER_DEVICE_ID, random(user("1", "deviceID", null)));
        Outcome outcome = new Outcome();
        module.authenticateWithServerSignature("", outcome.promise());
        assertRejected(Constants.HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE, outcome);
        assertRejected(Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT, sign("", "sig"));
        assertRejected(Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE, sign("pay", ""));
        // The module picks the encrypted forms only with both values, so these go to HKEApi itself.
        String[] failed = new String[2];
        // An empty key and a null subscriber identity each fail with their own code, written to
        // failed[0] and failed[1].
        HKEApi.getInstance().requestHKEServerRandomWithEncryptedData("Alice", "0", "1", "138", "device-1", "",
                "s", new Failure(failed, 0));
        HKEApi.getInstance().requestHKEServerRandomWithEncryptedData("Alice", "0", "1", "138", "device-1", "{}",
                "k", null, new Failure(failed, 1));
        // Both tasks run in order on the one worker thread and post in that order, so once the
        // second has reported, the first has too.
        ReactHost.await(() -> failed[1] != null);
        assertEquals(Constants.getErrorMessage(Constants.HKE_ERROR_PARAMETER_ENCRYPTED_KEY), failed[0]);
        assertEquals(Constants.getErrorMessage(Constants.HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY), failed[1]);
        // No request was sent, since every check runs before call opens a connection.
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void callsThatNeedASessionOrAKnownRandomAreRefused() {
        String invalid = Constants.getErrorMessage(Constants.HKE_ERROR_HANDLE_INVALID);
        Outcome outcome = new Outcome();
        // Without authenticate there is no session, so download and sign are both refused with the
        // invalid-handle message.
        module.downloadCertificate(outcome.promise());
        assertEquals(invalid, outcome.rejection());
        assertEquals(invalid, sign("pay", "sig").rejection());

        String issued = (String) random(user("110101199001010016")).value();
        outcome = new Outcome();
        // Appending "0" changes the signature, and the call is rejected with the
        // server-random-signature code.
        module.authenticateWithServerSignature(issued + "0", outcome.promise());
        assertEquals(Constants.getErrorMessage(Constants.HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE),
                outcome.rejection());
    }

    @Test
    public void utilsNameEachSdkValueAlike() {
        // Each constant of KEY_USAGE, CERT and HASH is expected to be named by Utils exactly as
        // its enum name.
        for (Constants.KEY_USAGE usage : Constants.KEY_USAGE.values()) {
            assertEquals(usage.name(), Utils.INSTANCE.getKeyUsage(usage));
        }
        for (Constants.CERT cert : Constants.CERT.values()) {
            assertEquals(cert.name(), Utils.INSTANCE.getCert(cert));
        }
        for (Constants.HASH hash : Constants.HASH.values()) {
            assertEquals(hash.name(), Utils.INSTANCE.getHASH(hash));
        }
    }

    private static void assertRejected(int code, Outcome outcome) {
        assertEquals(Constants.getErrorMessage(code), outcome.rejection());
    }

    /**
     * Keeps the message of the error a call ends with at messages[index].
     */
    private static final class Failure implements Callback<String> {
        private final String[] messages;
        private final int index;

        Failure(String[] messages, int index) {
            this.messages = messages;
            this.index = index;
        }

        @Override
        public void onResult(String result) {
            // A success is stored as "resolved" instead of being ignored, so an assertion on the
            // slot shows that the call went through.
            messages[index] = "resolved";
        }

        @Override
        public void onError(HKEException exception) {
            // The message is the localised error text that HKEApi built from
            // Constants.getErrorMessage for the failing code.
            messages[index] = exception.getMessage();
        }
    }
}
