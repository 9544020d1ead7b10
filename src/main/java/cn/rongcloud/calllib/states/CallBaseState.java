package cn.rongcloud.calllib.states;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.impl.RCUserVersionSupportInfoImpl;
import cn.rongcloud.calllib.signal.GroupCallExtraManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.TimerUtils;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.engine.MsgObjectWraper;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有通话状态的基类: 把 processMessage 转给 handleMessage, 并提供各状态共用的处理.
 */
public abstract class CallBaseState extends AbstractBaseState {
    /**
     * 响铃/呼叫超时时长 (ms). Not final, so tests in this package may shorten it.
     */
    static long sCallTimeoutMillis = TimerUtils.TIMEOUT_MILLIS;

    public CallBaseState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    protected final boolean processMessage(Message msg, MsgObjectWraper objWraper) {
        // final, so every state routes its messages through handleMessage.
        return handleMessage(msg, objWraper);
    }

    /**
     * Returning false passes the message on to the parent state.
     */
    protected abstract boolean handleMessage(Message msg, MsgObjectWraper obj);

    @Override
    public void enter() {
        CallReportUtil.libStatus("CallProcessLog", "state", getName());
    }

    protected boolean isPrivateChat() {
        return mCallClientImpl.isPrivateChat();
    }

    protected boolean isCurrentCall(String callId) {
        return mCallClientImpl.mCallSession != null && TextUtils.equals(callId, mCallClientImpl.mCallSession.getCallId());
    }

    protected boolean isCaller() {
        // mCallSession must be non-null here. timeOut calls isCurrentCall first, which returns
        // false on a null session.
        return TextUtils.equals(mCallClientImpl.mCallSession.getCallingUserId(), IMManager.getInstance().getCurrentUserId());
    }

    /**
     * The user statuses that mean a user has left the call (the same set CallStateUtils.blockCall
     * treats as finished).
     */
    protected boolean isTerminal(RCCallUserSessionStatus status) {
        // A null status throws NullPointerException from the switch; getCallUserSessionStatus
        // never returns null. IDLE counts as left, so a remote user back at idle ends a one-to-one
        // call.
        switch (status) {
            case CANCELED:
            case DECLINED:
            case ENDED:
            case ERROR:
            case IDLE:
            case MISSED:
            case NO_ANSWER:
                return true;
            default:
                return false;
        }
    }

    /**
     * 延后发送 what 并切换到挂断中状态. The payload is always an array, read there with getData(i).
     */
    protected void endCallVia(int what, Object... data) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = data;
        // Deferred before the transition, so the message is handled by the disconnecting state,
        // not by the current one.
        mCallClientImpl.deferMessage(message);
        mCallClientImpl.transitionTo(mCallClientImpl.mDisconnectingState);
    }

    /**
     * 单聊邀请他人后升级成群聊: the call becomes a group call and the app is told.
     */
    protected void upgradeToGroupCallIfPrivate() {
        if (isPrivateChat()) {
            // The type changes before the listeners run, so they already see a group call.
            mCallClientImpl.mCallSession.setCallType(RCCallType.GROUP);
            mCallClientImpl.getCallListenerWrapper().onUpgradeGroupCall();
            mCallClientImpl.getCallListenerWrapper().onUpgradeGroupCall(mCallClientImpl.mCallSession.getCallId());
        }
    }

    protected CallExtension newExtension() {
        // Only the client call id and call id are set; the other two parts stay null.
        CallExtension extension = new CallExtension(null, null);
        extension.setClientCallId(mCallClientImpl.mCallSession.getClientCallId(), mCallClientImpl.mCallSession.getCallId());
        return extension;
    }

    /**
     * 开启响铃/无人接听定时器, 超时后发送 TIMEOUT(callId).
     */
    protected void startCallTimer(String callId) {
        // The timer is keyed by call id, so cancelCallTimer must be given the same id.
        TimerUtils.getInstance().startTimer(mCallClientImpl, callId, sCallTimeoutMillis);
    }

    protected void cancelCallTimer(String callId) {
        TimerUtils.getInstance().cancelTimer(callId);
    }

    /**
     * 远端用户状态变更
     *
     * @param userId             远端用户id
     * @param rcCallStatus       远端RCCallUserSessionStatus
     */
    protected void receivedRemoteUserStatus(
            String callId, String userId, int rcCallStatus, RCCallReason endCallReason) {
        // Any exception from building the group extra or from the listener is logged and
        // swallowed, so a listener error cannot break the state flow.
        RCCallUserSessionStatus sessionStatus =
                RCCallUserSessionStatus.getCallUserSessionStatus(rcCallStatus);
        try {
            // 获取群组扩展数据
            String extra =
                    GroupCallExtraManager.getInstance()
                            .getExtra(callId, userId, sessionStatus, endCallReason);
            mCallClientImpl
                    .getCallListenerWrapper()
                    .onRemoteUserStatusChange(callId, userId, sessionStatus, endCallReason, extra);
        } catch (Exception e) {
            CallReportUtil.libError("CallProcessLog","desc","receivedRemoteUserStatus().exception: " + e.getMessage());
        }
    }

    protected void receivedRtcUserJoin(String userId) {
        CallReportUtil.libStatus("CallProcessLog", "userId|desc", userId, "receivedRtcUserJoin");
    }

    /**
     * Only logged: the server follows with status events (RECEIVED_REMOTE_USER_STATUS_CHANGE/BOUNDARY_ENDED) that end the call.
     */
    protected void rtcUserLeft(String userId) {
        CallReportUtil.libStatus("CallProcessLog", "userId|desc", userId, "rtcUserLeft");
    }

    protected void receivedCallRecords(RCRecord record) {
        mCallClientImpl.getReceivedCallListenerWrapper().onReceivedCallRecords(record);
    }

    /**
     * 远端用户状态变更. A one-to-one call ends here when the remote user has left it; a group
     * call ends with the server's BOUNDARY_ENDED.
     */
    protected void receivedRemoteUserStatusChange(String callId, String userId, Integer status, RCCallReason reason, Boolean containsYourself) {
        CallReportUtil.libStatus("CallProcessLog", "callId|userId|status|reason|containsYourself", callId, userId, status, reason, containsYourself);
        // Events for another call, or arriving with no session, are dropped before anything
        // changes.
        if (!isCurrentCall(callId)) {
            return;
        }
        RCCallUserSessionStatus sessionStatus = RCCallUserSessionStatus.getCallUserSessionStatus(status);
        // The listener is told only when updateUserInfo returns true. The call can still end below
        // even when it returns false.
        if (mCallClientImpl.mCallSession.updateUserInfo(userId, sessionStatus, reason)) {
            receivedRemoteUserStatus(callId, userId, status, reason);
        }
        // A terminal status of the current user does not end the call here. For example, status
        // 1004 with reason NONE ends it with DECLINED (1004), and status 2000 ends it with NONE.
        if (isPrivateChat() && isTerminal(sessionStatus)
                && !TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
            // Status and reason share their numbers, so a missing reason is taken from the status.
            endCallVia(CallEvent.RECEIVE_HANGUP_CALL_INTERNAL, reason == null || reason == RCCallReason.NONE ? RCCallReason.valueOf(sessionStatus.getValue()) : reason);
        }
    }

    /**
     * 响铃/呼叫超时. Only a call that is not yet connected ends here; Connected and Disconnecting
     * have cancelled the timer already.
     */
    protected void timeOut(String callId) {
        AbstractBaseState state = getCurrentState();
        CallReportUtil.libStatus("CallProcessLog", "callId|state|desc", callId, state.getName(), "timeOut");
        // A late timer for an earlier call id stops at the isCurrentCall check.
        if (!isCurrentCall(callId) || state == mCallClientImpl.mConnectedState || state == mCallClientImpl.mDisconnectingState) {
            return;
        }
        // 被叫响铃无人接听为 NO_ANSWER; 主叫超时时被叫未响铃为 MISSED.
        RCCallReason reason = RCCallReason.NO_ANSWER;
        if (isCaller()) {
            reason = RCCallReason.MISSED;
            // One ringing callee is enough for NO_ANSWER; the loop never moves the reason back to
            // MISSED. For example, callees in CALLING and RINGING give NO_ANSWER, while all in
            // CALLING give MISSED.
            for (RCCallUser user : mCallClientImpl.mCallSession.getCallUsers()) {
                if (user != null && user.getUserSessionStatus() == RCCallUserSessionStatus.RINGING) {
                    reason = RCCallReason.NO_ANSWER;
                }
            }
        }
        // 挂断 (retried on failure) and release, as a hangup without a callback
        endCallVia(CallEvent.HANGUP_CALL_INTERNAL, callId, null, reason, newExtension());
    }

    protected List<RCCallUser> parseBusyUserListData(JSONArray array) {
        List<RCCallUser> list = new ArrayList<>();
        // A null array gives an empty list, never null.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // An entry is either a full user object or a bare user id. An id becomes a user in
            // BUSY_LINE_WAIT with the reason of the same name. Entries whose optString is empty
            // are skipped.
            JSONObject user = array.optJSONObject(i);
            if (user != null) {
                list.add(new RCCallUserImpl(user));
            } else if (!TextUtils.isEmpty(array.optString(i))) {
                list.add(new RCCallUserImpl(array.optString(i), RCCallUserSessionStatus.BUSY_LINE_WAIT, RCCallReason.BUSY_LINE_WAIT, null));
            }
        }
        return list;
    }

    protected List<RCUserVersionSupportInfo> parseUserSupportListData(JSONObject object) {
        List<RCUserVersionSupportInfo> list = new ArrayList<>();
        if (object == null) {
            return list;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String userId = keys.next();
            // Each key is a user id. A missing or non-numeric value reads as 0 through optInt.
            list.add(new RCUserVersionSupportInfoImpl(userId, object.optInt(userId)));
        }
        return list;
    }

    protected void onCallDisconnected(CallSessionImpl session, RCCallReason reason) {
        if (session == null) {
            // With no session, nothing is marked ended and the listener is not told.
            CallReportUtil.libError("CallProcessLog", "desc", "onCallDisconnected().session is empty");
            return;
        }
        // Marked ENDED before the listener runs, so the app already sees an ended session.
        session.setCallSessionStatus(RCCallSessionStatus.ENDED);
        // 通话已正常结束, 不再算作异常挂断
        CallUtils.deleteCallId(session.getCallId());
        mCallClientImpl.getCallListenerWrapper().onCallDisconnected(session, reason);
    }

    protected boolean rtcServiceNotAvailable() {
        // Any engine other than an RTCEngineImpl counts as unavailable, including a null instance.
        return !(RCRTCEngine.getInstance() instanceof RTCEngineImpl);
    }

    /**
     * Builds a session from the RECEIVED_START_CALL slots 0 to 8, in slot order. Times, status and the client
     * call id are kept from the current session when it is the same call.
     */
    protected CallSessionImpl makeCallSession(String callId, InviteUserInfoImpl inviteUserInfo, int callType, int mediaType,
                                              RCSecretChat secretChat, String extra, List<RCCallUser> callUsers, String callingUserId, Boolean isFromPush) {
        // Data is reused only from the current session with the same call id. Otherwise the
        // session starts at status -1 and zero times.
        CallSessionImpl old = isCurrentCall(callId) ? mCallClientImpl.mCallSession : null;
        // A null isFromPush counts as false. The three arguments after the start local time are
        // always 0, 0 and false, even for the same call.
        CallSessionImpl session = new CallSessionImpl(callId, inviteUserInfo, callType, mediaType, secretChat, extra, callUsers, callingUserId,
                isFromPush != null && isFromPush,
                old == null ? -1 : old.getCallSessionStatus().getValue(),
                old == null ? 0 : old.getCallStartTime(),
                old == null ? 0 : old.getCallFirstFrameTime(),
                old == null ? 0 : old.getStartCallLocalTime(),
                0, 0, false,
                old == null ? null : old.getSyncData());
        if (old != null) {
            // The client call id is carried over separately, so the rebuilt session keeps the id
            // that newExtension sends.
            session.setClientCallId(old.getClientCallId());
        }
        return session;
    }
}
