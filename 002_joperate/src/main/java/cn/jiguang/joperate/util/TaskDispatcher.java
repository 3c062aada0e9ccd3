/*
 * Forwards each runnable to JCoreManager with event code 76, packed alone in an Object array.
 */
package cn.jiguang.joperate.util;

import cn.jiguang.api.JCoreManager;

public class TaskDispatcher {
    // 通过 JCoreManager 分发任务，flags 未使用
    public static void dispatch(Runnable task, int... flags) {
        JCoreManager.onEvent(null, null,76, null, null, new Object[]{task});
    }
}
