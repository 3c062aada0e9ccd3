/*
 * Checks JOperateInterface against the request lines JCoreManager logs, read through
 * SdkTestBase.core(), and the "code msg" strings callbacks leave in answers. Each test starts from
 * the fresh singleton SdkTestBase provides and calls the API. Where answers or queued requests
 * matter, it waits with drain() before checking. The assertions match substrings of
 * Bundle.toString and JSON text, so they depend on the exact keys and values the SDK puts in each
 * bundle.
 */
package cn.jiguang.joperate;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.joperate.api.JOperateInterface;
import cn.jiguang.joperate.dispatch.JOperateDispatchAction;

import java.util.Collections;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JOperateInterfaceTest extends SdkTestBase {

    @Test
    public void initSendsTheDebugFlagOnlyWhenSet() {
        // Without setDebug, init sends no set_debug and the dispatch action logs nothing, but the
        // core still reports version 2.0.0 when it initializes.
        JOperateInterface.getInstance(app).init();
        assertFalse(core().contains("set_debug"));
        assertTrue(core().contains("init sdkType:JOperate version:2.0.0"));
        assertEquals("", logs("JOperateDispacthAction"));

        // Debug mode is static and is reset by SdkTestBase before each test. Once it is set, the
        // next init sends debug=true and the dispatch action starts logging.
        JOperateInterface.setDebug(true);
        JOperateInterface.getInstance(app).init();
        assertTrue(core().contains("action:set_debug bundle:Bundle[{debug=true}]"));
        assertTrue(logs("JOperateDispacthAction").contains("onEvent sdkType:JOperate"));
        // The public version must match the one the dispatch action reports to the core.
        assertEquals(JOperateInterface.getVersion(), new JOperateDispatchAction().getSdkVersion("JOperate"));
    }

    @Test
    public void onEventCarriesTheDynamicProperties() throws Exception {
        JOperateInterface jop = JOperateInterface.getInstance(app);
        JSONObject dynamic = new JSONObject().put("battery", 80);
        // JSONObject does not override equals, so the assertion below needs getDynamicProperty to
        // return the very object the provider gave.
        jop.registerDynamicSuperProperties(() -> dynamic);
        jop.onEvent("buy", new JSONObject().put("item", "book"));
        assertTrue(core().contains("event_dynamic_property={\"battery\":80}"));
        assertEquals(dynamic, JOperateInterface.getDynamicProperty(app));

        // A throwing provider must not stop the event: both events are reported, but only the
        // first carries event_dynamic_property.
        jop.registerDynamicSuperProperties(() -> {
            throw new IllegalStateException("provider failed");
        });
        jop.onEvent("pay", new JSONObject());
        assertEquals(2, count(core(), "action:report_custom"));
        assertEquals(1, count(core(), "event_dynamic_property"));
    }

    @Test
    public void callsWithCallbacksAnswerThroughThem() throws Exception {
        JOperateInterface jop = JOperateInterface.getInstance(app);
        // A null login object is still sent, as an empty login_property.
        jop.login(null, callBack);
        jop.setChannel(new JSONObject().put("channel", "store"), callBack);
        jop.profileSet(new JSONObject().put("city", "Paris"), callBack);
        jop.profileSetOnce("first_seen", 2024, callBack);
        jop.profileIncrement(Collections.singletonMap("coins", 5), callBack);
        jop.profileAppend("tags", "new", callBack);
        jop.profileUnset("city", callBack);
        jop.testDemo(2, callBack);
        // The callbacks are answered on dispatched tasks, so drain before reading answers.
        drain();
        String core = core();
        assertTrue(core.contains("action:login bundle:Bundle[{login_property={}}]"));
        assertTrue(core.contains("action:set_channel bundle:Bundle[{data={\"channel\":\"store\"}}]"));
        // Each profile call carries its properties and a type naming the operation: cover for set,
        // setOnce, add for increment, and append with the value wrapped in an array.
        assertTrue(core.contains("properties={\"city\":\"Paris\"}, type=cover"));
        assertTrue(core.contains("properties={\"first_seen\":2024}, type=setOnce"));
        assertTrue(core.contains("properties={\"coins\":5}, type=add"));
        assertTrue(core.contains("properties={\"tags\":[\"new\"]}, type=append"));
        assertTrue(core.contains("action:un_user_profile bundle:Bundle[{property=city}]"));
        assertTrue(core.contains("action:test_demo bundle:Bundle[{dataType=2}]"));
        // One "0 success" answer for each of the eight calls above.
        assertEquals(Collections.nCopies(8, "0 success"), answers);
    }

    @Test
    public void propertiesAndTimersReachTheCore() throws Exception {
        JOperateInterface jop = JOperateInterface.getInstance(app);
        jop.registerSuperProperties(new JSONObject().put("vip", true));
        jop.unregisterSuperProperty("vip");
        jop.clearSuperProperties();
        jop.setUtmProperties(new JSONObject().put("utm_source", "mail"));
        String key = jop.onEventTimerStart("play");
        // The key is the event name, then 36 characters from hex digits and underscores, then
        // "_timer".
        assertTrue(key.matches("play_[0-9a-f_]{36}_timer"));
        jop.onEventTimerPause(key);
        jop.onEventTimerResume(key);
        jop.onEventTimerEnd(key);
        jop.removeTimer(key);
        jop.clearTrackTimer();
        drain();
        String core = core();
        assertTrue(core.contains("properties={\"vip\":true}, type=register"));
        assertTrue(core.contains("property_name=vip"));
        assertTrue(core.contains("action:super_properties bundle:Bundle[{type=clear}]"));
        assertTrue(core.contains("action:set_utm bundle:Bundle[{properties={\"utm_source\":\"mail\"}}]"));
        // setUtmProperties also writes the same object to the profile as a cover.
        assertTrue(core.contains("properties={\"utm_source\":\"mail\"}, type=cover"));
        // Bundle.toString may print the two timer keys in either order, so both orders are
        // accepted.
        for (String type : new String[]{"start", "pause", "resume", "end", "remove"}) {
            assertTrue(type, core.contains("eventNameKey=" + key + ", type=" + type)
                    || core.contains("type=" + type + ", eventNameKey=" + key));
        }
        assertTrue(core.contains("action:on_event_timer bundle:Bundle[{type=clear}]"));
    }

    @Test
    public void coreQueriesAnswer() {
        JOperateInterface jop = JOperateInterface.getInstance(app);
        // Report debug starts off and turns on once an Intent is passed.
        assertFalse(jop.getReportDebug());
        jop.setReportDebug(new Intent("debug"));
        assertTrue(jop.getReportDebug());
        assertFalse(jop.getCuid().isEmpty());
        assertTrue(jop.getPeripheralProperty().has("model"));
        // The peripheral query is sent with refresh=false, while refreshLocation sends command 89
        // with refresh=true.
        assertTrue(core().contains("action:get_peripheral_property bundle:Bundle[{refresh=false}]"));
        jop.refreshLocation();
        assertTrue(core().contains("cmd:89 action:refresh_location bundle:Bundle[{refresh=true}]"));
    }

    @Test
    public void permissionsAreStored() {
        JOperateInterface jop = JOperateInterface.getInstance(app);
        jop.setPermissionsAll(true);
        jop.setPermissionsLocation(false);
        jop.setPermissionsMac(true);
        // The three switches land in joperate_permissions, and the TreeMap sorts them so the
        // printed string is stable.
        assertEquals("{all=true, location=false, mac=true}", String.valueOf(new TreeMap<>(
                app.getSharedPreferences("joperate_permissions", Context.MODE_PRIVATE).getAll())));
    }
}
