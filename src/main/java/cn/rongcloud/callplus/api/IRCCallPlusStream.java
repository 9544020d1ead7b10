/*
 * Exposes a stream's identity and current state for reading; the stream type is the one property
 * callers can change.
 */
package cn.rongcloud.callplus.api;

/**
 * 通话中的一路音视频流。
 */
public interface IRCCallPlusStream {

    String getUserId();

    String getStreamId();

    String getTag();

    RCCallPlusMediaType getMediaType();

    RCCallPlusResourceState getResourceState();

    /// 仅视频输入流有效，传 null 时不修改
    void setStreamType(RCCallPlusStreamType streamType);

    RCCallPlusStreamType getStreamType();
}
