/*
 * Handles events shared by the call states: hangup requests, server pushes about call status and
 * invitations, other clients and kicks, the media type change dialog, RTC engine notices passed to
 * listeners, call time queries, and late results of start or accept requests. Most pushes are
 * ignored unless isCurrentCall matches their call id. Pushes that end the call go through
 * endCallVia with a specific hangup event and reason. startCallSession is set by the idle state
 * when a start begins. It lets a hangup before the server's call id arrives end the call locally,
 * and lets a later START_CALL_SUCCESS be hung up on the server through compensateHangup. Listed
 * stale room and media events are swallowed; anything else returns false.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.CallTimeInfoImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.impl.RCCallTimeStampInfo;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.CompensateHangupCallWork;
import cn.rongcloud.calllib.retry.work.EndUserAbnormalCallsWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallTimeStampManager;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.SharedPreferencesUtils;
import cn.rongcloud.calllib.utils.lifecy.CallEventLifecycleUtils;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 父状态: 除挂断中外所有状态的父状态, 处理各子状态共有的事件. A request that is illegal in the
 * current state returns false, so RCCallClientImpl.unhandledMessage fails its callback with
 * CALL_ILLEGAL_STATE.
 */
public class CallParentState extends CallBaseState {
    private static final String TAG = "CallParentState";

    /**
     * 正在发起的呼叫. Its call id is the client call id until the server's call id is known.
     */
    private CallSessionImpl startCallSession;

    public CallParentState(RCCallClientImpl engine) {
        super(engine);
    }

    /**
     * Called by the idle state when a start begins. Nothing in this class resets it, so hangup
     * re-checks the state and the ids before trusting it.
     */
    public void setStartCallSession(CallSessionImpl session) {
        startCallSession = session;
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        // The session is read once and may be null. Branches use it only after isCurrentCall or an
        // explicit null check.
        CallSessionImpl session = mCallClientImpl.mCallSession;
        AbstractBaseState state = getCurrentState();
        switch (msg.what) {
            case CallEvent.HANGUP_CALL:
                // Slots are [callId, reason, extension, callback].
                hangup((String) obj.getData(0), (RCCallReason) obj.getData(1), (CallExtension) obj.getData(2), (IRCCallResultCallback) obj.getData(3));
                break;
            case CallEvent.SYS_STATUS_UP_BUSY_LINE_RINGING:
                // Busy-line ringing passes slots 0 and 1 unchanged to the hangup event.
                endCallVia(CallEvent.HANGUP_DUE_TO_BUSY_LING_RINGING, obj.getData(0), obj.getData(1));
                break;
            case CallEvent.RECEIVED_OTHER_CLIENT_CALL_CHANGE:
                mCallClientImpl.getReceivedCallListenerWrapper().onReceivedOtherClientCallChange(
                        (String) obj.getData(0),
                        RCCallSessionStatus.getCallSessionStatus((int) obj.getData(1)),
                        (RCCallUser) obj.getData(2));
                break;
            case CallEvent.RECEIVED_CALL_RECORDS:
                receivedCallRecords((RCRecord) obj.getData(0));
                break;
            case CallEvent.RECEIVED_CALL_STATUS_CHANGE: {
                String callId = (String) obj.getData(0);
                int callStatus = (int) obj.getData(1);
                if (!isCurrentCall(callId)) {
                    break;
                }
                long startTime = (long) obj.getData(2);
                // The server start time is stored together with the global time difference, so
                // later time stamps can be aligned with local time.
                CallTimeStampManager.getInstance().setCallStartTime(callId, startTime, mCallClientImpl.getGlobalTimeDifference(), (int) obj.getData(3));
                session.setCallServerStartTime(startTime);
                // A status of -1 updates only the start time and leaves the session status as it
                // was.
                if (callStatus != -1) {
                    session.setCallSessionStatus(RCCallSessionStatus.getCallSessionStatus(callStatus));
                    if (CallUtils.callEnded(session.getCallSessionStatus())) {
                        // A status the server reports as ended closes the call locally with reason
                        // ENDED.
                        endCallVia(CallEvent.RECEIVE_HANGUP_CALL_INTERNAL, RCCallReason.ENDED);
                    }
                }
                break;
            }
            case CallEvent.RECEIVED_INVITE_CALL: {
                String callId = (String) obj.getData(0);
                List<RCCallUser> users = (List<RCCallUser>) obj.getData(2);
                if (!isCurrentCall(callId)) {
                    break;
                }
                // Invited users are added to the session before the listener hears of them, so
                // listener code sees the updated member list.
                session.addInviteSuccessRemoteUser(users);
                upgradeToGroupCallIfPrivate();
                mCallClientImpl.getCallListenerWrapper().onUserInvited(callId, ((InviteUserInfoImpl) obj.getData(1)).getInviteUserId(), users);
                break;
            }
            case CallEvent.RECEIVED_START_CALL:
                // The same call again is a duplicate. Another call while busy is blocked:
                // unhandledMessage reports it through onInterceptSignal.
                return isCurrentCall((String) obj.getData(0));
            case CallEvent.PULL_KV_MSG_EVERY_30S: {
                String callId = (String) obj.getData(0);
                if (isCurrentCall(callId)) {
                    session.pullKvMsgToUpdateCallSessionEvery30s(callId, (String) obj.getData(1), mCallClientImpl);
                    CallEventLifecycleUtils.getInstance().onPullKvMsgEvery30sCompleted(callId);
                }
                break;
            }
            case CallEvent.RECEIVED_REMOTE_USER_STATUS_CHANGE:
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1), (Integer) obj.getData(2), (RCCallReason) obj.getData(3), (Boolean) obj.getData(4));
                break;
            case CallEvent.REQUEST_CHANGE_MEDIA_TYPE: {
                // A media change is legal only while connected. Returning false makes the engine
                // fail the callback as an illegal state.
                if (state != mCallClientImpl.mConnectedState) {
                    return false;
                }
                // A fresh transaction id is handed back to the caller on success, so later
                // request, refuse, cancel and timeout pushes can be matched to this request.
                final String transactionId = CallUtils.randomUUID();
                final IRCCallResultDataCallback<String> callback = (IRCCallResultDataCallback<String>) obj.getData(2);
                JSONObject json = mediaSignal(transactionId, "request");
                try {
                    // The target users and the requested media value go into the extraKeyVal
                    // object that mediaSignal created empty.
                    json.put("toUserIds", new JSONArray((List<String>) obj.getData(0)));
                    json.getJSONObject("extraKeyVal").put("mediaType", ((RCRTCMediaType) obj.getData(1)).getValue());
                } catch (JSONException e) {
                    // On a JSON error the signal is still sent with whatever fields were set.
                    CallReportUtil.libError("CallProcessLog", "desc", "requestChangeMediaType: " + e.getMessage());
                }
                sendMediaSignal(json, new Runnable() {
                    @Override
                    public void run() {
                        onSuccessCallback(transactionId, callback);
                    }
                }, callback);
                break;
            }
            case CallEvent.RESPONSE_CHANGE_MEDIA_TYPE:
            case CallEvent.CANCEL_CHANGE_MEDIA_TYPE: {
                if (state != mCallClientImpl.mConnectedState) {
                    return false;
                }
                // RESPONSE_CHANGE_MEDIA_TYPE is [transactionId, agree, cb], CANCEL_CHANGE_MEDIA_TYPE is [transactionId, cb].
                final IRCCallResultCallback callback = (IRCCallResultCallback) obj.getData(msg.what == CallEvent.RESPONSE_CHANGE_MEDIA_TYPE ? 2 : 1);
                JSONObject json = mediaSignal((String) obj.getData(0), "notice");
                // CANCEL always sends "cancel". A response sends "accept" when slot 1 is true and
                // "refuse" when it is false.
                String reason = msg.what == CallEvent.CANCEL_CHANGE_MEDIA_TYPE ? "cancel" : ((boolean) obj.getData(1) ? "accept" : "refuse");
                try {
                    json.getJSONObject("extraKeyVal").put("reason", reason);
                } catch (JSONException e) {
                    CallReportUtil.libError("CallProcessLog", "desc", "responseChangeMediaType: " + e.getMessage());
                }
                sendMediaSignal(json, new Runnable() {
                    @Override
                    public void run() {
                        onSuccessCallback(callback);
                    }
                }, callback);
                break;
            }
            case CallEvent.RECEIVED_MEDIA_CHANGE_REQUEST_MSG:
            case CallEvent.RECEIVED_SERVER_ALLOW_MEDIA_CHANGE_MSG:
            case CallEvent.RECEIVED_MEDIA_CHANGE_REFUSE_MSG:
            case CallEvent.RECEIVED_MEDIA_CHANGE_CANCEL_MSG:
            case CallEvent.RECEIVED_MEDIA_CHANGE_TIMEOUT_MSG: {
                // [promoterId, transactionId, mediaType, callId]
                String promoterId = (String) obj.getData(0);
                String transactionId = (String) obj.getData(1);
                // The media type is decoded before the call id check, so slot 2 is read even for
                // pushes that are then ignored.
                RCRTCMediaType mediaType = RCRTCMediaType.getMediaType((int) obj.getData(2));
                if (!isCurrentCall((String) obj.getData(3))) {
                    break;
                }
                if (msg.what == CallEvent.RECEIVED_MEDIA_CHANGE_REQUEST_MSG) {
                    mCallClientImpl.getCallListenerWrapper().onRequestChangeMediaType(transactionId, promoterId, mediaType);
                } else if (msg.what == CallEvent.RECEIVED_SERVER_ALLOW_MEDIA_CHANGE_MSG) {
                    // Only the server's allow message changes the session's media type and the
                    // speaker setting. The other messages only notify the listener.
                    session.setMediaType(mediaType);
                    CallUtils.speakerPreControl(mediaType);
                    mCallClientImpl.getCallListenerWrapper().onServerAllowMediaChange(transactionId, promoterId, mediaType);
                } else if (msg.what == CallEvent.RECEIVED_MEDIA_CHANGE_REFUSE_MSG) {
                    mCallClientImpl.getCallListenerWrapper().onRefuseChangeMediaType(transactionId, promoterId, mediaType);
                } else if (msg.what == CallEvent.RECEIVED_MEDIA_CHANGE_CANCEL_MSG) {
                    mCallClientImpl.getCallListenerWrapper().onCancelChangeMediaType(transactionId, promoterId, mediaType);
                } else {
                    mCallClientImpl.getCallListenerWrapper().onChangeMediaTypeTimeout(transactionId, promoterId, mediaType);
                }
                break;
            }
            case CallEvent.TIMEOUT:
                timeOut((String) obj.getData());
                break;
            case CallEvent.RECEIVED_MISSED_CALL:
                // 推送通知错过的呼叫: 对方已取消
                if (isCurrentCall((String) obj.getData())
                        && (state == mCallClientImpl.mIncomingState || state == mCallClientImpl.mInvitingState)) {
                    endCallVia(CallEvent.RECEIVE_HANGUP_CALL_INTERNAL, RCCallReason.MISSED);
                }
                break;
            case CallEvent.KICKED_BY_SERVER:
            case CallEvent.OTHER_CLIENT_LOGIN:
            case CallEvent.IM_LOGOUT:
                // 被踢, 其他端登录, IM 登出
                if (session != null) {
                    // Slot 0 is passed on as the hangup reason. With no session there is nothing
                    // to end.
                    endCallVia(CallEvent.RECEIVE_HANGUP_CALL_INTERNAL, obj.getData(0));
                }
                break;
            case CallEvent.OTHER_JOINED_RTC:
                if (session != null) {
                    endCallVia(CallEvent.OTHER_JOINED_RTC, obj.getData(0));
                }
                break;
            case CallEvent.KICKED_BY_EXTRA:
                if (session != null) {
                    // A kick passes the current call id with the reason from slot 0.
                    endCallVia(CallEvent.RTC_KICK_HANGUP_CALL_INTERNAL, session.getCallId(), obj.getData(0));
                }
                break;
            case CallEvent.IM_CONNECTED:
                // IM 连接后校准服务器时间, 并同步当前通话状态
                mCallClientImpl.mCallTimer.updateServerTime();
                if (session != null) {
                    final String callId = session.getCallId();
                    // The status arrives off the engine thread, so it is posted back and applied
                    // only if the same call is still current when it runs.
                    CallSignalManager.getInstance().getCallStatus(callId, new IRCCallResultDataCallback<String>() {
                        @Override
                        public void onSuccess(final String data) {
                            postEngineThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCurrentCall(callId)) {
                                        mCallClientImpl.mCallSession.receiveNetworkCompensationToUpdateCallSession(callId, data, mCallClientImpl);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(CallErrorCode code) {
                            CallReportUtil.libError("CallProcessLog", "callId|code", callId, code.getValue());
                        }
                    });
                }
                break;
            case CallEvent.LOCAL_AUDIO_EVENT_NOTIFY:
                mCallClientImpl.getCallListenerWrapper().onLocalAudioEventNotify((RCRTCAudioEventCode) obj.getData(0));
                break;
            case CallEvent.LOCAL_VIDEO_EVENT_NOTIFY:
                mCallClientImpl.getCallListenerWrapper().onLocalVideoEventNotify((RCRTCVideoEventCode) obj.getData(0));
                break;
            case CallEvent.RTC_CONNECTION_STATE_CHANGED:
                mCallClientImpl.getCallListenerWrapper().onConnectionStateChanged((RCRTCConnectionState) obj.getData(0));
                break;
            case CallEvent.RTC_ENGINE_EVENT_ON_ERROR:
                // The integer is matched against every RTCErrorCode by value. A code with no match
                // notifies nothing.
                for (RTCErrorCode code : RTCErrorCode.values()) {
                    if (code.getValue() == (int) obj.getData(0)) {
                        mCallClientImpl.getCallListenerWrapper().onError(code);
                        break;
                    }
                }
                break;
            case CallEvent.RECEIVE_OTHER_CLIENT_CALLING:
                // 本用户其他端正在通话中
                if (isCurrentCall((String) obj.getData())) {
                    endCallVia(CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_CALLING);
                }
                break;
            case CallEvent.RECEIVED_OTHER_CLIENT_ACCEPT:
                // 其他端已接听: ends the call only while it is not accepted on this device.
                if (isCurrentCall((String) obj.getData(0)) && (state == mCallClientImpl.mIncomingState
                        || state == mCallClientImpl.mPushInComingState || state == mCallClientImpl.mPushConnectingState)) {
                    endCallVia(CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_ACCEPT, RCCallReason.ACCEPT_BY_OTHER_CLIENT);
                }
                break;
            case CallEvent.RECEIVED_OTHER_CLIENT_HANGUP:
                // 其他端已挂断. Only slot 0 is read: blockCall sends [callId, ""].
                if (isCurrentCall((String) obj.getData(0))) {
                    endCallVia(CallEvent.HANGUP_DUE_TO_OTHER_CLIENT_HANGUP, RCCallReason.HANGUP_BY_OTHER_CLIENT);
                }
                break;
            case CallEvent.RECEIVED_LOCAL_USER_STATUS_CHANGE: {
                // 服务端改变了本用户的状态
                if (!isCurrentCall((String) obj.getData(0))) {
                    break;
                }
                RCCallUserSessionStatus status = RCCallUserSessionStatus.getCallUserSessionStatus((int) obj.getData(1));
                // NO_ANSWER and MISSED end the call as a timeout the user did not handle. Any
                // other status ends it as ended by the calling user. Slot 2 is the reason in both
                // cases.
                if (status == RCCallUserSessionStatus.NO_ANSWER || status == RCCallUserSessionStatus.MISSED) {
                    endCallVia(CallEvent.HANGUP_DUE_TO_CURRENT_USER_TIMEOUT_NOT_PROCESSED, obj.getData(2));
                } else {
                    endCallVia(CallEvent.HANGUP_DUE_TO_RECEIVED_CALLING_USER_ENDED, obj.getData(2));
                }
                break;
            }
            case CallEvent.RECEIVED_CALL_DURATION: {
                // 服务端下发的通话时长
                String callId = (String) obj.getData(0);
                if (isCurrentCall(callId)) {
                    mCallClientImpl.getCallListenerWrapper().onReceivedCallDuration(callId, (long) obj.getData(1));
                    // The push carries the first-frame time in seconds; the time stamps are in ms.
                    CallTimeStampManager.getInstance().setCallFirstFrameTime(callId, (long) obj.getData(4) * 1000, mCallClientImpl.getGlobalTimeDifference());
                    // ConnectedState starts duration counting on CALL_DURATION.
                    sendMessage(CallEvent.CALL_DURATION, new Object[0]);
                }
                break;
            }
            case CallEvent.PUB_CALL_LOG_READ:
                mCallClientImpl.getCallRecordEventListener().onCallRecordReadStatus((String) obj.getData(0), (String) obj.getData(1));
                break;
            case CallEvent.GET_CALL_TIME_INFO:
            case CallEvent.GET_CALL_TIME_INFO_2:
                // Slots are [callId, callback]. The event value picks the result type.
                getCallTimeInfo(msg.what, (String) obj.getData(0), (IRCCallResultDataCallback) obj.getData(1));
                break;
            case CallEvent.GET_SERVER_CURRENT_TIME_STAMP_AGAIN:
                mCallClientImpl.mCallTimer.updateServerTime();
                break;
            case CallEvent.BOUNDARY_ENDED:
                // 所有用户边界通话结束
                if (isCurrentCall((String) obj.getData())) {
                    endCallVia(CallEvent.HANGUP_DUE_TO_BOUNDARY_ENDED);
                }
                break;
            case CallEvent.GET_CALL_STATUS_FATAL_41010:
            case CallEvent.GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010:
                if (isCurrentCall((String) obj.getData(0))) {
                    // Each fatal 41010 event maps to its own hangup event, and both use reason
                    // NONE.
                    endCallVia(msg.what == CallEvent.GET_CALL_STATUS_FATAL_41010 ? CallEvent.HANG_UP_DUE_TO_GET_CALL_STATUS_FATAL_41010 : CallEvent.HANG_UP_DUE_TO_GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010, RCCallReason.NONE);
                }
                break;
            case CallEvent.CLEAN_CURRENT_USER_CALL_SESSION:
                cleanCurrentUserCallSession((IRCCallResultCallback) obj.getData(1));
                break;
            case CallEvent.START_CALL_SUCCESS: {
                // A start result after the start was cancelled: end the call the server made.
                CallSessionImpl pending = (CallSessionImpl) obj.getData(1);
                String callId = "";
                try {
                    // If the result holds no callId, or fails to parse, there is no server call to
                    // hang up. The caller still gets EXECUTION_METHOD_INTERRUPTED.
                    callId = new JSONObject((String) obj.getData(0)).optString("callId");
                } catch (JSONException e) {
                    CallReportUtil.libError("CallProcessLog", "desc", "startCall result: " + e.getMessage());
                }
                if (!TextUtils.isEmpty(callId)) {
                    compensateHangup(callId, pending.getClientCallId());
                }
                onFailedCallback(CallErrorCode.EXECUTION_METHOD_INTERRUPTED, (IRCStartCallResultDataCallback) obj.getData(2));
                break;
            }
            case CallEvent.ACCEPT_CALL_FAILED:
            case CallEvent.RETRY_START_CALL_COMPLETE:
            case CallEvent.START_CALL_FAILED:
            case CallEvent.INCOMING_JOIN_CALL_FAILED:
                // Slots are [code, callback]. These failures reach the caller whatever the current
                // state, and no session is changed here.
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                break;
            case CallEvent.ACCEPT_CALL_SUCCESS_WITH_CALL_SESSION:
                // An accept or join of an unknown call answered after leaving the idle state.
                onFailedCallback(CallErrorCode.CALL_ILLEGAL_STATE, ((AcceptCallAction) obj.getData(1)).getCallback());
                break;
            // These events are listed so they return true and are not reported as unhandled.
            case CallEvent.REMOTE_USER_MUTE_AUDIO:
            case CallEvent.REMOTE_USER_MUTE_VIDEO:
            case CallEvent.RECEIVE_ATTRIBUTE_MESSAGE:
            case CallEvent.REMOTE_PUB_STREAM:
            case CallEvent.REMOTE_UN_PUB_STREAM:
            case CallEvent.FIRST_LOCAL_VIDEO_FRAME:
            case CallEvent.FIRST_REMOTE_AUDIO_FRAME:
            case CallEvent.FIRST_REMOTE_VIDEO_FRAME:
            case CallEvent.RTC_USER_LEFT:
            case CallEvent.RTC_USER_OFFLINE:
            case CallEvent.RTC_USER_JOIN:
            case CallEvent.CALL_DURATION:
            case CallEvent.REPORT_FIRST_FRAME_COMPLETE:
            case CallEvent.COMPENSATE_HANGUP_CALL_WORK_COMPLETE:
                // 过时的房间/媒体事件, 丢弃
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Three cases apply. While inviting, if the pending session's id still equals its client id
     * and callId is empty or that id, the call ends locally and succeeds at once. For example,
     * pending "c1" with hangup "" ends locally. Otherwise a non-empty current callId is hung up
     * through the server path. Anything else fails with a code for an empty id or for a call that
     * is not current.
     */
    private void hangup(String callId, RCCallReason reason, CallExtension extension, IRCCallResultCallback callback) {
        CallSessionImpl pending = startCallSession;
        // Equal ids mean START_CALL_SUCCESS has not yet replaced the client id with the server id.
        if (pending != null && getCurrentState() == mCallClientImpl.mInvitingState
                && TextUtils.equals(pending.getCallId(), pending.getClientCallId())
                && (TextUtils.isEmpty(callId) || TextUtils.equals(callId, pending.getCallId()))) {
            // 服务端 callId 未返回时挂断: release locally; the start result is hung up later
            pending.setNeedCompensateHangup(true);
            // Success is reported before the local end, because no server request is made on this
            // path.
            onSuccessCallback(callback);
            endCallVia(CallEvent.RECEIVE_HANGUP_CALL_INTERNAL, reason);
        } else if (!TextUtils.isEmpty(callId) && isCurrentCall(callId)) {
            // The session is marked as hung up by this user before the end event runs.
            mCallClientImpl.mCallSession.setIsSelfHangup(true);
            endCallVia(CallEvent.HANGUP_CALL_INTERNAL, callId, callback, reason, extension);
        } else {
            onFailedCallback(TextUtils.isEmpty(callId) ? CallErrorCode.CALL_ID_CANNOT_BE_EMPTY : CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, callback);
        }
    }

    private void compensateHangup(String callId, String clientCallId) {
        // The work hangs up the server-side call using both the server and client ids. Completion
        // posts COMPENSATE_HANGUP_CALL_WORK_COMPLETE, which this state drops. Failures are only
        // logged and reach no caller.
        CompensateHangupCallWork work = new CompensateHangupCallWork(callId, clientCallId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                sendMessage(CallEvent.COMPENSATE_HANGUP_CALL_WORK_COMPLETE, data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("CallProcessLog", "desc|code", "compensateHangup", errorCode.getValue());
            }
        });
        // The work is queued with a retry interval but no retry listener, so a final failure
        // reaches no caller.
        RetryClient.getInstance().enqueue(TimeIntervalStrategy.Builder.create(work).setTag("CompensateHangupCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval()).build());
    }

    private JSONObject mediaSignal(String transactionId, String action) {
        // The base signal holds the current session's call id, the transaction id, dialogType 1,
        // the action, and an empty extraKeyVal that callers fill in. It needs mCallSession to be
        // set.
        JSONObject json = new JSONObject();
        try {
            json.put("callId", mCallClientImpl.mCallSession.getCallId());
            json.put("transactionId", transactionId);
            json.put("dialogType", 1);
            json.put("action", action);
            json.put("extraKeyVal", new JSONObject());
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned.
            CallReportUtil.libError("CallProcessLog", "desc", "mediaSignal: " + e.getMessage());
        }
        return json;
    }

    /**
     * 发送媒体类型变更信令 (dialogUpCall).
     */
    private void sendMediaSignal(JSONObject json, final Runnable onSuccess, final IRCCallFailedCallback callback) {
        // Every send gets its own random id as the first argument, separate from the transaction
        // id inside the JSON. Success runs onSuccess; failure goes to the caller's callback.
        CallSignalManager.getInstance().switchMediaType(CallUtils.randomUUID(), mCallClientImpl.mCallSession.getCallId(), json.toString(),
                new IRCCallResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        onSuccess.run();
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        onFailedCallback(errorCode, callback);
                    }
                });
    }

    /**
     * GET_CALL_TIME_INFO answers RCCallTimeInfo, GET_CALL_TIME_INFO_2 RCCallTimeStampInfo, from the server's getCallTimeInfo.
     */
    private void getCallTimeInfo(final int what, String callId, final IRCCallResultDataCallback callback) {
        CallSignalManager.getInstance().getCallTimeInfo(callId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject json;
                try {
                    // Unparsable data fails with JSON_EXCEPTION before either result type is
                    // built.
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    onFailedCallback(CallErrorCode.JSON_EXCEPTION, callback);
                    return;
                }
                // Missing fields become 0 through optLong, and needToRequestAgain defaults to
                // false. For example, {"duration":30} gives a time info of 30 with false.
                boolean needToRequestAgain = json.optBoolean("needToRequestAgain", false);
                if (what == CallEvent.GET_CALL_TIME_INFO) {
                    onSuccessCallback(new CallTimeInfoImpl(json.optLong("duration"), needToRequestAgain), callback);
                } else {
                    onSuccessCallback(new RCCallTimeStampInfo(json.optLong("startTime"), json.optLong("firstFrameTime"),
                            needToRequestAgain, mCallClientImpl.getGlobalTimeDifference()), callback);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * 结束本用户未正常结束的通话 (call ids kept by CallUtils.saveCallId).
     */
    private void cleanCurrentUserCallSession(final IRCCallResultCallback callback) {
        // The key holds a JSON array of call ids. A missing or empty value is read as "[]".
        final String key = CallUtils.getDidNotEndTheCallNormallyKey();
        List<String> callIds = new ArrayList<>();
        try {
            String stored = SharedPreferencesUtils.getInstance().getString(key);
            JSONArray array = new JSONArray(TextUtils.isEmpty(stored) ? "[]" : stored);
            for (int i = 0; i < array.length(); i++) {
                callIds.add(array.getString(i));
            }
        } catch (JSONException e) {
            // On a parse error the ids read so far are kept, possibly none, and the work still
            // runs.
            CallReportUtil.libError("endUserAbnormalCalls", "desc", "cleanCurrentUserCallSession()" + e);
        }
        // The local session is cleared only when idle, so an active call is not dropped.
        if (getCurrentState() == mCallClientImpl.mIdleState) {
            mCallClientImpl.setCallSession(null);
        }
        EndUserAbnormalCallsWork work = new EndUserAbnormalCallsWork(callIds, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // The stored list is reset only after the server confirms the end, so ids survive
                // a failed attempt.
                SharedPreferencesUtils.getInstance().put(key, "[]");
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });
        RetryClient.getInstance().enqueue(TimeIntervalStrategy.Builder.create(work).setTag("EndUserAbnormalCallsWork")
                .setTimeInterval(CallUtils.retryTimeInterval()).setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        // The final retry result is passed to the caller as its error code.
                        onFailedCallback((CallErrorCode) obj, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        onFailedCallback(CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback);
                    }
                }).build());
    }

    @Override
    public String getName() {
        return TAG;
    }
}
