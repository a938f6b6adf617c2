package standin;

import android.util.Base64;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.util.Constants;

import com.sun.net.httpserver.Headers;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in HKE server for tests, with its state in memory. It issues a fresh random for each
 * request and keeps the user's identity with it; authenticate takes a random it issued, once, and
 * opens a session; certificate makes an RSA key pair for the session's user and issues an X.509
 * certificate for it from the stand-in's own CA; sign signs the business text with that key
 * (SHA256withRSA). Every answer carries a code (0 for success), a message and a value.
 */
public class HKEServer extends StandInServer {

    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private static final class User {
        final String name;
        KeyPair keys;
        byte[] certificate;

        User(String name) {
            this.name = name;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final KeyPair authority = newKeys();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> randoms = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    /**
     * The last body received on each path.
     */
    public final Map<String, JSONObject> received = new ConcurrentHashMap<>();

    public HKEServer() throws IOException {
    }

    @Override
    protected JSONObject answer(String path, Headers headers, JSONObject body) throws Exception {
        received.put(path, body);
        switch (path) {
            case "/random": {
                User user = users.computeIfAbsent(body.getString("identityTypeCode") + ":"
                        + body.getString("identityNumber"), key -> new User(body.optString("userName")));
                String value = fresh();
                randoms.put(value, user);
                return success(value);
            }
            case "/authenticate": {
                User user = randoms.remove(body.getString("serverRandomSignature"));
                if (user == null) {
                    return failure(Constants.HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE);
                }
                String session = fresh();
                sessions.put(session, user);
                JSONArray certificates = new JSONArray();
                if (user.certificate != null) {
                    certificates.put(Base64.encodeToString(user.certificate, Base64.NO_WRAP));
                }
                return success(new JSONObject().put("session", session).put("certificates", certificates)
                        .put("noCertificateReasonCode", user.certificate == null
                                ? AuthenticateInfo.HKE_NO_CERTITICATE_REASON_NOT_DOWNLOAD
                                : AuthenticateInfo.HKE_NO_CERTITICATE_REASON_NONE)
                        .put("pinState", AuthenticateInfo.HKE_PIN_STATE_NOT_SET).put("pinServerRandom", fresh())
                        .put("serverFingerprintState", 0).put("canRenewCert", user.certificate != null));
            }
            case "/certificate": {
                User user = sessions.get(body.getString("session"));
                if (user == null) {
                    return failure(Constants.HKE_ERROR_HANDLE_INVALID);
                }
                user.keys = newKeys();
                Date now = new Date();
                user.certificate = new JcaX509v3CertificateBuilder(new X500Name("CN=Stand-in HKE CA"),
                        new BigInteger(64, random), now, new Date(now.getTime() + YEAR),
                        new X500Name("O=Stand-in,CN=" + user.name), user.keys.getPublic())
                        .addExtension(Extension.keyUsage, true,
                                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(authority.getPrivate()))
                        .getEncoded();
                return success(Base64.encodeToString(user.certificate, Base64.NO_WRAP));
            }
            case "/sign": {
                User user = sessions.get(body.getString("session"));
                if (user == null) {
                    return failure(Constants.HKE_ERROR_HANDLE_INVALID);
                }
                if (user.certificate == null) {
                    return failure(Constants.HKE_ERROR_NO_SSLCERTKIT_SIGN_CERT);
                }
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(user.keys.getPrivate());
                signature.update(body.getString("businessText").getBytes(StandardCharsets.UTF_8));
                return success(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            }
            default:
                return null;
        }
    }

    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String fresh() {
        return new BigInteger(128, random).toString(16);
    }

    private static JSONObject success(Object value) throws Exception {
        return new JSONObject().put("code", 0).put("message", "").put("value", value);
    }

    private static JSONObject failure(int code) throws Exception {
        return new JSONObject().put("code", code).put("message", Constants.getErrorMessage(code));
    }
}
