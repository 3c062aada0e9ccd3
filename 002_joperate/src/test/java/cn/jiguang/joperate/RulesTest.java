/*
 * Checks EventUtil's validation rules, the collect-control builder and Logger's debug gating by
 * calling them directly. The tests pin the limits the rules enforce: a 257-character name, key or
 * string value fails, and 501 event properties fail. A property object passes with 100 keys and
 * fails with 101, and the jg_ prefix is refused.
 */
package cn.jiguang.joperate;

import cn.jiguang.joperate.action.EventUtil;
import cn.jiguang.joperate.api.JOperateCollectControl;
import cn.jiguang.joperate.api.JOperateInterface;
import cn.jiguang.joperate.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class RulesTest extends SdkTestBase {
    /**
     * A 257-character string, used wherever a name, key or value must be refused as too long.
     */
    private static final String LONG = String.join("", Collections.nCopies(257, "a"));

    private static JSONObject keys(int count) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < count; i++) {
            object.put("k" + i, i);
        }
        return object;
    }

    @Test
    public void checkEventRefusesBadNamesAndTooManyKeys() throws Exception {
        // Null, empty, jg_-prefixed and over-long event names are each refused.
        for (String name : new String[]{null, "", "jg_open", LONG}) {
            assertFalse(name, EventUtil.checkEvent(name, null));
        }
        // The list is mutable because checkEvent may put a filtered object in place of the
        // caller's.
        assertFalse(EventUtil.checkEvent("buy", new ArrayList<>(Collections.singletonList(keys(501)))));

        JSONObject original = new JSONObject().put("item", "book").put("Bad", 1);
        List<JSONObject> args = new ArrayList<>(Collections.singletonList(original));
        // An event with one bad key still passes, but the list now holds a new, filtered object
        // instead of the original.
        assertTrue(EventUtil.checkEvent("buy", args));
        assertNotSame(original, args.get(0));
        assertEquals("{\"item\":\"book\"}", args.get(0).toString());
    }

    @Test
    public void filterPropertiesDropsOnlyTheBadEntries() throws Exception {
        // Should be dropped: a jg_ key, upper case, a leading digit, an over-long key, an
        // over-long string value and an array mixing types. Should be kept: an empty array, an
        // all-string array and a number.
        JSONObject input = new JSONObject()
                .put("jg_key", 1).put("Upper", 1).put("1st", 1).put(LONG, 1)
                .put("long_value", LONG).put("mixed", new JSONArray().put("a").put(2))
                .put("empty", new JSONArray()).put("tags", new JSONArray().put("a")).put("count", 3);
        String before = input.toString();
        JSONObject result = EventUtil.filterProperties(input);
        assertEquals(Arrays.asList("count", "empty", "tags"), sortedKeys(result));
        // filterProperties builds a new object and leaves the input unchanged.
        assertEquals(before, input.toString());
    }

    @Test
    public void checkPropertiesRefusesTheWholeObject() throws Exception {
        // checkProperties accepts null and up to 100 keys. One bad key refuses the whole object
        // instead of filtering it.
        assertTrue(EventUtil.checkProperties(null));
        assertTrue(EventUtil.checkProperties(keys(100)));
        assertFalse(EventUtil.checkProperties(keys(101)));
        assertFalse(EventUtil.checkProperties(new JSONObject().put("ok", 1).put("not ok", 1)));
    }

    @Test
    public void collectControlBuilderKeepsTheLastChoice() {
        JOperateCollectControl control = new JOperateCollectControl.Builder()
                .gps(true).gps(false).wifi(false).wifi(true).build();
        assertEquals(Collections.singletonList(2000), control.getDisableDatas());
        assertEquals(Collections.singletonList(2003), control.getEnableDatas());
    }

    @Test
    public void loggerPrintsDebugOnlyInDebugMode() {
        // With debug off, warn and error print but debug does not. After setDebug(true), debug
        // prints too.
        Logger.debug("LoggerTest", "hidden");
        Logger.warn("LoggerTest", "warned");
        Logger.error("LoggerTest", "failed");
        JOperateInterface.setDebug(true);
        Logger.debug("LoggerTest", "shown");
        assertEquals("warned\nfailed\nshown", logs("LoggerTest"));
    }

    private static List<String> sortedKeys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        Collections.sort(keys);
        return keys;
    }
}
