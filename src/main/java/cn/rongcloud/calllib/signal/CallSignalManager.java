/*
 * Exposes call signalling through one shared instance. Every public method hands its arguments, in
 * the same order, to a single SignalWrapper owned by the manager, and results come back only
 * through the supplied callbacks, so no method here returns a value. Only reportFirstFrame does
 * work of its own: it builds a JSON event payload before forwarding it. The signal listener is
 * handed to the same wrapper, so outgoing requests and listener delivery both go through that one
 * object. Call-level methods identify a call by callId, most also take a sequenceId, and neither
 * is checked here.
 */
package cn.rongcloud.calllib.signal;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallSignalManager {
    /**
     * The JVM initialises Holder on the first getInstance call, so the instance is created lazily
     * and once, without explicit locking.
     */
    private static class Holder {
        static CallSignalManager instance = new CallSignalManager();
    }

    public static CallSignalManager getInstance() {
        return Holder.instance;
    }

    /**
     * Callers that go through getInstance share this wrapper and the listener given to
     * setCallSignalListener.
     */
    private final SignalWrapper mSignalWrapper = new SignalWrapper();

    /**
     * This is the one-to-one counterpart of startGroupCall: it takes a single RCUserData callee
     * and puts secretChat before callExtension. Every argument, null included, goes to the wrapper
     * unchanged.
     */
    public void startSingleCall(
            String sequenceId,
            String currentUserId,
            RCStartCallConfig startCallConfig,
            String callId,
            RCUserData userData,
            int mediaType,
            RCSecretChat secretChat,
            CallExtension callExtension,
            final IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.startSingleCall(
                sequenceId,
                currentUserId,
                startCallConfig,
                callId,
                userData,
                mediaType,
                secretChat,
                callExtension,
                callback);
    }

    /**
     * Group variant; note the parameter order differs from startSingleCall (secretChat after
     * callExtension), so positional edits must match the wrapper signature.
     */
    public void startGroupCall(
            String sequenceId,
            String currentUserId,
            RCStartCallConfig startCallConfig,
            String callId,
            List<RCUserData> invitedUserIds,
            int mediaType,
            CallExtension callExtension,
            final RCSecretChat secretChat,
            final IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.startGroupCall(
                sequenceId,
                currentUserId,
                startCallConfig,
                callId,
                invitedUserIds,
                mediaType,
                callExtension,
                secretChat,
                callback);
    }

    /**
     * Nothing is validated here, so a null extra or a null callback reaches the wrapper as given.
     */
    public void acceptCall(
            String sequenceId,
            String callId,
            String extra,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.acceptCall(sequenceId, callId, extra, callback);
    }

    /**
     * Forwards to the wrapper's hangupCall. Here sysStatus is a raw int code, while sysStatusUp
     * takes an RCCallReason.
     */
    public void hangUpCall(
            String sequenceId,
            String callId,
            int sysStatus,
            CallExtension callExtension,
            IRCCallResultDataCallback<String> dataCallback) {
        mSignalWrapper.hangupCall(sequenceId, callId, sysStatus, callExtension, dataCallback);
    }

    public void joinCall(
            String sequenceId, String callId, IRCCallResultDataCallback<String> dataCallback) {
        mSignalWrapper.joinCall(sequenceId, callId, dataCallback);
    }

    public void ringCall(
            String sequenceId, String callId, IRCCallResultDataCallback<String> callResultCallback) {
        mSignalWrapper.ringCall(sequenceId, callId, callResultCallback);
    }

    /**
     * Each invitee is passed as a full RCUserData, and an empty or null list is not rejected at
     * this level.
     */
    public void inviteCall(
            String sequenceId,
            String callId,
            List<RCUserData> userIds,
            CallExtension callExtension,
            IRCCallResultDataCallback<String> dataCallback) {
        mSignalWrapper.inviteCall(sequenceId, callId, userIds, callExtension, dataCallback);
    }

    /**
     * startTime, count and order reach the wrapper without any range check, so a zero or negative
     * count is left to the wrapper. Records arrive through an RCCallRecord callback.
     */
    public void syncCallLog(
            String userId,
            long startTime,
            int count,
            int order,
            IRCCallResultDataCallback<RCCallRecord> dataCallback) {
        mSignalWrapper.syncCallLog(userId, startTime, count, order, dataCallback);
    }

    /**
     * recordIds go through as given, with no filtering of duplicates or of an empty list.
     */
    public void deleteCallLog(
            String userId, List<String> recordIds, IRCCallResultDataCallback<String> dataCallback) {
        mSignalWrapper.deleteCallLog(userId, recordIds, dataCallback);
    }

    /**
     * Sends an RCCallUserSessionStatus for callId. sysStatusUp below sends an RCCallReason
     * together with the isRemoveMessage flag instead.
     */
    public void statusUpCall(
            String sequenceId,
            String callId,
            RCCallUserSessionStatus callUserSessionStatus,
            IRCCallResultDataCallback<String> dataCallback) {
        mSignalWrapper.statusUpCall(sequenceId, callId, callUserSessionStatus, dataCallback);
    }

    public void sysStatusUp(
            String sequenceId,
            String callId,
            RCCallReason callReason,
            boolean isRemoveMessage,
            final IRCCallResultDataCallback<String> callResultDataCallback) {
        mSignalWrapper.sysStatusUp(
                sequenceId, callId, callReason, isRemoveMessage, callResultDataCallback);
    }

    /**
     * Wraps streamReadyTime in a JSON object and sends it via eventUpCall as event type 20
     * (REPORT_FIRST_FRAME). For example, streamReadyTime 1500 gives the payload
     * {"streamReadyTime":1500}.
     */
    public void reportFirstFrame(
            String sequenceId,
            String callId,
            long streamReadyTime,
            IRCCallResultDataCallback<String> callResultDataCallback) {
        // desc stays empty unless serialisation succeeds, so it acts as the success flag for the
        // check below. What gets sent is the JSONObject itself, not this string.
        String desc = "";
        JSONObject eventArgs = new JSONObject();
        try {
            eventArgs.putOpt("streamReadyTime", streamReadyTime);
            desc = eventArgs.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError(
                    "GroupCallSignal", "signalName|desc", "eventUpCall", e);
        }
        // On this path the callback receives JSON_EXCEPTION and the wrapper is never called. The
        // callback is used directly here, so it must be non-null.
        if (TextUtils.isEmpty(desc)) {
            callResultDataCallback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // The timestamp is read from the local clock just before sending, after the payload has
        // been built.
        mSignalWrapper.eventUpCall(
                sequenceId,
                callId,
                EventUpCallType.REPORT_FIRST_FRAME.getValue(),
                eventArgs,
                System.currentTimeMillis(),
                callResultDataCallback);
    }

    /**
     * The manager keeps no reference to the listener; it is held only by the wrapper.
     */
    public void setCallSignalListener(CallSignalListener signalListener) {
        mSignalWrapper.setCallSignalListener(signalListener);
    }

    public void switchMediaType(
            String sequenceId,
            String callId,
            String signalInfo,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.switchMediaType(sequenceId, callId, signalInfo, callback);
    }

    /**
     * Maps to the wrapper's queryCallSession, with callId as the only key.
     */
    public void getCallSession(
            String callId, final IRCCallResultDataCallback<RCRTCRongCallSession> callback) {
        mSignalWrapper.queryCallSession(callId, callback);
    }

    /**
     * Forwards to queryUserHasCall with the caller's loginId, unlike getServerCurrentTimeStamp,
     * which reads the user itself.
     */
    public void getCurrentUserHasCall(
            String loginId, final IRCCallResultDataCallback<RCHasCallStatus> callback) {
        mSignalWrapper.queryUserHasCall(loginId, callback);
    }

    /**
     * The user id is read from IMManager when this method runs, so the request goes out for
     * whoever is logged in at that moment.
     */
    public void getServerCurrentTimeStamp(final IRCCallResultDataCallback<Long> callback) {
        mSignalWrapper.getServerCurrentTimeStamp(
                IMManager.getInstance().getCurrentUserId(), callback);
    }

    /**
     * Uses the data-less IRCCallResultCallback, and allDevice is forwarded untouched.
     */
    public void endUserAbnormalCalls(
            String userId,
            List<String> callIds,
            boolean allDevice,
            final IRCCallResultCallback callback) {
        mSignalWrapper.endUserAbnormalCalls(userId, callIds, allDevice, callback);
    }

    public void getCurrentUserHasNotEndedCallRecords(
            String userId, final IRCCallResultDataCallback<List<RCNotEndedCallRecord>> callback) {
        mSignalWrapper.getCurrentUserHasNotEndedCallRecords(userId, callback);
    }

    public void cleanCurrentUserCallRecords(
            String userId, IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.cleanCurrentUserCallRecords(userId, callback);
    }

    public void queryUserSupport(
            String currentInviterId,
            String targetId,
            IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.queryUserSupport(currentInviterId, targetId, callback);
    }

    public void getCallTimeInfo(String callId, IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.getCallTimeInfo(callId, callback);
    }

    public void querySingleCallPreParams(
            String currentUserId,
            String targetId,
            IRCCallResultDataCallback<RCSingleCallPreParams> callback) {
        mSignalWrapper.querySingleCallPreParams(currentUserId, targetId, callback);
    }

    public void reportLastReadCall(
            String sequenceId,
            String currentUserId,
            String callId,
            IRCCallResultCallback resultCallback) {
        // Forwards to the wrapper's upCallLogReaded.
        mSignalWrapper.upCallLogReaded(sequenceId, currentUserId, callId, resultCallback);
    }

    /**
     * Acknowledges down data by callId and seqId, the same two keys getDownDataBySeqId uses to
     * fetch it.
     */
    public void reportDownDataAck(
            String callId, String seqId, IRCCallResultCallback resultCallback) {
        mSignalWrapper.reportDownDataAck(callId, seqId, resultCallback);
    }

    public void getDownDataBySeqId(
            String callId, String seqId, IRCCallResultDataCallback<String> callback) {
        mSignalWrapper.getDownDataBySeqId(callId, seqId, callback);
    }

    /**
     * The status comes back as a String through the callback; nothing is parsed here.
     */
    public void getCallStatus(String callId, IRCCallResultDataCallback<String> callBack) {
        mSignalWrapper.getCallStatus(callId, callBack);
    }
}
