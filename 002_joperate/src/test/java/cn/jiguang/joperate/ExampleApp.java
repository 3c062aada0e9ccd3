package cn.jiguang.joperate;

import cn.jiguang.joperate.api.JOperateCollectControl;
import cn.jiguang.joperate.api.JOperateInterface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: plays an app that calls the SDK 2.0.9 part. The core stand-in's "JCoreManager" lines
 * show what reached the backend. Not a test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        JOperateInterface.setDebug(true);
        JOperateInterface jop = JOperateInterface.getInstance(RuntimeEnvironment.getApplication());
        jop.setCollectControl(new JOperateCollectControl.Builder().gps(false).wifi(true).build());
        jop.initialize();
        jop.operationStart();

        jop.onEvent("buy", new JSONObject().put("item", "book").put("price", 12));
        final CountDownLatch done = new CountDownLatch(2);
        JOperateInterface.CallBack print = new JOperateInterface.CallBack() {
            @Override
            public void onCallBack(int code, String msg) {
                System.out.println("callback: code=" + code + " msg=" + msg);
                done.countDown();
            }
        };
        jop.login(new JSONObject().put("user_id", "u42"), print);
        jop.profileSet("city", "Shenzhen", print);
        String timer = jop.onEventTimerStart("read");
        jop.onEventTimerEnd(timer, new JSONObject().put("chapter", 3));
        System.out.println("getCuid: " + jop.getCuid());
        System.out.println("getPeripheralProperty: " + jop.getPeripheralProperty());
        done.await(5, TimeUnit.SECONDS);
    }
}
