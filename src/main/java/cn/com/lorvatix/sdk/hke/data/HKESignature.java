/*
 * Immutable pair of a business running number and its digital signature value, exposed both as
 * public final fields and through getters.
 */
package cn.com.lorvatix.sdk.hke.data;

/**
 * 数字签名结果
 */
public class HKESignature {

    public final String businessRunningNo;
    public final String signature;

    /**
     * Both values are stored exactly as given, null included.
     */
    public HKESignature(String businessRunningNo, String signature) {
        this.businessRunningNo = businessRunningNo;
        this.signature = signature;
    }

    /**
     * 获取业务流水号
     *
     * @return 业务流水号
     */
    public String getBusinessRunningNo() {
        return businessRunningNo;
    }

    /**
     * 获取数字签名值
     *
     * @return 数字签名
     */
    public String getSignature() {
        return signature;
    }
}
