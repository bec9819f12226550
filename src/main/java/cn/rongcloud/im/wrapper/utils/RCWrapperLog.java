/*
 * Writes error lines to the Android log under one fixed tag.
 */
package cn.rongcloud.im.wrapper.utils;

import android.util.Log;

/** 文件名: RCWrapperLog 描述: Wrapper 日志 */
public class RCWrapperLog {

    private static final String TAG = "RCIMWrapper";

    /**
     * 输出错误日志
     *
     * @param action 动作
     * @param key 字段名
     * @param value 字段值
     */
    public static void logE(String action, String key, String value) {
        // For example logParamsError("send", "empty") writes "send params error: empty".
        Log.e(TAG, action + " " + key + ": " + value);
    }

    /**
     * 输出参数错误日志
     *
     * @param action 动作
     * @param reason 原因
     */
    public static void logParamsError(String action, String reason) {
        // Fixing the key makes every parameter error read the same way.
        logE(action, "params error", reason);
    }
}
