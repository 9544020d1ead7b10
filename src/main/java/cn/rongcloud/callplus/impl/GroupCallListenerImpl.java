/*
 * Turns group-call callbacks from the call library into CallPlus events, converting sessions,
 * reasons, statuses and media types into CallPlus types before forwarding them. Three optional
 * listeners are set through setters. The CallPlus event listener gets most events. The room event
 * listener gets room-join, remote-publish and server-approved media change notices. The
 * exception-state listener is told when a call ends for certain reasons. Almost every forwarding
 * method drops its event when the event listener is unset, so the setters must run before
 * callbacks arrive. Room-listener notices are sent before that check, so they still fire without
 * an event listener.
 */
package cn.rongcloud.callplus.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.callplus.manager.IRTCRoomEventListener;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组音视频通话回调
 *
 */
public final class GroupCallListenerImpl extends IRCCallListener {

    /**
     * Main target for forwarded events; while null, every forwarding callback returns early
     * through checkedCallPlusEventListenerNotAvailable.
     */
    private CallPlusEventListenerImpl mEventListener;
    /**
     * Gets room-level notices; each use has its own null check, separate from mEventListener.
     */
    private IRTCRoomEventListener mRoomEventListener;
    /**
     * Called by onExceptionState only for a fixed set of end reasons; when null, the end is
     * reported or logged instead.
     */
    private IRCCallUserExceptionStateListener mCallUserExceptionStateListener;

    public GroupCallListenerImpl() {}

    /**
     * Replaces any earlier listener; only one event listener is held at a time.
     */
    public void setCallPlusEventListenerImpl(CallPlusEventListenerImpl listener) {
        this.mEventListener = listener;
    }

    public void setRoomEventListener(IRTCRoomEventListener listener) {
        this.mRoomEventListener = listener;
    }

    public void setUserExceptionStateListener(IRCCallUserExceptionStateListener listener) {
        this.mCallUserExceptionStateListener = listener;
    }

    /**
     * 本地通话成功回调
     *
     * @param callSession 通话信息
     */
    @Override
    public void onCallConnected(RCRTCRongCallSession callSession) {
        // The media type decides which default streams are published. Audio is always published,
        // and the camera stream is added only for VIDEO. For example, an audio call publishes a
        // one-element list, and a null media type also publishes audio only.
        RCRTCMediaType mediaType = callSession.getMediaType();

        List<RCRTCOutputStream> defaultStream = new ArrayList<>();
        defaultStream.add(RCRTCEngine.getInstance().getDefaultAudioStream());
        if (mediaType != null && mediaType == RCRTCMediaType.VIDEO) {
            RCRTCCameraOutputStream cameraOutputStream =
                    RCRTCEngine.getInstance().getDefaultVideoStream();
            defaultStream.add(cameraOutputStream);
        }
        // 发布默认资源
        RCRTCCallClient.getInstance()
                .publishStreams(
                        defaultStream,
                        null);
        // 远端用户与本地用户均已进入 RTC 房间
        if (mRoomEventListener != null) {
            // Runs before the event-listener check, so room handling proceeds even when no
            // CallPlus listener is set.
            mRoomEventListener.onJoinRoomSuccess(mediaType);
        }

        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Wraps the call-library session so the CallPlus listener receives its own session type.
        RCCallPlusSession callPlusSession = new CallPlusCallSessionImpl(callSession);
        mEventListener.onCallConnected(callPlusSession);
    }

    /**
     * Duration updates are ignored; nothing is forwarded.
     */
    @Override
    public void onReceivedCallDuration(String callID, long duration) {}

    /**
     * 本地用户发起音视频通话时邀请的用户列表
     *
     * @param callId    通话id
     * @param inviteUserId 邀请者的id
     * @param callUserList 被邀请人列表
     */
    @Override
    public void onUserInvited(
            String callId, String inviteUserId, List<RCCallUser> callUserList) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Only the invitees' user ids are forwarded. The list is sized to the input, so an empty
        // invitee list forwards an empty list.
        ArrayList<String> inviteeUserList = new ArrayList<>(callUserList.size());
        for (RCCallUser callUser : callUserList) {
            inviteeUserList.add(callUser.getUserId());
        }
        mEventListener.onRemoteUserInvited(callId, inviteeUserList, inviteUserId);
    }

    /**
     * 远端用户通话状态发生改变
     *
     * @param userId       异常用户ID
     * @param status       RCCallUserSessionStatus
     * @param reason       RCCallReason
     * @param callId 房间id
     */
    @Override
    public void onRemoteUserStatusChange(
            String callId, String userId, RCCallUserSessionStatus status, RCCallReason reason, String extra) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Status and reason are converted through their integer values into CallPlus enums; the
        // extra argument is not forwarded.
        mEventListener.onRemoteUserStateChanged(
                callId,
                userId,
                RCCallPlusUserSessionStatus.getCallUserSessionStatus(status.getValue()),
                RCCallPlusReason.valueOf(reason.getValue()));
    }

    /**
     * 远端用户声音状态发生改变
     *
     * @param userId 用户 id
     * @param stream 媒体流
     * @param mute   true-禁音； false：取消禁音；
     */
    @Override
    public void onRemoteUserMuteAudio(
            String userId, RCRTCInputStream stream, boolean mute) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // This callback carries no call id, so it is read from the current session. If there is no
        // session, an empty string is sent. The stream argument is dropped.
        String callId = "";
        RCRTCRongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if(null != callSession){
            callId = callSession.getCallId();
        }
        mEventListener.onRemoteMicrophoneStateChanged(callId, userId, mute);
    }

    /**
     * 远端用户视频状态发生改变
     *
     * @param userId 用户 id
     * @param stream 媒体流
     * @param mute   true-禁画； false：取消禁画；
     */
    @Override
    public void onRemoteUserMuteVideo(
            String userId, RCRTCInputStream stream, boolean mute) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Same lookup as for audio: the id comes from the current session, or an empty string when
        // there is none.
        String callId = "";
        RCRTCRongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if(null != callSession){
            callId = callSession.getCallId();
        }
        mEventListener.onRemoteCameraStateChanged(callId, userId, mute);
    }

    /**
     * 音视频通话结束
     *
     * @param session  通话信息
     * @param callReason 离开房间原因
     */
    @Override
    public void onCallDisconnected(RCRTCRongCallSession session, RCCallReason callReason) {
        // onExceptionState still runs without an event listener, so exception handling does not
        // depend on the CallPlus listener being set.
        if (checkedCallPlusEventListenerNotAvailable()) {
            onExceptionState(callReason);
            return;
        }
        RCCallPlusSession callPlusSession = new CallPlusCallSessionImpl(session);
        mEventListener.onCallEnded(callPlusSession, RCCallPlusReason.valueOf(callReason.getValue()));
        // The end event is delivered first; the exception notice follows it for the same reason.
        onExceptionState(callReason);
    }

    @Override
    public void onRemoteUserPublishResource(String userId, List<RCRTCInputStream> streamList) {
        // A null stream list is dropped, but an empty list is still forwarded to the room
        // listener.
        if (streamList == null) {
            return;
        }
        if (mRoomEventListener != null) {
            mRoomEventListener.onRemoteUserPublish(userId, streamList);
        }
    }

    /**
     * Unpublish notices are ignored.
     */
    @Override
    public void onRemoteUserUnpublishResource(
            String userId, List<RCRTCInputStream> streamList) {}

    @Override
    public void onReceiveMessage(Message message) {
        super.onReceiveMessage(message);
    }

    @Override
    public void onLocalAudioEventNotify(RCRTCAudioEventCode eventCode) {
        // The base handling runs first. The raw RTC event code is then forwarded unconverted.
        super.onLocalAudioEventNotify(eventCode);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        mEventListener.onLocalAudioEventNotify(eventCode);
    }

    @Override
    public void onLocalVideoEventNotify(RCRTCVideoEventCode eventCode) {
        super.onLocalVideoEventNotify(eventCode);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        mEventListener.onLocalVideoEventNotify(eventCode);
    }

    /**
     * 通话媒体变更请求
     *
     * @param transactionId 某一次请求的事务 ID
     * @param promoterId    请求发起者 ID
     * @param mediaType     请求变更的媒体类型
     */
    @Override
    public void onRequestChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType) {
        // Transaction and promoter ids pass through unchanged; only the media type is converted
        // through its integer value.
        super.onRequestChangeMediaType(transactionId, promoterId, mediaType);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        mEventListener.onReceivedChangeMediaTypeRequest(
                transactionId, promoterId, RCCallPlusMediaType.getMediaType(mediaType.getValue()));
    }

    /**
     * 拒绝媒体变更请求
     *
     * @param transactionId 某一次请求的事务 ID
     * @param promoterId    请求发起者 ID
     * @param mediaType     请求变更的媒体类型
     */
    @Override
    public void onRefuseChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType) {
        super.onRefuseChangeMediaType(transactionId, promoterId, mediaType);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Refuse, cancel, timeout and server-allow all reach onReceivedChangeMediaTypeResult and
        // differ only in this result constant.
        RCCallPlusMediaTypeChangeResult result =
                RCCallPlusMediaTypeChangeResult.REFUSE_CHANGE_MEDIA_TYPE;
        mEventListener.onReceivedChangeMediaTypeResult(
                transactionId, promoterId, RCCallPlusMediaType.getMediaType(mediaType.getValue()), result);
    }

    /**
     * 取消媒体变更请求
     *
     * @param transactionId 某一次请求的事务 ID
     * @param promoterId    请求发起者 ID
     * @param mediaType     请求变更的媒体类型
     */
    @Override
    public void onCancelChangeMediaType(String transactionId, String promoterId, RCRTCMediaType mediaType) {
        super.onCancelChangeMediaType(transactionId, promoterId, mediaType);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        RCCallPlusMediaTypeChangeResult result =
                RCCallPlusMediaTypeChangeResult.CANCEL_CHANGE_MEDIA_TYPE;
        mEventListener.onReceivedChangeMediaTypeResult(
                transactionId, promoterId, RCCallPlusMediaType.getMediaType(mediaType.getValue()), result);
    }

    /**
     * 媒体变更请求超时
     *
     * @param transactionId 某一次请求的事务 ID
     * @param promoterId    请求发起者 ID
     * @param mediaType     请求变更的媒体类型
     */
    @Override
    public void onChangeMediaTypeTimeout(
            String transactionId, String promoterId, RCRTCMediaType mediaType) {
        super.onChangeMediaTypeTimeout(transactionId, promoterId, mediaType);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        RCCallPlusMediaTypeChangeResult result =
                RCCallPlusMediaTypeChangeResult.REQUEST_CHANGE_MEDIA_TYPE_TIMEOUT;
        mEventListener.onReceivedChangeMediaTypeResult(
                transactionId, promoterId, RCCallPlusMediaType.getMediaType(mediaType.getValue()), result);
    }

    /**
     * 服务允许变更媒体类型
     *
     * @param transactionId 某一次请求的事务 ID
     * @param promoterId    请求发起者 ID
     * @param mediaType     变更的媒体类型
     */
    @Override
    public void onServerAllowMediaChange(
            String transactionId, String promoterId, RCRTCMediaType mediaType) {
        super.onServerAllowMediaChange(transactionId, promoterId, mediaType);
        // The room listener receives the raw RTC media type before the event-listener check.
        if (mRoomEventListener != null) {
            mRoomEventListener.onServerAllowMediaChange(mediaType);
        }
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        RCCallPlusMediaTypeChangeResult result =
                RCCallPlusMediaTypeChangeResult.SERVER_ALLOW_MEDIA_TYPE;
        mEventListener.onReceivedChangeMediaTypeResult(
                transactionId, promoterId, RCCallPlusMediaType.getMediaType(mediaType.getValue()), result);
    }

    @Override
    public void onUpgradeGroupCall(String callId) {
        super.onUpgradeGroupCall(callId);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // An upgrade is always reported as a change to the MULTI call type.
        mEventListener.onCallTypeChanged(callId, RCCallPlusType.MULTI);
    }

    @Override
    public void onFirstLocalVideoFrame(String tag, int width, int height) {
        super.onFirstLocalVideoFrame(tag, width, height);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }

        // Only frames tagged "RongCloudRTC" are forwarded, along with their width and height;
        // frames with other tags are dropped.
        if (TextUtils.equals(tag, "RongCloudRTC")) {
            mEventListener.onFirstLocalVideoFrame(width, height);
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId, String tag) {
        super.onFirstRemoteAudioFrame(userId, tag);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        // Unlike the video callbacks, the remote audio frame is forwarded whatever its tag, and
        // the tag itself is not passed on.
        mEventListener.onFirstRemoteAudioFrame(userId);
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, String tag, int width, int height) {
        super.onFirstRemoteVideoFrame(userId, tag, width, height);
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        if (TextUtils.equals(tag, "RongCloudRTC")) {
            mEventListener.onFirstRemoteVideoFrame(userId, width, height);
        }
    }

    @Override
    public void onConnectionStateChanged(RCRTCConnectionState state) {
        super.onConnectionStateChanged(state);
    }

    @Override
    public void onError(RTCErrorCode code) {
        super.onError(code);
    }

    @Override
    public void onReceivedCallPlusSummaryMessage(Message message, String callId) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        mEventListener.onReceivedCallPlusSummaryMessage(message);
    }

    @Override
    public void onReceivedGroupCallStatusMessage(Message message) {
        if (checkedCallPlusEventListenerNotAvailable()) {
            return;
        }
        mEventListener.onReceivedGroupCallStatusMessage(message);
    }

    /**
     * Without an exception listener, the end reason is reported through CallReportUtil.libStatus
     * when IM is connected, or written to the Android log otherwise. With a listener, only the
     * five reasons listed in the switch trigger onExceptionState.
     */
    @SuppressLint("LongLogTag")
    private void onExceptionState(RCCallReason callReason){
        if(null == mCallUserExceptionStateListener){
            // The IM connection state decides whether the missing-listener case is reported
            // through CallReportUtil or only logged locally.
            IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = IMManager.getInstance().getCurrentIMConnectionStatus();
            if (IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED == connectionStatus) {
                CallReportUtil.libStatus(
                        "(CallPlus)onExceptionState",
                        "desc|reason",
                        "mCallUserExceptionStateListener is empty",
                        callReason.name()
                );
            } else {
                Log.e("(CallPlus)onExceptionState", "mCallUserExceptionStateListener is empty. reason: " + callReason);
            }
        } else {
            // For example, KICKED_BY_SERVER notifies the listener, while any reason not listed
            // here does nothing; the reason itself is not passed to the listener.
            switch (callReason) {
                case KICKED_BY_SERVER:
                case OTHER_CLIENT_LOGIN:
                case LOGOUT:
                case CONNECTION_ERROR:
                case OTHER_JOINED_RTC:
                    mCallUserExceptionStateListener.onExceptionState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true when the event listener is unset. Unlike the check in
     * GroupCallReceivedListenerImpl, this one logs nothing.
     */
    private boolean checkedCallPlusEventListenerNotAvailable() {
        if (mEventListener == null) {
            return true;
        }
        return false;
    }
}
