/*
 * Public facade that packs each analytics call into a Bundle and hands it to JCoreManager.onEvent
 * under the "JOperate" tag. Code 89 is used where the result is ignored, and 90 where it is read
 * back. Calls that take a CallBack run on TaskDispatcher and pass the returned object to
 * handleCallBack. The singleton stores the application context in a static field that every
 * instance method uses, so getInstance must run before any of them. Dynamic super properties come
 * from a registered provider, queried on each onEvent.
 */
package cn.jiguang.joperate.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.joperate.common.JOperateHelper;
import cn.jiguang.joperate.dispatch.JOperateDispatchAction;
import cn.jiguang.joperate.util.PermissionSettings;
import cn.jiguang.joperate.util.TaskDispatcher;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JOperateInterface {
    /**
     * Static, so it is shared by all callers; it is assigned only in the constructor, so instance
     * methods see null until getInstance has run once.
     */
    private static Context appContext;
    /**
     * Boxed so null can mean setDebug was never called; init forwards it only when it is non-null.
     */
    private static Boolean debugMode;
    private static volatile JOperateInterface instance;
    /**
     * Provider queried on each onEvent and by getDynamicProperty; null until
     * registerDynamicSuperProperties sets it, and that method can also reset it to null.
     */
    private DynamicSuperProperties dynamicSuperProperties;

    private JOperateInterface(Context context) {
        appContext = context.getApplicationContext();
    }

    public static JOperateInterface getInstance(Context context) {
        // Double-checked locking on the volatile field: the first read skips the lock once
        // created, and the second check stops two racing threads from both constructing. The
        // context passed on later calls is ignored.
        if (null == instance) {
            synchronized (JOperateInterface.class) {
                if (null == instance) {
                    instance = new JOperateInterface(context);
                }
            }
        }
        return instance;
    }

    public static void setDebug(boolean debug) {
        // Applies the flag to the core at once and also records it so the next init can forward it
        // to the module through setDebugInternal.
        JCoreManager.setDebugMode(debug);
        debugMode = debug;
    }

    private void setDebugInternal(boolean debug) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("debug", debug);
        JCoreManager.onEvent(appContext, "JOperate", 89, "set_debug", bundle);
    }

    static {
        // Runs when the class loads, so the dispatch action is registered before any instance or
        // init call can reach the core.
        JCoreManager.addDispatchAction("JOperate", JOperateDispatchAction.class.getName());
    }

    /**
     * Get Jop Version
     */
    public static String getVersion() {
        return "2.0.0";
    }

    public void init() {
        // The flag goes to the module before the core is initialized; if setDebug is called after
        // init, only JCoreManager.setDebugMode sees it.
        if (null != debugMode) {
            setDebugInternal(debugMode);
        }
        JCoreManager.init(appContext);
    }

    public interface CallBack {
        int CODE_SUCCEED = 0;
        int CODE_UNKNOWN = -1;

        void onCallBack(int code, String msg);
    }

    public void onEvent(final String event, final JSONObject data) {
        // Sent synchronously with no callback; data must be non-null since its toString is called.
        Bundle bundle = new Bundle();
        bundle.putString("event_id", event);
        bundle.putString("event_property", data.toString());
        // Queried at send time, so the provider's current values travel with each event; a null or
        // throwing provider just omits the key.
        JSONObject dynamicProperties = fetchDynamicSuperProperties();
        if (null != dynamicProperties) {
            bundle.putString("event_dynamic_property", dynamicProperties.toString());
        }
        JCoreManager.onEvent(appContext, "JOperate", 89, "report_custom", bundle);
    }

    public void login(final JSONObject data, final CallBack callBack) {
        final Bundle bundle = new Bundle();
        JSONObject property = data;
        // A null property is sent as an empty object instead of failing.
        if (null == property) {
            property = new JSONObject();
        }
        bundle.putString("login_property", property.toString());
        // The bundle is built on the caller's thread; only the core call and the callback run
        // inside the dispatched task.
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Object result = JCoreManager.onEvent(appContext, "JOperate", 90, "login", bundle);
                handleCallBack(result, callBack);
            }
        });
    }

    public void setChannel(final JSONObject data, final CallBack callBack) {
        final Bundle bundle = new Bundle();
        // Unlike login, data must be non-null here.
        bundle.putString("data", data.toString());
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Object result = JCoreManager.onEvent(appContext, "JOperate", 90, "set_channel", bundle);
                handleCallBack(result, callBack);
            }
        });
    }

    public void setReportDebug(Intent intent) {
        // Logs and returns without contacting the core when no intent is given.
        if (null == intent) {
            Log.e("setReportDebug", "setReportDebug intent is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        JCoreManager.onEvent(appContext, "JOperate", 89, "set_report_debug", bundle);
    }

    public boolean getReportDebug() {
        Object result = JCoreManager.onEvent(appContext, "JOperate", 90, "get_report_debug", null);
        // Any result that is not a Boolean, including null, is reported as false.
        if (result instanceof Boolean) {
            return (boolean) result;
        }
        return false;
    }

    public String getCuid() {
        Object result = JCoreManager.onEvent(appContext, "JOperate", 90, "get_cuid", null);
        // A non-String or null result yields the empty string rather than null.
        if (result instanceof String) {
            return String.valueOf(result);
        }
        return "";
    }


    private static void handleCallBack(Object result, CallBack callBack) {
        // A null callback only skips reporting; the core call has already run.
        if (null == callBack) {
            return;
        }
        if (result instanceof Bundle) {
            Bundle bundle = (Bundle) result;
            // A Bundle without a code key reports CODE_UNKNOWN, and msg is null when its key is
            // absent.
            callBack.onCallBack(bundle.getInt("code", CallBack.CODE_UNKNOWN), bundle.getString("msg"));
        } else {
            // Any other result, such as null, gives CODE_UNKNOWN with a fixed message.
            callBack.onCallBack(CallBack.CODE_UNKNOWN, "未知错误");
        }
    }


    public interface DynamicSuperProperties {
        JSONObject getDynamicSuperProperties();
    }

    private JSONObject fetchDynamicSuperProperties() {
        // Catching every Throwable keeps an exception from the provider from stopping the event,
        // which is then sent without dynamic properties.
        try {
            if (null == dynamicSuperProperties) {
                return null;
            }
            return dynamicSuperProperties.getDynamicSuperProperties();
        } catch (Throwable e) {

        }
        return null;
    }

    public void registerSuperProperties(final JSONObject property) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "register");
        // With a null property the bundle carries only the type key.
        if (null != property) {
            bundle.putString("properties", property.toString());
        }
        JCoreManager.onEvent(appContext, "JOperate", 89, "super_properties", bundle);
    }

    public void clearSuperProperties() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "clear");
        JCoreManager.onEvent(appContext, "JOperate", 89, "super_properties", bundle);
    }

    public void unregisterSuperProperty(final String property) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "unregister");
        // Names one property to remove, whereas clearSuperProperties sends only the type.
        bundle.putString("property_name", property);
        JCoreManager.onEvent(appContext, "JOperate", 89, "super_properties", bundle);
    }

    public void registerDynamicSuperProperties(DynamicSuperProperties dynamicSuperProperties) {
        this.dynamicSuperProperties = dynamicSuperProperties;
    }

    public void setUtmProperties(final JSONObject utmProperties) {
        // Null is ignored. Otherwise the same values are sent as UTM data and also written to the
        // user profile as a cover update through profileSet, with no callback.
        if (utmProperties != null) {
            Bundle bundle = new Bundle();
            bundle.putString("properties", utmProperties.toString());
            JCoreManager.onEvent(appContext, "JOperate", 89, "set_utm", bundle);
            profileSet(utmProperties, null);
        }
    }

    /**
     * Creates the singleton if needed from the given context. Unlike fetchDynamicSuperProperties,
     * only Exception is caught here, not every Throwable.
     */
    public static JSONObject getDynamicProperty(Context context) {
        JSONObject jsonObject = null;
        try {
            JOperateInterface jopInstance = JOperateInterface.getInstance(context);
            // Reads the field on the singleton, so a provider registered on it is used even from
            // this static call.
            if (jopInstance.dynamicSuperProperties != null) {
                jsonObject = jopInstance.dynamicSuperProperties.getDynamicSuperProperties();
            }

        } catch (Exception e) {
        }
        return jsonObject;
    }

    private void sendUserProfile(final String type, final JSONObject property, final CallBack callBack) {
        final Bundle bundle = new Bundle();
        // The type string selects the profile operation: cover, setOnce, add or append, as passed
        // by the public profile methods.
        bundle.putString("type", type);
        if (null != property) {
            bundle.putString("properties", property.toString());
        }
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Object result = JCoreManager.onEvent(appContext, "JOperate", 90, "user_profile", bundle);
                handleCallBack(result, callBack);
            }
        });
    }

    private void sendUserProfileValue(final String type, final String property, final Object value, final CallBack callBack) {
        // Builds a one-key object, e.g. property "age" and value 30 give {"age":30}. If put
        // throws, as for a null name, the error is swallowed and an empty object is still sent.
        JSONObject data = new JSONObject();
        try {
            data.put(property, value);
        } catch (JSONException e) {

        }
        sendUserProfile(type, data, callBack);
    }

    /**
     * User profileSet
     */
    public void profileSet(final JSONObject property, final CallBack callBack) {
        sendUserProfile("cover", property, callBack);
    }

    public void profileSet(final String property, final Object value, final CallBack callBack) {
        sendUserProfileValue("cover", property, value, callBack);
    }

    /**
     * User profileSetOnce
     */
    public void profileSetOnce(final JSONObject property, final CallBack callBack) {
        sendUserProfile("setOnce", property, callBack);
    }

    public void profileSetOnce(final String property, final Object value, final CallBack callBack) {
        sendUserProfileValue("setOnce", property, value, callBack);
    }

    public void profileIncrement(final Map<String, ? extends Number> property, final CallBack callBack) {
        JSONObject data = new JSONObject();
        // property must be non-null; each entry is put on its own, so a rejected entry is skipped
        // and the rest are still sent.
        for (Map.Entry<String, ? extends Number> entry : property.entrySet()) {
            try {
                data.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        sendUserProfile("add", data, callBack);
    }

    public void profileIncrement(final String property, final Number value, final CallBack callBack) {
        sendUserProfileValue("add", property, value, callBack);
    }

    public void profileAppend(final String property, final String value, final CallBack callBack) {
        // Wraps the single value in a set so both overloads share one path.
        Set<String> set = new HashSet<String>();
        set.add(value);
        profileAppend(property, set, callBack);
    }

    public void profileAppend(final String property, final Set<String> values, final CallBack callBack) {
        final JSONArray jsonArray = new JSONArray();
        // Array order follows the set's iteration order; duplicates were already collapsed by the
        // set.
        for (String value : values) {
            jsonArray.put(value);
        }
        sendUserProfileValue("append", property, jsonArray, callBack);
    }

    /**
     * User profileUnset
     */
    public void profileUnset(final String property, final CallBack callBack) {
        // Sends the bare property name under its own event name rather than through
        // sendUserProfile.
        final Bundle bundle = new Bundle();
        bundle.putString("property", property);
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Object result = JCoreManager.onEvent(appContext, "JOperate", 90, "un_user_profile", bundle);
                handleCallBack(result, callBack);
            }
        });
    }

    public static JSONArray getArrayProperties(Set<String> property) {
        // Same set-to-array conversion profileAppend does; property must be non-null.
        JSONArray jsonArray = new JSONArray();
        for (String s : property) {
            jsonArray.put(s);
        }
        return jsonArray;
    }


    public String onEventTimerStart(String eventName) {
        // Key is the name, a random UUID with dashes turned to underscores, and a fixed suffix;
        // e.g. "play" gives "play_1b4e28ba_2fa1_11d2_883f_0016d3cca427_timer", so two timers for
        // one event name get distinct keys.
        String eventNameKey = String.format("%s_%s_%s", eventName, UUID.randomUUID().toString().replace("-", "_"), "timer");
        Bundle bundle = new Bundle();
        bundle.putString("type", "start");
        bundle.putString("eventNameKey", eventNameKey);
        bundle.putString("eventName", eventName);
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
        // Callers must keep this key; pause, resume, end and remove identify the timer only by it.
        return eventNameKey;
    }

    public void onEventTimerPause(final String eventNameKey) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "pause");
        bundle.putString("eventNameKey", eventNameKey);
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    public void onEventTimerResume(final String eventNameKey) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "resume");
        bundle.putString("eventNameKey", eventNameKey);
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    public void onEventTimerEnd(final String eventNameKey, final JSONObject data) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "end");
        bundle.putString("eventNameKey", eventNameKey);
        // Properties are optional on end; without them only type and key are sent.
        if (null != data) {
            bundle.putString("event_property", data.toString());
        }
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    public void onEventTimerEnd(final String eventNameKey) {
        onEventTimerEnd(eventNameKey, null);
    }

    public void removeTimer(final String eventNameKey) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "remove");
        bundle.putString("eventNameKey", eventNameKey);
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    public void clearTrackTimer() {
        Bundle bundle = new Bundle();
        // Carries no eventNameKey, unlike removeTimer, which names a single timer.
        bundle.putString("type", "clear");
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }


    /**
     * For demo start
     */
    public void testDemo(final int dataType, final CallBack callBack) {
        // Unlike the other callback methods, the bundle here is built inside the dispatched task.
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("dataType", dataType);
                Object result = JCoreManager.onEvent(appContext, "JOperate", 90, "test_demo", bundle);
                handleCallBack(result, callBack);
            }
        });
    }

    public JSONObject getPeripheralProperty() {
        // Computed by JOperateHelper on the calling thread, not through the core's event channel.
        return JOperateHelper.getPeripheralProperties(appContext, false);
    }

    public void setPermissionsAll(boolean enabled) {
        // Permission settings go straight to PermissionSettings with the application context,
        // bypassing JCoreManager.
        PermissionSettings.setAllEnabled(appContext, enabled);

    }

    public void setPermissionsLocation(boolean enabled) {
        PermissionSettings.setLocationEnabled(appContext, enabled);
    }

    public void setPermissionsMac(boolean enabled) {
        PermissionSettings.setMacEnabled(appContext, enabled);
    }

    public void refreshLocation() {
        // Goes to JOperateHelper directly, passing true where getPeripheralProperty passes false.
        JOperateHelper.refreshLocation(appContext, true);
    }
}
