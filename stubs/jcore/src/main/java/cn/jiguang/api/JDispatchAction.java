// Stand-in for the core SDK's dispatch action base class; the core SDK can't be had here.
package cn.jiguang.api;

import android.content.Context;

import java.nio.ByteBuffer;

public abstract class JDispatchAction {

    public abstract boolean isSupportedCMD(String sdkType, int cmd);

    public abstract void dispatchMessage(Context context, String sdkType, int cmd, int ver, long rid, long requestId, ByteBuffer msg);

    public abstract String getSdkVersion(String sdkType);

    public abstract String getReportVersionKey(String sdkType);

    public abstract short getRegFlag(String sdkType);

    public abstract short getLoginFlag(String sdkType);

    public abstract short getRegPriority(String sdkType);

    public abstract short getLogPriority(String sdkType);

    public abstract short getUserCtrlProperty(String sdkType);

    public void onEvent(Context context, String sdkType, int event, int serviceId, String serviceObject) {
    }
}
