/*
 * A call that has not ended yet. It holds the call's id, type and media, its users, the status of
 * the whole call and of the current user, the target, timings, and a sync time with sync data.
 */
package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * 未结束的通话记录
 */
public abstract class RCNotEndedCallRecord {

    public abstract String getCallId();

    public abstract RCCallType getCallType();

    public abstract RCRTCMediaType getMediaType();

    public abstract List<String> getCallUserIds();

    public abstract long getSessionCreationTime();

    public abstract String getCallingUserId();

    public abstract RCCallSessionStatus getCallSessionStatus();

    public abstract long getSyncTime();

    public abstract RCCallUserSessionStatus getCurrentUserSessionStatus();

    /**
     * The target type stays a raw int; it is not mapped to an enum here.
     */
    public abstract int getTargetType();

    public abstract String getTargetId();

    public abstract long getFirstFrameTime();

    public abstract long getStartTime();

    public abstract long getDuration();

    public abstract String getSyncData();
}
