/*
 * Listener for events during a call, passed to implementers as plain values and messages. These
 * include an incoming call, connection and end, remote users being invited or changing state, and
 * call records. They also cover remote microphone and camera switches, media-type change requests
 * and their results, and call type changes. The rest are first local and remote frames, audio
 * levels, server-side start and first-frame times, summary and group status messages, and local
 * audio or video event codes.
 */
package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only onReceivedCall must be implemented. Every other method has an empty default body, so an
 * implementer overrides just the events it needs and the rest are ignored.
 */
public interface IRCCallPlusEventListener {

    /**
     * 收到远端用户发起的通话
     */
    void onReceivedCall(RCCallPlusSession callSession, String extra);

    /**
     * 通话接通
     */
    default void onCallConnected(RCCallPlusSession callSession) {
    }

    /**
     * Receives the call id, the ids of the users who were invited and the id of the user who
     * invited them. By default nothing is done with them.
     */
    default void onRemoteUserInvited(
            String callId, ArrayList<String> inviteeUserList, String inviterUserId) {
    }

    /**
     * 远端用户状态改变<br/>
     * 当远端用户状态改变时，将在此接口收到通知
     *
     * @param callId 通话 Id
     * @param userId 邀请用户 Id
     * @param status 用户通话状态:
     *               <ul>
     *               <li>IDLE 空闲状态</li>
     *               <li>OUTGOING 呼叫方向远端邀请用户发起呼叫</li>
     *               <li>INCOMING 远端用户收到来自本地用户的邀请</li>
     *               <li>RINGING 远端用户收到本地用户发起的呼叫，并正在振铃</li>
     *               <li>CONNECTING 远端用户正在与服务器建立连接</li>
     *               <li>CONNECTED 远端用户接听状态，与服务器连接成功</li>
     *               <li>REJECT 远端用户拒绝接听状态</li>
     *               </ul>
     */
    default void onRemoteUserStateChanged(
            String callId, String userId, RCCallPlusUserSessionStatus status, RCCallPlusReason reason) {
    }

    /**
     * 用户主动挂断、通话过程中被挂断、或者邀请其他人但是没人接听，则通知本端挂断
     */
    default void onCallEnded(RCCallPlusSession session, RCCallPlusReason reason) {
    }

    /**
     * 收到通话记录
     */
    default void onReceivedCallRecord(RCCallPlusCallRecord record) {
    }

    /**
     * The flag is true when the named remote user's microphone is disabled and false when it is
     * enabled again. It is keyed by call id and user id.
     */
    default void onRemoteMicrophoneStateChanged(String callId, String userId, boolean disabled) {
    }

    /**
     * Same shape as the microphone callback above: true means the remote user's camera is
     * disabled.
     */
    default void onRemoteCameraStateChanged(String callId, String userId, boolean disabled) {
    }

    /**
     * Carries a transactionId. The result callback below receives the same key, so a listener can
     * pair a remote user's media-type change request with its outcome.
     */
    default void onReceivedChangeMediaTypeRequest(String transactionId, String userId, RCCallPlusMediaType mediaType) {
    }

    /**
     * Receives the transactionId of the request this result answers, the user and media type
     * involved, and the change result.
     */
    default void onReceivedChangeMediaTypeResult(String transactionId, String userId, RCCallPlusMediaType mediaType, RCCallPlusMediaTypeChangeResult result) {
    }

    /**
     * 用于通知本端通话类型改变了
     */
    default void onCallTypeChanged(String callId, RCCallPlusType callType) {
    }

    /**
     * 通知本端摄像头采集的第一帧视频
     */
    default void onFirstLocalVideoFrame(int width, int height) {
    }

    /**
     * 通知远端发来的第一帧音频
     */
    default void onFirstRemoteAudioFrame(String userId) {
    }

    /**
     * 通知远端发来的第一帧视频，可用于退出渲染首帧视频的 loading 等
     */
    default void onFirstRemoteVideoFrame(String userId, int width, int height) {
    }

    /**
     * 音量提示的回调，包含本端用户和远端用户
     */
    default void onUserAudioLevelChanged(HashMap<String, Integer> userAudioLevels) {
    }

    /**
     * 服务器记录的通话开始时间,单位：毫秒。
     */
    default void onCallStartTimeFromServer(long callStartTime) {
    }

    /**
     * 服务器记录的通话第一帧时间,单位：毫秒。
     */
    default void onCallFirstFrameTimeFromServer(long callFirstFrameTime) {
    }

    /**
     * 收到本场通话的总结消息
     */
    default void onReceivedCallPlusSummaryMessage(final Message message) {
    }

    // 群组通话状态消息
    default void onReceivedGroupCallStatusMessage(final Message message) {
    }

    // 本地音频事件通知
    default void onLocalAudioEventNotify(RCRTCAudioEventCode event) {
    }

    // 本地视频事件通知
    default void onLocalVideoEventNotify(RCRTCVideoEventCode event) {
    }
}
