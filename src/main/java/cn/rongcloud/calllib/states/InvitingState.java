/*
 * Waits on the caller side while the start-call request runs and the callees respond. On
 * START_CALL_SUCCESS it parses the server JSON and replaces the pending session with a new one
 * under the server's call id. It then saves that id, starts the no-answer timer and reports
 * success. A failure, a finished retry or an empty call id reports the error, clears both session
 * references and returns to idle. Once another user on the current call reaches CONNECTING or
 * ON_CALL, the timer is cancelled and the machine moves to ConnectingState.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫中状态: 等待发起结果和被叫的接听.
 */
public class InvitingState extends CallBaseState {
    private static final String TAG = "InvitingState";

    public InvitingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            case CallEvent.START_CALL_SUCCESS:
                // The payload order is: server JSON string, pending session, result callback.
                startCallSuccess((String) obj.getData(0), (CallSessionImpl) obj.getData(1), (IRCStartCallResultDataCallback) obj.getData(2));
                break;
            case CallEvent.RETRY_START_CALL_COMPLETE:
            // A finished retry is treated exactly like a direct failure; both carry an error code
            // and a callback.
            case CallEvent.START_CALL_FAILED:
                abandonStart((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                break;
            case CallEvent.RECEIVED_REMOTE_USER_STATUS_CHANGE: {
                String callId = (String) obj.getData(0);
                String userId = (String) obj.getData(1);
                // The change is recorded first, whatever its call id or user; the transition check
                // below is separate.
                receivedRemoteUserStatusChange(callId, userId, (Integer) obj.getData(2), (RCCallReason) obj.getData(3), (Boolean) obj.getData(4));
                // data(2) is the raw integer status, mapped here to an RCCallUserSessionStatus.
                RCCallUserSessionStatus status = RCCallUserSessionStatus.getCallUserSessionStatus((Integer) obj.getData(2));
                // 被叫已接听
                if (isCurrentCall(callId) && !TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())
                        && (status == RCCallUserSessionStatus.CONNECTING || status == RCCallUserSessionStatus.ON_CALL)) {
                    cancelCallTimer(callId);
                    // ConnectedState takes its start time from the moment the callee answers,
                    // which comes before the room join in ConnectingState.
                    mCallClientImpl.mConnectedState.setStartTime(System.currentTimeMillis());
                    transitionTo(mCallClientImpl.mConnectingState);
                }
                break;
            }
            default:
                // 在父状态中处理
                return false;
        }
        return true;
    }

    /**
     * 发起失败: nothing was joined, so no disconnect is reported; the pending call is dropped.
     */
    private void abandonStart(CallErrorCode errorCode, IRCCallFailedCallback callback) {
        onFailedCallback(errorCode, callback);
        // The caller hears of the failure first. Both the parent's start session and the client
        // session are then cleared, so idle holds no call.
        mCallClientImpl.mParentState.setStartCallSession(null);
        mCallClientImpl.setCallSession(null);
        transitionTo(mCallClientImpl.mIdleState);
    }

    /**
     * The real session replaces the pending one under the server's call id, then the caller is
     * told (busy users and version info before onSuccess) and the no-answer timer starts.
     */
    private void startCallSuccess(String data, CallSessionImpl pending, IRCStartCallResultDataCallback callback) {
        // callId starts empty, so if the JSON cannot be parsed at all the call is abandoned below.
        // A JSONException after callId was read keeps that id and whatever the lists already hold.
        String callId = "";
        List<RCCallUser> busyLineUsers = new ArrayList<>();
        List<RCUserVersionSupportInfo> userVersionSupportInfoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            callId = jsonObject.optString("callId");
            busyLineUsers.addAll(parseBusyUserListData(jsonObject.optJSONArray("busylineUsers")));
            userVersionSupportInfoList.addAll(parseUserSupportListData(jsonObject.optJSONObject("toUsersSupport")));
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("startCall", "code", CallErrorCode.JSON_EXCEPTION.getValue());
        }
        // optString returns an empty string for a missing key, so a response without callId also
        // ends here with INVALID_SERVER_RESPONSE_DATA.
        if (TextUtils.isEmpty(callId)) {
            abandonStart(CallErrorCode.INVALID_SERVER_RESPONSE_DATA, callback);
            return;
        }
        // The new session copies from the pending one its invite user, call and media types,
        // secret chat, extra, users, calling user, local start time and sync data. Its status is
        // CALLING.
        CallSessionImpl session = new CallSessionImpl(callId, pending.getInviteUser(), pending.getCallType().getValue(),
                pending.getMediaType().getValue(), pending.getSecretChat(), pending.getExtra(), pending.getCallUsers(),
                pending.getCallingUserId(), false, RCCallSessionStatus.CALLING.getValue(), 0, 0,
                pending.getStartCallLocalTime(), 0, 0, false, pending.getSyncData());
        // The client call id is carried over, so both the client and the server ids stay tied to
        // the same session.
        session.setClientCallId(pending.getClientCallId());
        mCallClientImpl.setCallSession(session);
        // The parent's start session is replaced too, which matches abandonStart clearing both
        // references.
        mCallClientImpl.mParentState.setStartCallSession(session);
        CallUtils.saveCallId(callId);
        // The timer is keyed by the server call id, the same id that cancelCallTimer gets when a
        // callee answers.
        startCallTimer(callId);
        // The callback runs last, after the session, the saved id and the timer are in place.
        onSuccessCallback(session, busyLineUsers, userVersionSupportInfoList, callback);
    }

    @Override
    public String getName() {
        return TAG;
    }
}
