// Stand-in for the core SDK's entry point; the core SDK can't be had here. It logs every request
// under the tag "JCoreManager" and answers from what it has been sent.
package cn.jiguang.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class JCoreManager {
    private static final String TAG = "JCoreManager";
    private static final Map<String, String> dispatchActions = new LinkedHashMap<>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static boolean debugMode;
    private static boolean reportDebug;
    private static String cuid;

    public static synchronized void addDispatchAction(String sdkType, String className) {
        dispatchActions.put(sdkType, className);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        for (Map.Entry<String, String> entry : dispatchActions.entrySet()) {
            try {
                JDispatchAction action = (JDispatchAction) Class.forName(entry.getValue()).newInstance();
                Log.i(TAG, "init sdkType:" + entry.getKey() + " version:" + action.getSdkVersion(entry.getKey()));
                action.onEvent(context, entry.getKey(), 0, 0, "core initialized");
            } catch (Exception e) {
                Log.e(TAG, "init failed for " + entry.getValue(), e);
            }
        }
    }

    public static Object onEvent(Context context, String sdkType, int cmd, String action, Bundle bundle, Object... args) {
        switch (cmd) {
            case 18:
                log(action, args);
                return null;
            case 76:
                worker.execute((Runnable) args[0]);
                return null;
            case 25:
                return 410;
            default:
                Log.i(TAG, "sdkType:" + sdkType + " cmd:" + cmd + " action:" + action + " bundle:" + bundle);
                return answer(context, cmd, action, bundle);
        }
    }

    private static void log(String tag, Object[] args) {
        boolean followRm = (Boolean) args[1];
        if (followRm && !debugMode) {
            return;
        }
        String message = String.valueOf(args[2]);
        if (args[3] != null) {
            message += "\n" + Log.getStackTraceString((Throwable) args[3]);
        }
        Log.println((Integer) args[0], tag, message);
    }

    private static synchronized Object answer(Context context, int cmd, String action, Bundle bundle) {
        if ("set_report_debug".equals(action)) {
            reportDebug = true;
        } else if ("get_report_debug".equals(action)) {
            return reportDebug;
        } else if ("get_cuid".equals(action)) {
            if (cuid == null) {
                cuid = UUID.randomUUID().toString();
            }
            return cuid;
        } else if ("get_peripheral_property".equals(action)) {
            try {
                return new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL).put("os_version", Build.VERSION.RELEASE);
            } catch (JSONException e) {
                return null;
            }
        } else if ("report_custom".equals(action) && !bundle.containsKey("event_dynamic_property")) {
            Log.i(TAG, "report_custom " + bundle.getString("event_id") + " dynamic properties:" + dynamicProperty(context));
        } else if (cmd == 90) {
            Bundle result = new Bundle();
            result.putInt("code", 0);
            result.putString("msg", "success");
            return result;
        }
        return null;
    }

    private static Object dynamicProperty(Context context) {
        try {
            return Class.forName("cn.jiguang.joperate.api.JOperateInterface").getMethod("getDynamicProperty", Context.class).invoke(null, context);
        } catch (Exception e) {
            return null;
        }
    }
}
