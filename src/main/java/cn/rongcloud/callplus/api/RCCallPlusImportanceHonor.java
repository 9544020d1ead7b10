/*
 * Lists Honor notification importance levels with their string values and looks a string back up
 * to its level through a method named getImportanceHW.
 */
package cn.rongcloud.callplus.api;

import android.text.TextUtils;

/**
 * 荣耀推送通知栏重要性
 */
public enum RCCallPlusImportanceHonor {
    /**
     * 通知栏消息重要性为正常
     */
    NORMAL("NORMAL"),
    /**
     * 通知栏消息重要性为低
     */
    LOW("LOW");

    private String importance;

    RCCallPlusImportanceHonor(String value) {
        this.importance = value;
    }

    public static RCCallPlusImportanceHonor getImportanceHW(String value) {
        for (RCCallPlusImportanceHonor item : RCCallPlusImportanceHonor.values()) {
            // Matching is exact and null-safe, so any unmatched string, including null or
            // lowercase "low", yields NORMAL.
            if (TextUtils.equals(value, item.getImportance())) {
                return item;
            }
        }
        return RCCallPlusImportanceHonor.NORMAL;
    }

    public String getImportance() {
        return importance;
    }
}
