/*
 * Runs the disconnecting phase of a call state machine. On entry it stops call timers, queued
 * retry work and the duration and timestamp trackers. handleMessage then routes each event to a
 * hangup path that reports status or sends a hangup signal and leaves the RTC room when needed.
 * The results of CallSignalManager and RTCManager come back through sendMessage as new events, so
 * a path is a chain of messages that usually ends in releaseCall. releaseCall clears the client's
 * session and config, releases the RTC engine, hands the saved messages to the client and moves to
 * the idle state, while failed signalling is retried in the background.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallDurationManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallStatisticsUtils;
import cn.rongcloud.calllib.utils.CallTimeStampManager;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂断中状态: 离开房间并释放通话后回到空闲状态.
 * */

public class CallDisconnectingState extends CallBaseState {
    /**
     * Returned by getName, so every event report made in handleMessage is tagged with this state's
     * name.
     */
    private final static String TAG = "CallDisconnectingState";

    /**
     * Copies of call status change and start call messages that arrive while disconnecting.
     * releaseCall hands them to the client before moving to idle, so they are handled by the next
     * state instead of being lost here.
     */
    private List<Message> deferredMessages = new ArrayList<>();

    public CallDisconnectingState(RCCallClientImpl callClientImpl) {
        super(callClientImpl);
    }

    @Override
    public void enter() {
        super.enter();
        // Drops anything saved during an earlier stay in this state, so releaseCall forwards only
        // messages received during the current disconnect.
        deferredMessages.clear();
        // 移除为首帧需要的定时器
        mCallClientImpl.mCallTimer.releaseFirstFrame();
        // 当前状态机的callSession可能为null, 为null时也需要取消定时器
        String callId = "";
        if (mCallClientImpl.mCallSession != null) {
            callId = mCallClientImpl.mCallSession.getCallId();
        }
        // 取消通话定时器
        TimerUtils.getInstance().cancelTimer(callId);

        // Stops queued retry work on the shared RetryClient, including work bound to the call
        // invoke thread, so retries left over from the active call do not run during or after the
        // release.
        RetryClient.getInstance().cancelNonLongTermRetentionWork();
        RetryClient.getInstance().cancelWorkByThreadName("rtcCallInvokeThread");

        // 当此时有正在发起的呼叫
        mCallClientImpl.mParentState.setStartCallSession(null);

        // Duration tracking is released on entry, before any hangup path finishes, so no further
        // call time is counted while the room is being left.
        CallDurationManager.getInstance().release();
        // 释放时间戳资源
        CallTimeStampManager.getInstance().unInit();
    }

    /**
     * Returns true when the event is consumed here and false to let the parent state handle it.
     * Each case reads its arguments from obj by index, in the same order the sending side packed
     * them, so changing a sendMessage call means changing the matching case too.
     */
    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        // 统一上报
        CallReportUtil.libStatus(
                "CallProcessLog",
                "state|event",
                getName(),
                CallEvent.eventToString(msg.what));
        // The report above runs before this switch, so events that fall through to the parent are
        // still logged under this state's name.
        switch (msg.what) {
            case CallEvent.HANGUP_DUE_TO_BOUNDARY_ENDED:
                receiveHangupInternal(RCCallReason.BOUNDARY_ENDED);
                break;
            case CallEvent.RECEIVE_HANGUP_CALL_INTERNAL:
                // The hangup reason is the only argument and sits at index 0.
                receiveHangupInternal((RCCallReason) obj.getData(0));
                break;
            case CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_CALLING:
                // 挂断的时候需要离开房间
                hangupDueToOtherClientCallingInternal();
                break;
            case CallEvent.OTHER_JOINED_RTC:
                // Releases locally at once and does not leave the room first; see otherJoinedRTC.
                otherJoinedRTC(obj);
                break;
            case CallEvent.RTC_KICK_HANGUP_CALL_INTERNAL:
                // Index 0 is the call id and index 1 is the reason used both for the status report
                // and for the local release.
                rtcKickHangupCallInternal((String) obj.getData(0), (RCCallReason) obj.getData(1));
                break;
            case CallEvent.HANGUP_CALL_INTERNAL:
                hangupInternal(
                        (String) obj.getData(0), // callId
                        (RCCallReason) obj.getData(2), // 结束原因
                        (IRCCallResultCallback) obj.getData(1), // 回调
                        (CallExtension) obj.getData(3)); // 扩展信息
                break;
            case CallEvent.TIMEOUT:
                // The call id is the only argument, so it is read without an index.
                timeOut((String) obj.getData());
                break;
            case CallEvent.RECEIVED_CALL_RECORDS:
                receivedCallRecords((RCRecord) obj.getData(0));
                break;
            case CallEvent.HANGUP_DUE_TO_TIMEOUT_INTERNAL:
                // Unlike most cases, the reason for this event is read from index 1.
                releaseCall((RCCallReason) obj.getData(1));
                break;
            case CallEvent.RECEIVED_REMOTE_USER_STATUS_CHANGE:
                receivedRemoteUserStatus(
                        (String) obj.getData(0),
                        (String) obj.getData(1),
                        (Integer) obj.getData(2),
                        (RCCallReason) obj.getData(3));
                break;
            case CallEvent.HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM:
                // 进入房间失败的通话结束动作
                hangupDueToJoinRoomFailed((String) obj.getData(1), (RCCallReason) obj.getData(0), (String) obj.getData(2));
                break;
            case CallEvent.JOIN_RTC_ROOM_SUCCESS:
                // A join that completes after disconnecting has begun is undone at once. A null
                // callback means no follow-up event is sent, so this case does not release the
                // call by itself.
                RTCManager.getInstance().leaveRoom(null);
                break;
            case CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_ACCEPT:
            case CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_HANGUP:
            case CallEvent.HANGUP_DUE_TO_CURRENT_USER_TIMEOUT_NOT_PROCESSED:
                receiveHangupInternal((RCCallReason) obj.getData(0));
                break;
            case CallEvent.RECEIVE_HANGUP_LEAVE_RTC_ROOM_SUCCESS:
            case CallEvent.RECEIVE_HANGUP_LEAVE_RTC_ROOM_FAILED:
            case CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_SUCCESS:
            case CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_FAILED:
            case CallEvent.HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_SUCCESS:
            case CallEvent.HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_FAILED:
            case CallEvent.RTC_KICK_HANGUP_CALL_INTERNAL_COMPLETE:
                // Success and failure of each leave or complete step end the same way: the reason
                // they carried as their single data item is passed to releaseCall.
                releaseCall((RCCallReason) obj.getData());
                break;
            case CallEvent.HANGUP_AND_LEAVE_ROOM_SUCCESS:
            case CallEvent.REPORT_SYSTEM_STATUS_AND_LEAVE_ROOM_SUCCESS:
            case CallEvent.HANGUP_CALL_SUCCESS:
                // 挂断成功
                onSuccessCallback((IRCCallResultCallback) obj.getData(1));

                // 释放通话
                releaseCall((RCCallReason) obj.getData(0));
                break;
            case CallEvent.HANGUP_AND_LEAVE_ROOM_FAILED:
            case CallEvent.REPORT_SYSTEM_STATUS_AND_LEAVE_ROOM_FAILED:
            case CallEvent.HANGUP_CALL_FAILED:
                // 挂断失败
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(2));
                // 释放通话
                releaseCall((RCCallReason) obj.getData(1));
                break;
            case CallEvent.HANGUP_DUE_TO_RECEIVED_CALLING_USER_ENDED:
                receiveHangupInternal((RCCallReason) obj.getData(0));
                break;
            case CallEvent.HANGUP_DUE_TO_BUSY_LING_RINGING:
                // Index 0 is the call id and index 1 the user callback, which is passed on to the
                // success or failure event.
                hangupDueToBusyLineRinging((String) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            // Unlike the HANGUP_AND_LEAVE_ROOM_SUCCESS to HANGUP_CALL_FAILED cases, the release happens before the callback, so the caller
            // sees the call already released.
            case CallEvent.HANGUP_DUE_TO_BUSY_LING_RINGING_FAILED:
                releaseCall(RCCallReason.BUSY_LINE_RINGING);
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                break;
            case CallEvent.HANGUP_DUE_TO_BUSY_LING_RINGING_SUCCESS:
                releaseCall(RCCallReason.BUSY_LINE_RINGING);
                // The callback is the single data item of the success event.
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                break;
            case CallEvent.HANGUP_DUE_TO_PUBLISH_FAILED:
                // 发布流失败; 此处取当前会话的callId
                hangupInternal(mCallClientImpl.mCallSession.getCallId(), RCCallReason.PUBLISH_ERROR, null, newExtension());
                break;
            case CallEvent.HANGUP_DUE_TO_SUBSCRIBE_FAILED:
                // 订阅流失败; 此处取当前会话的callId
                hangupInternal(mCallClientImpl.mCallSession.getCallId(), RCCallReason.SUBSCRIBE_ERROR, null, newExtension());
                break;
            case CallEvent.HANG_UP_DUE_TO_GET_CALL_STATUS_FATAL_41010:
            case CallEvent.HANG_UP_DUE_TO_GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010:
                // The room is left only when the engine still needs releasing, but the call is
                // released either way, with the reason at index 0.
                if (RTCManager.getInstance().needReleaseRTCEngine()) {
                    RTCManager.getInstance().leaveRoom(null);
                }
                releaseCall((RCCallReason) obj.getData(0));
                break;
            case CallEvent.RECEIVED_CALL_STATUS_CHANGE:
            case CallEvent.RECEIVED_START_CALL:
                // 延后处理, 释放通话后交给下一个状态
                Message message = msg.getTarget().obtainMessage();
                message.copyFrom(msg);
                deferredMessages.add(message);
                break;
            default:
                // 在父状态中处理
                return false;
        }
        return true;
    }

    /**
     * 服务器下发rtcKick, 表示多端其他端已接听
     */
    private void rtcKickHangupCallInternal(String callId, RCCallReason callReason) {
        // A fresh random name ties the first status report to any retry of it, because the same
        // name is passed to the retry work.
        String threadName = CallUtils.randomUUID();
        // This path forwards the report, unlike the join failure path, which passes false.
        boolean needForward = true;
        // 执行挂断
        CallSignalManager.getInstance()
                .sysStatusUp(
                        threadName,
                        callId,
                        callReason,
                        needForward,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String data) {}

                            @Override
                            public void onFailed(CallErrorCode code) {
                                // 重试
                                retryRtcKickHangupCallInternal(
                                        threadName, callId, callReason, needForward);
                            }
                        });
        // The release does not wait for the report result. The report and any retry carry on after
        // the state has already moved to idle.
        releaseCall(callReason);
    }

    private void retryRtcKickHangupCallInternal(
            String threadName, String callId, RCCallReason callReason, boolean needForward) {
        // Hands the failed report to background retry work, labelled with this method's name.
        CallUtils.retrySysStatusUpWork(
                threadName, callId, callReason, needForward, "retryRtcKickHangupCallInternal");
    }

    /** 忙线呼叫中的挂断 */
    private void hangupDueToBusyLineRinging(
            String callId, IRCCallResultCallback resultCallback) {
        // The reason is fixed here, and the result cases reuse the same constant when they release
        // the call.
        RCCallReason reason = RCCallReason.BUSY_LINE_RINGING;
        boolean needForward = true;
        String threadName = CallUtils.randomUUID();
        CallSignalManager.getInstance()
                .sysStatusUp(
                        threadName,
                        callId,
                        reason,
                        needForward,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // Handled by the HANGUP_DUE_TO_BUSY_LING_RINGING_SUCCESS case, which releases the call and then
                                // reports success.
                                sendMessage(
                                        CallEvent.HANGUP_DUE_TO_BUSY_LING_RINGING_SUCCESS,
                                        resultCallback);
                            }

                            @Override
                            public void onFailed(CallErrorCode code) {
                                // The failure is reported and the call released through HANGUP_DUE_TO_BUSY_LING_RINGING_FAILED,
                                // while the same status report is retried in the background with
                                // the same thread name.
                                sendMessage(
                                        CallEvent.HANGUP_DUE_TO_BUSY_LING_RINGING_FAILED,
                                        code,
                                        resultCallback);
                                // 重试
                                retryHangupDueToBusyLineRinging(
                                        threadName, callId, reason, needForward);
                            }
                        });
    }

    private void retryHangupDueToBusyLineRinging(
            String threadName, String callId, RCCallReason reason, boolean needForward) {
        // Same background retry as the other reports, with its own label.
        CallUtils.retrySysStatusUpWork(
                threadName, callId, reason, needForward, "retryHangupDueToBusyLineRinging");
    }

    /**
     * 加入房间失败主动上报的挂断
     */
    private void hangupDueToJoinRoomFailed(String callId, RCCallReason reason, String clientCallId) {
        // Unlike the rtc kick and busy line reports, this report is sent with forwarding turned
        // off, and its retry below passes false as well.
        boolean needForward = false;
        String threadName = CallUtils.randomUUID();
        CallSignalManager.getInstance()
                .sysStatusUp(
                        threadName,
                        callId,
                        reason,
                        needForward,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // Success and failure both go on to the hangup signal and differ
                                // only in the message number (HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_SUCCESS or HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_FAILED). Both of those
                                // numbers release the call.
                                hangUpCall(callId, CallEvent.HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_SUCCESS, reason, clientCallId);
                            }

                            @Override
                            public void onFailed(CallErrorCode code) {
                                // The hangup signal is sent on failure too, so a failed report
                                // never blocks the call from ending. The report is only retried in
                                // the background.
                                hangUpCall(callId, CallEvent.HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_FAILED, reason, clientCallId);
                                // 重试
                                retryHangupDueToJoinRoomFailed(
                                        threadName, callId, reason, false);
                            }
                        });
    }

    private void retryHangupDueToJoinRoomFailed(
            String threadName, String callId, RCCallReason reason, boolean needForward) {
        // Background retry for the join failure report, labelled with this method's name.
        CallUtils.retrySysStatusUpWork(
                threadName, callId, reason, needForward, "retryHangupDueToJoinRoomFailed");
    }

    /**
     * 因其他多端接听导致的挂断
     */
    private void hangupDueToOtherClientCallingInternal() {
        // The reason travels as the single data item of the leave events and reaches releaseCall
        // unchanged.
        RCCallReason reason = RCCallReason.OTHER_CLIENT_CALLING;

        if (!RTCManager.getInstance().needReleaseRTCEngine()) {
            // With no engine to release, the success event is sent at once, so the call is
            // released without any leave step.
            CallReportUtil.libError("CallProcessLog","desc","hangupDueToOtherClientCallingInternal.not leaving the room");
            sendMessage(CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_SUCCESS, reason);
            return;
        }

        // 离开房间
        RTCManager.getInstance().leaveRoom(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_SUCCESS, reason);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // A failed leave still ends in releaseCall, because HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_FAILED is handled the same way
                // as HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_SUCCESS.
                sendMessage(CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_CALLING_LEAVE_ROOM_FAILED, reason);
            }
        });
    }

    /**
     * 主动挂断
     */
    private void hangupInternal(
            String callId,
            RCCallReason hangReason,
            IRCCallResultCallback resultCallback,
            CallExtension callExtension) {
        // Takes the current reason and an optional callback and goes through the signal and leave
        // sequence; the result arrives later as a HANGUP_AND_LEAVE_ROOM event.
        hangUpAndLeaveRoom(callId, hangReason, callExtension, resultCallback);
    }

    /**
     * 收到挂断后离开房间
     */
    private void receiveHangupInternal(RCCallReason reason) {

        // Without an engine to release, RECEIVE_HANGUP_LEAVE_RTC_ROOM_SUCCESS is sent at once, so the call is released just as if
        // the room had been left.
        if (!RTCManager.getInstance().needReleaseRTCEngine()) {
            // The skip is logged as an error so that calls ending without a room leave can be
            // found in the report log.
            CallReportUtil.libError("CallProcessLog","desc","receiveHangupInternal.not leaving the room");
            sendMessage(CallEvent.RECEIVE_HANGUP_LEAVE_RTC_ROOM_SUCCESS, reason);
            return;
        }

        // 离开房间, 将结果及携带的参数传递
        RTCManager.getInstance().leaveRoom(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // Both callbacks pass the original reason on unchanged, so releaseCall gets the
                // reason of the hangup and not an error code.
                sendMessage(CallEvent.RECEIVE_HANGUP_LEAVE_RTC_ROOM_SUCCESS, reason);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(CallEvent.RECEIVE_HANGUP_LEAVE_RTC_ROOM_FAILED, reason);
            }
        });
    }

    /**
     * 释放通话并切换到空闲状态
     */
    private void releaseCall(RCCallReason rcCallReason) {

        /********** 此处是必须先取session再release() ***********/
        CallSessionImpl session = mCallClientImpl.mCallSession;
        // 非主动挂断的原因需要上报中断
        boolean isActive = false;
        // Linear search with an identity check. For example, a reason found in
        // ACTIVE_HANGUP_REASON sets isActive and skips the interruption report; a reason outside
        // it, such as PUBLISH_ERROR if it is not listed, is reported when a session exists.
        for (RCCallReason reason : RCCallReason.ACTIVE_HANGUP_REASON) {
            if (rcCallReason == reason) {
                isActive = true;
                break;
            }
        }
        // Only reasons outside RCCallReason.ACTIVE_HANGUP_REASON are reported as interruptions;
        // the match is by identity, which holds for enum constants. With no session there is
        // nothing to report.
        if (!isActive && session != null) {
            CallStatisticsUtils.uploadPointInterrupt(
                    CallStatisticsUtils.INTERRUPT,
                    rcCallReason.getValue(),
                    session.getMediaType().getValue(),
                    session.getCallType().getValue(),
                    session.getCallId());
        }
        // 通话释放
        onCallDisconnected(session, rcCallReason);

        // release掉已经存在session了
        mCallClientImpl.mCallConfig = null;
        // The config is replaced with a default one from the builder, so the next call does not
        // inherit settings from this one.
        mCallClientImpl.mCallConfig = RCCallConfig.Builder.create().build();
        mCallClientImpl.mCallSession = null;

        // The engine is released after the session has been cleared and the disconnect reported.
        mCallClientImpl.releaseRTCEngine();
        CallReportUtil.libStatusPrint("CallProcessLog","deferredMsgSize|desc",
                deferredMessages.size(), "release");
        // 清空队列
        mCallClientImpl.clearDeferredMessage();
        // 延后的消息交给下一个状态处理
        for (Message deferredMessage : deferredMessages) {
            mCallClientImpl.deferMessage(deferredMessage);
        }
        // Cleared after the handoff so the same messages are not passed on again by a later
        // release.
        deferredMessages.clear();

        // 切换另一个状态
        mCallClientImpl.transitionTo(mCallClientImpl.mIdleState);
    }

    /**
     * Sends the hangup signal first and leaves the room after either outcome. The signal error
     * code, null on success, is carried through leaveRoom to decide which result event is sent.
     */
    private void hangUpAndLeaveRoom(
            String callId,
            RCCallReason hangUpReason,
            CallExtension callExtension,
            IRCCallResultCallback callback) {
        // The random name links this signal with any hangup retry started below.
        String threadName = CallUtils.randomUUID();
        // 执行挂断
        CallSignalManager.getInstance()
                .hangUpCall(
                        threadName,
                        callId,
                        hangUpReason.getValue(),
                        callExtension,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                CallReportUtil.libStatus("CallProcessLog", "desc", "hangUpAndLeaveRoom().hangUpCallSuccess");
                                // A null error code means success and is turned into HANGUP_AND_LEAVE_ROOM_SUCCESS in
                                // hangUpAndLeaveRoomComplete.
                                leaveRoom(hangUpReason, null, callback);
                            }

                            @Override
                            public void onFailed(CallErrorCode code) {
                                CallReportUtil.libStatus("CallProcessLog", "desc|code", "hangUpAndLeaveRoom().hangUpCallFailed", code.getValue());
                                // The room is left even when the signal fails. The code is kept so
                                // the user callback still reports the failure, while the signal
                                // itself is retried in the background.
                                leaveRoom(hangUpReason, code, callback);
                                // 重试
                                CallUtils.retryHangupWork(
                                        threadName,
                                        callId,
                                        hangUpReason,
                                        "hangUpAndLeaveRoom",
                                        callExtension);
                            }
                        });
    }

    /**
     * The outcome of leaving the room never changes the result: both branches complete with the
     * error code from the hangup signal.
     */
    private void leaveRoom(
            final RCCallReason hangUpReason,
            final CallErrorCode errorCode,
            final IRCCallResultCallback callback) {
        CallReportUtil.libStatusPrint("CallProcessLog","desc","leaveRoom");
        // 判断是否需要执行
        if (!RTCManager.getInstance().needLeaveRoom()) {
            CallReportUtil.libError("CallProcessLog","desc", "leaveRoom.not leaving the room");
            hangUpAndLeaveRoomComplete(errorCode, hangUpReason, callback);
            return;
        }
        // 离开房间
        RTCManager.getInstance().leaveRoom(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                hangUpAndLeaveRoomComplete(errorCode, hangUpReason, callback);
            }

            @Override
            public void onFailed(CallErrorCode code) {
                hangUpAndLeaveRoomComplete(errorCode, hangUpReason, callback);
            }
        });
    }

    // 这里不要简写结构三目运算符, 看着不好直观
    private void hangUpAndLeaveRoomComplete(
            CallErrorCode errorCode, RCCallReason hangUpReason, IRCCallResultCallback callback) {
        // HANGUP_AND_LEAVE_ROOM_SUCCESS carries (reason, callback) and HANGUP_AND_LEAVE_ROOM_FAILED carries (errorCode, reason, callback), the
        // data order that handleMessage reads back.
        if (errorCode == null) {
            // A null error code means the hangup signal succeeded.
            sendMessage(CallEvent.HANGUP_AND_LEAVE_ROOM_SUCCESS, hangUpReason, callback);
        } else {
            sendMessage(CallEvent.HANGUP_AND_LEAVE_ROOM_FAILED, errorCode, hangUpReason, callback);
        }
    }

    @Override
    public String getName() {
        // Used as the state name in the event and status reports.
        return TAG;
    }

    /**
     * The caller chooses the event number, and it is sent after both success and failure with the
     * reason as its only data item. For example, the join failure path passes
     * HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_SUCCESS or HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM_FAILED,
     * and handleMessage releases the call for either one.
     */
    private void hangUpCall(String callId, final int msgNumber, final RCCallReason reason, String clientCallId){
        String threadName = CallUtils.randomUUID();
        CallExtension extension = new CallExtension(null, null);
        // The extension carries the client call id together with the call id, so the signal and
        // its retry refer to the same client call.
        extension.setClientCallId(clientCallId, callId);
        // 执行挂断
        CallSignalManager.getInstance()
                .hangUpCall(
                        threadName,
                        callId,
                        reason.getValue(),
                        extension,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                sendMessage(
                                        msgNumber,
                                        reason);
                            }

                            @Override
                            public void onFailed(CallErrorCode code) {
                                sendMessage(
                                        msgNumber,
                                        reason);
                                // 重试
                                CallUtils.retryHangupWork(
                                        threadName,
                                        callId,
                                        reason,
                                        "hangUpCall:"+msgNumber,
                                        extension);
                            }
                        });
    }

    /**
     * 其他端加入RTC房间, 本地释放通话
     */
    private void otherJoinedRTC(MsgObjectWraper obj) {
        // Any exception from the cast or from releaseCall is only logged, and handleMessage still
        // reports the event as consumed.
        try {
            // 强制保护
            if (mCallClientImpl.mCallSession == null) {
                CallReportUtil.libError("CallProcessLog","event|desc","otherJoinedRTC","mCallSession is empty");
                return;
            }
            // The call id is used only for the status report below; the release uses the reason at
            // index 0.
            String callId = mCallClientImpl.mCallSession.getCallId();
            RCCallReason reason = (RCCallReason) obj.getData(0);

            CallReportUtil.libStatus(
                    "CallProcessLog",
                    "callId|reason|desc",
                    callId,
                    reason,
                    "otherJoinedRTC()-->releaseCall()");
            // 本地进行释放
            releaseCall(reason);
        }catch (Exception e){
            CallReportUtil.libError("CallProcessLog","desc","otherJoinedRTC()-->releaseCall()->Exception:"+e.getMessage());
        }

    }
}
