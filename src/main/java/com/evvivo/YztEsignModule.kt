/*
 * Exposes the certificate SDK to JavaScript as a React Native native module. initialize configures
 * the SDK through HKEApi.initialize, and the other bridged methods reach it through
 * HKEApi.getInstance(). Each asynchronous SDK call gets an anonymous Callback that resolves the JS
 * promise on success or rejects it with the HKEException. requestHKEServerRandom resolves the
 * string that authenticateWithServerSignature takes as serverRandomSignature, and certificates
 * from authentication or download are turned into WritableMaps by decodeCFCACertificate.
 */
package com.evvivo

import android.util.Log

import cn.com.lorvatix.sdk.hke.Callback
import cn.com.lorvatix.sdk.hke.HKEApi
import cn.com.lorvatix.sdk.hke.HKEException
import cn.com.lorvatix.sdk.hke.HKEServiceType
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo
import cn.com.lorvatix.sdk.hke.data.CFCACertificate

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

import org.json.JSONException
import org.json.JSONObject

class YztEsignModule(var reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * JavaScript looks the module up under this exact name, so changing it breaks every JS caller.
     */
    override fun getName(): String {
        return "YztEsignModule"
    }

    /**
     * 初始化
     */
    @ReactMethod
    fun initialize(orgID: String, appID: String, hkeServiceType: String) {
        // Empty IDs only produce an error-level log line; initialization still goes ahead with
        // them.
        if (orgID.isEmpty() || appID.isEmpty()) {
            log("orgID或appID为空")
        }
        // Any string other than exactly "TEST" or "DEBUG" selects PRODUCT; for example "test" or
        // "" both give PRODUCT.
        var type = HKEServiceType.PRODUCT
        if (hkeServiceType == "TEST") {
            type = HKEServiceType.TEST
        } else if (hkeServiceType == "DEBUG") {
            type = HKEServiceType.DEBUG
        }
        HKEApi.initialize(reactContext, orgID, appID, type, false);
    }

    /**
     * 请求服务器随机数签名
     */
    @ReactMethod
    @Throws(JSONException::class)
    fun requestHKEServerRandom(props: ReadableMap, promise: Promise) {
        val userName = props.getString("userName")
        val identityTypeCode = props.getString("identityTypeCode")
        val identityNumber = props.getString("identityNumber")
        val phoneNumber = props.getString("phoneNumber")
        val deviceID = props.getString("deviceID")
        val userInfo = props.getString("userInfo")
        val encryptedKey = props.getString("encryptedKey")
        val subscriberIdentity = props.getString("subscriberIdentity")
        // getInt yields a primitive, so "type" must be supplied as a number.
        val type = props.getInt("type")
        var userInfoStr: String? = null;
        // Type 0 wraps userInfo as EnterpriseInfo.operator and type 1 as Individual.channel; for
        // example type 1 with userInfo "app" gives {"Individual":{"channel":"app"}}, while any
        // other type leaves userInfoStr null.
        when (type) {
            0 -> {
                userInfoStr =  JSONObject().put(
                     "EnterpriseInfo",
                     JSONObject().put(
                       "operator", userInfo
                     )
                ).toString();
            }
            1 -> {
                userInfoStr = JSONObject().put(
                      "Individual",
                      JSONObject().put(
                            "channel", userInfo
                      )
                ).toString();
            }
        }
        // JSONObject.put with a null value removes the key, so without this reset a missing
        // userInfo would still send a wrapper with an empty inner object.
        if (userInfo.isNullOrEmpty()) {
            userInfoStr = null;
        }

        // The same callback serves whichever of the four SDK variants is chosen below.
        val callback = object : Callback<String> {
            override fun onResult(serverRandomSignature: String?) {
                promise.resolve(serverRandomSignature)
            }
            override fun onError(error: HKEException?) {
                promise.reject(error);
            }
        }

        // The SDK call is picked from two facts: whether userInfoStr exists and whether
        // encryptedKey and subscriberIdentity are both non-empty. For example, an encryptedKey
        // with an empty subscriberIdentity still takes the plain variant.
        if (userInfoStr.isNullOrEmpty()) {
            if (encryptedKey.isNullOrEmpty() || subscriberIdentity.isNullOrEmpty()) {
                HKEApi.getInstance().requestHKEServerRandom(
                        userName,
                        identityTypeCode,
                        identityNumber,
                        phoneNumber,
                        deviceID,
                        callback
                )
            } else {
                HKEApi.getInstance().requestHKEServerRandomWithEncryptedData(
                        userName,
                        identityTypeCode,
                        identityNumber,
                        phoneNumber,
                        deviceID,
                        encryptedKey,
                        subscriberIdentity,
                        callback
                )
            }
        } else {
            if (encryptedKey.isNullOrEmpty() || subscriberIdentity.isNullOrEmpty()) {
                HKEApi.getInstance().requestHKEServerRandom(
                userName,
                identityTypeCode,
                identityNumber,
                phoneNumber,
                deviceID,
                userInfoStr,
                callback
            )
            } else {
                HKEApi.getInstance().requestHKEServerRandomWithEncryptedData(
                        userName,
                        identityTypeCode,
                        identityNumber,
                        phoneNumber,
                        deviceID,
                        userInfoStr,
                        encryptedKey,
                        subscriberIdentity,
                        callback
                )
            }
        }
    }

    /**
     * 请求服务器随机数签名并验证
     */
    @ReactMethod
    fun authenticateWithServerSignature(serverRandomSignature: String, promise: Promise) {
        // On success the AuthenticateInfo is flattened into one map holding the certificate list
        // plus the PIN, fingerprint and renewal fields, all copied unchanged.
        HKEApi.getInstance().authenticateWithServerSignature(serverRandomSignature, object : Callback<AuthenticateInfo> {

            override fun onResult(info: AuthenticateInfo) {
                val map = Arguments.createMap()
                val certificates = Arguments.createArray();
                // Certificates are pushed in the SDK's order.
                info.certificates.forEach {
                    certificates.pushMap(decodeCFCACertificate(it))
                }
                map.putArray("certificates", certificates)
                map.putInt("noCertificateReasonCode", info.noCertificateReasonCode)
                map.putInt("pinState", info.pinState)
                map.putString("pinServerRandom", info.pinServerRandom)
                map.putInt("serverFingerprintState", info.serverFingerprintState)
                // The getter isCanRenewCert is exposed to JS under the key canRenewCert.
                map.putBoolean("canRenewCert", info.isCanRenewCert)
                promise.resolve(map)
            }

            override fun onError(error: HKEException?) {
                // The stack trace goes to the device log before the promise is rejected.
                error?.printStackTrace()
                promise.reject(error);
            }
        })
    }

    /**
     * 下载证书
     */
    @ReactMethod
    fun downloadCertificate(promise: Promise) {
        // The single downloaded certificate is resolved inside an array, so JS receives the same
        // list shape as the certificates field of authenticateWithServerSignature.
        HKEApi.getInstance().downloadCertificate(object : Callback<CFCACertificate> {
            override fun onResult(cert: CFCACertificate) {
                val certificates = Arguments.createArray();
                certificates.pushMap(decodeCFCACertificate(cert));
                promise.resolve(certificates);
            }

            override fun onError(error: HKEException?) {
                error?.printStackTrace()
                promise.reject(error);
            }
        });
    }

    /**
     * 签名
     */
    @ReactMethod
    fun signMessageWithBusinessMessage(businessText: String, businessTextSignature: String, promise: Promise) {
        // The promise resolves with the SDK's signature string for the given business text and its
        // signature.
        HKEApi.getInstance().signMessageWithBusinessMessage(businessText, businessTextSignature, object : Callback<String> {
            override fun onResult(signature: String?) {
                promise.resolve(signature)
            }

            override fun onError(error: HKEException?) {
                promise.reject(error)
            }

        })
    }

    /**
     * 日志
     */
    @ReactMethod
    fun getLog(promise: Promise) {
        // The SDK log text is written to the device log and also handed back to JS.
        val hkeLog = HKEApi.getInstance().hkeLog
        log(hkeLog)
        promise.resolve(hkeLog)
    }

    // 证书编码
    fun decodeCFCACertificate(cert: CFCACertificate): WritableMap {
        val map = Arguments.createMap()
        map.putString("serialNumber", cert.serialNumber)
        map.putString("issuerDN", cert.issuerDN)
        map.putString("notBefore", cert.notBefore.toString())
        map.putString("notAfter", cert.notAfter.toString())
        map.putString("subjectDN", cert.subjectDN)
        map.putString("subjectCN", cert.subjectCN)
        map.putString("cert", Utils.getCert(cert.cert))
        map.putString("keyUsage", Utils.getKeyUsage(cert.keyUsage))
        map.putArray("content", Arguments.makeNativeArray<Any>(cert.content))
        map.putString("contentBase64", cert.contentBase64)
        return map
    }

    fun log(message: String) {
        // Every message uses error priority with the class's simple name as the tag, including the
        // ordinary SDK log text from getLog.
        Log.e(javaClass.simpleName, message)
    }
}
