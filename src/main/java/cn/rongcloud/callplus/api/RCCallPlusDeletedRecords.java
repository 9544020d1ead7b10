/*
 * Read-only pair naming a deleted call record by its call id and a user id.
 */
package cn.rongcloud.callplus.api;

/**
 * 已删除的通话记录。
 */
public abstract class RCCallPlusDeletedRecords {

    public abstract String getCallId();

    public abstract String getUserId();
}
