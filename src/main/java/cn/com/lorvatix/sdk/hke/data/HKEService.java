package cn.com.lorvatix.sdk.hke.data;

/**
 * An HKE service entry; only the native signatures name it.
 */
public class HKEService {
}
