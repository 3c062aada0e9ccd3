/*
 * Gives each Robolectric test a fresh SDK. It nulls the static instance and debugMode fields of
 * JOperateInterface by reflection and turns off JCoreManager's debug mode. Tests then read what
 * reached the core from the JCoreManager log tag and collect callback answers as "code msg"
 * strings.
 */
package cn.jiguang.joperate;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.joperate.api.JOperateInterface;
import cn.jiguang.joperate.util.TaskDispatcher;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

/**
 * Fresh SDK state for each test, the core's log lines, and the callbacks' answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    /**
     * Callbacks may add from dispatcher threads, so the list is synchronized.
     */
    protected final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    protected final JOperateInterface.CallBack callBack = (code, msg) -> answers.add(code + " " + msg);

    @Before
    public void freshSdk() throws Exception {
        for (String name : new String[]{"instance", "debugMode"}) {
            Field field = JOperateInterface.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        JCoreManager.setDebugMode(false);
        app = RuntimeEnvironment.getApplication();
    }

    /** Waits until every task dispatched so far, with its callback, has run. */
    protected static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch task counts down after all earlier tasks only if the dispatcher runs tasks in
        // submission order. After five seconds the wait fails the test.
        TaskDispatcher.dispatch(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    /** What reached the core, a line a request. */
    protected static String core() {
        return logs("JCoreManager");
    }

    protected static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    protected static int count(String text, String part) {
        // Pattern.quote makes part literal, and limit -1 keeps trailing empty pieces, so pieces
        // minus one is the match count. For example, "a,b," split on "," gives 3 pieces, so 2
        // matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
