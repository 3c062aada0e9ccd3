package cn.jiguang.joperate.util;

import android.util.Log;

import cn.jiguang.api.JCoreManager;

public class Logger {
    private final static String TAG="JOperate";
    private static void logInternal(int level, boolean followRm,String tag,String message, Throwable e) {
        // Payload elements are positional: level, followRm, message, throwable. Keep this order.
        JCoreManager.onEvent(null, TAG,18, tag, null,new Object[]{level, followRm, message, e});
    }

    /**
     * 调试级别（通过 JCoreManager 输出）
     *
     * @param tag     标签名
     * @param message 日志内容
     */
    public static void debug(String tag, String message) {
        // Only debug passes followRm as true; warn and error pass false.
        logInternal(Log.DEBUG, true, tag,message, null);
    }
    public static void warn(String tag, String message) {
        logInternal(Log.WARN, false, tag,message, null);
    }

    /**
     * 错误级别（通过 JCoreManager 输出）
     *
     * @param tag     标签名
     * @param message 日志内容
     */
    public static void error(String tag, String message) {
        logInternal(Log.ERROR, false, tag,message, null);
    }
}
