package cn.rongcloud.callplus.api;

import java.util.List;

/**
 * 通话记录。
 */
public abstract class RCCallPlusCallRecord {

    ///API
    public abstract String getCallId();

    ///API
    public abstract RCCallPlusType getCallType();

    ///API
    public abstract RCCallPlusMediaType getMediaType();

    ///API 发起者 id
    public abstract String getCallerUserId();

    ///API
    public abstract List<String> getCallUserIds();

    ///API 开始时间，毫秒
    public abstract long getStartTime();

    ///API 通话时长
    public abstract long getDuration();

    ///API
    public abstract long getSyncTime();

    ///API
    public abstract RCCallPlusSessionStatus getCallSessionStatus();

    ///API 当前用户在该通话中的状态
    public abstract RCCallPlusUserSessionStatus getUserSessionStatus();

    ///API
    public abstract String getSyncData();

    /**
     * Declared abstract so every concrete record must supply its own toString instead of Object's.
     */
    @Override
    public abstract String toString();
}
