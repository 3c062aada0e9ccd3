package cn.jiguang.joperate;

import cn.jiguang.joperate.api.JOperateCollectControl;
import cn.jiguang.joperate.api.JOperateInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: plays an app that calls the SDK 2.0.9 part. The core stand-in's "JCoreManager" lines
 * show what reached the backend. Not a test: the normal test run leaves it out.
 */
public class ExampleApp extends SdkTestBase {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        JOperateInterface.setDebug(true);
        JOperateInterface jop = JOperateInterface.getInstance(app);
        jop.setCollectControl(new JOperateCollectControl.Builder().gps(false).wifi(true).build());
        jop.initialize();
        jop.operationStart();

        jop.onEvent("buy", new JSONObject().put("item", "book").put("price", 12));
        jop.login(new JSONObject().put("user_id", "u42"), callBack);
        jop.profileSet("city", "Shenzhen", callBack);
        String timer = jop.onEventTimerStart("read");
        jop.onEventTimerEnd(timer, new JSONObject().put("chapter", 3));
        System.out.println("getCuid: " + jop.getCuid());
        System.out.println("getPeripheralProperty: " + jop.getPeripheralProperty());
        drain();
        System.out.println("callbacks: " + answers);
    }
}
