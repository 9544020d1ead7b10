package cn.rongcloud.callplus.api;

/**
 * 远端视频视图，由 RCCallPlusRemoteVideoView 与 RCCallPlusRemoteVideoTextureView 实现。
 */
public interface IRCCallPlusRemoteVideoView {

    /// 视图所属的远端用户 id
    String getUserId();

    /// 是否订阅该用户的小流
    boolean isTiny();

    /// 设置是否接收此用户的小流
    void enableTinyStream(boolean enable);
}
