/*
 * Declares the Java side of a JNI binding to the native library "hke", which is loaded once when
 * the class is initialized. It also offers three helpers that build Android key store generation
 * specs for AES-GCM, EC and RSA keys. Most native methods take a long handler as their first
 * argument. They return either a plain value or a JniResult, whose code and exception the caller
 * unwraps with getOrThrow, as the certificate parser in the data package does. The three spec
 * helpers return null when the platform level is too low or when building the spec throws; they
 * log the exception instead of rethrowing it, so callers must check for null.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import cn.com.lorvatix.sdk.hke.log.Logger;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.HKEService;
import cn.com.lorvatix.sdk.hke.data.JniResult;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * JNI bridge to the native "hke" library, plus key store parameter specs used by it.
 */
public final class NativeCrypto {

    /**
     * Assigned in the static block rather than inline, so it is not a compile-time constant.
     * Reading it therefore triggers class initialization, and with it the library load below.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Runs on first initialization of the class. If the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError, class initialization fails, and every later use of this
        // class fails as well.
        System.loadLibrary("hke");
    }

    // The method names below are bound by the native library and must not change.

    public static native JniResult<List<CFCACertificate>> _002bb6bca06a3908584e979f10e320ff3f4bfba1(long handler,
            String deviceId, String userId);

    /**
     * Returns a JniResult with no value; the caller learns only success or failure, through its
     * code and exception.
     */
    public static native JniResult<Void> _0265a2cb4af65e02b872638989f6e2e684042aa4(long handler, String first,
            String second);

    public static native JniResult<byte[]> _0988bf52cfb740c3bb97c4a94a23814f88c47ba5(long handler, byte[] data,
            String algorithm, String keyName, String pinCode);

    /**
     * Takes no handler, so it can turn certificate bytes into a certificate object without any
     * long handler value; fromX509Der in the certificate class wraps this call.
     */
    public static native JniResult<CFCACertificate> _0b632bdea663fdd9162defcf7b4d873400b7dc80(byte[] content);

    public static native JniResult<Void> _0bb37b4bc94d549814c0a991c381b77f8c804138(long handler);

    /**
     * Returns a bare String rather than a JniResult, so there is no result code to check. The same
     * holds for the other natives here that return String, int or void.
     */
    public static native String _0c876f2983f6ae9776dfa87f2f4b4b9c208a04ba(long handler);

    public static native String _0eb93f5b1ee287d87f1293530e8cd313a5e1deef(long handler);

    public static native String _13f8acfb27ad69f2c0f08c6149d0d8d3f97e3c88(long handler,
            String deviceRandomNumberBase64, String deviceModel, String devicePublicKeyHash,
            String devicePublicKeyHashAlgoURI, String deviceId);

    public static native JniResult<byte[]> _16d4a93b397d2a794685638451c211e01c94346d(long handler, byte[] data,
            String first, String second, String third, String fourth);

    public static native JniResult<String> _174e50cf8b92f4fb36111c087c0d7f53798db283(long handler,
            String deviceRandomNumberBase64, String deviceUniqueId, String deviceModel, String base64Signature);

    public static native JniResult<AuthenticateInfo> _187fe7d5aa271826998fb42270dff6c0e7886c9e(long handler,
            String userId);

    /**
     * Neither this nor the next native takes a handler, so they can be called before any long
     * handler value exists.
     */
    public static native void _1e7b05019f6eeda307a9d6520a9576f450a23f16(int logLevel, String tag);

    public static native void _3618f8787c856953f74ba572f9828cfa08ab4b94(Context context, int logLevel,
            boolean inDebug);

    public static native int _37b7bed4485fe895efde8aaeb8d48891efac198e(long handler);

    public static native JniResult<Void> _3826916c575531cba7eaba31479b49aad1e84954(long handler, String first,
            String second);

    public static native JniResult<Void> _4564e358a99d88db864a268c9d351b1795679500(long handler);

    public static native int _48fb73cb95c89bfd32c9da0ff56f1b6946ba94bb(long handler);

    public static native JniResult<byte[]> _4a7b4f9a2df58cda2c11caf0c7ce3828da412cf8(long handler, byte[] data);

    public static native void _6bcffe78ebfcd25878a6159e9a6a7085dea9a9a4(long handler);

    public static native JniResult<byte[]> _711cb76b0e0119ce864654854f7ab2cf572731b2(byte[] tee, byte[] hp);

    public static native String _7587b983f6b012f3e79391a0f870791c832fd931(String text);

    public static native String _7eccb844b6c600866a5d4510be0656fa83cf8a49(Context context);

    public static native String _8119628aadc0443a783f167fb6c4a65a8f372a0e();

    public static native JniResult<Void> _88859f698cc3fc58937f60017c7a98e4c1a3f139(long handler, String first,
            String second);

    public static native String _894c4c1ec1a5e4a1c06277998bd03fe2e0c9acfe(long handler);

    public static native String _8a0acb83b695198c299b9df8fe55315f7f75f36e(long handler);

    public static native JniResult<String> _8f779e1a47485f3e91a960936992d4fe157d5cc0(long handler, String first,
            String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth,
            String ninth, String tenth);

    public static native JniResult<String> _a7f615ed8c978894797b1540d5e8a00c1fe65498(long handler, String first,
            String second, String third);

    public static native JniResult<Void> _c2b17745a6904282e965aa33a1e4b54cab7a873d(long handler, String first,
            String second, String third, String fourth);

    public static native int _c46785421943ee79b9a2bc69df3407903f31023b(long handler, int ret, String pinCode,
            int type);

    public static native void _d9b452648e535185f3fdda00ffae88b1e9e736bc(long handler, List<HKEService> services,
            int mode);

    /**
     * Takes no handler and returns a long, the same type as the handler parameter of most other
     * natives declared here.
     */
    public static native long _e67fa9ae6787549bd09a503c579b5a4e5629e0f2(Context context, String deviceUniqueId,
            String deviceUniqueIdHashAlgorithm, int timeOut);

    /**
     * The data to sign is passed as one String, not as a Java List.
     */
    public static native JniResult<BatchSignResult> _ee946cf8a3130db3f8884f714a56dcca371185d2(long handler,
            String hashAlgorithm, String userId, String badgeNo, String certificateSerialNo,
            String signatureDataList);

    public static native void _f8dc474d7a77ed80a444abde55035329d235d5d3(long handler);

    public static native void _fa3c9b7fe7d5da7d55bb04b5f9698b018579d1be(int flag);

    /**
     * generate the specification of aes-gcm key
     */
    public static AlgorithmParameterSpec aesGcmKeyGeneratorSpec(Context context, String alias, boolean enableStrongBox) {
        // Stays null, and is returned as null, below API 23 or when building the spec throws.
        AlgorithmParameterSpec algorithmParameterSpec = null;
        // KeyGenParameterSpec exists only from API 23 (M), so older devices get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
                // GCM with no padding and a 256-bit key. Encrypt and decrypt are the only purposes
                // allowed for the key.
                builder.setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256);
                // StrongBox is requested only when all three conditions hold: API 28 or later, the
                // caller's flag, and the device reporting the feature. Because && short-circuits,
                // context is not touched when the flag is false or the API is below 28.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && enableStrongBox
                        && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
                    builder.setIsStrongBoxBacked(true);
                }
                algorithmParameterSpec = builder.build();
            } catch (Exception e) {
                // The exception is logged and swallowed, so a failure shows only as a null return.
                Logger.error(NativeCrypto.class, e.getLocalizedMessage(), e);
            }
        }
        return algorithmParameterSpec;
    }

    /**
     * generate the specification of ec key-pair
     */
    public static AlgorithmParameterSpec ecKeyGenParameterSpec(String alias) {
        AlgorithmParameterSpec algorithmParameterSpec = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // A P-256 (secp256r1) key that may sign, verify, encrypt and decrypt, with SHA-1,
                // SHA-256 or no digest. DIGEST_NONE lets callers pass input they have already
                // hashed.
                algorithmParameterSpec = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                                | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_NONE)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).build();
            } catch (Exception e) {
                Logger.error(NativeCrypto.class, e.getLocalizedMessage(), e);
            }
        }
        return algorithmParameterSpec;
    }

    /**
     * generate the specification of rsa key-pair
     */
    public static AlgorithmParameterSpec rsaKeyPairGeneratorSpec(Context context, String alias) {
        AlgorithmParameterSpec algorithmParameterSpec = null;
        // KeyPairGeneratorSpec needs API 18 (JELLY_BEAN_MR2); below that the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                Date start = new Date();
                Calendar calendar = Calendar.getInstance();
                // clear() resets all fields, then setTime fills them from the current instant, so
                // the year addition below starts from now.
                calendar.clear();
                calendar.setTime(start);
                // The validity runs from the moment of the call to the same day and time 20 years
                // later.
                calendar.add(Calendar.YEAR, 20);
                Date end = calendar.getTime(); // after 20 years
                // The subject name and serial number 1 are fixed, so every key built from this
                // spec gets the same self-signed certificate identity; only the alias and dates
                // differ.
                KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias).setSubject(new X500Principal("CN=CFCA Acquisition, O=CFCA, C=CN"))
                        .setSerialNumber(BigInteger.ONE).setStartDate(start).setEndDate(end);
                // The key size and exponent setters exist only from API 19. On API 18 the
                // builder's defaults apply. F4 is the public exponent 65537.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    builder.setKeySize(2048);
                    builder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
                }
                algorithmParameterSpec = builder.build();
            } catch (Exception e) {
                Logger.error(NativeCrypto.class, e.getLocalizedMessage(), e);
            }
        }
        return algorithmParameterSpec;
    }

}
