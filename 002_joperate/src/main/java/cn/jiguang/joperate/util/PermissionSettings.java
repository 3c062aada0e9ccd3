/*
 * Stores each information-collection switch as a boolean under a fixed key, "all", "location" or
 * "mac", in the private preferences file joperate_permissions.
 */
package cn.jiguang.joperate.util;

import android.content.Context;

/**
 * 信息采集权限开关，保存在应用的 SharedPreferences 中，由 core 读取
 */
public class PermissionSettings {
    private final static String PREFS_NAME = "joperate_permissions";

    private static void setEnabled(Context context, String key, boolean enabled) {
        // apply() updates the in-memory preferences at once and writes the file in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, enabled).apply();
    }

    public static void setAllEnabled(Context context, boolean enabled) {
        setEnabled(context, "all", enabled);
    }

    public static void setLocationEnabled(Context context, boolean enabled) {
        setEnabled(context, "location", enabled);
    }

    public static void setMacEnabled(Context context, boolean enabled) {
        setEnabled(context, "mac", enabled);
    }
}
