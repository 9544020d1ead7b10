/*
 * Receives what happens during a call: connection and end, remote user status and streams, media
 * type change requests, first frames, signals and errors. The call engine calls it through
 * getCallListenerWrapper, as CallBaseState does for status changes and upgrades. Subclasses must
 * implement the abstract methods. Every other method has an empty body, so an app overrides only
 * the events it needs.
 */
package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Map;

/**
 * 通话中事件的监听
 */
public abstract class IRCCallListener {

    /**
     * 通话建立
     */
    public abstract void onCallConnected(RCRTCRongCallSession callSession);

    /**
     * 通话结束
     */
    public abstract void onCallDisconnected(RCRTCRongCallSession callSession, RCCallReason reason);

    /**
     * 服务器下发的通话时长
     */
    public abstract void onReceivedCallDuration(String callId, long callDuration);

    /**
     * 有用户被邀请
     */
    public abstract void onUserInvited(String callId, String inviteUserId, List<RCCallUser> callUserList);

    /**
     * 远端用户状态变化
     */
    public abstract void onRemoteUserStatusChange(String callId, String userId, RCCallUserSessionStatus status,
                                                  RCCallReason reason, String extra);

    /**
     * The muted flag refers to the given input stream of that remote user; onRemoteUserMuteVideo
     * below has the same shape for video.
     */
    public abstract void onRemoteUserMuteAudio(String userId, RCRTCInputStream inputStream, boolean isMuted);

    public abstract void onRemoteUserMuteVideo(String userId, RCRTCInputStream inputStream, boolean isMuted);

    /**
     * Streams come as a list per call, so one user can publish or unpublish several streams at
     * once.
     */
    public abstract void onRemoteUserPublishResource(String userId, List<RCRTCInputStream> inputStreamList);

    public abstract void onRemoteUserUnpublishResource(String userId, List<RCRTCInputStream> inputStreamList);

    /**
     * 收到群通话状态消息
     */
    public abstract void onReceivedGroupCallStatusMessage(Message message);

    /**
     * From here on every method has an empty default body, so overriding any of them is optional.
     */
    public void onLocalAudioEventNotify(RCRTCAudioEventCode eventCode) {
    }

    public void onLocalVideoEventNotify(RCRTCVideoEventCode eventCode) {
    }

    /**
     * Each media type change event carries the transaction id, the promoting user and the media
     * type in question, in the same parameter order.
     */
    public void onRequestChangeMediaType(String transactionId, String promoterUserId, RCRTCMediaType mediaType) {
    }

    public void onRefuseChangeMediaType(String transactionId, String promoterUserId, RCRTCMediaType mediaType) {
    }

    public void onCancelChangeMediaType(String transactionId, String promoterUserId, RCRTCMediaType mediaType) {
    }

    public void onChangeMediaTypeTimeout(String transactionId, String promoterUserId, RCRTCMediaType mediaType) {
    }

    public void onServerAllowMediaChange(String transactionId, String promoterUserId, RCRTCMediaType mediaType) {
    }

    public void onReceiveMessage(Message message) {
    }

    /**
     * 单人通话升级为多人通话; fired together with onUpgradeGroupCall(String)
     */
    public void onUpgradeGroupCall() {
    }

    /**
     * CallBaseState.upgradeToGroupCallIfPrivate switches the session type to GROUP. It then calls
     * the no-argument overload and this one in turn, so overriding both handles one upgrade twice.
     */
    public void onUpgradeGroupCall(String callId) {
    }

    public void onFirstLocalVideoFrame(String tag, int width, int height) {
    }

    public void onFirstRemoteVideoFrame(String userId, String tag, int width, int height) {
    }

    public void onFirstRemoteAudioFrame(String userId, String tag) {
    }

    /**
     * Reports RTC connection state only; IM connection changes go from IMManager to
     * RCCallClientImpl.onIMConnectChanged instead.
     */
    public void onConnectionStateChanged(RCRTCConnectionState state) {
    }

    /**
     * 信令已发送; code may be null
     */
    public void onCallSignalSent(int state, String name, String text, String json, CallErrorCode code) {
    }

    public void onCallSignalReceived(Map<String, String> map) {
    }

    /**
     * Takes the RTC engine's own error code, not a CallErrorCode.
     */
    public void onError(RTCErrorCode errorCode) {
    }

    /**
     * 收到通话小结消息
     */
    public void onReceivedCallPlusSummaryMessage(Message message, String callId) {
    }
}
