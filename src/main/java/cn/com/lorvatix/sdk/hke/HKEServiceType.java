package cn.com.lorvatix.sdk.hke;

/**
 * The HKE service environment. The server address of each is the system property
 * "hke.server." followed by its name, for example hke.server.DEBUG.
 */
public enum HKEServiceType {
    PRODUCT, TEST, DEBUG
}
