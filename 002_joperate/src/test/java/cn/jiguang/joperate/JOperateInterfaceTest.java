/*
 * Checks JOperateInterface through the request lines JCoreManager logs and the answers callbacks
 * leave, each test on a fresh singleton from SdkTestBase. Calls must follow initialize() and then
 * operationStart(), and started() does both for most tests. The tests cover that gating and the
 * order of debug setup. They also cover event, property and profile filtering, callbacks, report
 * settings, timers, stored permissions and version agreement.
 */
package cn.jiguang.joperate;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.joperate.action.OperateDispatchAction;
import cn.jiguang.joperate.api.JOperateCollectControl;
import cn.jiguang.joperate.api.JOperateInterface;
import cn.jiguang.joperate.info.OperateVersion;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JOperateInterfaceTest extends SdkTestBase {

    /**
     * Returns an instance that is both initialized and started, the state the calls below need
     * before they reach the core.
     */
    private JOperateInterface started() {
        JOperateInterface jop = JOperateInterface.getInstance(app);
        jop.initialize();
        jop.operationStart();
        return jop;
    }

    @Test
    public void callsReachNothingUntilInitializedAndStarted() {
        JOperateInterface jop = JOperateInterface.getInstance(app);
        // Before initialize, onEvent and operationStart only log the same warning once each.
        jop.onEvent("buy", null);
        jop.operationStart();
        assertEquals("Please initiate before calling\nPlease initiate before calling", logs("JOperateInterface"));
        jop.initialize();
        // After initialize but before operationStart, getCuid gives an empty string and warns
        // instead of asking the core.
        assertEquals("", jop.getCuid());
        assertTrue(logs("JOperateInterface").endsWith("Please operationStart before calling"));
        // Collect control set before start is held rather than sent, so the core log stays empty.
        // Only the last control is kept: disable_c_c is empty below, so the earlier gps(false) is
        // dropped and wifi(true) is sent as 2003.
        jop.setCollectControl(new JOperateCollectControl.Builder().gps(false).build());
        jop.setCollectControl(new JOperateCollectControl.Builder().wifi(true).build());
        assertEquals("", core());

        // A second operationStart must not resend the collect control. Exactly one cmd 111 line is
        // expected, with its two bundle keys in either order.
        jop.operationStart();
        jop.operationStart();
        assertEquals(1, count(core(), "cmd:111 action:null bundle:Bundle[{disable_c_c=[], enable_c_c=[2003]}]")
                + count(core(), "cmd:111 action:null bundle:Bundle[{enable_c_c=[2003], disable_c_c=[]}]"));
        // With debug off, no set_debug is sent, and the core reports version 2.0.9 on init.
        assertFalse(core().contains("set_debug"));
        assertTrue(core().contains("init sdkType:JOperate version:2.0.9"));

        // Once started, a new collect control goes to the core at once, giving two cmd 111 lines.
        jop.setCollectControl(new JOperateCollectControl.Builder().cell(true).build());
        assertEquals(2, count(core(), "cmd:111"));
    }

    @Test
    public void operationStartSendsTheDebugFlagOnlyWhenSet() {
        JOperateInterface.setDebug(true);
        started();
        String core = core();
        // With debug on, set_debug must reach the core before the dispatch action is initialized.
        assertTrue(core.indexOf("action:set_debug bundle:Bundle[{debug=true}]") < core.indexOf("init sdkType:JOperate"));
        assertTrue(logs("JOperateDispacthAction").contains("onEvent sdkType:JOperate"));
    }

    @Test
    public void onEventSendsTheFilteredPropertiesAndAsksForDynamicOnes() throws Exception {
        JOperateInterface jop = started();
        // The event is sent without dynamic properties, so JCoreManager calls getDynamicProperty
        // itself. With this throwing provider that call yields null, and the event still goes out.
        jop.registerDynamicSuperProperties(() -> {
            throw new IllegalStateException("provider failed");
        });
        // Keys starting with jg_ are dropped from event properties: jg_id goes and item stays. An
        // event name with that prefix is not sent at all.
        jop.onEvent("buy", new JSONObject().put("item", "book").put("jg_id", 1));
        jop.onEvent("jg_buy", null);
        assertTrue(core().contains("event_property={\"item\":\"book\"}"));
        assertTrue(core().contains("report_custom buy dynamic properties:null"));
        assertFalse(core().contains("jg_buy"));

        // getDynamicProperty filters the provider's object too, dropping the key Bad with its
        // upper-case letter.
        JSONObject dynamic = new JSONObject().put("battery", 80).put("Bad", 1);
        jop.registerDynamicSuperProperties(() -> dynamic);
        assertEquals("{\"battery\":80}", JOperateInterface.getDynamicProperty(app).toString());
    }

    @Test
    public void loginAndSetChannelAnswerThroughTheirCallbacks() throws Exception {
        JOperateInterface jop = started();
        // A null login object goes out as an empty login_property. setChannel(null) only logs
        // "data is null" and its callback gets no answer, so two answers arrive for three calls.
        jop.login(null, callBack);
        jop.setChannel(new JSONObject().put("channel", "store"), callBack);
        jop.setChannel(null, callBack);
        drain();
        assertTrue(core().contains("action:login bundle:Bundle[{login_property={}}]"));
        assertTrue(core().contains("action:set_channel bundle:Bundle[{data={\"channel\":\"store\"}}]"));
        assertTrue(logs("JOperateInterface").contains("setChannel: data is null"));
        assertEquals(Arrays.asList("0 success", "0 success"), answers);
    }

    @Test
    public void reportSettingsReachTheCore() {
        JOperateInterface jop = started();
        // flush sends a null bundle, and the interval and cache count go as ints under interval
        // and count.
        jop.flush();
        jop.setReportInterval(3000);
        jop.setMaxEventCacheCount(50);
        assertTrue(core().contains("action:flush bundle:null"));
        assertTrue(core().contains("action:report_interval bundle:Bundle[{interval=3000}]"));
        assertTrue(core().contains("action:set_max_event_cache_count bundle:Bundle[{count=50}]"));
    }

    @Test
    public void reportDebugIsOnOnceAnIntentIsSet() {
        JOperateInterface jop = started();
        // A null Intent leaves report debug off, while any Intent turns it on.
        jop.setReportDebug(null);
        assertFalse(jop.getReportDebug());
        jop.setReportDebug(new Intent("debug"));
        assertTrue(jop.getReportDebug());
    }

    @Test
    public void cuidAndPeripheralPropertyComeFromTheCore() {
        JOperateInterface jop = started();
        String cuid = jop.getCuid();
        assertFalse(cuid.isEmpty());
        // The cuid comes from the core, and a second call returns the same value.
        assertEquals(cuid, jop.getCuid());
        assertTrue(jop.getPeripheralProperty().has("model"));
    }

    @Test
    public void superPropertiesAreRegisteredUnregisteredAndCleared() throws Exception {
        JOperateInterface jop = started();
        jop.registerSuperProperties(new JSONObject().put("vip", true));
        // "Vip" breaks the key rules, so that whole register call is refused and only one register
        // line is expected.
        jop.registerSuperProperties(new JSONObject().put("Vip", true));
        jop.unregisterSuperProperty("vip");
        jop.clearSuperProperties();
        assertEquals(1, count(core(), "type=register"));
        assertTrue(core().contains("properties={\"vip\":true}"));
        assertTrue(core().contains("property_name=vip"));
        assertTrue(core().contains("type=clear"));
    }

    @Test
    public void utmPropertiesAreAlsoSetOnTheProfile() throws Exception {
        JOperateInterface jop = started();
        jop.setUtmProperties(new JSONObject().put("utm_source", "mail"));
        // The profile write is checked only after drain(), which waits for every task dispatched
        // so far.
        drain();
        assertTrue(core().contains("action:set_utm bundle:Bundle[{properties={\"utm_source\":\"mail\"}}]"));
        assertTrue(core().contains("action:user_profile"));
    }

    @Test
    public void profileCallsAnswerThroughTheirCallbacks() throws Exception {
        JOperateInterface jop = started();
        jop.profileSet(new JSONObject().put("city", "Paris"), callBack);
        jop.profileSetOnce("first_seen", 2024, callBack);
        jop.profileIncrement(Collections.singletonMap("coins", 5), callBack);
        jop.profileAppend("tags", "new", callBack);
        jop.profileUnset("city", callBack);
        // A key with a space and upper case is refused: nothing with "Bad Key" reaches the core,
        // and its callback gets no answer, so there are five answers for six calls.
        jop.profileSet("Bad Key", 1, callBack);
        drain();
        String core = core();
        assertTrue(core.contains("properties={\"city\":\"Paris\"}, type=cover"));
        assertTrue(core.contains("properties={\"first_seen\":2024}, type=setOnce"));
        assertTrue(core.contains("properties={\"coins\":5}, type=add"));
        assertTrue(core.contains("properties={\"tags\":[\"new\"]}, type=append"));
        assertTrue(core.contains("action:un_user_profile bundle:Bundle[{property=city}]"));
        assertFalse(core.contains("Bad Key"));
        assertEquals(Collections.nCopies(5, "0 success"), answers);
    }

    @Test
    public void timersCarryTheirKey() throws Exception {
        JOperateInterface jop = started();
        String key = jop.onEventTimerStart("play");
        // The key is the event name, then 36 characters from hex digits and underscores, then
        // "_timer".
        assertTrue(key.matches("play_[0-9a-f_]{36}_timer"));
        jop.onEventTimerPause(key);
        jop.onEventTimerResume(key);
        // Properties given at end ride on the end request as event_property.
        jop.onEventTimerEnd(key, new JSONObject().put("level", 3));
        jop.removeTimer(key);
        jop.clearTrackTimer();
        String core = core();
        // Bundle.toString may print the two timer keys in either order, so both orders are
        // accepted.
        for (String type : new String[]{"start", "pause", "resume", "end", "remove"}) {
            assertTrue(type, core.contains("eventNameKey=" + key + ", type=" + type)
                    || core.contains("type=" + type + ", eventNameKey=" + key));
        }
        assertTrue(core.contains("event_property={\"level\":3}"));
        assertTrue(core.contains("action:on_event_timer bundle:Bundle[{type=clear}]"));
    }

    @Test
    public void testDemoAnswersThroughItsCallback() throws Exception {
        // testDemo sends its data type as dataType and answers once through its callback.
        started().testDemo(2, callBack);
        drain();
        assertTrue(core().contains("action:test_demo bundle:Bundle[{dataType=2}]"));
        assertEquals(Collections.singletonList("0 success"), answers);
    }

    @Test
    public void permissionsAreStored() {
        JOperateInterface jop = started();
        jop.setPermissionsAll(false);
        jop.setPermissionsLocation(true);
        jop.setPermissionsMac(false);
        // The switches are saved exactly as given, and TreeMap sorting fixes the printed order.
        assertEquals("{all=false, location=true, mac=false}", String.valueOf(new TreeMap<>(
                app.getSharedPreferences("joperate_permissions", Context.MODE_PRIVATE).getAll())));
    }

    @Test
    public void versionsAgree() {
        // getVersion must agree with OperateVersion for argument 3 and with the dispatch action,
        // while OperateVersion with argument 1 gives null.
        assertEquals(JOperateInterface.getVersion(), OperateVersion.getVersion(app, 3, null));
        assertEquals(JOperateInterface.getVersion(), new OperateDispatchAction().getSdkVersion("JOperate"));
        assertNull(OperateVersion.getVersion(app, 1, null));
    }
}
