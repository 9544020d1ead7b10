/*
 * Forwards CallPlus call events from the SDK to an application listener held in one volatile
 * field. Every callback except onUserAudioLevelChanged first calls checkEventListenerUnavailable.
 * When the field is null or the RELEASED placeholder, that check reports an error and the callback
 * returns. Otherwise the arguments go to the application listener unchanged. release() swaps in
 * the placeholder, so events before it are delivered and events after it are dropped. Four
 * callbacks (received call, connected, remote user state and ended) also write a status report
 * before delivery.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.callback.IRCCallTimeStampListener;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusMediaTypeChangeResult;
import cn.rongcloud.callplus.api.RCCallPlusReason;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.callplus.api.callback.IRCCallPlusEventListener;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Forwards each call event to one application listener. It is also the timestamp listener of
 * CallTimeStampManager, so the server's start and first-frame times reach the same listener. Every
 * event is dropped, with an error report, after release().
 */
public final class CallPlusEventListenerImpl extends IRCCallTimeStampListener implements IRCCallPlusEventListener {

    // Stands in after release(), so an event already past the check is dropped, not an NPE.
    private static final IRCCallPlusEventListener RELEASED = (session, extra) -> { };

    /**
     * Set by the constructor and changed only by release(). It is volatile so that a release on
     * one thread is seen by the threads that deliver events.
     */
    private volatile IRCCallPlusEventListener mEventListener;

    /**
     * There is no null check, so constructing with null makes every checked callback report an
     * error and return.
     */
    public CallPlusEventListenerImpl(IRCCallPlusEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Clears the listener so later events are reported as errors and not delivered.
     */
    public void release() {
        // Nothing assigns the field again after this, so a released instance cannot be reattached
        // and a new listener needs a new instance.
        mEventListener = RELEASED;
        CallReportUtil.libStatus("(CallPlus)IRCCallPlusEventListener",
                "desc",
                "IRCCallPlusEventListener release");
    }

    /**
     * @return true : IRCCallPlusEventListener is null
     */
    private boolean checkEventListenerUnavailable(String tagUsage) {
        // tagUsage names the calling callback, so the error report shows which event was dropped.
        if (mEventListener == null || mEventListener == RELEASED) {
            CallReportUtil.libError(tagUsage, "desc", "IRCCallPlusEventListener is empty");
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedCall(RCCallPlusSession callSession, String extra) {
        if (checkEventListenerUnavailable("(CallPlus)onReceivedCall")) {
            return;
        }
        // The status is reported only after the check passes, so a dropped event writes the error
        // report and no status line.
        CallReportUtil.libStatus("(CallPlus)onReceivedCall", "callSession|extra", callSession, extra);
        mEventListener.onReceivedCall(callSession, extra);
    }

    @Override
    public void onCallConnected(RCCallPlusSession callSession) {
        if (checkEventListenerUnavailable("(CallPlus)onCallConnected")) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onCallConnected", "callSession", callSession);
        mEventListener.onCallConnected(callSession);
    }

    @Override
    public void onRemoteUserInvited(String callId, ArrayList<String> inviteeUserList, String inviterUserId) {
        if (checkEventListenerUnavailable("(CallPlus)onRemoteUserInvited")) {
            return;
        }
        // This event is forwarded without a status report. From here on, only
        // onRemoteUserStateChanged and onCallEnded add one.
        mEventListener.onRemoteUserInvited(callId, inviteeUserList, inviterUserId);
    }

    @Override
    public void onRemoteUserStateChanged(String callId, String userId, RCCallPlusUserSessionStatus status, RCCallPlusReason reason) {
        if (checkEventListenerUnavailable("(CallPlus)onRemoteUserStateChanged")) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onRemoteUserStateChanged", "callId|userId|status|reason", callId, userId, status, reason);
        mEventListener.onRemoteUserStateChanged(callId, userId, status, reason);
    }

    @Override
    public void onCallEnded(RCCallPlusSession session, RCCallPlusReason reason) {
        if (checkEventListenerUnavailable("(CallPlus)onCallEnded")) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onCallEnded", "session|reason", session, reason);
        // The status report comes before delivery, and this event does not release the instance,
        // so later events still reach the listener until release() is called.
        mEventListener.onCallEnded(session, reason);
    }

    @Override
    public void onReceivedCallRecord(RCCallPlusCallRecord record) {
        if (checkEventListenerUnavailable("(CallPlus)onReceivedCallRecord")) {
            return;
        }
        mEventListener.onReceivedCallRecord(record);
    }

    @Override
    public void onRemoteMicrophoneStateChanged(String callId, String userId, boolean disabled) {
        if (checkEventListenerUnavailable("(CallPlus)onRemoteMicrophoneStateChanged")) {
            return;
        }
        mEventListener.onRemoteMicrophoneStateChanged(callId, userId, disabled);
    }

    @Override
    public void onRemoteCameraStateChanged(String callId, String userId, boolean disabled) {
        if (checkEventListenerUnavailable("(CallPlus)onRemoteCameraStateChanged")) {
            return;
        }
        mEventListener.onRemoteCameraStateChanged(callId, userId, disabled);
    }

    @Override
    public void onReceivedChangeMediaTypeRequest(String transactionId, String userId, RCCallPlusMediaType mediaType) {
        if (checkEventListenerUnavailable("(CallPlus)onReceivedChangeMediaTypeRequest")) {
            return;
        }
        // The transaction id, user id and requested media type are passed through untouched.
        mEventListener.onReceivedChangeMediaTypeRequest(transactionId, userId, mediaType);
    }

    @Override
    public void onReceivedChangeMediaTypeResult(String transactionId, String userId, RCCallPlusMediaType mediaType, RCCallPlusMediaTypeChangeResult result) {
        if (checkEventListenerUnavailable("(CallPlus)onReceivedChangeMediaTypeResult")) {
            return;
        }
        mEventListener.onReceivedChangeMediaTypeResult(transactionId, userId, mediaType, result);
    }

    @Override
    public void onCallTypeChanged(String callId, RCCallPlusType callType) {
        if (checkEventListenerUnavailable("(CallPlus)onCallTypeChanged")) {
            return;
        }
        mEventListener.onCallTypeChanged(callId, callType);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height) {
        if (checkEventListenerUnavailable("(CallPlus)onFirstLocalVideoFrame")) {
            return;
        }
        // Width and height are passed on as received, and this class does not check them.
        mEventListener.onFirstLocalVideoFrame(width, height);
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId) {
        if (checkEventListenerUnavailable("(CallPlus)onFirstRemoteAudioFrame")) {
            return;
        }
        mEventListener.onFirstRemoteAudioFrame(userId);
    }

    @Override
    public void onFirstRemoteVideoFrame(String userId, int width, int height) {
        if (checkEventListenerUnavailable("(CallPlus)onFirstRemoteVideoFrame")) {
            return;
        }
        mEventListener.onFirstRemoteVideoFrame(userId, width, height);
    }

    @Override
    public void onUserAudioLevelChanged(HashMap<String, Integer> userAudioLevels) {
        // Fires with every status report, so a missing listener is not reported.
        IRCCallPlusEventListener listener = mEventListener;
        // Only null is filtered here. After release() the field holds RELEASED, so the call
        // reaches the placeholder and no error is reported.
        if (listener != null) {
            listener.onUserAudioLevelChanged(userAudioLevels);
        }
    }

    @Override
    public void onCallStartTimeFromServer(long callStartTime) {
        if (checkEventListenerUnavailable("(CallPlus)onCallStartTimeFromServer")) {
            return;
        }
        // The server time is passed on as received, with no unit conversion in this class.
        mEventListener.onCallStartTimeFromServer(callStartTime);
    }

    @Override
    public void onCallFirstFrameTimeFromServer(long callFirstFrameTime) {
        if (checkEventListenerUnavailable("(CallPlus)onCallFirstFrameTimeFromServer")) {
            return;
        }
        mEventListener.onCallFirstFrameTimeFromServer(callFirstFrameTime);
    }

    @Override
    public void onReceivedCallPlusSummaryMessage(Message message) {
        if (checkEventListenerUnavailable("(CallPlus)onReceivedCallPlusSummaryMessage")) {
            return;
        }
        // The IM message is handed over as is, and this class does not read it.
        mEventListener.onReceivedCallPlusSummaryMessage(message);
    }

    @Override
    public void onReceivedGroupCallStatusMessage(Message message) {
        if (checkEventListenerUnavailable("(CallPlus)onReceivedGroupCallStatusMessage")) {
            return;
        }
        mEventListener.onReceivedGroupCallStatusMessage(message);
    }

    @Override
    public void onLocalAudioEventNotify(RCRTCAudioEventCode event) {
        if (checkEventListenerUnavailable("(CallPlus)onLocalAudioEventNotify")) {
            return;
        }
        // Local audio event codes from the RTC layer reach the application unchanged, with no
        // status report.
        mEventListener.onLocalAudioEventNotify(event);
    }

    @Override
    public void onLocalVideoEventNotify(RCRTCVideoEventCode event) {
        if (checkEventListenerUnavailable("(CallPlus)onLocalVideoEventNotify")) {
            return;
        }
        mEventListener.onLocalVideoEventNotify(event);
    }
}
