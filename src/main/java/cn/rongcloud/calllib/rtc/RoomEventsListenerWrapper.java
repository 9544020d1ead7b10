package cn.rongcloud.calllib.rtc;

import cn.rongcloud.calllib.states.CallEvent;
import cn.rongcloud.calllib.states.AbstractCallEngineImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * 房间事件监听,部分事件会通知UI
 */
public class RoomEventsListenerWrapper extends IRCRTCRoomEventsListener {

    private final AbstractCallEngineImpl mCallClient;

    public RoomEventsListenerWrapper(AbstractCallEngineImpl client) {
        mCallClient = client;
    }

    /**
     * Same guard as the engine wrapper: with no call engine the event is logged and dropped.
     */
    private void sendMessage(int what, Object... obj) {
        if (mCallClient == null) {
            CallReportUtil.libError("IRCRTCRoomEventsListener", "desc", "mCallClient is empty");
            return;
        }
        mCallClient.sendMessage(what, obj);
    }

    /**
     * Payload order is userId then streams; REMOTE_UN_PUB_STREAM uses the same layout, so handlers can share
     * unpacking.
     */
    public void onRemoteUserPublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> streams) {
        sendMessage(CallEvent.REMOTE_PUB_STREAM, remoteUser.getUserId(), streams);
    }

    /**
     * 该方法在音频流 mute 状态变化时调用
     *
     * @param remoteUser  远端用户
     * @param inputStream 远端用户音频流
     * @param muted       是否禁用
     */
    public void onRemoteUserMuteAudio(RCRTCRemoteUser remoteUser, RCRTCInputStream inputStream, boolean muted) {
        // Audio and video mute use REMOTE_USER_MUTE_AUDIO and REMOTE_USER_MUTE_VIDEO with the same layout: userId, stream, muted
        // flag.
        sendMessage(CallEvent.REMOTE_USER_MUTE_AUDIO, remoteUser.getUserId(), inputStream, muted);
    }

    /**
     * 该方法在视频流 mute 状态变化时调用
     *
     * @param remoteUser  远端用户
     * @param inputStream 远端用户视频流
     * @param muted       是否禁用
     */
    public void onRemoteUserMuteVideo(RCRTCRemoteUser remoteUser, RCRTCInputStream inputStream, boolean muted) {
        sendMessage(CallEvent.REMOTE_USER_MUTE_VIDEO, remoteUser.getUserId(), inputStream, muted);
    }

    public void onRemoteUserUnpublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> streams) {
        sendMessage(CallEvent.REMOTE_UN_PUB_STREAM, remoteUser.getUserId(), streams);
    }

    /**
     * 有用户加入房间
     *
     * @param remoteUser 远端用户
     */
    public void onUserJoined(RCRTCRemoteUser remoteUser) {
        // Join, leave and offline use RTC_USER_JOIN, RTC_USER_LEFT and RTC_USER_OFFLINE, each carrying only the userId;
        // remoteUser must not be null.
        sendMessage(CallEvent.RTC_USER_JOIN, remoteUser.getUserId());
    }

    public void onUserLeft(RCRTCRemoteUser remoteUser) {
        sendMessage(CallEvent.RTC_USER_LEFT, remoteUser.getUserId());
    }

    /**
     * 有用户断开链接
     *
     * @param remoteUser 远端用户
     */
    public void onUserOffline(RCRTCRemoteUser remoteUser) {
        sendMessage(CallEvent.RTC_USER_OFFLINE, remoteUser.getUserId());
    }

    /**
     * Live stream events are intentionally ignored, so a call never reacts to them.
     */
    public void onPublishLiveStreams(List<RCRTCInputStream> streams) {
        // 直播相关，不处理
    }

    public void onUnpublishLiveStreams(List<RCRTCInputStream> streams) {
        // 直播相关，不处理

    }

    /**
     * Leaving the room is not forwarded; callers get no message for it.
     */
    public void onLeaveRoom(int reasonCode) {
        // 不处理
    }

    /**
     * 本地首帧视频绘制完成
     *
     * @param streamId 流唯一标识
     * @param width    视频帧宽度
     * @param height   视频帧高度
     */
    @Override
    public void onFirstLocalVideoFrame(String streamId, int width, int height) {
        super.onFirstLocalVideoFrame(streamId, width, height);
        // width and height are boxed into the varargs array, so receivers read them as Integer.
        sendMessage(CallEvent.FIRST_LOCAL_VIDEO_FRAME, streamId, width, height);
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId, String streamId) {
        super.onFirstRemoteAudioFrame(userId, streamId);
        sendMessage(CallEvent.FIRST_REMOTE_AUDIO_FRAME, userId, streamId);
    }

    /**
     * 远端用户的首帧视频绘制完成
     *
     * @param userId   用户 Id
     * @param streamId 流唯一标识
     * @param width    视频帧宽度
     * @param height   视频帧高度
     */
    @Override
    public void onFirstRemoteVideoFrame(String userId, String streamId, int width, int height) {
        super.onFirstRemoteVideoFrame(userId, streamId, width, height);
        sendMessage(CallEvent.FIRST_REMOTE_VIDEO_FRAME, userId, streamId, width, height);
    }

    /**
     * 接收到 IM 消息的回调
     *
     * @param message 消息
     */
    @Override
    public void onReceiveMessage(Message message) {
        // The super call runs first so base handling finishes before the message is queued to the
        // call engine.
        super.onReceiveMessage(message);
        sendMessage(CallEvent.RECEIVE_ATTRIBUTE_MESSAGE, message);
    }
}
