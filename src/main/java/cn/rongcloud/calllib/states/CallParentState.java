package cn.rongcloud.calllib.states;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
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

    public void setStartCallSession(CallSessionImpl session) {
        startCallSession = session;
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        CallSessionImpl session = mCallClientImpl.mCallSession;
        AbstractBaseState state = getCurrentState();
        switch (msg.what) {
            case 10004:
                hangup((String) obj.getData(0), (RCCallReason) obj.getData(1), (CallExtension) obj.getData(2), (IRCCallResultCallback) obj.getData(3));
                break;
            case 10008:
                endCallVia(20056, obj.getData(0), obj.getData(1));
                break;
            case 10015:
                mCallClientImpl.getReceivedCallListenerWrapper().onReceivedOtherClientCallChange(
                        (String) obj.getData(0),
                        RCCallSessionStatus.getCallSessionStatus((int) obj.getData(1)),
                        (RCCallUser) obj.getData(2));
                break;
            case 10016:
                receivedCallRecords((RCRecord) obj.getData(0));
                break;
            case 10017: {
                String callId = (String) obj.getData(0);
                int callStatus = (int) obj.getData(1);
                if (!isCurrentCall(callId)) {
                    break;
                }
                long startTime = (long) obj.getData(2);
                CallTimeStampManager.getInstance().setCallStartTime(callId, startTime, mCallClientImpl.getGlobalTimeDifference(), (int) obj.getData(3));
                session.setCallServerStartTime(startTime);
                if (callStatus != -1) {
                    session.setCallSessionStatus(RCCallSessionStatus.getCallSessionStatus(callStatus));
                    if (CallUtils.callEnded(session.getCallSessionStatus())) {
                        endCallVia(10036, RCCallReason.ENDED);
                    }
                }
                break;
            }
            case 10018: {
                String callId = (String) obj.getData(0);
                List<RCCallUser> users = (List<RCCallUser>) obj.getData(2);
                if (!isCurrentCall(callId)) {
                    break;
                }
                session.addInviteSuccessRemoteUser(users);
                // 单聊邀请他人后升级成群聊
                if (isPrivateChat()) {
                    session.setCallType(RCCallType.GROUP);
                    mCallClientImpl.getCallListenerWrapper().onUpgradeGroupCall();
                    mCallClientImpl.getCallListenerWrapper().onUpgradeGroupCall(callId);
                }
                mCallClientImpl.getCallListenerWrapper().onUserInvited(callId, ((InviteUserInfoImpl) obj.getData(1)).getInviteUserId(), users);
                break;
            }
            case 10019:
                // The same call again is a duplicate. Another call while busy is blocked:
                // unhandledMessage reports it through onInterceptSignal.
                return isCurrentCall((String) obj.getData(0));
            case 10021: {
                String callId = (String) obj.getData(0);
                if (isCurrentCall(callId)) {
                    session.pullKvMsgToUpdateCallSessionEvery30s(callId, (String) obj.getData(1), mCallClientImpl);
                    CallEventLifecycleUtils.getInstance().onPullKvMsgEvery30sCompleted(callId);
                }
                break;
            }
            case 10022:
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1), (Integer) obj.getData(2), (RCCallReason) obj.getData(3), (Boolean) obj.getData(4));
                break;
            case 10013: {
                if (state != mCallClientImpl.mConnectedState) {
                    return false;
                }
                final String transactionId = CallUtils.randomUUID();
                final IRCCallResultDataCallback<String> callback = (IRCCallResultDataCallback<String>) obj.getData(2);
                JSONObject json = mediaSignal(transactionId, "request");
                try {
                    json.put("toUserIds", new JSONArray((List<String>) obj.getData(0)));
                    json.getJSONObject("extraKeyVal").put("mediaType", ((RCRTCMediaType) obj.getData(1)).getValue());
                } catch (JSONException e) {
                    CallReportUtil.libError("CallProcessLog", "desc", new Object[]{"requestChangeMediaType: " + e.getMessage()});
                }
                sendMediaSignal(json, new Runnable() {
                    @Override
                    public void run() {
                        onSuccessCallback(transactionId, callback);
                    }
                }, callback);
                break;
            }
            case 10032:
            case 10014: {
                if (state != mCallClientImpl.mConnectedState) {
                    return false;
                }
                // 10032 is [transactionId, agree, cb], 10014 is [transactionId, cb].
                final IRCCallResultCallback callback = (IRCCallResultCallback) obj.getData(msg.what == 10032 ? 2 : 1);
                JSONObject json = mediaSignal((String) obj.getData(0), "notice");
                String reason = msg.what == 10014 ? "cancel" : ((boolean) obj.getData(1) ? "accept" : "refuse");
                try {
                    json.getJSONObject("extraKeyVal").put("reason", reason);
                } catch (JSONException e) {
                    CallReportUtil.libError("CallProcessLog", "desc", new Object[]{"responseChangeMediaType: " + e.getMessage()});
                }
                sendMediaSignal(json, new Runnable() {
                    @Override
                    public void run() {
                        onSuccessCallback(callback);
                    }
                }, callback);
                break;
            }
            case 10039:
            case 10040:
            case 10041:
            case 10037:
            case 10065: {
                // [promoterId, transactionId, mediaType, callId]
                String promoterId = (String) obj.getData(0);
                String transactionId = (String) obj.getData(1);
                RCRTCMediaType mediaType = RCRTCMediaType.getMediaType((int) obj.getData(2));
                if (!isCurrentCall((String) obj.getData(3))) {
                    break;
                }
                if (msg.what == 10039) {
                    mCallClientImpl.getCallListenerWrapper().onRequestChangeMediaType(transactionId, promoterId, mediaType);
                } else if (msg.what == 10040) {
                    session.setMediaType(mediaType);
                    CallUtils.speakerPreControl(mediaType);
                    mCallClientImpl.getCallListenerWrapper().onServerAllowMediaChange(transactionId, promoterId, mediaType);
                } else if (msg.what == 10041) {
                    mCallClientImpl.getCallListenerWrapper().onRefuseChangeMediaType(transactionId, promoterId, mediaType);
                } else if (msg.what == 10037) {
                    mCallClientImpl.getCallListenerWrapper().onCancelChangeMediaType(transactionId, promoterId, mediaType);
                } else {
                    mCallClientImpl.getCallListenerWrapper().onChangeMediaTypeTimeout(transactionId, promoterId, mediaType);
                }
                break;
            }
            case 10042:
                timeOut((String) obj.getData());
                break;
            case 10064:
                // 推送通知错过的呼叫: 对方已取消
                if (isCurrentCall((String) obj.getData())
                        && (state == mCallClientImpl.mIncomingState || state == mCallClientImpl.mInvitingState)) {
                    endCallVia(10036, RCCallReason.MISSED);
                }
                break;
            case 20000:
            case 20001:
            case 20004:
                // 被踢, 其他端登录, IM 登出
                if (session != null) {
                    endCallVia(10036, obj.getData(0));
                }
                break;
            case 20002:
                if (session != null) {
                    endCallVia(20002, obj.getData(0));
                }
                break;
            case 20003:
                if (session != null) {
                    endCallVia(10034, session.getCallId(), obj.getData(0));
                }
                break;
            case 20005:
                // IM 连接后校准服务器时间, 并同步当前通话状态
                mCallClientImpl.mCallTimer.updateServerTime();
                if (session != null) {
                    final String callId = session.getCallId();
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
            case 20016:
                mCallClientImpl.getCallListenerWrapper().onLocalAudioEventNotify((RCRTCAudioEventCode) obj.getData(0));
                break;
            case 20017:
                mCallClientImpl.getCallListenerWrapper().onLocalVideoEventNotify((RCRTCVideoEventCode) obj.getData(0));
                break;
            case 20021:
                mCallClientImpl.getCallListenerWrapper().onConnectionStateChanged((RCRTCConnectionState) obj.getData(0));
                break;
            case 20022:
                for (RTCErrorCode code : RTCErrorCode.values()) {
                    if (code.getValue() == (int) obj.getData(0)) {
                        mCallClientImpl.getCallListenerWrapper().onError(code);
                        break;
                    }
                }
                break;
            case 20038:
                // 本用户其他端正在通话中
                if (isCurrentCall((String) obj.getData())) {
                    endCallVia(10043);
                }
                break;
            case 20048:
                // 其他端已接听: ends the call only while it is not accepted on this device.
                if (isCurrentCall((String) obj.getData(0)) && (state == mCallClientImpl.mIncomingState
                        || state == mCallClientImpl.mPushInComingState || state == mCallClientImpl.mPushConnectingState)) {
                    endCallVia(10038, RCCallReason.ACCEPT_BY_OTHER_CLIENT);
                }
                break;
            case 20049:
                // 其他端已挂断. Only slot 0 is read: blockCall sends [callId, ""].
                if (isCurrentCall((String) obj.getData(0))) {
                    endCallVia(20045, RCCallReason.HANGUP_BY_OTHER_CLIENT);
                }
                break;
            case 20055: {
                // 服务端改变了本用户的状态
                if (!isCurrentCall((String) obj.getData(0))) {
                    break;
                }
                RCCallUserSessionStatus status = RCCallUserSessionStatus.getCallUserSessionStatus((int) obj.getData(1));
                if (status == RCCallUserSessionStatus.NO_ANSWER || status == RCCallUserSessionStatus.MISSED) {
                    endCallVia(20046, obj.getData(2));
                } else {
                    endCallVia(20054, obj.getData(2));
                }
                break;
            }
            case 20059: {
                // 服务端下发的通话时长
                String callId = (String) obj.getData(0);
                if (isCurrentCall(callId)) {
                    mCallClientImpl.getCallListenerWrapper().onReceivedCallDuration(callId, (long) obj.getData(1));
                    // The push carries the first-frame time in seconds; the time stamps are in ms.
                    CallTimeStampManager.getInstance().setCallFirstFrameTime(callId, (long) obj.getData(4) * 1000, mCallClientImpl.getGlobalTimeDifference());
                    // ConnectedState starts duration counting on 20073.
                    sendMessage(20073, new Object[0]);
                }
                break;
            }
            case 20060:
                mCallClientImpl.getCallRecordEventListener().onCallRecordReadStatus((String) obj.getData(0), (String) obj.getData(1));
                break;
            case 20061:
            case 20063:
                getCallTimeInfo(msg.what, (String) obj.getData(0), (IRCCallResultDataCallback) obj.getData(1));
                break;
            case 20066:
                mCallClientImpl.mCallTimer.updateServerTime();
                break;
            case 20067:
                // 所有用户边界通话结束
                if (isCurrentCall((String) obj.getData())) {
                    endCallVia(20068);
                }
                break;
            case 20075:
            case 20076:
                if (isCurrentCall((String) obj.getData(0))) {
                    endCallVia(msg.what == 20075 ? 20077 : 20078, RCCallReason.NONE);
                }
                break;
            case 20050:
                cleanCurrentUserCallSession((IRCCallResultCallback) obj.getData(1));
                break;
            case 10023: {
                // A start result after the start was cancelled: end the call the server made.
                CallSessionImpl pending = (CallSessionImpl) obj.getData(1);
                String callId = "";
                try {
                    callId = new JSONObject((String) obj.getData(0)).optString("callId");
                } catch (JSONException e) {
                    CallReportUtil.libError("CallProcessLog", "desc", new Object[]{"startCall result: " + e.getMessage()});
                }
                if (!TextUtils.isEmpty(callId)) {
                    compensateHangup(callId, pending.getClientCallId());
                }
                onFailedCallback(CallErrorCode.EXECUTION_METHOD_INTERRUPTED, (IRCStartCallResultDataCallback) obj.getData(2));
                break;
            }
            case 10025:
            case 10026:
            case 10027:
            case 10029:
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                break;
            case 20074:
                // An accept or join of an unknown call answered after leaving the idle state.
                onFailedCallback(CallErrorCode.CALL_ILLEGAL_STATE, ((AcceptCallAction) obj.getData(1)).getCallback());
                break;
            case 20009:
            case 20010:
            case 20013:
            case 20014:
            case 20015:
            case 20018:
            case 20019:
            case 20020:
            case 20024:
            case 20025:
            case 20026:
            case 20073:
            case 10044:
            case 20069:
                // 过时的房间/媒体事件, 丢弃
                break;
            default:
                return false;
        }
        return true;
    }

    private void hangup(String callId, RCCallReason reason, CallExtension extension, IRCCallResultCallback callback) {
        CallSessionImpl pending = startCallSession;
        if (pending != null && getCurrentState() == mCallClientImpl.mInvitingState
                && TextUtils.equals(pending.getCallId(), pending.getClientCallId())
                && (TextUtils.isEmpty(callId) || TextUtils.equals(callId, pending.getCallId()))) {
            // 服务端 callId 未返回时挂断: release locally; the start result is hung up later
            pending.setNeedCompensateHangup(true);
            onSuccessCallback(callback);
            endCallVia(10036, reason);
        } else if (!TextUtils.isEmpty(callId) && isCurrentCall(callId)) {
            mCallClientImpl.mCallSession.setIsSelfHangup(true);
            cancelCallTimer(callId);
            endCallVia(10035, callId, callback, reason, extension);
        } else {
            onFailedCallback(TextUtils.isEmpty(callId) ? CallErrorCode.CALL_ID_CANNOT_BE_EMPTY : CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, callback);
        }
    }

    private void compensateHangup(String callId, String clientCallId) {
        CompensateHangupCallWork work = new CompensateHangupCallWork(callId, clientCallId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                sendMessage(20069, data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("CallProcessLog", "desc|code", "compensateHangup", errorCode.getValue());
            }
        });
        RetryClient.getInstance().enqueue(TimeIntervalStrategy.Builder.create(work).setTag("CompensateHangupCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval()).build());
    }

    private JSONObject mediaSignal(String transactionId, String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("callId", mCallClientImpl.mCallSession.getCallId());
            json.put("transactionId", transactionId);
            json.put("dialogType", 1);
            json.put("action", action);
            json.put("extraKeyVal", new JSONObject());
        } catch (JSONException e) {
            CallReportUtil.libError("CallProcessLog", "desc", new Object[]{"mediaSignal: " + e.getMessage()});
        }
        return json;
    }

    /**
     * 发送媒体类型变更信令 (dialogUpCall).
     */
    private void sendMediaSignal(JSONObject json, final Runnable onSuccess, final IRCCallFailedCallback callback) {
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
     * 20061 answers RCCallTimeInfo, 20063 RCCallTimeStampInfo, from the server's getCallTimeInfo.
     */
    private void getCallTimeInfo(final int what, String callId, final IRCCallResultDataCallback callback) {
        CallSignalManager.getInstance().getCallTimeInfo(callId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    onFailedCallback(CallErrorCode.JSON_EXCEPTION, callback);
                    return;
                }
                boolean needToRequestAgain = json.optBoolean("needToRequestAgain", false);
                if (what == 20061) {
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
        final String key = CallUtils.getDidNotEndTheCallNormallyKey();
        List<String> callIds = new ArrayList<>();
        try {
            String stored = SharedPreferencesUtils.getInstance().getString(key);
            JSONArray array = new JSONArray(TextUtils.isEmpty(stored) ? "[]" : stored);
            for (int i = 0; i < array.length(); i++) {
                callIds.add(array.getString(i));
            }
        } catch (JSONException e) {
            CallReportUtil.libError("endUserAbnormalCalls", "desc", "cleanCurrentUserCallSession()" + e);
        }
        if (getCurrentState() == mCallClientImpl.mIdleState) {
            mCallClientImpl.setCallSession(null);
        }
        EndUserAbnormalCallsWork work = new EndUserAbnormalCallsWork(callIds, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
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
