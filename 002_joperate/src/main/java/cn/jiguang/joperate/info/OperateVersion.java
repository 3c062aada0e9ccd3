/*
 * Answers version queries by numeric type through one static method, logging each request before
 * choosing a return value.
 */
package cn.jiguang.joperate.info;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.joperate.util.Logger;

public class OperateVersion {

    /**
     * 按类型获取版本信息
     * @param context
     * @param type 仅 3 返回版本字符串，其余返回 null
     * @return 版本字符串或 null
     */
    public static final Object getVersion(Context context, int type,Bundle extras) {
        // Logs every call, unknown types included, before any branching; extras is only logged,
        // never read.
        Logger.debug("a","a:type:"+type+",bundle:"+extras);
        if(type == 1) {
            return null;
        }
        if(type == 2) {
            return null;
        }
        if ( type== 3) {
            return "2.0.9";
        }
        return null;
    }
}
