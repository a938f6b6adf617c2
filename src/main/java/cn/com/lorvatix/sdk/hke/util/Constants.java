/*
 * Holds the SDK's shared constants: integer error codes, string codes for identity-document types,
 * and a language setting that chooses between Chinese and English text. Two SparseArray tables,
 * filled once in static initializers when the class loads, map error codes to messages in each
 * language. getErrorMessage formats a code, reads the current language through getLanguage, looks
 * the code up in the matching table, and falls back to a per-language "unknown error" text. The
 * language is a single mutable static shared by every caller, and it is normalized so that any
 * value other than Chinese counts as English.
 */
package cn.com.lorvatix.sdk.hke.util;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 常量类, 该类是一个公有类
 */
public final class Constants {

    /**
     * At 823192 this code is below 0x10000000, so getErrorMessage prints it in decimal. It has no
     * entry in either table, so in Chinese the result is "823192:未知错误".
     */
    public final static int HKE_SERVER_ERROR_FINGERPRINT = 823192;
    /**
     * This code and the two after it are at least 0x10000000, so they print in hex. None of them
     * has a table entry, so each gets the default "unknown error" text.
     */
    public final static int HKE_ERROR_CERTIFICATE_EXPIRED = 269160449;
    public final static int HKE_ERROR_DOWNLOAD_CERTIFICATE_SUCCESS_BUT_NO_CERTIFICATE = 269160450;
    public final static int HKE_ERROR_FINGERPRINT_AUTH_INFO_INVALID = 269090817;

    /**
     * This is the only fingerprint code with messages in both tables.
     */
    public final static int HKE_ERROR_FINGERPRINT_SECURITY = 269090818;

    /**
     * This code has no table entry and is formatted with the fallback message.
     */
    public static final int HKE_ERROR_HANDLE_INVALID = 268501259;

    /**
     * The parameter codes from here to the org-signature code form one consecutive run, and each
     * has a message in both tables. A new code needs a put in both static blocks, or it shows the
     * unknown-error text.
     */
    public static final int HKE_ERROR_PARAMETER_USER_NAME = 269156353;
    public static final int HKE_ERROR_PARAMETER_IDENTITY_NUMBER = 269156354;
    public static final int HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY = 269156355;
    public static final int HKE_ERROR_PARAMETER_PASSWORD = 269156356;
    public static final int HKE_ERROR_PARAMETER_CLIENT_RANDOM = 269156357;
    public static final int HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE = 269156358;
    public static final int HKE_ERROR_PARAMETER_DEVICE_ID = 269156359;
    public static final int HKE_ERROR_PARAMETER_DEVICE_ID_SIGNATURE = 269156360;
    public static final int HKE_ERROR_PARAMETER_BUSINESS_TEXT = 269156361;
    public static final int HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE = 269156362;
    public static final int HKE_ERROR_PARAMETER_ENCRYPTED_KEY = 269156363;
    public static final int HKE_ERROR_PARAMETER_SIGNATURE = 269156364;
    public static final int HKE_ERROR_PARAMETER_OLD_PASSWORD = 269156365;
    public static final int HKE_ERROR_PARAMETER_OLD_CLIENT_RANDOM = 269156366;
    public static final int HKE_ERROR_PARAMETER_NEW_PASSWORD = 269156367;
    public static final int HKE_ERROR_PARAMETER_NEW_CLIENT_RANDOM = 269156368;
    public static final int HKE_ERROR_PARAMETER_SMSCODE = 269156369;
    public static final int HKE_ERROR_PARAMETER_ENCRYPT_PLAIN_DATA = 269156370;
    public static final int HKE_ERROR_PARAMETER_DECRYPT_DATA = 269156371;
    public static final int HKE_ERROR_PARAMETER_AUTH_RANDOM = 269156372;
    public static final int HKE_ERROR_PARAMETER_AUTH_RANDOM_SIGNATURE = 269156373;
    public static final int HKE_ERROR_NO_SSLCERTKIT_SIGN_CERT = 269156374;
    public static final int HKE_ERROR_NO_SSLCERTKIT_ENCRYPT_CERT = 269156375;
    /**
     * The server IP and port codes fall outside the consecutive parameter run, but both tables
     * still have messages for them.
     */
    public static final int HKE_ERROR_SERVER_IP_INVALID = 268501257;
    public static final int HKE_ERROR_SERVER_PORT_INVALID = 268501258;
    public static final int HKE_ERROR_PARAMETER_USER_INFO_CONFLICTED = 269156376;
    public static final int HKE_ERROR_PARAMETER_ORG_CERT_REQUEST_SIG = 269156377;
    /**
     * This code has no table entry, so it gets the fallback text.
     */
    public static final int HKE_ERROR_USER_ID_INVALID = 269090819;

    /**
     * 本地服务各种证件类型常量
     */
    // 身份证
    public static final String IDENTITY_CARD = "0";

    // 护照
    public static final String PASSPORT = "1";

    // 军官证
    public static final String MILITARY_OFFICER_CARD = "2";

    // 纳税人识别号
    public static final String TAXATION_NUMBER = "4";

    // 保险号码
    public static final String INSURANCE_NUMBER = "6";

    // 组织机构代码
    public static final String ORGANIZATION_CODE = "7";

    // 工商登记序号
    public static final String IC_REGISTRATION_NUMBER = "8";

    // 户籍
    public static final String HOUSEHOLD_REGISTER = "E";

    // 暂住证
    public static final String TEMPORARY_IDENTITY_CARD = "F";

    // 警官证
    public static final String POLICEMAN_IDENTITY_CARD = "G";

    // 入台证
    public static final String TRAVAL_PERMIT_TO_MAINLAND_CHINA_FOR_TAIWAN_RESIDENT = "C";

    // 回乡证
    public static final String REENTRY_PERMIT = "B";

    // 外国人永久居留证
    public static final String FOREIGNER_PERMANENT_RESIDENCE_CARD = "P";

    // 武警身份证
    public static final String ARMED_POLICEMAN_IDENTITY_CARD = "A";


    // 其他
    public static final String OTHERS = "Z";

    // 其他企业
    public static final String OTERHS_ENTERPRISE = "Z2";

    /**
     * The values 0 and 1 also serve as indexes into defaultErrorMessages. Index 0 holds the
     * Chinese fallback and index 1 the English one, so these numbers must stay in step with that
     * list's order.
     */
    public static final int LANGUAGE_ZH_CN = 0;

    public static final int LANGUAGE_EN_US = 1;

    /**
     * Callers can assign this field directly, bypassing setLanguage. getLanguage still reads any
     * non-zero value as English, for example 5 becomes LANGUAGE_EN_US.
     */
    public static int language = LANGUAGE_ZH_CN;

    // 中文错误信息
    public static final SparseArray<String> chineseMessages;

    static {
        // The Chinese table is built once when the class is initialized, and it is read by every
        // later getErrorMessage call.
        chineseMessages = new SparseArray<>();

        chineseMessages.put(HKE_ERROR_FINGERPRINT_SECURITY, "设备的指纹安全状态发生改变, 需要重新激活指纹");
        chineseMessages.put(HKE_ERROR_PARAMETER_USER_NAME, "用户姓名为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_IDENTITY_NUMBER, "证件号码为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY, "用户标识为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_PASSWORD, "密码为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_CLIENT_RANDOM, "客户端随机数为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE, "服务器随机数签名为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_DEVICE_ID, "设备ID为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_DEVICE_ID_SIGNATURE, "设备ID签名为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_BUSINESS_TEXT, "签名原文为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE, "签名原文的签名为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_ENCRYPTED_KEY, "加密密钥为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_SIGNATURE, "指纹签名对象为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_OLD_PASSWORD, "旧密码为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_OLD_CLIENT_RANDOM, "旧客户端随机数为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_NEW_PASSWORD, "新密码为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_NEW_CLIENT_RANDOM, "新客户端随机数为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_SMSCODE, "短信验证码为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_ENCRYPT_PLAIN_DATA, "加密原文为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_DECRYPT_DATA, "解密原文为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_AUTH_RANDOM, "认证随机数为空");
        chineseMessages.put(HKE_ERROR_PARAMETER_AUTH_RANDOM_SIGNATURE, "认证随机数签名为空");
        chineseMessages.put(HKE_ERROR_NO_SSLCERTKIT_SIGN_CERT, "不存在签名证书");
        chineseMessages.put(HKE_ERROR_NO_SSLCERTKIT_ENCRYPT_CERT, "不存在加密证书");
        chineseMessages.put(HKE_ERROR_SERVER_IP_INVALID, "服务器IP无效");
        chineseMessages.put(HKE_ERROR_SERVER_PORT_INVALID, "服务器端口无效");
        chineseMessages.put(HKE_ERROR_PARAMETER_USER_INFO_CONFLICTED, "用户信息中企业操作员与个人渠道冲突");
        chineseMessages.put(HKE_ERROR_PARAMETER_ORG_CERT_REQUEST_SIG, "强认证下载证书的机构签名为空");
    }

    // 英文错误信息
    public static final SparseArray<String> englishMessages;

    static {
        // The English table must hold the same keys as the Chinese one, so that switching language
        // never turns a known message into the fallback.
        englishMessages = new SparseArray<>();

        englishMessages.put(HKE_ERROR_FINGERPRINT_SECURITY, "Device fingerprint security state had changed");
        englishMessages.put(HKE_ERROR_PARAMETER_USER_NAME, "Username is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_IDENTITY_NUMBER, "Identity number is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_SUBSCRIBER_IDENTITY, "Subscriber identity is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_PASSWORD, "Password is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_CLIENT_RANDOM, "Client random is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_SERVER_RANDOM_SIGNATURE, "Server random signature is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_DEVICE_ID, "Device id is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_DEVICE_ID_SIGNATURE, "Device id signature is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_BUSINESS_TEXT, "Business text is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE, "Business text signature is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_ENCRYPTED_KEY, "Encrypted key is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_SIGNATURE, "Signature object is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_OLD_PASSWORD, "Old encrypted password is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_OLD_CLIENT_RANDOM, "Old encrypted client random is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_NEW_PASSWORD, "New encrypted password is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_NEW_CLIENT_RANDOM, "New encrypted client random is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_SMSCODE, "Sms code is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_ENCRYPT_PLAIN_DATA, "plain data is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_DECRYPT_DATA, "encrypted data is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_AUTH_RANDOM, "Auth random is empty");
        englishMessages.put(HKE_ERROR_PARAMETER_AUTH_RANDOM_SIGNATURE, "Auth random signature is empty");
        englishMessages.put(HKE_ERROR_NO_SSLCERTKIT_SIGN_CERT, "No sign certificate");
        englishMessages.put(HKE_ERROR_NO_SSLCERTKIT_ENCRYPT_CERT, "No encrypt certificate");
        englishMessages.put(HKE_ERROR_SERVER_IP_INVALID, "Invalid server IP");
        englishMessages.put(HKE_ERROR_SERVER_PORT_INVALID, "Invalid server port");
        englishMessages.put(HKE_ERROR_PARAMETER_USER_INFO_CONFLICTED, "Enterprise operator and individual channel conflicted");
        englishMessages.put(HKE_ERROR_PARAMETER_ORG_CERT_REQUEST_SIG, "The organization signature of the strong authentication downloading certificate is empty");
    }

    /**
     * The list is unmodifiable and its order is significant: it is indexed by the normalized
     * language value, so its size must cover both language constants.
     */
    public static final List<String> defaultErrorMessages = Collections.unmodifiableList(Arrays.asList("未知错误", "Unknown error"));

    /**
     * 获取错误描述信息
     *
     * @param errorCode 错误码
     * @return 错误描述信息
     */
    public static String getErrorMessage(int errorCode) {
        // The result always has the form "code:message".
        StringBuilder errorInfo = new StringBuilder();

        // Codes below 268435456 are printed in decimal; negative codes also pass this test and
        // print with a minus sign. Larger codes are printed in hex without a "0x" prefix.
        if (errorCode < 0x10000000) {
            errorInfo.append(errorCode);
        } else {
            errorInfo.append(Integer.toHexString(errorCode));
        }

        errorInfo.append(":");

        // Going through getLanguage rather than reading the field keeps currentLanguage at 0 or 1.
        // That keeps the defaultErrorMessages.get index in range even when the field holds an
        // arbitrary value.
        int currentLanguage = getLanguage();
        SparseArray<String> messages = currentLanguage == LANGUAGE_ZH_CN ? chineseMessages : englishMessages;

        // SparseArray.get with a default returns the second argument when the key is absent. For
        // example, HKE_ERROR_HANDLE_INVALID in English yields its hex form followed by ":Unknown
        // error".
        errorInfo.append(messages.get(errorCode, defaultErrorMessages.get(currentLanguage)));

        return errorInfo.toString();
    }

    /**
     * 获取错误语言
     *
     * @return 语言代码
     */
    public static int getLanguage() {
        // This re-normalizes on every read, so a direct write to the field cannot produce a third
        // language value.
        return language == LANGUAGE_ZH_CN ? LANGUAGE_ZH_CN : LANGUAGE_EN_US;
    }

    /**
     * 设置错误语言
     */
    public static void setLanguage(int language) {
        // Any argument other than LANGUAGE_ZH_CN is stored as LANGUAGE_EN_US, so setLanguage(7)
        // stores 1. The setting is process-wide and affects all later getErrorMessage calls.
        Constants.language = language == LANGUAGE_ZH_CN ? LANGUAGE_ZH_CN : LANGUAGE_EN_US;
    }


    /**
     * 功能类型
     */
    public enum KEY_USAGE {
        /**
         * These constants carry no fields or methods here. If callers persist or compare ordinals,
         * reordering the entries changes those values.
         */
        USAGE_NONE, USAGE_SIGN, USAGE_ENCRYPT, USAGE_SIGN_AND_ENCRYPT
    }


    /**
     * 证书类型
     */
    public enum CERT {
        // 未知类型
        UNKNOWN,
        // RSA证书
        RSA,
        // SM2证书
        SM2
    }


    /**
     * 签名摘要算法
     */
    public enum HASH {
        /**
         * As with the other enums, adding or reordering entries shifts ordinal() values for every
         * constant after the change.
         */
        SHA1, SHA256, SM3
    }


    /**
     * 数字签名格式
     */
    public enum SIGN_FORMAT {
        // PKCS1
        PKCS1,
        // PKCS7 TYPE A
        PKCS7_A,
        // PKCS7 TYPE D
        PKCS7_D
    }
}
