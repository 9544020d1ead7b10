/*
 * Holds a call that was accepted or joined from a push notification until the matching start-call
 * signal arrives. The push incoming state sends the pending accept/join action here, and this
 * state stores it. When a start-call event carries the same call id, this state updates the
 * session, rings, and replays the stored action through CallStateUtils. A different id drops to
 * idle and re-posts the event there. Success events move on to the regular connecting state.
 */
package cn.rongcloud.calllib.states

import android.os.Message
import android.util.Log

import cn.rongcloud.calllib.impl.RCCallClientImpl
import cn.rongcloud.calllib.utils.CallExtension
import cn.rongcloud.calllib.utils.CallReportUtil
import cn.rongcloud.rtc.engine.MsgObjectWraper

/**
 * 推送音视频连接中状态
 */
class CallPushConnectingState(val engine: RCCallClientImpl) :
    ConnectingState(engine) {

    //真实接听、join 保存这二个参数
    var acceptCallAction: AcceptCallAction? = null
    val TAG = "PushConnectingState"
    override fun getName(): String {
        return TAG
    }

    override fun enter() {
        CallReportUtil.libStatus("CallProcessLog","state",TAG)
    }

    /**
     * With no action stored, the left side is null, so a non-null call id never matches and the
     * start-call event takes the idle branch.
     */
    private fun isSameCall(callId: String?): Boolean {
        return acceptCallAction?.callId == callId
    }

    override fun handleMessage(msg: Message, obj: MsgObjectWraper): Boolean {
        CallReportUtil.libStatus("CallProcessLog","state|event",getName(),CallEvent.eventToString(msg.what))
        when(msg.what){
            CallEvent.RECEIVED_START_CALL -> {
                Log.i(TAG,"handleMessage: RECEIVED_START_CALL")
                val callId = obj.getData(0) as String
                if (isSameCall(callId)){
                    with(CallStateUtils) { this@CallPushConnectingState.updateCallSession(engine, obj) }
                    CallStateUtils.ringCall(mCallClientImpl.mCallSession.callId)
                    //开始push 的 joinCall 或者 acceptCall
                    acceptCallAction?.let {
                        with(CallStateUtils) { this@CallPushConnectingState.acceptOrJoinCall(it) }
                    }
                }else{
                    transitionTo(engine.mIdleState)
                    // A fresh Message is built because the one being handled is still in dispatch;
                    // after the transition, the idle state receives the copy as a new incoming
                    // call.
                    val newMsg = Message()
                    newMsg.copyFrom(msg)
                    sendMessage(newMsg)
                    //已经有CallSession  空闲状态接收到 incoming call
                }
            }
            CallEvent.BLOCKED_CALL -> {
                with(CallStateUtils) { this@CallPushConnectingState.blockCall(engine, obj) }
            }

            //注：实际接听、join 调此函数
            CallEvent.SAVE_ACCEPT_JOIN -> {
                // A repeated save replaces the earlier action, and a null payload clears it, so a
                // later start-call only updates and rings.
                this.acceptCallAction = obj.data as AcceptCallAction?
            }
            //此时被挂断
            CallEvent.RECEIVED_MISSED_CALL -> {
                engine.hangUpCall(obj.data as String?, -1, CallExtension(null, null), null)
            }
            // The push accept/join already answered its callback, so only the state changes.
            CallEvent.INCOMING_JOIN_CALL_SUCCESS, CallEvent.ACCEPT_CALL_SUCCESS -> {
                transitionTo(engine.mConnectingState)
            }
            else -> return super.handleMessage(msg, obj)
        }
        return true
    }

    override fun exit() {
        super.exit()
        // Clearing here keeps a stale action from being replayed if this state is entered again.
        acceptCallAction = null
    }

}
