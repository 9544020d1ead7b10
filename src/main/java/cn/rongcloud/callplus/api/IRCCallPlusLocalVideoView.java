package cn.rongcloud.callplus.api;

/**
 * 本地视频视图的标记接口，由 RCCallPlusLocalVideoView 与 RCCallPlusLocalVideoTextureView 实现。
 */
public interface IRCCallPlusLocalVideoView {
}
