/*
 * Read-only view of one call-history entry belonging to the current user. Abstract getters expose
 * the call's ids, type, media, secret-chat info, the caller and target members, the timing fields,
 * the per-call and per-user status, the direction and the end reason. A concrete subclass supplies
 * every value.
 */
package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * Only getters are declared, so nothing here creates, changes or checks a record. Times come back
 * as long and the duration as int.
 */
public abstract class RCRecord {

    /**
     * rtc 通话的 id
     */
    public abstract String getCallId();

    /**
     * 通话记录属于的当前用户 id
     */
    public abstract String getUserId();

    /**
     * 通话类型
     */
    public abstract RCCallType getCallType();

    /**
     * 通话媒体：语音、视频
     */
    public abstract RCRTCMediaType getMediaType();

    /**
     * 保密聊天信息
     */
    public abstract RCSecretChat getSecretChat();

    /**
     * 通话发起方的用户 id
     */
    public abstract String getCallingUserId();

    /**
     * 通话开始时间
     */
    public abstract long getStartTime();

    /**
     * 通话结束时间
     */
    public abstract long getEndTime();

    /**
     * 通话时长
     */
    public abstract int getDuration();

    /**
     * 同步时间
     */
    public abstract long getSyncTime();

    /**
     * 通话的目标成员
     */
    public abstract List<String> getCallUserIds();

    /**
     * 当前记录所属通话的状态
     */
    public abstract RCCallSessionStatus getCallSessionStatus();

    /**
     * 当前用户在当前通话的状态
     */
    public abstract RCCallUserSessionStatus getCallUserSessionStatus();

    /**
     * 通话方向
     */
    public abstract RCCallDirection getCallDir();

    /**
     * 通话后端 session 创建时间
     */
    public abstract long getSessionCreationTime();

    /**
     * 通话结束的原因
     */
    public abstract RCCallReason getEndCallReason();

    /**
     * 通话第一帧时间
     */
    public abstract long getFirstFrameTime();


    /**
     * 查询已经同步成功的信息
     */
    public abstract String getSyncData();

}
