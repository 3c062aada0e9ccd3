/*
 * Checks custom event names and their property objects against fixed rules before they are handed
 * to the core. The rules are: no "jg" prefix, keys must match a lowercase pattern, keys and string
 * values are capped at 256 bytes, and arrays may hold only strings. checkEvent and
 * filterProperties are lenient: a valid event keeps its good keys and loses only the bad ones, and
 * the filtered object is passed back through the caller's list. checkProperties applies the same
 * key rules all-or-nothing, so one bad key rejects the whole object.
 */
package cn.jiguang.joperate.action;

import cn.jiguang.joperate.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUtil {
    /**
     * 检查eventId
     */
    public static boolean checkEvent(String eventName, List<JSONObject> args) throws JSONException {
        // Event 名称不院为空
        if (null == eventName || eventName.length() == 0) {
            // Both null and empty names land here, and in either case args is left untouched.
            Logger.warn("JOperateEventUtil", "This event will not record, because event name must not be null");
            return false;
        }

        // Event 名称以 jg 开头是系统保留字段
        if (eventName.startsWith("jg")) {
            Logger.warn("JOperateEventUtil", String.format("This event will not record, because event name: %s is invalid, you can't use jg as a prefix", eventName));
            return false;
        }

        // Event 名称长度限制
        if (eventName.getBytes().length > 256) {
            // The limit is counted in bytes of the platform default charset (UTF-8 on Android),
            // not in characters. For example, a name of 100 Chinese characters is 300 bytes and is
            // rejected.
            Logger.warn("JOperateEventUtil", "This event will not record, because the value of event name must be less than 256 bytes");
            return false;
        }

        //  properties 检查
        if (args != null && !args.isEmpty()) {
            // Only the first element of args is read. The clear and add below leave the list
            // holding exactly one object, whatever it held before.
            JSONObject jsonObject = args.get(0);
            //key 数量限制
            if (jsonObject.length() > 500) {
                // Too many keys rejects the whole event, unlike the per-key checks in
                // filterProperties, which only drop the offending key.
                Logger.warn("JOperateEventUtil", "This event will not record, since you have more than 500 pairs of custom key/value.");
                return false;
            }
            JSONObject extra = filterProperties(jsonObject);
            // Replacing the element in place is how the filtered copy reaches the caller, which
            // reads args.get(0) after a true return. For example, [{"jgx":1,"ok":"a"}] becomes
            // [{"ok":"a"}].
            args.clear();
            args.add(extra);
        }
        return true;
    }

    /**
     * 过滤不符合规则的properties
     *
     * @throws JSONException
     */
    public static JSONObject filterProperties(JSONObject jsonObject) throws JSONException {
        // Two independent copies are made by a string round-trip. Keys are iterated on copyExtra
        // while removals go to result, so removing never disturbs the iterator and the caller's
        // object is not changed. A null argument throws NullPointerException here.
        JSONObject result = new JSONObject(jsonObject.toString());
        JSONObject copyExtra = new JSONObject(jsonObject.toString());
        for (Iterator<String> it = copyExtra.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = copyExtra.get(key);
            //过滤以jg开头的属性
            if (key.startsWith("jg")) {
                Logger.warn("JOperateEventUtil", String.format("This property is removed, because key in extra: %s is invalid, you can't use jg as a prefix", key));
                result.remove(key);
                continue;
            }
            //key 以字母开头，只能由字母、数字和下入线组成
            Pattern pattern = Pattern.compile("^[a-z][0-9a-z_]*$");
            // The pattern accepts only a lowercase letter followed by lowercase letters, digits or
            // underscores. "user_id2" passes, while "UserId", "1a" and "a-b" are removed.
            Matcher matcher = pattern.matcher(key);
            if (!matcher.matches()) {
                Logger.warn("JOperateEventUtil", String.format("This property [%s] is removed, the key in extra can only contain letters/numbers/underscores and start with letters!", key));
                result.remove(key);
                continue;
            }
            //key 长度限制
            if (key.getBytes().length > 256) {
                // A key that reached this point matched the ASCII-only pattern, so its byte count
                // equals its character count. A 257-character key is removed.
                Logger.warn("JOperateEventUtil", String.format("This property [%s] is removed, the key in extra must be less than 256 bytes", key));
                result.remove(key);
                continue;
            }

            // NSSet 类型的属性必须是一个字符串数组
            if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) value;
                // An empty array is kept. The first non-string element drops the whole key, so
                // [1,"a"] removes it.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object valueItem = jsonArray.get(i);
                        if (!(valueItem instanceof String)) {
                            Logger.warn("JOperateEventUtil", String.format("This property [%s] is removed, the value in extra and in NSSet/NSArray must be String", key));
                            result.remove(key);
                            break;
                        }
                    }
                }
            }
            // Only String values are length-checked. Numbers, booleans and nested objects pass
            // through unchanged.
            if (value instanceof String && ((String) value).getBytes().length > 256) {
                Logger.warn("JOperateEventUtil", String.format("This property [%s] is removed, the value in extra must be less than 256 bytes", key));
                result.remove(key);
            }

        }
        return result;
    }


    /**
     * The same key rules as filterProperties, but the answer is all-or-nothing, and null counts as
     * valid. For example, {"name":"a","Age":3} returns false here, while filterProperties would
     * keep "name". The key cap here is 100.
     */
    public static boolean checkProperties(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return true;
        }
        //key 数量限制
        if (jsonObject.length() > 100) {
            Logger.warn("JOperateEventUtil", "This event will not record, since you have more than 500 pairs of custom key/value.");
            return false;
        }
        // org.json does not define key order, so which violation gets logged first can vary, but
        // the boolean result does not.
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = jsonObject.get(key);
            //过滤以jg开头的属性
            if (key.startsWith("jg")) {
                Logger.warn("JOperateEventUtil", String.format("This property is removed, because key in extra: %s is invalid, you can't use jg as a prefix", key));
                return false;
            }
            //key 以字母开头，只能由字母、数字和下入线组成
            Pattern pattern = Pattern.compile("^[a-z][0-9a-z_]*$");
            Matcher matcher = pattern.matcher(key);
            if (!matcher.matches()) {
                Logger.warn("JOperateEventUtil", String.format("This property [%s] is removed, the key in extra can only contain letters/numbers/underscores and start with letters!", key));
                return false;
            }
            //key 长度限制
            if (key.getBytes().length > 256) {
                Logger.warn("JOperateEventUtil", String.format("This property [%s] is removed, the key in extra must be less than 256 bytes", key));
                return false;
            }

            // NSSet 类型的属性必须是一个字符串数组
            if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) value;
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object valueItem = jsonArray.get(i);
                        if (!(valueItem instanceof String)) {
                            Logger.warn("JOperateEventUtil", String.format("This property [%s] is removed, the value in extra and in NSSet/NSArray must be String", key));
                            return false;
                        }
                    }
                }
            }
            if (value instanceof String && ((String) value).getBytes().length > 256) {
                Logger.warn("JOperateEventUtil", String.format("This property [%s] is removed, the value in extra must be less than 256 bytes", key));
                return false;
            }

        }
        return true;
    }
}
