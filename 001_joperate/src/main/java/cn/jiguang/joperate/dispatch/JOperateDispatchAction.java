package cn.jiguang.joperate.dispatch;

import android.content.Context;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.joperate.common.JOperateLogger;

import java.nio.ByteBuffer;

/**
 * Registered by class name from the static block of JOperateInterface under the sdk type
 * "JOperate". The hooks below only log or return fixed values.
 */
public class JOperateDispatchAction extends JDispatchAction {

    // 默认不处理定向数据
    public boolean isSupportedCMD(String sdkTypStr, int cmd) {
        return false;
    }

    @Override
    public void dispatchMessage(Context context, String sdkTypStr, int cmd, int version, long rid, long requestId, ByteBuffer msg) {
        JOperateLogger.logDebug("JOperateDispacthAction", "dispatchMessage sdkType:" + sdkTypStr);
        JOperateLogger.logDebug("JOperateDispacthAction", "dispatchMessage command:" + cmd);
        JOperateLogger.logDebug("JOperateDispacthAction", "dispatchMessage ver:" + version);
        JOperateLogger.logDebug("JOperateDispacthAction", "dispatchMessage rid:" + rid);
        JOperateLogger.logDebug("JOperateDispacthAction", "dispatchMessage requestId:" + requestId);
    }

    // 版本号
    public String getSdkVersion(String sdkTypeStr) {
        // Keep this equal to JOperateInterface.getVersion(), which returns the same string.
        return "2.0.0";
    }

    public String getReportVersionKey(String sdkTypeStr) {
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
    public short getUserCtrlProperty(String stdTypeStr) {
        return 13;
    }

    @Override
    public void onEvent(Context context, String sdkType, int eventType, int cmd, String msg) {
        // The base handling runs first, so the logging below cannot change what it does.
        super.onEvent(context, sdkType, eventType, cmd, msg);
        JOperateLogger.logDebug("JOperateDispacthAction", "onEvent sdkType:" + sdkType);
        JOperateLogger.logDebug("JOperateDispacthAction", "onEvent eventType:" + eventType);
        JOperateLogger.logDebug("JOperateDispacthAction", "onEvent code:" + cmd);
        JOperateLogger.logDebug("JOperateDispacthAction", "onEvent msg:" + msg);
    }

}
