package cn.rongcloud.callplus.api;

import java.util.List;

/**
 * 通话对象
 */
public abstract class RCCallPlusSession {


    ///API
    /// 唯一标识
    public abstract String getCallId();

    ///API
    /**
     * 会话状态
     *
     * @return 会话状态
     */
    public abstract RCCallPlusSessionStatus getState();

    ///API
    /**
     * 会话类型
     *
     * @return 会话类型
     */
    public abstract RCCallPlusType getCallType();

    ///API
    /**
     * @return 媒体类型
     */
    public abstract RCCallPlusMediaType getMediaType();

    ///API
    /**
     * 呼叫方用户 ID
     *
     * @return 呼叫方用户 ID
     */
    public abstract String getCallerUserId();

    ///API
    /**
     * @return 邀请人用户 ID
     */
    public abstract String getInvitorUserId();

    ///API
    /**
     * 被呼叫方用户 ID 列表
     *
     * @return 被呼叫方用户 ID 列表
     */
    public abstract List<RCCallPlusUser> getRemoteUserList();

    ///API
    /**
     * 同步数据
     *
     * @return 同步数据
     */
    public abstract String getSyncData();

    ///API
    /**
     * @return 加密信息
     */
    public abstract RCCallPlusEncryption getEncryption();

    ///API
    @Override
    public abstract String toString();
}
