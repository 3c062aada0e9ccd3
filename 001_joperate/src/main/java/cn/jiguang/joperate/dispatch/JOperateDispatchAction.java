/*
 * Callback object that JOperateInterface registers with the core by class name, answering
 * configuration queries with fixed values and logging what it receives. Incoming messages are not
 * processed: isSupportedCMD answers false for every command and dispatchMessage only logs the
 * routing fields. The version string matches the one JOperateInterface.getVersion returns.
 */
package cn.jiguang.joperate.dispatch;

import android.content.Context;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.joperate.util.Logger;

import java.nio.ByteBuffer;

public class JOperateDispatchAction extends JDispatchAction {

    // 默认不处理定向数据
    public boolean isSupportedCMD(String sdkTypStr, int cmd) {
        return false;
    }

    @Override
    public void dispatchMessage(Context context, String sdkTypStr, int cmd, int version, long rid, long requestId, ByteBuffer msg) {
        // The msg buffer is neither read nor advanced; only the header values are logged.
        Logger.debug("JOperateDispacthAction", "dispatchMessage sdkType:" + sdkTypStr);
        Logger.debug("JOperateDispacthAction", "dispatchMessage command:" + cmd);
        Logger.debug("JOperateDispacthAction", "dispatchMessage ver:" + version);
        Logger.debug("JOperateDispacthAction", "dispatchMessage rid:" + rid);
        Logger.debug("JOperateDispacthAction", "dispatchMessage requestId:" + requestId);
    }

    // 版本号
    public String getSdkVersion(String sdkTypeStr) {
        return "2.0.0";
    }

    public String getReportVersionKey(String sdkTypeStr) {
        // Returns null instead of a key name, for every sdk type.
        return null;
    }

    // 注册标志
    public short getRegFlag(String sdkTypeStr) {
        return 2048;
    }

    // 登录标志
    public short getLoginFlag(String sdkTypeStr) {
        return 2048;
    }

    // SDK通道优先级
    public short getRegPriority(String sdkTypeStr) {
        return 8;
    }

    // 日志通道优先级
    public short getLogPriority(String sdkTypeStr) {
        return 8;
    }

    // 获取数据通道属性
    public short getUserCtrlProperty(String sdkTypeStr) {
        return 13;
    }

    @Override
    public void onEvent(Context context, String sdkType, int eventType, int cmd, String msg) {
        // The base class handles the event first; the logging after it changes nothing.
        super.onEvent(context, sdkType, eventType, cmd, msg);
        Logger.debug("JOperateDispacthAction", "onEvent sdkType:" + sdkType);
        Logger.debug("JOperateDispacthAction", "onEvent eventType:" + eventType);
        Logger.debug("JOperateDispacthAction", "onEvent code:" + cmd);
        Logger.debug("JOperateDispacthAction", "onEvent msg:" + msg);
    }

}
