/*
 * Wraps a caller-supplied IRCCallPlusResultListener so that every CallPlus result callback is
 * first reported through CallReportUtil and then forwarded unchanged. Each callback runs the same
 * sequence: check that a delegate is registered, log its arguments under a "(CallPlus)" tag, then
 * call the delegate with the same arguments. The delegate is the only state, set by
 * setResultListener and cleared by release. While it is null, each callback logs an error with the
 * result code and drops the event instead of forwarding it.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallPlusOrder;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;

import java.util.Collections;
import java.util.List;

public final class CallPlusResultListenerImpl implements IRCCallPlusResultListener {

    /**
     * Receiver of every forwarded callback. It is null until setResultListener runs and again
     * after release; while null, events are dropped.
     */
    private IRCCallPlusResultListener mCallPlusResultListener;


    /**
     * After this, callbacks are reported as errors and not delivered until setResultListener is
     * called again.
     */
    public void release() {
        mCallPlusResultListener = null;
        CallReportUtil.libStatus("(CallPlus)IRCCallPlusResultListener",
                "desc",
                "IRCCallPlusResultListener release");
    }

    /**
     * @param tagUsage tag used when reporting the error
     * @return true : IRCCallPlusResultListener is null
     * false : IRCCallPlusResultListener is available
     */
    private boolean checkCallPlusResultListenerUnavailable(String tagUsage, int code) {
        // Shared guard for every callback. A true result means the error has already been logged
        // with the caller's tag and code, so the caller only needs to return.
        if (mCallPlusResultListener == null) {
            CallReportUtil.libError(tagUsage, "code|desc", code, "IRCCallPlusResultListener is empty");
            return true;
        }
        return false;
    }

    /**
     * Replaces any earlier delegate; passing null has the same effect as release but writes no
     * status log.
     */
    public void setResultListener(IRCCallPlusResultListener resultListener) {
        mCallPlusResultListener = resultListener;
    }

    @Override
    public void onStartCall(RCCallPlusCode code, String callId, List<RCCallPlusUser> busyUserList) {
        // The code argument must be non-null in this and every other callback, because its value
        // is read for the guard before anything else runs.
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onStartCall", code.getValue())) {
            return;
        }
        // Builds a log string such as "[a, b, ]" with a trailing separator. A null busyUserList
        // logs as "[]" and a null element as "null".
        StringBuilder userMsg = new StringBuilder();
        userMsg.append("[");
        for (RCCallPlusUser rcCallPlusUser : busyUserList == null ? Collections.<RCCallPlusUser>emptyList() : busyUserList) {
            userMsg.append(String.valueOf(rcCallPlusUser));
            userMsg.append(", ");
        }
        userMsg.append("]");
        CallReportUtil.libStatus("(CallPlus)onStartCall", "code|callId|busyUserList", code.getValue(), callId, userMsg.toString());
        // The original busyUserList, possibly null, is forwarded; the empty-list substitution only
        // affects the log text.
        mCallPlusResultListener.onStartCall(code, callId, busyUserList);
    }

    @Override
    public void onJoinCall(RCCallPlusCode code, String callId) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onJoinCall", code.getValue())) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onJoinCall", "code|callId", code.getValue(), callId);
        mCallPlusResultListener.onJoinCall(code, callId);
    }

    @Override
    public void onInvite(RCCallPlusCode code, String callId, List<String> userIds, List<RCCallPlusUser> userDataList) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onInvite", code.getValue())) {
            return;
        }
        // For users u1 and u2 the log text is "[u1, u2, ]", using each user's toString.
        StringBuilder userMsg = new StringBuilder();
        userMsg.append("[");
        // Unlike onStartCall, a null userDataList is not replaced with an empty list, so it must
        // be non-null here. Null elements are still written as "null".
        for (RCCallPlusUser rcCallPlusUser : userDataList) {
            if (rcCallPlusUser == null) {
                userMsg.append("null").append(", ");
            } else {
                userMsg.append(rcCallPlusUser.toString());
                userMsg.append(", ");
            }
        }
        userMsg.append("]");
        CallReportUtil.libStatus("(CallPlus)onInvite", "code|callId|userList", code.getValue(), callId, userMsg.toString());
        // userIds is forwarded but not logged; only the user objects appear in the report.
        mCallPlusResultListener.onInvite(code, callId, userIds, userDataList);
    }

    @Override
    public void onAccept(RCCallPlusCode code, String callId) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onAccept", code.getValue())) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onAccept", "code|callId", code.getValue(), callId);
        mCallPlusResultListener.onAccept(code, callId);
    }

    @Override
    public void onHangup(RCCallPlusCode code, String callId) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onHangup", code.getValue())) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onHangup", "code|callId", code.getValue(), callId);
        mCallPlusResultListener.onHangup(code, callId);
    }

    @Override
    public void onStartCamera(RCCallPlusCode code, boolean mirror) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onStartCamera", code.getValue())) {
            return;
        }
        // This overload has no camera id, so only the code and mirror flag are recorded.
        CallReportUtil.libStatus("(CallPlus)onStartCamera", "code|mirror", code.getValue(), mirror);
        mCallPlusResultListener.onStartCamera(code, mirror);
    }

    @Override
    public void onStartCamera(RCCallPlusCode code, int cameraId, boolean mirror) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onStartCamera", code.getValue())) {
            return;
        }
        // Both onStartCamera overloads log under the same tag and differ only in the field list,
        // so the field names tell them apart in the log.
        CallReportUtil.libStatus("(CallPlus)onStartCamera", "code|cameraId|mirror", code.getValue(), cameraId, mirror);
        mCallPlusResultListener.onStartCamera(code, cameraId, mirror);
    }

    @Override
    public void onStopCamera(RCCallPlusCode code) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onStopCamera", code.getValue())) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onStopCamera", "code", code.getValue());
        mCallPlusResultListener.onStopCamera(code);
    }

    @Override
    public void onSwitchCamera(RCCallPlusCode code, boolean isFrontCamera) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onSwitchCamera", code.getValue())) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onSwitchCamera", "code|isFrontCamera", code.getValue(), isFrontCamera);
        mCallPlusResultListener.onSwitchCamera(code, isFrontCamera);
    }

    @Override
    public void onSwitchCamera(RCCallPlusCode code, int cameraId, boolean mirror, boolean isFrontCamera) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onSwitchCamera", code.getValue())) {
            return;
        }
        // Both onSwitchCamera overloads share this tag; the four-field list marks this one.
        CallReportUtil.libStatus("(CallPlus)onSwitchCamera", "code|cameraId|mirror|isFrontCamera", code.getValue(), cameraId, mirror, isFrontCamera);
        mCallPlusResultListener.onSwitchCamera(code, cameraId, mirror, isFrontCamera);
    }

    @Override
    public void onGetCallRecordsFromServer(RCCallPlusCode code, RCCallPlusRecordInfo recordInfo) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onGetCallRecordsFromServer", code.getValue())) {
            return;
        }
        // recordInfo is passed through but not logged; only the code is reported.
        CallReportUtil.libStatus("(CallPlus)onGetCallRecordsFromServer", "code", code.getValue());
        mCallPlusResultListener.onGetCallRecordsFromServer(code, recordInfo);
    }

    @Override
    public void onGetCallRecordsFromServer(RCCallPlusCode code, RCCallPlusRecordInfo recordInfo, RCCallPlusOrder order) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onGetCallRecordsFromServer", code.getValue())) {
            return;
        }
        // order is read with name(), so it must be non-null for this overload.
        CallReportUtil.libStatus("(CallPlus)onGetCallRecordsFromServer", "code|order", code.getValue(), order.name());
        mCallPlusResultListener.onGetCallRecordsFromServer(code, recordInfo, order);
    }

    @Override
    public void onDeleteCallRecordsFromServer(RCCallPlusCode code, List<String> deletedCallIds) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onDeleteCallRecordsFromServer", code.getValue())) {
            return;
        }
        // The deleted ids are logged through the list's toString, so deletedCallIds must be
        // non-null.
        CallReportUtil.libStatus("(CallPlus)onDeleteCallRecordsFromServer", "code|callIds", code.getValue(), deletedCallIds.toString());
        mCallPlusResultListener.onDeleteCallRecordsFromServer(code, deletedCallIds);
    }

    @Override
    public void onGetAvailableCallRecordsFromServer(RCCallPlusCode code, List<RCCallPlusCallRecord> record) {
        // This callback logs under the tag "onGetAvailableCallSessionsFromServer", which differs
        // from the method name, so log searches must use that tag.
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onGetAvailableCallSessionsFromServer", code.getValue())) {
            return;
        }
        // Only the record count is logged. A null list is reported as size 0 but is still
        // forwarded as null.
        CallReportUtil.libStatus("(CallPlus)onGetAvailableCallSessionsFromServer", "code|recordListSize", code.getValue(), record == null ? 0 : record.size());
        mCallPlusResultListener.onGetAvailableCallRecordsFromServer(code, record);
    }

    @Override
    public void onDeleteAllCallRecordsFromServer(RCCallPlusCode code) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onDeleteAllCallRecordsFromServer", code.getValue())) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onDeleteAllCallRecordsFromServer", "code", code.getValue());
        mCallPlusResultListener.onDeleteAllCallRecordsFromServer(code);
    }

    @Override
    public void onRequestChangeMediaType(RCCallPlusCode code, String callId, String transactionId, RCCallPlusMediaType callMediaType) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onRequestChangeMediaType", code.getValue())) {
            return;
        }
        // A null media type is logged as the text "null" and forwarded unchanged.
        CallReportUtil.libStatus("(CallPlus)onRequestChangeMediaType", "code|callId|transactionId|mediaType", code.getValue(), callId, transactionId, callMediaType == null ? "null" : callMediaType.name());
        mCallPlusResultListener.onRequestChangeMediaType(code, callId, transactionId, callMediaType);
    }

    @Override
    public void onReplyChangeMediaType(RCCallPlusCode code, String callId, String transactionId, boolean isAgreed) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onReplyChangeMediaType", code.getValue())) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onReplyChangeMediaType", "code|callId|transactionId|isAgreed", code.getValue(), callId, transactionId, isAgreed);
        mCallPlusResultListener.onReplyChangeMediaType(code, callId, transactionId, isAgreed);
    }

    @Override
    public void onCancelChangeMediaType(RCCallPlusCode code, String callId, String transactionId) {
        if (checkCallPlusResultListenerUnavailable("(CallPlus)onCancelChangeMediaType", code.getValue())) {
            return;
        }
        CallReportUtil.libStatus("(CallPlus)onCancelChangeMediaType", "code|callId|transactionId", code.getValue(), callId, transactionId);
        mCallPlusResultListener.onCancelChangeMediaType(code, callId, transactionId);
    }
}
