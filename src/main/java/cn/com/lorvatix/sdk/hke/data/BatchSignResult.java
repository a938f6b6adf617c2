package cn.com.lorvatix.sdk.hke.data;

/**
 * Result of a batch signature; only the native signatures name it.
 */
public class BatchSignResult {
}
