/*
 * Lists Huawei notification importance levels, each with the string it carries, and looks a string
 * back up to its level.
 */
package cn.rongcloud.callplus.api;

import android.text.TextUtils;

/**
 * 华为推送通知栏重要性
 */
public enum RCCallPlusImportanceHW {
    /**
     * 通知栏消息重要性为正常
     */
    NORMAL("NORMAL"),
    /**
     * 通知栏消息重要性为低
     */
    LOW("LOW");

    private String importance;

    RCCallPlusImportanceHW(String value) {
        this.importance = value;
    }

    public static RCCallPlusImportanceHW getImportanceHW(String value) {
        for (RCCallPlusImportanceHW item : RCCallPlusImportanceHW.values()) {
            // TextUtils.equals is null-safe and case-sensitive, so "low" or null matches nothing
            // and falls through to NORMAL.
            if (TextUtils.equals(value, item.getImportance())) {
                return item;
            }
        }
        return RCCallPlusImportanceHW.NORMAL;
    }

    public String getImportance() {
        return importance;
    }
}
