package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * RCRTCRongCallSession 用于描述一次通话会话的类(以下简称为 CallSession)
 */
public abstract class RCRTCRongCallSession {

    /**
     * This server-side id differs from getClientCallId, so keep them apart when matching sessions.
     */
    public abstract String getCallId();

    /*
     *  客户端的通话 Id
     */
    public abstract String getClientCallId();

    /**
     * 某次通话的类型
     */
    public abstract RCCallType getCallType();

    /**
     * 某次通话的媒体类型
     */
    public abstract RCRTCMediaType getMediaType();

    /**
     * 获取发起通话的用户信息
     *
     * @return 发起通话用户对象
     */
    public abstract RCInviteUser getInviteUser();


    /**
     * This is the id of the user who placed the call.
     */
    public abstract String getCallingUserId();

    /**
     * 用于返回通话过程中的所有用户
     *
     * @return {@link RCCallUser} 集合
     */
    public abstract List<RCCallUser> getCallUsers();

    /**
     * 获取保密聊天
     */
    public abstract RCSecretChat getSecretChat();


    /**
     * 获取当前通话是否从 push 发起
     *
     * @return {@link Boolean} 返回是否由 Push 收到并唤起
     */
    public abstract boolean isFromPush();

    /**
     * 通过获取 userId 的{@link RCCallReason}，得到其通话原因
     *
     * @param userId userId 对应的 userId
     * @return 挂断原因
     */
    public abstract RCCallReason getReason(String userId);

    /**
     * 设置 userId 对应的视频显示视图
     *
     * @param userId    用户 Id
     * @param videoView 视频显示视图
     */
    public abstract void setVideoView(String userId, RCRTCBaseView videoView);

    /**
     * 获取 userId 对应的 {@link RCRTCBaseView}
     *
     * @param userId userId 对应的用户 Id
     * @return 视频显示视图
     */
    public abstract RCRTCBaseView getVideoView(String userId);


    /**
     * This holds custom data attached to the call, such as the extra passed to acceptCall.
     */
    public abstract String getExtra();

    public abstract RCCallSessionStatus getCallSessionStatus();

    // -------- 通话时间数据相关 --------
    public abstract long getCallFirstFrameTime();

    /**
     * This and the other time getters return long values and need consistent units wherever they
     * are compared.
     */
    public abstract long getCallStartTime();


    /**
     * This is a local-clock time, so it may differ from server-side timestamps.
     */
    public abstract long getEndCallLocalTime();

    public abstract long getActiveCallLocalTime();

    /**
     * 真正开始呼叫的时间，未建立会话
     */
    public abstract long getStartCallLocalTime();

    /**
     * This is true when the local user ended the call rather than the other side.
     */
    public abstract boolean isSelfHangup();

    /**
     * 查询已经同步成功的信息
     */
    public abstract String getSyncData();

    /**
     * Subclasses are forced to give their own text form because the method is declared abstract
     * here.
     */
    @Override
    public abstract String toString();
}
