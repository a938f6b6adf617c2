/*
 * Public entry point for the password and fingerprint features, built over a shared HKEApi. The
 * static initialize methods set up HKEApi and then publish one singleton here, so initialize must
 * run before getInstance. Most instance methods either delegate straight to hkeApi or build a
 * request object and queue it on taskRunner. A queued request gets wrapped string arguments, a
 * success handler and an error handler that forward to the caller's Callback, and a string tag
 * that the matching cancel method passes to cancelAll. For the fingerprint operations,
 * generateFingerprintSignatureObject comes first, and its Signature is handed to the sign,
 * batch-sign, activate and decrypt calls.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.queue.TaskQueue;
import cn.com.lorvatix.sdk.hke.util.FingerprintUtil;
import cn.com.lorvatix.sdk.hke.util.Checker;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.StringUtil;
import cn.com.lorvatix.sdk.hke.log.Logger;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.HKEService;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.List;

@SuppressWarnings("unused")
public class HKEWithPasswordApi {

    /**
     * Written only inside the class-level lock in initialize but read without a lock in
     * getInstance; volatile makes the reference published by one thread visible to the others.
     */
    public static volatile HKEWithPasswordApi instance;
    public final HKEApi hkeApi;
    /**
     * Taken once from hkeApi.getTaskQueue() in the constructor, so every tag set and cancelled in
     * this class refers to entries in that queue.
     */
    public final TaskQueue taskRunner;
    /**
     * 该设备支持指纹，且已启用。
     */
    public static final int HKE_BIOMETRY_STATE_READY = 0;
    /**
     * 该设备支持指纹，但 Android 系统版本低于 API23，或未启用指纹。
     */
    public static final int HKE_BIOMETRY_STATE_SYSTEM_VERION_LOW = 1;
    /**
     * 该设备不支持指纹。
     */
    public static final int HKE_BIOMETRY_STATE_NOT_AVAILABLE = 2;
    /**
     * 该设备支持指纹，但未录入指纹。
     */
    public static final int HKE_BIOMETRY_STATE_NOT_ENROLLED = 3;

    /**
     * 关闭生物特征登录
     */
    public static final int HKESERVER_BIOMETRY_STATE_DISABLE = 0;

    /**
     * 未设置手机支付密码。
     */
    public static final int HKESERVER_BIOMETRY_STATE_NOT_SET = 1;

    /**
     * 启用了生物特征登录，但需要重置密钥
     */
    public static final int HKESERVER_BIOMETRY_STATE_NEED_UPDATE = 2;

    /**
     * 启用了生物特征登录，且密钥有效
     */
    public static final int HKESERVER_BIOMETRY_STATE_READY = 3;

    /**
     * 设备不支持生物特征登录
     */
    public static final int HKESERVER_BIOMETRY_STATE_NOT_AVAILABLE = 4;

    /**
     * Stores the given HKEApi and its task queue; initialize builds a new instance instead of
     * updating this one when the HKEApi singleton changes.
     */
    public HKEWithPasswordApi(HKEApi hkeApi) {
        this.hkeApi = hkeApi;
        this.taskRunner = hkeApi.getTaskQueue();
    }

    /**
     * Throws IllegalStateException while instance is still null, that is, before any initialize
     * overload has completed.
     */
    public static HKEWithPasswordApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Should call initialize before getInstance");
        }
        return instance;
    }

    /***
     * 初始化 HKEApi实例 和HKEWithPasswordApi实例
     * 需要在调用实例方法之前初始化
     * @param applicationContext 当前app的上下文
     */
    public static void initialize(final Context applicationContext, String idfv, String ctid) {
        // Uses HKEServiceType.PRODUCT as the service type and then falls through to the
        // four-argument overload.
        initialize(applicationContext, idfv, ctid, HKEServiceType.PRODUCT);
    }

    /***
     * 初始化 HKEApi实例 和HKEWithPasswordApi实例
     * 需要在调用实例方法之前初始化
     * @param applicationContext 当前app的上下文
     */
    public static void initialize(final Context applicationContext, String idfv, String ctid, HKEServiceType hkeServiceType) {
        // Passes true for registerActivityLifecycleCallback to the full overload.
        initialize(applicationContext, idfv, ctid, hkeServiceType, true);
    }

    /***
     * 初始化 HKEApi实例 和HKEWithPasswordApi实例
     * 需要在调用实例方法之前初始化
     * 调用  {@link HKEApi#initialize(Context, String, String, HKEServiceType, boolean)}
     * @param applicationContext 当前app的上下文
     */
    @SuppressWarnings("WeakerAccess")
    public static void initialize(final Context applicationContext, String idfv, String ctid, HKEServiceType hkeServiceType, boolean registerActivityLifecycleCallback) {
        // HKEApi is initialized first and outside the lock, so HKEApi.getInstance() below already
        // returns the object set up by this call.
        HKEApi.initialize(applicationContext, idfv, ctid, hkeServiceType, registerActivityLifecycleCallback);
        synchronized (HKEWithPasswordApi.class) {
            // A new wrapper is created when none exists or when the current one wraps a different
            // HKEApi object; calling initialize again while HKEApi.getInstance() returns the same
            // object keeps the existing instance.
            if (instance == null || (instance.hkeApi != HKEApi.getInstance())) {
                instance = new HKEWithPasswordApi(HKEApi.getInstance());
            }
        }
    }

    /**
     * 获取Hke版本号
     *
     * @return 版本号
     */
    public static String getVersion() {
        return HKEApi.getVersion();
    }

    /**
     * 查询该设备的指纹识别状态
     *
     * @param applicationContext 当前app的上下文
     * @return {@link #HKE_BIOMETRY_STATE_READY} 该设备支持指纹，且已启用。
     * @return {@link #HKE_BIOMETRY_STATE_SYSTEM_VERION_LOW} 该设备支持指纹，但 Android 系统版本低于 API23，或未启用指纹。
     * @return {@link #HKE_BIOMETRY_STATE_NOT_AVAILABLE} 该设备不支持指纹。
     * @return {@link #HKE_BIOMETRY_STATE_NOT_ENROLLED} 该设备支持指纹，但未录入指纹。
     */
    public static int getBiometryState(Context applicationContext) {
        // The passed Context is first reduced to its application context, so an Activity may be
        // passed in as well.
        return FingerprintUtil.getBiometryState(applicationContext.getApplicationContext());
    }

    @SuppressWarnings("unused")
    public static byte[] encryptSM2EnvelopeByCertificate(byte[] plainTextData, byte[] signCertDerDatas) throws HKEException {
        return HKEApi.encryptSM2EnvelopeByCertificate(plainTextData, signCertDerDatas);
    }

    @SuppressWarnings("unused")
    public static void setLanguage(int languageRes) {
        HKEApi.setLanguage(languageRes);
    }

    /***
     * 获取HKE日志
     **/
    public String getHKELog() {
        return hkeApi.getHKELog();
    }

    /***
     * 设置调试服务器的地址和端口
     * @param ip   ip地址
     * @param port 端口
     */
    @Deprecated
    public void setDebugServerAddress(String ip, int port) throws HKEException {
        hkeApi.setDebugServerAddress(ip, port);
    }

    /***
     * 获取调试环境的IP
     **/
    @Deprecated
    public String getDebugServerIp() {
        return hkeApi.getDebugServerIp();
    }

    /***
     * 获取调试环境的端口
     **/
    @Deprecated
    public int getDebugServerPort() {
        return hkeApi.getDebugServerPort();
    }

    /***
     * 向HKEServer请求服务端随机数(hkeServerRandom)
     * @param callback  请求服务端随机数成功或失败的回调
     ***/
    public void requestHKEServerRandom(String appId, String ctId, String ca, String userId, String encAuthId, final Callback<String> callback) {
        hkeApi.requestHKEServerRandom(appId, ctId, ca, userId, encAuthId, callback);
    }

    /***
     * 向HKEServer请求服务端随机数(hkeServerRandom)
     * @param callback  请求服务端随机数成功或失败的回调
     ***/
    public void requestHKEServerRandom(String appId, String ctId, String ca, String userId, String encAuthId, String loginType, final Callback<String> callback) {
        hkeApi.requestHKEServerRandom(appId, ctId, ca, userId, encAuthId, loginType, callback);
    }

    /***
     * 通过HKEServer请求服务端随机数(hkeServerRandom)
     * @param callback      请求服务端随机数成功或失败的回调
     ***/
    public void requestHKEServerRandomWithEncryptedData(String appId, String ctId, String ca, String userId, String encAuthId, String signedData, String hkeDeviceName, final Callback<String> callback) {
        hkeApi.requestHKEServerRandomWithEncryptedData(appId, ctId, ca, userId, encAuthId, signedData, hkeDeviceName, callback);
    }

    /***
     * 通过HKEServer请求服务端随机数(hkeServerRandom)
     * @param callback      请求服务端随机数成功或失败的回调
     ***/
    public void requestHKEServerRandomWithEncryptedData(final String appId, final String ctId,
                                                        final String caKGUser, final String userId, final String encAuthId,
                                                        final String signedData, final String hkeDeviceName, final String loginType, final Callback<String> callback) {
        hkeApi.requestHKEServerRandomWithEncryptedData(appId, ctId, caKGUser, userId, encAuthId, signedData, hkeDeviceName, loginType, callback);
    }

    /***
     * 使用服务端签名数据进行认证
     * @param serverSignedData  服务端签名数据
     ***/
    public void authenticateWithServerSignature(String serverSignedData, final Callback<AuthenticateInfo> callback) {
        hkeApi.authenticateWithServerSignature(serverSignedData, callback);
    }


    /**
     * 设置密码
     *
     * @param keyID       keyID
     * @param newPassword 新密码
     * @param callback    设置密码成功或失败的回调
     */
    public void setPassword(String keyID, final String newPassword, final Callback<Void> callback) {
        // As in the other queued operations, each string argument goes through StringUtil.wrap
        // before it reaches the request object.
        String wrapKeyID = StringUtil.wrap(keyID);
        String wrapNewPassword = StringUtil.wrap(newPassword);
        // The success handler discards the request's Integer result and calls the callback with
        // null, and the error handler passes the HKEException through; both accept a null
        // callback.
        SetPasswordRequest setPasswordRequest = new SetPasswordRequest(
                wrapKeyID,
                wrapNewPassword,
                new SetPasswordSuccessHandler(callback),
                new SetPasswordErrorHandler(callback));
        // add returns the queued entry, and its tag is set right away so that cancelSetPassword
        // can find it by the same string.
        taskRunner.add(setPasswordRequest).tag = "SET_PASSWORD";
    }

    /**
     * 取消设置密码
     */
    public void cancelSetPassword() {
        // Cancels every queued entry tagged SET_PASSWORD, not only the most recent one.
        taskRunner.cancelAll("SET_PASSWORD");
    }

    /***
     * 验证密码
     * @param keyID    keyID
     * @param password 密码
     * @param callback  验证密码成功或失败的回调
     **/
    public void verifyPassword(String keyID, final String password, final Callback<Void> callback) {
        String wrapKeyID = StringUtil.wrap(keyID);
        String wrapPassword = StringUtil.wrap(password);
        VerifyPasswordRequest verifyPasswordRequest = new VerifyPasswordRequest(
                wrapKeyID,
                wrapPassword,
                new VerifyPasswordSuccessHandler(callback),
                new VerifyPasswordErrorHandler(callback));
        // The tag VERIFY_PASSWORD is the key that cancelVerifyPassword uses.
        taskRunner.add(verifyPasswordRequest).tag = "VERIFY_PASSWORD";
    }

    /**
     * 取消验证密码
     */
    public void cancelVerifyPassword() {
        taskRunner.cancelAll("VERIFY_PASSWORD");
    }

    /***
     * 修改密码
     * @param keyID       keyID
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param callback     修改密码成功或失败的回调
     **/
    public void changePassword(String keyID, final String oldPassword, final String newPassword, final String signMessage, final Callback<Void> callback) {
        String wrapKeyID = StringUtil.wrap(keyID);
        String wrapOldPassword = StringUtil.wrap(oldPassword);
        String wrapNewPassword = StringUtil.wrap(newPassword);
        String wrapSignMessage = StringUtil.wrap(signMessage);
        // The arguments go in the order key ID, old password, new password, sign message, the same
        // order as the method parameters.
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(wrapKeyID, wrapOldPassword, wrapNewPassword, wrapSignMessage,
                new ChangePasswordSuccessHandler(callback), new ChangePasswordErrorHandler(callback));
        // The tag CHANGE_PASSWORD is matched by cancelChangePassword.
        taskRunner.add(changePasswordRequest).tag = "CHANGE_PASSWORD";
    }

    /**
     * 取消修改密码
     */
    public void cancelChangePassword() {
        taskRunner.cancelAll("CHANGE_PASSWORD");
    }

    public void setHkeServices(List<HKEService> hkeServices) {
        hkeApi.setHkeServices(hkeServices);
    }

    /***
     * 签名
     * @param keyID  keyId
     * @param callback  返回成功或失败的回调
     ***/
    public void signMessageWithBusinessMessage(String keyID, String signedData, String signCert, String signature, final Callback<String> callback) {
        String wrapKeyID = StringUtil.wrap(keyID);
        String wrapSignedData = StringUtil.wrap(signedData);
        String wrapSignCert = StringUtil.wrap(signCert);
        String wrapSignature = StringUtil.wrap(signature);
        // The string result reaches the callback unchanged through SignMessageSuccessHandler.
        SignRequest signRequest = new SignRequest(wrapKeyID, wrapSignedData, wrapSignCert, wrapSignature,
                new SignMessageSuccessHandler(callback), new SignMessageErrorHandler(callback));
        // Entries are tagged SIGN, but cancelSign does not call taskRunner.cancelAll with this
        // tag; it delegates to hkeApi.cancelSign.
        taskRunner.add(signRequest).tag = "SIGN";
    }

    /***
     * 取消签名
     **/

    public void cancelSign() {
        hkeApi.cancelSign();
    }

    /***
     * 通过指纹签名业务消息
     * @param keyID  keyId
     * @param businessMessage 业务消息
     * @param signature   由 {@link HKEWithPasswordApi#generateFingerprintSignatureObject} 获取的签名对象
     * @param callback  返回成功或失败的回调
     ***/
    public void signBusinessMessageByFingerprint(String keyID, String businessMessage, Signature signature, final Callback<String> callback) {
        String wrapKeyID = StringUtil.wrap(keyID);
        String wrapBusinessMessage = StringUtil.wrap(businessMessage);
        // The Android key store is fetched at call time and passed in with the Signature, which is
        // expected to come from generateFingerprintSignatureObject.
        SignByFingerprintRequest signByFingerprintRequest = new SignByFingerprintRequest(wrapKeyID, wrapBusinessMessage, signature, FingerprintUtil.getKeyStore(),
                new SignByFingerprintSuccessHandler(callback), new SignByFingerprintErrorHandler(callback));
        // The tag SIGN_BY_FINGERPRINT pairs this call with cancelSignBusinessMessageByFingerprint.
        taskRunner.add(signByFingerprintRequest).tag = "SIGN_BY_FINGERPRINT";
    }

    /***
     * 取消签名
     **/

    public void cancelSignBusinessMessageByFingerprint() {
        taskRunner.cancelAll("SIGN_BY_FINGERPRINT");
    }

    /***
     * 通过指纹加密密钥，建议先调用 {@linkplain HKEWithPasswordApi#getBiometryState} 获取指纹状态，
     * 如果指纹可用，调用此接口
     ***/
    public Signature generateFingerprintSignatureObject(boolean regenerateKeyPair) throws HKEException {
        // Returns null in three cases: below API 23, when the AndroidKeyStoreBCWorkaround provider
        // is missing, or when a GeneralSecurityException occurs. Callers must null-check the
        // result before passing it to the fingerprint operations.
        try {
            // 6.0（API 23）以上才支持指纹。
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return null;
            }

            // 部分手机没有 AndroidKeyStoreBCWorkaround提供者。
            Provider bcWorkaroundProvider = Security.getProvider("AndroidKeyStoreBCWorkaround");
            if (bcWorkaroundProvider == null) {
                return null;
            }

            LocalKeyStore localKeyStore = hkeApi.localKeyStore;
            // The signature is created before the alias is derived, so a provider or algorithm
            // failure here is also turned into a null return by the catch below.
            Signature signature = Signature.getInstance("SHA256withECDSA", "AndroidKeyStoreBCWorkaround");
            // Starts empty, so if the alias derivation throws ClassCastException the check below
            // receives an empty alias.
            String aliasOfSignKey = "";
            try {
                // The key alias is derived from localKeyStore.aliasSeed by a native call; the same
                // seed gives the alias that both generateKeyPair and initSignature use.
                aliasOfSignKey = NativeCrypto._0c876f2983f6ae9776dfa87f2f4b4b9c208a04ba(localKeyStore.aliasSeed);
            } catch (ClassCastException ignore) {
            }
            // Checker.check is given the non-empty test together with HKE_ERROR_USER_ID_INVALID,
            // so an empty alias is reported under that error code.
            Checker.check(!TextUtils.isEmpty(aliasOfSignKey), Constants.HKE_ERROR_USER_ID_INVALID);
            KeyStore androidKeyStore = FingerprintUtil.getKeyStore();
            // Any new EC key pair is generated in AndroidKeyStore before initSignature, so the
            // returned Signature is bound to the key that was just created and not to the previous
            // one.
            if (regenerateKeyPair) {
                FingerprintUtil.generateKeyPair(KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore"), aliasOfSignKey);
            }
            FingerprintUtil.initSignature(androidKeyStore, signature, aliasOfSignKey);
            return signature;
        } catch (GeneralSecurityException e) {
            Logger.log(HKEWithPasswordApi.class, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * This overload and the two below pass the optional userId and keyId straight to the matching
     * hkeApi overload.
     */
    public void downloadCertificate(Callback<CFCACertificate> callback) {
        hkeApi.downloadCertificate(callback);
    }

    public void downloadCertificate(String userId, Callback<CFCACertificate> callback) {
        hkeApi.downloadCertificate(userId, callback);
    }

    public void downloadCertificate(String userId, String keyId, Callback<CFCACertificate> callback) {
        hkeApi.downloadCertificate(userId, keyId, callback);
    }

    public void cancelDownloadCertificate() {
        hkeApi.cancelDownloadCertificate();
    }

    /***
     * 通过指纹批量签名
     * @param keyID  keyId
     * @param signature 由 {@link HKEWithPasswordApi#generateFingerprintSignatureObject} 获取的签名对象
     * @param callback  返回成功或失败的回调
     ***/
    public void batchSignMessageByFingerprint(String keyID, String plainText, Signature signature, final Callback<BatchSignResult> callback) {
        String wrapKeyID = StringUtil.wrap(keyID);
        String wrapPlainText = StringUtil.wrap(plainText);
        // This BatchSignRequest constructor takes a Signature and a key store; batchSignMessage
        // uses a different constructor that takes string arguments.
        BatchSignRequest batchSignByFingerprintRequest = new BatchSignRequest(wrapKeyID, wrapPlainText, signature, FingerprintUtil.getKeyStore(),
                new BatchSignFingerprintSuccessHandler(callback), new BatchSignFingerprintErrorHandler(callback));
        // batchSignMessage uses the same BATCH_SIGN tag, so cancelBatchSignByFingerprint also
        // cancels queued batch signs started by that method.
        taskRunner.add(batchSignByFingerprintRequest).tag = "BATCH_SIGN";
    }

    /***
     * 取消批量签名
     **/

    public void cancelBatchSignByFingerprint() {
        taskRunner.cancelAll("BATCH_SIGN");
    }

    public void batchSignMessage(String shieldPublicKey, String keyId, String plainText, String signature, final Callback<BatchSignResult> callback) {
        String wrapKeyID = StringUtil.wrap(keyId);
        String wrapPlainText = StringUtil.wrap(plainText);
        String wrapShieldPublicKey = StringUtil.wrap(shieldPublicKey);
        String wrapSignature = StringUtil.wrap(signature);
        // The shield public key comes before the key ID here, while the method parameters list it
        // first and the key ID second, so the wrapped values are placed in the constructor's
        // order.
        BatchSignRequest batchSignRequest = new BatchSignRequest(wrapShieldPublicKey, wrapKeyID, wrapPlainText, wrapSignature,
                new BatchSignSuccessHandler(callback), new BatchSignErrorHandler(callback));
        taskRunner.add(batchSignRequest).tag = "BATCH_SIGN";
    }

    /**
     * Goes through hkeApi.cancelBatchSign and not through taskRunner.cancelAll with BATCH_SIGN.
     */
    public void cancelBatchSign() {
        hkeApi.cancelBatchSign();
    }


    public void cancelAll() {
        hkeApi.cancelAll();
    }

    public void cancelAuthenticate() {
        hkeApi.cancelAuthenticate();
    }

    /**
     * 激活指纹
     */
    public void activateFingerprint(Signature signature, final Callback<Void> callback) {
        // No string arguments are wrapped here; the request gets only the Signature and the key
        // store fetched at call time.
        ActivateFingerprintRequest activateFingerprintRequest = new ActivateFingerprintRequest(
                signature,
                FingerprintUtil.getKeyStore(),
                new ActivateFingerprintSuccessHandler(callback),
                new ActivateFingerprintErrorHandler(callback));
        // The tag ACTIVATE_FINGERPRINT is matched by cancelActivateFingerprint.
        taskRunner.add(activateFingerprintRequest).tag = "ACTIVATE_FINGERPRINT";
    }

    /**
     * 取消激活指纹
     */
    public void cancelActivateFingerprint() {
        taskRunner.cancelAll("ACTIVATE_FINGERPRINT");
    }

    /**
     * 关闭指纹登录
     */
    public void deactivateFingerprint(final Callback<Void> callback) {
        // The request is built only from its two handlers, with no Signature or key store.
        DeactivateFingerprintRequest deactivateFingerprintRequest = new DeactivateFingerprintRequest(
                new DeactivateFingerprintSuccessHandler(callback),
                new DeactivateFingerprintErrorHandler(callback));
        taskRunner.add(deactivateFingerprintRequest).tag = "DEACTIVATE_FINGERPRINT";
    }

    /**
     * 取消关闭指纹
     */
    public void cancelDeactivateFingerprint() {
        taskRunner.cancelAll("DEACTIVATE_FINGERPRINT");
    }

    /**
     * 通过指纹解密 SM2 数字信封
     *
     * @param encryptedData 待解密数据
     * @param signature     指纹签名对象
     * @param callback      返回解密出来的明文数据
     */
    public void decryptSM2EnvelopeByFingerPrint(final byte[] encryptedData, final String signCert, final String signText, final Signature signature, final Callback<byte[]> callback) {
        String wrapSignCert = StringUtil.wrap(signCert);
        String wrapSignText = StringUtil.wrap(signText);
        // The encrypted bytes are passed as they are; only signCert and signText are wrapped.
        DecryptSM2EnvelopeByFingerprintRequest decryptSM2EnvelopeByFingerprintRequest = new DecryptSM2EnvelopeByFingerprintRequest(
                encryptedData,
                wrapSignCert,
                wrapSignText,
                signature,
                FingerprintUtil.getKeyStore(),
                new DecryptFingerprintSuccessHandler(callback),
                new DecryptFingerprintErrorHandler(callback));
        // Paired with cancelDecryptSM2EnvelopeByFingerPrint by this tag.
        taskRunner.add(decryptSM2EnvelopeByFingerprintRequest).tag = "DecryptSM2EnvelopeByFingerprintRequest";
    }

    /**
     * Cancels every queued fingerprint decrypt request, using the tag set in
     * decryptSM2EnvelopeByFingerPrint.
     */
    public void cancelDecryptSM2EnvelopeByFingerPrint() {
        taskRunner.cancelAll("DecryptSM2EnvelopeByFingerprintRequest");
    }

    /**
     * 通过密码解密 SM2 数字信封
     *
     * @param encryptedData 待解密数据
     * @param callback      返回解密出来的明文数据
     */
    public void decryptSM2EnvelopeByPassword(final byte[] encryptedData, final String keyId, final String randomCode, final String signCert, final String signText, final Callback<byte[]> callback) {
        String wrapSignCert = StringUtil.wrap(signCert);
        String wrapSignText = StringUtil.wrap(signText);
        String wrapKeyId = StringUtil.wrap(keyId);
        String wrapRandomCode = StringUtil.wrap(randomCode);
        // The constructor takes the data, key ID, random code, certificate and sign text in that
        // order, which differs from the order of the method parameters.
        DecryptSM2EnvelopeByPasswordRequest decryptRequest = new DecryptSM2EnvelopeByPasswordRequest(
                encryptedData, wrapKeyId,
                wrapRandomCode,
                wrapSignCert,
                wrapSignText,
                new DecryptPasswordSuccessHandler(callback),
                new DecryptPasswordErrorHandler(callback));
        // The tag DecryptSM2EnvelopeByPasswordRequest is matched by
        // cancelDecryptSM2EnvelopeByPassword.
        taskRunner.add(decryptRequest).tag = "DecryptSM2EnvelopeByPasswordRequest";
    }

    public void cancelDecryptSM2EnvelopeByPassword() {
        taskRunner.cancelAll("DecryptSM2EnvelopeByPasswordRequest");
    }


    /**
     * This and the methods below do not use taskRunner or tags and delegate entirely to hkeApi.
     */
    public void changeShieldPassword(final Callback<Void> callback) {
        hkeApi.changeShieldPassword(callback);
    }

    public void cancelChangeShieldPassword() {
        hkeApi.cancelChangeShieldPassword();
    }

    public void encryptSM2Envelope(byte[] data, final Callback<byte[]> callback) {
        hkeApi.encryptSM2Envelope(data, callback);
    }

    public void cancelEncryptSM2Envelope() {
        hkeApi.cancelEncryptSM2Envelope();
    }

    /***
     * 取消请求服务端随机数
     **/
    public void cancelRequestHKEServerRandom() {
        hkeApi.cancelRequestHKEServerRandom();
    }

    @Deprecated
    public boolean isSupportSE() {
        return hkeApi.isSupportSE();
    }
}
