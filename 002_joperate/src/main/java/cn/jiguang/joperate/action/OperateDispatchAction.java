/*
 * Registered with the core under the name "JOperate" by the static block of JOperateInterface. The
 * core asks it for fixed values: a version string, flags, priorities and a user-control property.
 * It declines every command through isSupportedCMD, and message and event callbacks only write
 * debug logs.
 */
package cn.jiguang.joperate.action;

import android.content.Context;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.joperate.util.Logger;

import java.nio.ByteBuffer;

public class OperateDispatchAction extends JDispatchAction {


    @Override
    public boolean isSupportedCMD(String sdkType, int cmd) {
        // False is returned for every sdkType and cmd, regardless of input.
        return false;
    }

    @Override
    public void dispatchMessage(Context context, String sdkType, int cmd, int ver, long rid, long requestId, ByteBuffer msg) {

        Logger.debug("JOperateDispacthAction","dispatchMessage sdkType:"+sdkType);
        Logger.debug("JOperateDispacthAction","dispatchMessage command:"+cmd);
        Logger.debug("JOperateDispacthAction","dispatchMessage ver:"+ver);
        Logger.debug("JOperateDispacthAction","dispatchMessage rid:"+rid);
        Logger.debug("JOperateDispacthAction","dispatchMessage requestId:"+requestId);
    }

    @Override
    public String getSdkVersion(String sdkType) {
        // This string is the same as the one returned by JOperateInterface.getVersion, so the two
        // must be changed together.
        return "2.0.9";
    }

    @Override
    public String getReportVersionKey(String sdkType) {
        return null;
    }

    @Override
    public short getRegFlag(String sdkType) {
        // The registration flag and the login flag return the same value. Both ignore sdkType,
        // like every getter here.
        return 0x0800;
    }

    @Override
    public short getLoginFlag(String sdkType) {
        return 0x0800;
    }

    @Override
    public short getRegPriority(String sdkType) {
        return 8;
    }

    @Override
    public short getLogPriority(String sdkType) {
        return 8;
    }

    @Override
    public short getUserCtrlProperty(String sdkType) {
        return 13;
    }

    @Override
    public void onEvent(Context context, String sdkType, int event, int serviceId, String serviceObject) {
        // The base class handling runs first, and only then is the event logged, field by field.
        super.onEvent(context, sdkType, event, serviceId, serviceObject);
        Logger.debug("JOperateDispacthAction","onEvent sdkType:" + sdkType);
        Logger.debug("JOperateDispacthAction","onEvent eventType:" + event);
        Logger.debug("JOperateDispacthAction","onEvent code:" + serviceId);
        Logger.debug("JOperateDispacthAction","onEvent msg:" + serviceObject);
    }
}
