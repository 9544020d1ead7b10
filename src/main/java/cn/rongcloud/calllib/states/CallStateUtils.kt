/*
 * Extension helpers run by the call states during an incoming call: they react to another client's
 * session status, rebuild the call session from a message payload, send the ring, accept and join
 * signals, and finish a successful accept or join. Each signal is wrapped in a RetryWork, given a
 * TimeIntervalStrategy spaced by CallUtils.retryTimeInterval(), and enqueued on the shared
 * RetryClient, so these methods return before the signal completes. Accept and join results come
 * back as state-machine messages through sendMessage, which the current state then handles with
 * acceptSuccess or joinCallSuccess. Those handlers call the caller's callback before transitioning
 * to the connecting state.
 */
package cn.rongcloud.calllib.states

import cn.rongcloud.calllib.api.CallErrorCode
import cn.rongcloud.calllib.api.RCCallUser
import cn.rongcloud.calllib.api.RCCallUserSessionStatus
import cn.rongcloud.calllib.api.RCSecretChat
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback
import cn.rongcloud.calllib.im.IMManager
import cn.rongcloud.calllib.impl.InviteUserInfoImpl
import cn.rongcloud.calllib.impl.RCCallClientImpl
import cn.rongcloud.calllib.retry.api.AbstractStrategy
import cn.rongcloud.calllib.retry.api.RetryClient
import cn.rongcloud.calllib.retry.api.RetryWork
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy
import cn.rongcloud.calllib.retry.api.callback.IRetryListener
import cn.rongcloud.calllib.retry.work.AcceptCallWork
import cn.rongcloud.calllib.retry.work.JoinCallWork
import cn.rongcloud.calllib.retry.work.RingCallWork
import cn.rongcloud.calllib.utils.CallReportUtil
import cn.rongcloud.calllib.utils.CallUtils
import cn.rongcloud.calllib.utils.CarrierPhoneTools
import cn.rongcloud.calllib.utils.TimerUtils
import cn.rongcloud.rtc.api.RCRTCEngine
import cn.rongcloud.rtc.engine.MsgObjectWraper
import cn.rongcloud.rtc.engine.RTCEngineImpl

object CallStateUtils {


    /**
     * Reads the payload by position: slot 0 is the callId and slot 1 is the status another client
     * of the same user reported; either may be null.
     */
    fun CallBaseState.blockCall(engine: RCCallClientImpl, obj: MsgObjectWraper) {
        val callId: String? = obj.getData(0) as String?
        val rcCallUserSessionStatus = obj.getData(1) as RCCallUserSessionStatus?
        val userId = IMManager.getInstance().currentUserId
        // The sender's session status decides the reaction: an active or connecting status means
        // another client of this user took the call; a finished status posts RECEIVED_OTHER_CLIENT_HANGUP for the current
        // session.
        when (rcCallUserSessionStatus) {
            RCCallUserSessionStatus.ON_CALL,
            RCCallUserSessionStatus.CONNECTING -> {
                // This branch uses the callId from the payload, while the hangup branch below uses
                // the callId of the session this client currently holds.
                CallUtils.sendReceiveOtherClientAcceptEvent(
                    engine,
                    callId,
                    userId
                )
            }

            RCCallUserSessionStatus.CANCELED,
            RCCallUserSessionStatus.DECLINED,
            RCCallUserSessionStatus.ENDED,
            RCCallUserSessionStatus.ERROR,
            RCCallUserSessionStatus.IDLE,
            RCCallUserSessionStatus.MISSED,
            RCCallUserSessionStatus.NO_ANSWER -> {
                // The hangup message carries the current session's callId and an empty string, so
                // it targets the local call whatever callId the payload held.
                sendMessage(
                    CallEvent.RECEIVED_OTHER_CLIENT_HANGUP,
                    engine.currentCallSession.callId,
                    ""
                )
            }

            else -> {}
        }


    }

    /**
     * Rebuilds the call session from a nine-slot payload, stores it on the engine, then tells the
     * received-call listener about the update.
     */
    fun CallBaseState.updateCallSession(
        engine: RCCallClientImpl,
        obj: MsgObjectWraper
    ) {
        // Payload slots 0 to 8 are read by position; slots cast to non-null types throw if the
        // sender leaves them null, while inviter info, the secret-chat value and the from-push flag
        // may be null.
        val callId: String = obj.getData(0) as String
        val inviterInfo: InviteUserInfoImpl? = obj.getData(1) as InviteUserInfoImpl?
        val callType: Int = obj.getData(2) as Int
        val mediaType: Int = obj.getData(3) as Int
        val secretChat = obj.getData(4) as RCSecretChat?
        val extra: String = obj.getData(5) as String
        // The list cast is unchecked, so its element type is not verified here and elements may be
        // null.
        val callUsers: List<RCCallUser?> =
            obj.getData(6) as List<RCCallUser?>
        val callingUserId: String = obj.getData(7) as String
        val isFromPush = obj.getData(8) as Boolean?

        val callSession = makeCallSession(
            callId,
            inviterInfo,
            callType,
            mediaType,
            secretChat,
            extra,
            callUsers,
            callingUserId,
            isFromPush
        )


        // The report uses the callId of the built session, not the raw payload value.
        CallReportUtil.libTask("updateCallSession", "callId", callSession.callId)
        // The listener below reads engine.mCallSession after this call, not the local callSession,
        // so it sees whatever the engine holds once this call returns.
        engine.setCallSession(callSession)
        engine.receivedCallListenerWrapper.onUpdateCallSession(engine.mCallSession)
    }

    /**
     * 发送响铃信令，失败时按时间间隔重试
     */
    fun ringCall(callId: String?) {
        // Has no caller callback and sends no state message, so the ring outcome is only reported
        // and never changes the call state.
        CallReportUtil.libTask("ringCall", "callId", callId)


        val retryWork: RetryWork = RingCallWork(
            callId,
            object : IRCCallResultDataCallback<String>() {
                override fun onSuccess(data: String) {
                    CallReportUtil.libRes("ringCall", "callId", callId)
                }

                // A single failed attempt is only logged here; retrying is left to the strategy
                // built below.
                override fun onFailed(errorCode: CallErrorCode) {
                    CallReportUtil.libError("ringCall", "callId|code", callId, errorCode.value)
                }
            })
        // The strategy reruns the work at the configured interval until it succeeds, completes
        // with a final error, or is interrupted.
        val retryStrategy: AbstractStrategy = TimeIntervalStrategy.Builder.create(retryWork)
            .setTag("RingCallWork")
            .setTimeInterval(CallUtils.retryTimeInterval())
            .setRetryListener(object : IRetryListener() {
                // The final error arrives as an untyped value and is cast to CallErrorCode to
                // report its numeric code.
                override fun onComplete(data: Any) {
                    CallReportUtil.libError(
                        "ringCall",
                        "callId|code",
                        callId,
                        (data as CallErrorCode).value
                    )
                }

                override fun onInterrupt() {
                    CallReportUtil.libError(
                        "ringCall",
                        "callId|code",
                        callId,
                        CallErrorCode.EXECUTION_METHOD_INTERRUPTED.value
                    )
                }
            })
            .build()

        // Enqueuing returns at once; ringCall finishes before any ring attempt runs.
        RetryClient.getInstance().enqueue(retryStrategy)
    }

    /**
     * Sends the accept signal with retries; the result reaches the caller through messages
     * ACCEPT_CALL_SUCCESS or ACCEPT_CALL_FAILED.
     */
    fun CallBaseState.acceptCall(
        callId: String,
        extra: String?,
        callback: IRCCallResultCallback
    ) {
        // Stops the running timer first, so it cannot fire while the accept is in progress.
        TimerUtils.getInstance().cancelTimer()
        // Without the RTC service the accept is abandoned: the caller gets ENGINE_NOT_FOUND and
        // the client returns to idle with no signal sent.
        if (rtcServiceNotAvailable()) {
            TimerUtils.getInstance().cancelTimer()
            onFailedCallback(CallErrorCode.ENGINE_NOT_FOUND, callback)
            mCallClientImpl.transitionTo(mCallClientImpl.mIdleState)
            return
        }

        (RCRTCEngine.getInstance() as RTCEngineImpl).preheatQUICProtocol(null)

        val retryWork: RetryWork =
            AcceptCallWork(callId, extra, object : IRCCallResultDataCallback<String>() {
                override fun onSuccess(data: String) {
                    //记录通话开始时间
                    mCallClientImpl.mConnectedState.startTime = System.currentTimeMillis()
                    // The listener receives the server data and a null error, the mirror of the
                    // failure branch, which passes empty data and the error.
                    mCallClientImpl.callListenerWrapper.onCallSignalSent(
                        CallEvent.ACCEPT_CALL, "ACCEPT_CALL", "callId=${callId}",
                        data, null
                    )
                    // Success is posted as message ACCEPT_CALL_SUCCESS rather than answered directly, so the
                    // callback fires from the state that handles that message.
                    sendMessage(CallEvent.ACCEPT_CALL_SUCCESS, callback)
                }

                override fun onFailed(error: CallErrorCode) {
                    mCallClientImpl.callListenerWrapper.onCallSignalSent(
                        CallEvent.ACCEPT_CALL, "ACCEPT_CALL", "callId=${callId}",
                        "", error
                    )
                    // Failure is routed through message ACCEPT_CALL_FAILED so the state machine, not this
                    // callback, decides how to react to a failed accept.
                    sendMessage(CallEvent.ACCEPT_CALL_FAILED, error, callback)
                }
            })

        // The tag differs from the class name AcceptCallWork, so retry logs show this work as
        // "IncomingAcceptCallWork".
        val retryStrategy: AbstractStrategy = TimeIntervalStrategy.Builder.create(retryWork)
            .setTag("IncomingAcceptCallWork")
            .setTimeInterval(CallUtils.retryTimeInterval())
            .setRetryListener(object : IRetryListener() {
                // When retries run out, the final error goes through the same ACCEPT_CALL_FAILED
                // message as a direct failure.
                override fun onComplete(data: Any) {
                    sendMessage(CallEvent.ACCEPT_CALL_FAILED, data as CallErrorCode, callback)
                }

                // An interrupted retry becomes ACCEPT_CALL_FAILED with
                // EXECUTION_METHOD_INTERRUPTED, so the caller always hears an outcome.
                override fun onInterrupt() {
                    sendMessage(
                        CallEvent.ACCEPT_CALL_FAILED,
                        CallErrorCode.EXECUTION_METHOD_INTERRUPTED,
                        callback
                    )
                }

            })
            .build()

        RetryClient.getInstance().enqueue(retryStrategy)
    }

    /**
     * Completes the accept for message ACCEPT_CALL_SUCCESS: report and notify first, then move to connecting.
     */
    fun CallBaseState.acceptSuccess(obj: MsgObjectWraper) {

        // The message data is the callback alone, because acceptCall posts ACCEPT_CALL_SUCCESS
        // with the callback as its only argument.
        val callback = obj.data as IRCCallResultCallback
        acceptSuccessWithoutTransitionTo(callback)
        // The transition comes after the callback, so the caller is told of success before the
        // connecting state takes over.
        mCallClientImpl.transitionTo(mCallClientImpl.mConnectingState)

    }

    /**
     * Reports the carrier phone status for the current session's callId, then calls the caller's
     * success callback; it leaves the state unchanged for callers that choose their own
     * transition.
     */
    fun CallBaseState.acceptSuccessWithoutTransitionTo(
        callback: IRCCallResultCallback
    ) {
        //accept 成功后上报运营商电话状态
        CarrierPhoneTools.getInstance()
            .reportCarrierPhoneStatus(
                mCallClientImpl.mApplicationContext,
                mCallClientImpl.mCallSession.callId
            )
        onSuccessCallback(callback)
    }

    /**
     * Runs a stored accept or join request.
     */
    fun CallBaseState.acceptOrJoinCall(action: AcceptCallAction) {
        // The isAccept flag picks the path; a join passes no extra, so action.extra is used only
        // for an accept.
        if (action.isAccept) {
            acceptCall(action.callId, action.extra, action.callback)
        } else {
            joinCall(action.callId, action.callback)
        }
    }

    /**
     * Unlike acceptCall, this does not check whether the RTC service is available before sending
     * the join signal.
     */
    fun CallBaseState.joinCall(
        callId: String, callback: IRCCallResultCallback
    ) {
        TimerUtils.getInstance().cancelTimer()
        CallReportUtil.libTask("joinCall", "callId", callId)
        (RCRTCEngine.getInstance() as RTCEngineImpl).preheatQUICProtocol(null)

        val retryWork: RetryWork =
            JoinCallWork(callId, object : IRCCallResultDataCallback<String>() {
                // The start time is not set here; joinCallSuccess sets it when it handles the
                // success message.
                override fun onSuccess(data: String) {
                    CallReportUtil.libRes("joinCall", "callId", callId)
                    sendMessage(CallEvent.INCOMING_JOIN_CALL_SUCCESS, callback)
                }

                // Unlike the other reports in this file, this one passes the error object rather
                // than its numeric value.
                override fun onFailed(errorCode: CallErrorCode) {
                    CallReportUtil.libError(
                        "joinCall",
                        "callId|code",
                        callId,
                        errorCode
                    )
                    // Direct failure, exhausted retries and interruption all post
                    // INCOMING_JOIN_CALL_FAILED with the error and the callback.
                    sendMessage(CallEvent.INCOMING_JOIN_CALL_FAILED, errorCode, callback)
                }
            })

        val retryStrategy: AbstractStrategy = TimeIntervalStrategy.Builder.create(retryWork)
            .setTag("JoinCallWork")
            .setTimeInterval(CallUtils.retryTimeInterval())
            .setRetryListener(object : IRetryListener() {
                override fun onComplete(data: Any) {
                    CallReportUtil.libError(
                        "joinCall",
                        "callId|code",
                        callId,
                        (data as CallErrorCode).value
                    )
                    // Exhausted retries and interruption both end in message INCOMING_JOIN_CALL_FAILED, the same path
                    // as a direct failure.
                    sendMessage(CallEvent.INCOMING_JOIN_CALL_FAILED, data, callback)
                }

                override fun onInterrupt() {
                    sendMessage(
                        CallEvent.INCOMING_JOIN_CALL_FAILED,
                        CallErrorCode.EXECUTION_METHOD_INTERRUPTED,
                        callback
                    )
                }
            })
            .build()

        // Like acceptCall, this returns at once, and the outcome arrives later as a state message.
        RetryClient.getInstance().enqueue(retryStrategy)
    }

    /**
     * Handles message INCOMING_JOIN_CALL_SUCCESS: the call's start time is taken, as an accept
     * success takes it, and the caller is told of success before the state changes to connecting.
     */
    fun CallBaseState.joinCallSuccess(obj: MsgObjectWraper) {
        // The start time is set when the success message is handled, not in the work callback,
        // which is where acceptCall sets it.
        mCallClientImpl.mConnectedState.startTime = System.currentTimeMillis()
        // The message data is the callback alone, as posted by the join work's success callback.
        val callback = obj.data as IRCCallResultCallback
        onSuccessCallback(callback)
        mCallClientImpl.transitionTo(mCallClientImpl.mConnectingState)
    }


}
