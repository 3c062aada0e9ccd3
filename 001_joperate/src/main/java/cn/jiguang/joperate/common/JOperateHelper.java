/*
 * Sends two requests to JCoreManager.onEvent under the sdk type "JOperate", each with the caller's
 * refresh flag in a bundle under "refresh". Command 90 queries peripheral properties, and command
 * 89 refreshes location without reading the answer.
 */
package cn.jiguang.joperate.common;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;

import org.json.JSONObject;

public class JOperateHelper {

    /**
     * 获取当前外设属性，core 未返回 JSONObject 时为 null
     */
    public static JSONObject getPeripheralProperties(Context context, boolean refresh) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", refresh);
        Object result_obj = JCoreManager.onEvent(context, "JOperate", 90, "get_peripheral_property", bundle);
        if (result_obj instanceof JSONObject) {
            return (JSONObject) result_obj;
        }
        return null;
    }

    /**
     * 刷新定位信息
     */
    public static void refreshLocation(Context context, boolean refresh) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", refresh);
        JCoreManager.onEvent(context, "JOperate", 89, "refresh_location", bundle);
    }
}
