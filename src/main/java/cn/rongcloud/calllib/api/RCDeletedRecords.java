/*
 * A deleted call record, given by call id and user id.
 */
package cn.rongcloud.calllib.api;

/**
 * 已删除的通话记录
 */
public abstract class RCDeletedRecords {

    public abstract String getCallId();

    public abstract String getUserId();
}
