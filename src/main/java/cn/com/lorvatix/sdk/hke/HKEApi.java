/*
 * Turns each SDK request into a JSON POST to the HKE server of one service type. Every call runs
 * in order on one static worker thread, and its result or error is posted to the main thread.
 * Public methods check their arguments inside the queued task and build a body for call, which
 * adds orgID and appID, sends it, and unwraps the answer's code and value through JniResult.
 * authenticateWithServerSignature stores the session that downloadCertificate and
 * signMessageWithBusinessMessage need; until it succeeds those two fail with the invalid-handle
 * code. toCertificate turns each Base64 certificate from the server into a CFCACertificate.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.net.http.SslCertificate;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.log.Logger;
import cn.com.lorvatix.sdk.hke.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the HKE server of one service type. Each call runs on the SDK's own thread, one after
 * another, and reports to its Callback on the main thread. Every server answer carries a code, a
 * message and a value, read through JniResult like the native results.
 */
public class HKEApi {

    /**
     * Code of a failure to reach or read the server, which has no code of its own.
     */
    private static final int HKE_ERROR_CONNECTION = -1;

    /**
     * One thread is shared by every instance, so tasks run strictly in submission order and a
     * session stored by one call is in place before a later queued call reads it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * volatile so a caller on another thread sees the instance made by the latest initialize.
     */
    private static volatile HKEApi instance;

    private final String orgID;
    private final String appID;
    private final HKEServiceType serviceType;
    /**
     * Every listener call from submit goes through this handler, so callbacks run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by authenticateWithServerSignature; the calls that follow act for that user.
     */
    private volatile String session;

    private HKEApi(String orgID, String appID, HKEServiceType serviceType) {
        this.orgID = orgID;
        this.appID = appID;
        this.serviceType = serviceType;
    }

    /**
     * Makes the process-wide instance, a new one on each call.
     */
    public static void initialize(Context context, String orgID, String appID, HKEServiceType hkeServiceType,
            boolean registerActivityLifecycleCallback) {
        // The module test looks for this line in the log as "I/HKEApi: initialize DEBUG".
        Logger.info(HKEApi.class, "initialize " + hkeServiceType);
        // Each call replaces the instance outright. A new environment or organisation applies to
        // later calls, and a session held by the old object is not carried over.
        instance = new HKEApi(orgID, appID, hkeServiceType);
    }

    public static HKEApi getInstance() {
        // Thrown unchecked and directly to the caller, not through a Callback, since no instance
        // exists to queue the error on.
        if (instance == null) {
            throw new IllegalStateException("Should call initialize before getInstance");
        }
        return instance;
    }

    public void requestHKEServerRandom(String userName, String identityTypeCode, String identityNumber,
            String phoneNumber, String deviceID, Callback<String> callback) {
        // A null userInfo is passed on; JSONObject.put with a null value removes the key, so the
        // request body then has no userInfo field.
        requestHKEServerRandom(userName, identityTypeCode, identityNumber, phoneNumber, deviceID, null, callback);
    }

    public void requestHKEServerRandom(String userName, String identityTypeCode, String identityNumber,
            String phoneNumber, String deviceID, String userInfo, Callback<String> callback) {
        // A null encrypted array tells requestRandom to build the plain body.
        requestRandom(userName, identityTypeCode, identityNumber, phoneNumber, deviceID, userInfo, null, callback);
    }

    public void requestHKEServerRandomWithEncryptedData(String userName, String identityTypeCode,
            String identityNumber, String phoneNumber, String deviceID, String encryptedKey,
            String subscriberIdentity, Callback<String> callback) {
        requestHKEServerRandomWithEncryptedData(userName, identityTypeCode, identityNumber, phoneNumber, deviceID,
                null, encryptedKey, subscriberIdentity, callback);
    }

    public void requestHKEServerRandomWithEncryptedData(String userName, String identityTypeCode,
            String identityNumber, String phoneNumber, String deviceID, String userInfo, String encryptedKey,
            String subscriberIdentity, Callback<String> callback) {
        // Index 0 holds the encrypted key and index 1 the subscriber identity, the order
        // requestRandom checks and sends them in.
        requestRandom(userName, identityTypeCode, identityNumber, phoneNumber, deviceID, userInfo,
                new String[] {encryptedKey, subscriberIdentity}, callback);
    }

    /**
     * encrypted holds the encrypted key and the subscriber identity, or is null for the plain forms.
     */
    private void requestRandom(String userName, String identityTypeCode, String identityNumber,
            String phoneNumber, String deviceID, String userInfo, String[] encrypted, Callback<String> callback) {
        // The checks run inside the task, so even an empty argument reaches the caller through
        // onError on the main thread instead of being thrown here.
        submit(() -> {
            // The checks run in this order, so when several values are empty the user-name code is
            // the one reported. identityTypeCode and phoneNumber are not checked; if either is
            // null, put leaves it out of the body.
            require(userName, Constants.HKE_ERROR_PARAMETER_USER_NAME);
            require(identityNumber, Constants.HKE_ERROR_PARAMETER_IDENTITY_NUMBER);
            require(deviceID, Constants.HKE_ERROR_PARAMETER_DEVICE_ID);
            JSONObject body = new JSONObject().put("userName", userName)
                    .put("identityTypeCode", identityTypeCode).put("identityNumber", identityNumber)
                    .put("phoneNumber", phoneNumber).put("deviceID", deviceID).put("userInfo", userInfo);
            // The encrypted pair is checked after the body is built, but a failure still ends the
            // task before call opens any connection.
            if (encrypted != null) {
                require(encrypted[0], Constants.HKE_ERROR_PARAMETER_ENCRYPTED_KEY);
                require(encrypted[1], Constants.HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY);
                body.put("encryptedKey", encrypted[0]).put("subscriberIdentity", encrypted[1]);
            }
            // A server value of another JSON type fails this cast, and submit reports that as code
            // -1.
            return (String) call("random", body);
        }, callback::onResult, callback::onError);
    }

    public void authenticateWithServerSignature(String serverRandomSignature, Callback<AuthenticateInfo> callback) {
        submit(() -> {
            require(serverRandomSignature, Constants.HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE);
            // A value that is not a JSON object fails the cast, and a missing one fails at the
            // first read; submit reports either as code -1.
            JSONObject value = (JSONObject) call("authenticate",
                    new JSONObject().put("serverRandomSignature", serverRandomSignature));
            AuthenticateInfo info = new AuthenticateInfo();
            info.certificates = new ArrayList<>();
            // A missing array leaves an empty list, not null. One entry that does not decode fails
            // the whole call.
            JSONArray certificates = value.optJSONArray("certificates");
            for (int i = 0; certificates != null && i < certificates.length(); i++) {
                info.certificates.add(toCertificate(certificates.getString(i)));
            }
            // The opt getters give 0 for a missing number and false for a missing flag;
            // pinServerRandom alone defaults to null.
            info.noCertificateReasonCode = value.optInt("noCertificateReasonCode");
            info.pinState = value.optInt("pinState");
            info.pinServerRandom = value.optString("pinServerRandom", null);
            info.serverFingerprintState = value.optInt("serverFingerprintState");
            info.canRenewCert = value.optBoolean("canRenewCert");
            // getString throws when session is absent. Because this is the last step, a session is
            // stored only when the whole answer parsed, and after any earlier failure the previous
            // session stays.
            session = value.getString("session");
            return info;
        }, callback::onResult, callback::onError);
    }

    public void downloadCertificate(Callback<CFCACertificate> callback) {
        // sessionBody runs inside the task, so a missing session becomes onError with the
        // invalid-handle code. The answer's value must be one Base64 certificate string.
        submit(() -> toCertificate((String) call("certificate", sessionBody())), callback::onResult,
                callback::onError);
    }

    /**
     * Gives the Base64 signature that the server made of businessText with the user's certified key.
     */
    public void signMessageWithBusinessMessage(String businessText, String businessTextSignature,
            Callback<String> callback) {
        submit(() -> {
            require(businessText, Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT);
            require(businessTextSignature, Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE);
            // Both outcomes go through SignMessageSuccessHandler and SignMessageErrorHandler,
            // built around the callback, rather than through its own methods.
            return (String) call("sign", sessionBody().put("businessText", businessText)
                    .put("businessTextSignature", businessTextSignature));
        }, new SignMessageSuccessHandler(callback), new SignMessageErrorHandler(callback));
    }

    /**
     * The log lines of this process, oldest first.
     */
    public String getHKELog() {
        // LogSink is static and shared, so the text includes lines written through Logger by every
        // class and every HKEApi instance in the process.
        return Logger.sink.getText();
    }

    /**
     * A task may throw any exception; submit separates HKEException from everything else.
     */
    private interface Request<T> {
        T run() throws Exception;
    }

    private <T> void submit(Request<T> request, HKEResponse.Listener<T> listener,
            HKEResponse.ErrorListener errorListener) {
        // The task starts only after every task submitted earlier has finished, whichever instance
        // submitted it.
        EXECUTOR.execute(() -> {
            try {
                T result = request.run();
                // Only the listener call is posted, so the result is computed off the main thread.
                mainHandler.post(() -> listener.onResponse(result));
            } catch (HKEException e) {
                mainHandler.post(() -> errorListener.onError(e));
            } catch (Exception e) {
                Logger.error(HKEApi.class, e.toString(), e);
                HKEException error = new HKEException(HKE_ERROR_CONNECTION, e.toString());
                mainHandler.post(() -> errorListener.onError(error));
            }
        });
    }

    private JSONObject sessionBody() throws HKEException, JSONException {
        // fail throws for this code, so put is reached only with a session. A new object is made
        // on each call, so call can add orgID and appID to it freely.
        if (session == null) {
            fail(Constants.HKE_ERROR_HANDLE_INVALID);
        }
        return new JSONObject().put("session", session);
    }

    /**
     * Posts body, with the organisation and app, to the path under the service type's server and
     * gives the answer's value.
     */
    private Object call(String path, JSONObject body) throws Exception {
        // The property value is joined to the path with no separator. A base ending in "/"
        // followed by "random" gives the request path "/random", as the module test's server
        // records it.
        String server = System.getProperty("hke.server." + serviceType.name());
        // A missing or empty property fails before any connection with the invalid-server-address
        // code.
        if (TextUtils.isEmpty(server)) {
            fail(Constants.HKE_ERROR_SERVER_IP_INVALID);
        }
        Logger.info(HKEApi.class, "request " + path);
        // This writes into the caller's body; orgID and appID overwrite any fields of the same
        // name.
        body.put("orgID", orgID).put("appID", appID);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer;
            // getInputStream throws for an error status. An HTTP failure therefore surfaces as an
            // IOException, reported as -1, and no server code is read.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                answer = new JSONObject(text.toString("UTF-8"));
            }
            // A missing "code" throws JSONException, a missing message becomes empty and a missing
            // value is null. JniResult turns the code into either the value or an HKEException;
            // the tests show that code 0 gives no exception.
            return new JniResult<>(answer.getInt("code"), answer.opt("value"), answer.optString("message"))
                    .getOrThrow();
        } finally {
            // Runs whether or not the answer was read and parsed.
            connection.disconnect();
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give the parameter's code.
     */
    private static void require(String value, int code) throws HKEException {
        if (TextUtils.isEmpty(value)) {
            fail(code);
        }
    }

    private static void fail(int code) throws HKEException {
        // Wraps the code and its localised message in a failed JniResult, so local errors take the
        // same code-to-exception mapping as server answers. Callers such as sessionBody carry on
        // as though this cannot return for the codes they pass.
        new JniResult<Void>(code, null, Constants.getErrorMessage(code)).getOrThrow();
    }

    /**
     * Reads a Base64 DER certificate. An RSA key makes an RSA certificate and an elliptic-curve key
     * an SM2 one. Digital signature or non-repudiation gives signing, key or data encipherment or
     * key agreement gives encryption.
     */
    static CFCACertificate toCertificate(String base64) throws CertificateException {
        byte[] der = Base64.decode(base64, Base64.NO_WRAP);
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        // Java reports an elliptic-curve key as "EC". Any other algorithm leaves certType at -1,
        // which the Builder maps to UNKNOWN.
        String algorithm = x509.getPublicKey().getAlgorithm();
        int certType = -1;
        if ("RSA".equals(algorithm)) {
            certType = Constants.CERT.RSA.ordinal();
        } else if ("EC".equals(algorithm) || "SM2".equals(algorithm)) {
            certType = Constants.CERT.SM2.ordinal();
        }
        // getKeyUsage returns null when the extension is absent, which gives usage 0. Index 0 is
        // digitalSignature, 1 nonRepudiation, 2 keyEncipherment, 3 dataEncipherment and 4
        // keyAgreement.
        boolean[] bits = x509.getKeyUsage();
        boolean sign = bits != null && (bits[0] || bits[1]);
        // Example: nonRepudiation with keyAgreement sets bits 1 and 4, so usage is 1 + 2 = 3.
        boolean encrypt = bits != null && (bits[2] || bits[3] || bits[4]);
        // The ordinals of SIGN (1) and ENCRYPT (2) add up to SIGN_AND_ENCRYPT (3).
        int usage = (sign ? Constants.KEY_USAGE.USAGE_SIGN.ordinal() : 0)
                + (encrypt ? Constants.KEY_USAGE.USAGE_ENCRYPT.ordinal() : 0);
        // The serial is lowercase hex without leading zeros, from BigInteger.toString(16). The
        // dates are cut to whole seconds, which the Builder turns back into milliseconds.
        // subjectCN comes from Android's SslCertificate view of the subject.
        return new CFCACertificate.Builder()
                .SN(x509.getSerialNumber().toString(16))
                .issuerDN(x509.getIssuerX500Principal().getName())
                .subjectDN(x509.getSubjectX500Principal().getName())
                .subjectCN(new SslCertificate(x509).getIssuedTo().getCName())
                .notBefore(x509.getNotBefore().getTime() / 1000L)
                .notAfter(x509.getNotAfter().getTime() / 1000L)
                .certType(certType)
                .usage(usage)
                .content(der)
                .build();
    }
}
