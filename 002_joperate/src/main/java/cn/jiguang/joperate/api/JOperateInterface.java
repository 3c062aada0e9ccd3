/*
 * The public singleton entry point of the SDK, and a thin layer over JCoreManager.onEvent. Each
 * call packs its arguments into a Bundle under the "JOperate" name with an action string and a
 * numeric code. Calls whose result is read pass 90, and fire-and-forget calls pass 89. The
 * required order is initialize, then operationStart, which checks the core version and flushes the
 * pending collect-control bundle and debug flag. Nearly every other method is a no-op that logs an
 * error until both steps have run. Property-carrying calls validate through EventUtil first. Calls
 * with callbacks run the core call in a TaskDispatcher Runnable and report through
 * dispatchCallBack.
 */
package cn.jiguang.joperate.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.joperate.action.EventUtil;
import cn.jiguang.joperate.action.OperateDispatchAction;
import cn.jiguang.joperate.util.Logger;
import cn.jiguang.joperate.util.PermissionSettings;
import cn.jiguang.joperate.util.TaskDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JOperateInterface {
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile JOperateInterface instance;
    private boolean initialized = false;
    private boolean started = false;
    /**
     * Null means setDebug was never called. The field is static so the flag can be set before any
     * instance exists.
     */
    private static Boolean debugMode;
    /**
     * Set once by the constructor from the application context, and used by every core call,
     * including those inside dispatched Runnables.
     */
    private static Context appContext;
    private DynamicSuperProperties dynamicProperties;
    /**
     * Holds only the latest collect control set before start. A second call overwrites the first,
     * and operationStart sends the held bundle and clears it.
     */
    private Bundle pendingCollectBundle = null;

    static {
        // Runs when the class is first loaded, so the dispatch action is registered with the core
        // before any instance or call exists.
        JCoreManager.addDispatchAction("JOperate", OperateDispatchAction.class.getName());
    }

    /**
     * The context is used only when the first instance is created. Later calls ignore their
     * argument and return the same object.
     */
    public static JOperateInterface getInstance(Context context) {
        if (null == instance) {
            synchronized (JOperateInterface.class) {
                if (null == instance) {
                    instance = new JOperateInterface(context);
                }
            }
        }
        return instance;
    }

    private JOperateInterface(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * This only sets a flag and makes no core call. It must come before operationStart, or start
     * aborts.
     */
    public void initialize() {
        initialized = true;
    }

    private boolean checkInitialized() {
        if (!initialized) {
            Logger.error("JOperateInterface", "Please initiate before calling");
        }
        return initialized;
    }


    private boolean checkStarted() {
        if (!started) {
            Logger.error("JOperateInterface", "Please operationStart before calling");
        }
        return started;
    }

    public void operationStart() {
        if (!checkInitialized()) {
            return;
        }
        // Code 25 asks the core for its version as an Integer. A value below 410, such as 400, or
        // a result that is not an Integer, aborts the start and leaves started false, so every
        // later call keeps being skipped.
        Object result_obj = JCoreManager.onEvent(appContext, "JOperate", 25, null, null);
        if (result_obj instanceof Integer) {
            int core_sdk_int = ((Integer) result_obj).intValue();
            if (core_sdk_int < 410) {
                Logger.error("JOperateInterface", "jcore version number is less than 4.1.0, please use new sdk");
                return;
            }
        } else {
            Logger.error("JOperateInterface", "jcore isn't exist");
            return;
        }

        // started must be set before the pending steps run, and JCoreManager.init comes last. A
        // repeated start re-sends the debug flag and calls init again, but the pending bundle is
        // sent only once.
        started = true;
        if(null != pendingCollectBundle){
            sendCollectControl(appContext,pendingCollectBundle);
            pendingCollectBundle = null;
        }
        if (null != debugMode) {
            sendDebugMode(debugMode);
        }
        JCoreManager.init(appContext);
    }

    /**
     * 登录，上报登录属性
     *
     * @param loginProperty 登录属性，为空时上报空对象
     */
    public void login(final JSONObject loginProperty, final CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        // A null property is sent as "{}". The core call and the callback both run inside the
        // Runnable handed to TaskDispatcher, so the callback arrives on whatever thread that
        // dispatcher uses.
        final Bundle bundle = new Bundle();
        JSONObject data = loginProperty;
        if(null == data ){
            data = new JSONObject();
        }
        bundle.putString("login_property", data.toString());
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Object result_obj = JCoreManager.onEvent(appContext, "JOperate", 90, "login", bundle);
                dispatchCallBack(result_obj,callBack);
            }
        });
    }

    /**
     * 处理回调结果
     */
    private static void dispatchCallBack(Object result_obj , CallBack callBack){
        // A Bundle result gives its "code", or CODE_UNKNOWN if the code is absent, and its "msg",
        // which may be null. Any other result, including null, reports CODE_UNKNOWN with a fixed
        // message.
        if (null == callBack) {
            return;
        }
        if (result_obj instanceof Bundle) {
            Bundle result_bundle = (Bundle) result_obj;
            callBack.onCallBack(result_bundle.getInt("code",CallBack.CODE_UNKNOWN),result_bundle.getString("msg"));
        } else {
            callBack.onCallBack(CallBack.CODE_UNKNOWN,"未知错误");
        }
    }

    public void setChannel(final JSONObject data,final CallBack callBack){
        if (shouldSkip()) {
            return;
        }
        final Bundle bundle = new Bundle();
        // When data is null, the method returns without calling the callback.
        if(data == null){
            Logger.error("JOperateInterface", "setChannel: data is null");
            return;
        }
        bundle.putString("data", data.toString());
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Object result_obj = JCoreManager.onEvent(appContext, "JOperate", 90, "set_channel", bundle);
                dispatchCallBack(result_obj, callBack);
            }
        });
    }

    /**
     * 自定义事件
     */
    public void onEvent(String event, JSONObject attributes) {
        if (shouldSkip()) {
            return;
        }

        // Wrapping attributes in a list lets checkEvent swap in the filtered copy. A false return
        // drops the event silently, apart from the log, and the caller's own object is left
        // unchanged.
        List<JSONObject> args = new ArrayList<>();

        if (attributes != null) {
            args.add(attributes);
        }

        try {
            if(!EventUtil.checkEvent(event, args)){
                return;
            }

            if(args.isEmpty()){
                attributes = null;
            }else {
                attributes = args.get(0);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("event_id", event);
        // When there are no attributes, an empty JSON object is sent, so "event_property" is
        // always present in the bundle.
        if (attributes ==null) {
            bundle.putString("event_property", new JSONObject().toString());
        } else {
            bundle.putString("event_property", attributes.toString());
        }
        JCoreManager.onEvent(appContext, "JOperate", 89, "report_custom", bundle);
    }

    /**
     * 强制flush到server端
     */
    public void flush() {
        if (shouldSkip()) {
            return;
        }
        JCoreManager.onEvent(appContext, "JOperate", 89, "flush", null);
    }


    /**
     * 设置 flush 时网络发送间隔
     */
    public void setReportInterval(int milliSeconds) {
        if (shouldSkip()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The value is passed on as given. No range check is done here.
        bundle.putInt("interval", milliSeconds);
        JCoreManager.onEvent(appContext, "JOperate", 89, "report_interval", bundle);
    }

    /**
     * 最多可缓存的日志条数
     */
    public void setMaxEventCacheCount(int maxCount) {
        if (shouldSkip()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("count", maxCount);
        JCoreManager.onEvent(appContext, "JOperate", 89, "set_max_event_cache_count", bundle);
    }

    /**
     * 设置上报调试
     */
    public void setReportDebug(Intent intent) {
        if (shouldSkip()) {
            return;
        }
        // This logs through android.util.Log rather than Logger, so the message does not depend on
        // the Logger settings.
        if (null == intent) {
            Log.e("setReportDebug", "setReportDebug intent is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        JCoreManager.onEvent(appContext, "JOperate", 89, "set_report_debug", bundle);
    }

    /**
     * 获取 Report Debug 的状态，true 为开启调试， false 为关闭调试
     */
    public boolean getReportDebug() {
        if (shouldSkip()) {
            return false;
        }
        // The call is synchronous. Any result that is not a Boolean, or a skipped call, yields
        // false.
        Object result_obj = JCoreManager.onEvent(appContext, "JOperate", 90, "get_report_debug", null);
        if (result_obj instanceof Boolean) {
            return ((Boolean) result_obj).booleanValue();
        }
        return false;
    }

    /**
     * 获取cuid
     */
    public String getCuid() {
        if (shouldSkip()) {
            return "";
        }
        // A skipped call or a result that is not a String both yield an empty string.
        Object result_obj = JCoreManager.onEvent(appContext, "JOperate", 90, "get_cuid", null);
        if (result_obj instanceof String) {
            return (String) result_obj;
        }
        return "";
    }

    public static void setDebug(boolean isDebug) {
        // The flag is applied to the core immediately and also remembered. It is forwarded to
        // JOperate only by operationStart, so calling setDebug after start does not re-send it.
        JCoreManager.setDebugMode(isDebug);
        debugMode = isDebug;
    }

    private void sendDebugMode(boolean isDebug) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("debug", isDebug);
        JCoreManager.onEvent(appContext, "JOperate", 89, "set_debug", bundle);
    }

    public static String getVersion() {
        return "2.0.9";
    }


    /**
     * 注册公共属性
     */
    public void registerSuperProperties(JSONObject properties){
        if (shouldSkip()) {
            return;
        }

        try {
            // Validation is all-or-nothing here, so one bad key rejects the whole registration. A
            // null object passes, and the bundle is then sent without a "properties" entry.
            if(!EventUtil.checkProperties(properties)){
                return;
            }
        }catch (JSONException ex){
            ex.printStackTrace();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type","register");
        if(null != properties){
            bundle.putString("properties",properties.toString());
        }
        JCoreManager.onEvent(appContext, "JOperate", 89, "super_properties", bundle);
    }

    /**
     * 清空公共属性
     */
    public void clearSuperProperties(){
        if (shouldSkip()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type","clear");
        JCoreManager.onEvent(appContext, "JOperate", 89, "super_properties", bundle);
    }

    /**
     * 取消注册公共属性
     */
    public void unregisterSuperProperty(String propertyName){
        if (shouldSkip()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type","unregister");
        bundle.putString("property_name",propertyName);
        JCoreManager.onEvent(appContext, "JOperate", 89, "super_properties", bundle);
    }

    /**
     * 注册动态属性接口
     */
    public void registerDynamicSuperProperties(final DynamicSuperProperties dynamicProperties) {
        if (shouldSkip()) {
            return;
        }
        // The provider is only stored here. It is read later through the static
        // getDynamicProperty.
        this.dynamicProperties = dynamicProperties;
    }


    /**
     * 设置utm
     */
    public void setUtmProperties(JSONObject jsonObject) {
        if (shouldSkip()) {
            return;
        }
        if (jsonObject != null) {
            Bundle bundle = new Bundle();
            // The UTM properties are sent unvalidated, and the same object is then written as a
            // "cover" profile with no callback. That profile write goes through checkProperties
            // and can be dropped on its own.
            bundle.putString("properties", jsonObject.toString());
            JCoreManager.onEvent(appContext, "JOperate", 89, "set_utm", bundle);
            //设置 profileSet
            profileSet(jsonObject,null);
        }
    }

    public static interface DynamicSuperProperties {
        JSONObject getDynamicSuperProperties();
    }

    /**
     * Any exception, including a null returned by the provider, results in null. This is also the
     * result when no provider is registered. The returned properties are filtered by dropping bad
     * keys rather than rejected, and calling this can create the singleton if it does not exist
     * yet.
     */
    public static JSONObject getDynamicProperty(Context context) {
        try {
            JOperateInterface instance = getInstance(context);
            if (instance.dynamicProperties != null) {
                JSONObject properties = instance.dynamicProperties.getDynamicSuperProperties();
                return EventUtil.filterProperties(properties);
            }
        }catch (Exception e){

        }
        return null;
    }

    private void sendUserProfile(final String type,JSONObject properties,final CallBack callBack){
        try {
            // Validation runs on the caller's thread. A rejected object returns without calling
            // the callback.
            if(!EventUtil.checkProperties(properties)){
                return;
            }
        }catch (JSONException ex){
            ex.printStackTrace();
            return;
        }

        final Bundle bundle = new Bundle();
        bundle.putString("type",type);
        if(null != properties){
            bundle.putString("properties",properties.toString());
        }

        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Object result_obj = JCoreManager.onEvent(appContext, "JOperate", 90, "user_profile", bundle);
                dispatchCallBack(result_obj,callBack);
            }
        });
    }

    private void sendProfileProperty(String type,String key,Object value,CallBack callBack){
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException from put, such as one caused by a non-finite number, is ignored. The
            // empty object is then validated and sent anyway.
            jsonObject.put(key, value);
        }catch (JSONException ex){

        }
        sendUserProfile(type,jsonObject,callBack);
    }


    /**
     * 设置用户属性
     *
     * @param properties 需要设置的用户属性
     */
    public void profileSet(JSONObject properties , CallBack callBack){
        if (shouldSkip()) {
            return;
        }
        sendUserProfile("cover",properties,callBack);
    }


    /**
     * 设置用户属性
     *
     * @param key        需要设置的用户属性
     * @param value      需要设置的用户属性
     */
    public void profileSet(String key, Object value, CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        sendProfileProperty("cover",key,value,callBack);
    }


    /**
     * 设置一次用户属性
     *
     * @param properties 需要设置的用户属性
     */
    public void profileSetOnce(JSONObject properties , CallBack callBack){
        if (shouldSkip()) {
            return;
        }
        sendUserProfile("setOnce",properties,callBack);
    }

    /**
     * 设置一次用户属性
     *
     * @param key        需要设置的用户属性
     * @param value      需要设置的用户属性
     */
    public void profileSetOnce(String key, Object value, CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        sendProfileProperty("setOnce",key,value,callBack);
    }

    /**
     * 累加用户属性
     *
     * @param properties 需要设置的用户属性
     */
    public void profileIncrement(Map<String, ? extends Number> properties, CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();

        // A null map throws NullPointerException. Entries whose put fails are left out, and the
        // rest are still sent.
        for (Map.Entry<String, ? extends Number> entry : properties.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            }catch (JSONException ex){

            }
        }
        sendUserProfile("add",jsonObject,callBack);
    }


    /**
     * 累加用户属性
     *
     * @param increment 需要设置的用户属性
     */
    public void profileIncrement(final String key, final Number increment, CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        sendProfileProperty("add",key,increment,callBack);
    }


    /**
     * 追加用户属性
     *
     * @param key        需要设置的用户属性
     * @param value      需要设置的用户属性
     */
    public void profileAppend(String key, String value, CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        // A single value is wrapped in a one-element set, so the core always receives an array,
        // for example ["vip"].
        Set<String> set = new HashSet<>();
        set.add(value);
        profileAppend(key, set, callBack);
    }


    /**
     * 追加用户属性
     *
     * @param key        需要设置的用户属性
     * @param values      需要设置的用户属性
     */
    public void profileAppend(String key, Set<String> values, CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        JSONArray array = getArrayProperties(values);
        sendProfileProperty("append",key,array,callBack);
    }

    /**
     * 删除某一个用户属性
     *
     * @param key        需要删除的用户属性
     */
    public void profileUnset(final  String key, final CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        // The key is not checked here, unlike the set, once, add and append paths.
        final Bundle bundle = new Bundle();
        bundle.putString("property", key);
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                Object result_obj = JCoreManager.onEvent(appContext, "JOperate", 90, "un_user_profile", bundle);
                dispatchCallBack(result_obj, callBack);
            }
        });
    }


    /**
     * The order of the array follows the set's iteration order. A null set throws
     * NullPointerException.
     */
    public static JSONArray getArrayProperties(Set<String> value) {
        JSONArray array = new JSONArray();
        for (String v : value) {
            array.put(v);
        }

        return array;
    }


    /**
     * 时长统计-开始
     */
    public String onEventTimerStart(String event) {
        if (shouldSkip()) {
            return "";
        }
        // For an event "pay", the key is "pay_", then a UUID with its dashes turned into
        // underscores, then "_timer". Each start therefore gets its own key, so two timers for the
        // same event do not collide. The caller must keep the key for pause, resume and end, and a
        // skipped call returns an empty string.
        final  String eventNameKey  = String.format("%s_%s_%s", event, UUID.randomUUID().toString().replace("-", "_"), "timer");
        Bundle bundle = new Bundle();
        bundle.putString("type", "start");
        bundle.putString("eventNameKey", eventNameKey);
        bundle.putString("eventName", event);
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
        return  eventNameKey;
    }

    /**
     * 时长统计-暂停统计
     */
    public void onEventTimerPause(String eventNameKey) {
        if (shouldSkip()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "pause");
        bundle.putString("eventNameKey", eventNameKey);
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    /**
     * 时长统计-恢复统计
     */
    public void onEventTimerResume(String eventNameKey) {
        if (shouldSkip()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "resume");
        bundle.putString("eventNameKey", eventNameKey);
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    /**
     * 时长统计-结束
     */
    public void onEventTimerEnd(String eventNameKey, JSONObject attributes) {
        if (shouldSkip()) {
            return;
        }

        List<JSONObject> args = new ArrayList<>();

        if (attributes != null) {
            args.add(attributes);
        }

        try {
            // The key, not the event name, is checked here. Because the key adds 43 characters to
            // the name, a 220-byte name gives a 263-byte key, which exceeds 256, so the end call
            // is dropped.
            if(!EventUtil.checkEvent(eventNameKey, args)){
                return;
            }

            if(args.isEmpty()){
                attributes = null;
            }else {
                attributes = args.get(0);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "end");
        bundle.putString("eventNameKey", eventNameKey);
        // Unlike onEvent, no "event_property" entry is added to the bundle when there are no
        // attributes.
        if(null != attributes){
            bundle.putString("event_property", attributes.toString());
        }
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    /**
     * 时长统计-结束
     */
    public void onEventTimerEnd(String eventNameKey) {
        if (shouldSkip()) {
            return;
        }
        onEventTimerEnd(eventNameKey, null);
    }

    /**
     * 删除指定的 EventTimer 计时器
     */
    public void removeTimer(String eventNameKey) {
        if (shouldSkip()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "remove");
        bundle.putString("eventNameKey", eventNameKey);
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    /**
     * 清除当前已存在的所有 EventTimer 计时器
     */
    public void clearTrackTimer() {
        if (shouldSkip()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "clear");
        JCoreManager.onEvent(appContext, "JOperate", 89, "on_event_timer", bundle);
    }

    /**
     * 测试接口
     */
    public void testDemo(final int dataType, final CallBack callBack) {
        if (shouldSkip()) {
            return;
        }
        TaskDispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                // The bundle is built inside the Runnable, and the core result is reported through
                // dispatchCallBack as on the other callback paths.
                Bundle bundle = new Bundle();
                bundle.putInt("dataType", dataType);
                Object obj = JCoreManager.onEvent(appContext, "JOperate", 90, "test_demo", bundle);
                dispatchCallBack(obj, callBack);
            }
        });
    }


    /**
     * 获取当前外设属性
     */
    public JSONObject getPeripheralProperty() {
        if (shouldSkip()) {
            return null;
        }
        Object result_obj = JCoreManager.onEvent(appContext, "JOperate", 90, "get_peripheral_property", null);
        // A result that is not a JSONObject, or a skipped call, gives null.
        if (result_obj instanceof JSONObject) {
            return (JSONObject) result_obj;
        }
        return  null;
    }


    /**
     * 设置所有权限
     */
    public void setPermissionsAll(boolean enabled) {
        if (shouldSkip()) {
            return;
        }
        // The permission setting is forwarded to PermissionSettings with the application context.
        // No core event is sent from here.
        PermissionSettings.setAllEnabled(appContext, enabled);
    }

    /**
     * 设置定位权限
     */
    public void setPermissionsLocation(boolean enabled) {
        if (shouldSkip()) {
            return;
        }
        PermissionSettings.setLocationEnabled(appContext, enabled);
    }


    /**
     * 是否允许信息收集读取mac
     */
    public void setPermissionsMac(boolean enabled) {
        if (shouldSkip()) {
            return;
        }
        PermissionSettings.setMacEnabled(appContext, enabled);
    }

    public void refreshLocation() {
        if (shouldSkip()) {
            return;
        }
    }

    private boolean shouldSkip() {
        // Short-circuit evaluation means that an uninitialized SDK logs only the initialize error,
        // not the start error as well.
        return !checkInitialized() || !checkStarted();
    }

    /**
     * 设置信息采集类型，未启动时暂存到启动后再发送
     */
    public void setCollectControl(JOperateCollectControl collectControl){
        // There is no shouldSkip check, so this works before start and even before initialize. A
        // null control throws NullPointerException.
        final Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("enable_c_c",collectControl.getEnableDatas());
        bundle.putIntegerArrayList("disable_c_c",collectControl.getDisableDatas());
        if(!started){
            pendingCollectBundle = bundle;
            return;
        }
        sendCollectControl(appContext, bundle);
    }

    private void sendCollectControl(final Context context, final Bundle bundle){
        // Code 111 is sent with no action string, and the bundle carries everything.
        JCoreManager.onEvent(context,"JOperate", 111,null,bundle);
    }

    public interface CallBack {
        public int CODE_SUCCEED = 0;
        /**
         * dispatchCallBack reports this code whenever the core returns no Bundle or the Bundle has
         * no "code".
         */
        public int CODE_UNKNOWN = -1;
        /**
         * 回调方法
         *
         * @param code 返回成功则返回码为0，反之不为0
         * @param msg 返回信息
         */
        public void onCallBack(int code, String msg);
    }
}
