/*
 * Handles the callee side of a call before it is answered. enter marks the session CALLING, starts
 * the ring timer and reports the incoming step. It rings at once only for invites that did not
 * come from push. Accept and join requests are checked against the current call id and then handed
 * to CallStateUtils, which also receives the success events. Failed accepts or joins report to the
 * request's callback and start the ring timer again. Other events fall through to the parent
 * state.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.lifecy.CallEventLifecycleUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

/**
 * 来电状态: 响铃, 接听, 加入或拒绝. Also the super of CallPushInComingState, whose enter runs
 * this enter, so nothing here may assume the invite came over IM.
 */
public class IncomingState extends CallBaseState {
    private static final String TAG = "IncomingState";

    public IncomingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        CallSessionImpl session = mCallClientImpl.mCallSession;
        // CALLING is set for push sessions too, even though they do not ring yet.
        session.setCallSessionStatus(RCCallSessionStatus.CALLING);
        // 被叫响铃超时
        startCallTimer(session.getCallId());
        CallEventLifecycleUtils.getInstance().onIncomingEnter(session.getCallId());
        // A push invite rings once the IM invite arrives (CallPushConnectingState).
        if (!session.isFromPush()) {
            CallStateUtils.INSTANCE.ringCall(session.getCallId());
        }
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            case CallEvent.ACCEPT_CALL:
            case CallEvent.JOIN_CALL: {
                // The action wraps the event kind and its payload, so ACCEPT_CALL and JOIN_CALL
                // share one path.
                AcceptCallAction action = AcceptCallAction.of(msg.what, obj);
                if (!isCurrentCall(action.getCallId())) {
                    // A request for any other call id fails with CALL_ID_NOT_THE_CURRENT_CALL, and
                    // the incoming state is kept.
                    onFailedCallback(CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, action.getCallback());
                } else {
                    CallStateUtils.INSTANCE.acceptOrJoinCall(this, action);
                }
                break;
            }
            case CallEvent.ACCEPT_CALL_SUCCESS:
                // The whole payload is passed on; CallStateUtils reads what it needs from it.
                CallStateUtils.INSTANCE.acceptSuccess(this, obj);
                break;
            case CallEvent.INCOMING_JOIN_CALL_SUCCESS:
                CallStateUtils.INSTANCE.joinCallSuccess(this, obj);
                break;
            case CallEvent.ACCEPT_CALL_FAILED:
            case CallEvent.INCOMING_JOIN_CALL_FAILED:
                // 接听失败: stay incoming and ring again, so the call can still be answered or
                // declined and cannot hang.
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                // The timer is keyed by the current session's call id, the same id that enter
                // used.
                startCallTimer(mCallClientImpl.mCallSession.getCallId());
                break;
            default:
                // 在父状态中处理
                return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
