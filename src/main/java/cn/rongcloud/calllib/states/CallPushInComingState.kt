/*
 * Handles the incoming-call state for a call first announced by push. An accept or join is
 * acknowledged to the caller at once, without a state change. The action is then handed to the
 * push connecting state, which replays it once the start-call signal arrives. A start-call event
 * for the current session updates that session and moves to the regular incoming state. Any other
 * call id goes to idle and is re-posted there.
 */
package cn.rongcloud.calllib.states

import android.os.Message

import cn.rongcloud.calllib.impl.RCCallClientImpl
import cn.rongcloud.calllib.utils.CallExtension
import cn.rongcloud.calllib.utils.CallReportUtil
import cn.rongcloud.rtc.engine.MsgObjectWraper

class CallPushInComingState(val engine: RCCallClientImpl) :
    IncomingState(engine) {

    val TAG = "PushInComingState"
    override fun getName(): String {
        return TAG
    }

    override fun handleMessage(msg: Message, obj: MsgObjectWraper): Boolean {
        CallReportUtil.libStatus("CallProcessLog","state|event",getName(),CallEvent.eventToString(msg.what))
        when (msg.what) {
            // Accept and join share one path; the action records which event triggered it,
            // together with its payload.
            CallEvent.ACCEPT_CALL, CallEvent.JOIN_CALL -> acceptOrJoinCall(AcceptCallAction.of(msg.what, obj))
            CallEvent.RECEIVED_START_CALL -> {
                val callId = obj.getData(0) as String?
                if (engine.currentCallSession.callId == callId) {
                    with(CallStateUtils) { this@CallPushInComingState.updateCallSession(engine, obj) }
                    transitionTo(engine.mIncomingState)
                } else {
                    //已经有CallSession  空闲状态接收到 incoming call
                    transitionTo(engine.mIdleState)
                    val newMsg = Message()
                    // Copying avoids re-sending the Message that is still being dispatched.
                    newMsg.copyFrom(msg)
                    sendMessage(newMsg)
                }
            }
            CallEvent.BLOCKED_CALL -> {
                with(CallStateUtils) { this@CallPushInComingState.blockCall(engine, obj) }
            }
            CallEvent.RECEIVED_MISSED_CALL -> engine.hangUpCall(obj.data as String?, -1, CallExtension(null, null), null)
            else -> return super.handleMessage(msg, obj)
        }
        return true
    }

    private fun acceptOrJoinCall(action: AcceptCallAction) {
        CallReportUtil.libTask("accept_push_call","callId",action.callId)
        // The user callback is answered here, so the later success event in the push connecting
        // state only switches state.
        with(CallStateUtils) { this@CallPushInComingState.acceptSuccessWithoutTransitionTo(action.callback) }
        // The transition comes before the send, so the push connecting state is active when it
        // receives SAVE_ACCEPT_JOIN and stores the action for replay.
        engine.transitionTo(engine.mPushConnectingState)
        // hand the pending accept/join over to the push connecting state
        engine.sendMessage(CallEvent.SAVE_ACCEPT_JOIN, action)
    }
}
