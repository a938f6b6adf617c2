package cn.com.lorvatix.sdk.hke.util;

import android.content.Context;

import cn.com.lorvatix.sdk.hke.NativeCrypto;

/**
 * 该类是一个公有类, 用于生成设备ID
 */
public final class Installation {

    /**
     * 生成设备ID
     *
     * @param context 上下文对象
     * @return 设备ID
     */
    public static String id(final Context context) {
        // Each call goes straight to the native method, and no ID is cached on the Java side.
        return NativeCrypto._7eccb844b6c600866a5d4510be0656fa83cf8a49(context);
    }
}
