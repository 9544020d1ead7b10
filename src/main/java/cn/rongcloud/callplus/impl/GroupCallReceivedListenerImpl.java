/*
 * Forwards incoming-call and call-record callbacks from the call library to the CallPlus event
 * listener given at construction. The session and record are wrapped in CallPlus implementation
 * types before they are sent. Signal, other-client and session-update callbacks are left empty.
 * When the listener is null, each forwarding callback reports an error through
 * CallReportUtil.libError and returns.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusSession;

import java.util.Map;

/**
 * 接收到通话邀请相关操作接口。
 *
 */
public final class GroupCallReceivedListenerImpl extends IRCReceivedCallListener {

    /**
     * Final and set only by the constructor, so a null here makes every forwarding callback report
     * and return.
     */
    private final CallPlusEventListenerImpl mEventListener;

    public GroupCallReceivedListenerImpl(CallPlusEventListenerImpl eventListener) {
        this.mEventListener = eventListener;
    }

    @Override
    public void onReceivedCall(RCRTCRongCallSession session, String extra) {
        if (checkedCallPlusEventListenerNotAvailable(mEventListener)) {
            return;
        }
        RCCallPlusSession callPlusSession = new CallPlusCallSessionImpl(session);
        // The extra argument is ignored; the value sent is read from session.getExtra().
        mEventListener.onReceivedCall(
                callPlusSession, session.getExtra());
    }

    @Override
    public void onReceivedCallRecords(RCRecord record) {
        if (checkedCallPlusEventListenerNotAvailable(mEventListener)) {
            return;
        }
        // The record is wrapped so the listener sees the CallPlus record type.
        RCCallPlusCallRecord callPlusRecord = new CallPlusCallRecordImpl(record);
        mEventListener.onReceivedCallRecord(callPlusRecord);
    }

    /**
     * Changes from the user's other clients are ignored.
     */
    @Override
    public void onReceivedOtherClientCallChange(
            String callId, RCCallSessionStatus sessionStatus, RCCallUser callUser) {}

    @Override
    public void onInterceptSignal(RCSignalRefer refer, Map<String, Object> map) {}

    @Override
    public void onDirectReceivedSignal(RCSignalRefer refer, Map<String, Object> map) {}

    @Override
    public void onUpdateCallSession(RCRTCRongCallSession callSession) {}

    /**
     * 校验是否合法
     *
     * @return true 不合法
     */
    private boolean checkedCallPlusEventListenerNotAvailable(CallPlusEventListenerImpl eventListener) {
        // Every drop of an event is reported, so a missing listener shows up in the library's
        // error reports.
        if (eventListener == null) {
            CallReportUtil.libError("CallProcessLog",
                    "desc",
                    "GroupCallReceivedListenerImpl#listener is empty"
            );
            return true;
        }
        return false;
    }
}
