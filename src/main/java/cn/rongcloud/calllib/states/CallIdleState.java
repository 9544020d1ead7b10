/*
 * Handles events while no call is active on this device. A local start builds a pending session
 * and queues a retried start request on a worker thread, then moves to the inviting state. An
 * incoming call signal installs a new session and moves to the incoming or push-incoming state,
 * then notifies the listener. Accepting or joining a call unknown locally first fetches its
 * session from the server, and the result re-enters as ACCEPT_CALL_SUCCESS_WITH_CALL_SESSION.
 * Async results return through sendMessage as new events. Events not matched here return false, so
 * the parent state handles them.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.StartGroupCallWork;
import cn.rongcloud.calllib.retry.work.StartSingleCallWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;

/**
 * 空闲状态: 发起呼叫, 收到呼叫, 接听或加入一个本地还不知道的通话.
 */
public class CallIdleState extends CallBaseState {
    private static final String TAG = "CallIdleState";

    public CallIdleState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        // Push states and a failed accept come back here with their session still set.
        if (mCallClientImpl.mCallSession != null) {
            mCallClientImpl.setCallSession(null);
        }
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        // Every event is logged with this state's name before dispatch, so the log shows which
        // state saw it.
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            case CallEvent.START_CALL:
                // The wrapper's slots 0 to 7 are positional, so their order here must match the
                // order the sender packs them in.
                startCall((RCStartCallConfig) obj.getData(0),
                        (String) obj.getData(1), // clientCallId
                        (List<RCUserData>) obj.getData(2),
                        (int) obj.getData(3), // mediaType
                        (int) obj.getData(4), // callType
                        (RCSecretChat) obj.getData(5),
                        (CallExtension) obj.getData(6),
                        (IRCStartCallResultDataCallback) obj.getData(7));
                break;
            case CallEvent.RECEIVED_START_CALL: {
                // Slot 9 is the server's call status. A value of -1 skips the ended check, so the
                // call is treated as live.
                int callStatus = (int) obj.getData(9);
                // 已结束的通话 (e.g. a late push) is dropped
                if (callStatus != -1 && CallUtils.callEnded(RCCallSessionStatus.getCallSessionStatus(callStatus))) {
                    CallReportUtil.libStatus("CallProcessLog", "callId|callStatus|desc", obj.getData(0), callStatus, "call ended");
                    break;
                }
                // The session is built from the whole signal wrapper. Slot 5 carries the extra
                // string that is later handed to the listener.
                final CallSessionImpl session = new CallSessionImpl(obj, 0, 0, 0, 0, 0, false);
                final String extra = (String) obj.getData(5);
                mCallClientImpl.setCallSession(session);
                // Recording the id lets cleanCurrentUserCallSession end this call on the server
                // later if it never ends normally.
                CallUtils.saveCallId(session.getCallId());
                // A call that arrived by push goes to the push-incoming state; any other goes to
                // the regular incoming state.
                transitionTo(session.isFromPush() ? mCallClientImpl.mPushInComingState : mCallClientImpl.mIncomingState);
                // Fired here, not in IncomingState.enter, which the push path reuses; posted so that it runs after
                // the transition, and a hangup from the callback already finds the incoming state.
                postEngineThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallClientImpl.getReceivedCallListenerWrapper().onReceivedCall(session, extra);
                    }
                });
                break;
            }
            case CallEvent.ACCEPT_CALL:
            case CallEvent.JOIN_CALL: {
                // 接听/加入本地不存在的通话
                final AcceptCallAction action = AcceptCallAction.of(msg.what, obj);
                // The lookup is async and its result comes back as an event. If the state has
                // changed by then, the parent fails the caller with CALL_ILLEGAL_STATE.
                CallSignalManager.getInstance().getCallSession(action.getCallId(), new IRCCallResultDataCallback<RCRTCRongCallSession>() {
                    @Override
                    public void onSuccess(RCRTCRongCallSession data) {
                        sendMessage(CallEvent.ACCEPT_CALL_SUCCESS_WITH_CALL_SESSION, data, action);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // No session was installed yet, so a failed lookup only needs to report to
                        // the caller.
                        onFailedCallback(errorCode, action.getCallback());
                    }
                });
                break;
            }
            case CallEvent.ACCEPT_CALL_SUCCESS_WITH_CALL_SESSION: {
                AcceptCallAction action = (AcceptCallAction) obj.getData(1);
                // The fetched session becomes current, and its id is recorded before the shared
                // helper performs the accept or join.
                mCallClientImpl.setCallSession((CallSessionImpl) obj.getData(0));
                CallUtils.saveCallId(action.getCallId());
                CallStateUtils.INSTANCE.acceptOrJoinCall(this, action);
                break;
            }
            case CallEvent.ACCEPT_CALL_SUCCESS:
                // The shared helpers complete the accept or join that was started from this state.
                CallStateUtils.INSTANCE.acceptSuccess(this, obj);
                break;
            case CallEvent.INCOMING_JOIN_CALL_SUCCESS:
                CallStateUtils.INSTANCE.joinCallSuccess(this, obj);
                break;
            case CallEvent.ACCEPT_CALL_FAILED:
            case CallEvent.INCOMING_JOIN_CALL_FAILED:
                // The caller is told first. Then the session installed by
                // ACCEPT_CALL_SUCCESS_WITH_CALL_SESSION is cleared, so later pushes for that call
                // no longer match.
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                mCallClientImpl.setCallSession(null);
                break;
            default:
                // 在父状态中处理
                return false;
        }
        return true;
    }

    /**
     * 发起呼叫. The pending session carries the client call id until the server's call id
     * arrives with START_CALL_SUCCESS in InvitingState.
     */
    private void startCall(RCStartCallConfig startCallConfig, String clientCallId, List<RCUserData> users, int mediaType, int callType,
                           RCSecretChat secretChat, CallExtension extension, final IRCStartCallResultDataCallback callback) {
        // The current user is both the inviter and the owner of the pending session.
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        long now = System.currentTimeMillis();
        List<RCCallUser> callUsers = new ArrayList<>();
        // Each invitee starts as INVITED with reason INVITED. An empty list gives a session with
        // no remote users.
        for (RCUserData user : users) {
            callUsers.add(new RCCallUserImpl(user.getUserId(), RCCallUserSessionStatus.INVITED, RCCallReason.INVITED, user.getTargetInfo()));
        }
        // The session's call id is the client call id. Its status is CALLING and its start time is
        // the local time in milliseconds.
        final CallSessionImpl pending = new CallSessionImpl(clientCallId, new InviteUserInfoImpl(currentUserId, ""), callType, mediaType,
                secretChat, extension.getExtra(), callUsers, currentUserId, false, RCCallSessionStatus.CALLING.getValue(),
                0, 0, now, 0, 0, false, extension.getSyncData());
        // The client id is also stored on its own. The parent's hangup compares it with getCallId
        // to tell whether the server id has arrived yet.
        pending.setClientCallId(clientCallId);
        // The parent keeps this session so it can handle a hangup before the server answers, and a
        // START_CALL_SUCCESS that arrives after a cancel.
        mCallClientImpl.mParentState.setStartCallSession(pending);
        mCallClientImpl.setCallSession(pending);
        // 校准服务器时间, used for the call's time stamps
        mCallClientImpl.mCallTimer.updateServerTime();

        // Success posts [server result, pending session, callback], which is the layout the
        // parent's START_CALL_SUCCESS reads. Failure posts [code, callback].
        IRCCallResultDataCallback<String> workCallback = new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                sendMessage(CallEvent.START_CALL_SUCCESS, data, pending, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(CallEvent.START_CALL_FAILED, errorCode, callback);
            }
        };
        // PRIVATE uses the single-call work; every other call type uses the group work.
        RetryWork work = callType == RCCallType.PRIVATE.getValue()
                ? new StartSingleCallWork(startCallConfig, clientCallId, users, mediaType, secretChat, extension, workCallback)
                : new StartGroupCallWork(startCallConfig, clientCallId, users, mediaType, secretChat, extension, workCallback);
        // The strategy re-runs the work at CallUtils.retryTimeInterval(). When retries finish, a
        // result that is not a CallErrorCode is reported as UNKNOWN.
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder.create(work)
                .setTag("StartCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval()).setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        sendMessage(CallEvent.RETRY_START_CALL_COMPLETE, obj instanceof CallErrorCode ? obj : CallErrorCode.UNKNOWN, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(CallEvent.RETRY_START_CALL_COMPLETE, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(strategy, "rtcCallInvokeThread", false);
        // Results arrive only as later events, so they are handled with the inviting state, or a
        // later one, current.
        transitionTo(mCallClientImpl.mInvitingState);
    }

    @Override
    public String getName() {
        return TAG;
    }
}
