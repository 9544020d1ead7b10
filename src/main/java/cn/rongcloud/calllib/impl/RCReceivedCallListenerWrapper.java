/*
 * Forwards incoming-call events to an application listener on the thread of a given Handler. Each
 * event is first logged through CallReportUtil on the calling thread. It is then wrapped in a
 * Runnable, which postCallback posts to the handler. The listener can be set or replaced at any
 * time, and a Runnable reads it when it runs rather than when it was posted, so whichever listener
 * is in place at delivery receives the event. Events that arrive while the handler or the listener
 * is null are logged as errors and dropped, not queued.
 */
package cn.rongcloud.calllib.impl;

import android.os.Handler;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.Map;

public class RCReceivedCallListenerWrapper extends IRCReceivedCallListener {

    /**
     * Fixed at construction; when it is null, postCallback drops every event.
     */
    private final Handler mCallBackHandler;
    private IRCReceivedCallListener mListener;

    public RCReceivedCallListenerWrapper(Handler handler) {
        this.mCallBackHandler = handler;
    }

    /**
     * Setting null stops later events from being posted, and makes already posted ones log an
     * error instead of being delivered.
     */
    public void setReceivedCallListener(IRCReceivedCallListener listener) {
        this.mListener = listener;
        CallReportUtil.libStatus("CallProcessLog", "desc", "setReceivedCallListener : " + mListener);
    }

    /**
     * Both fields are checked when posting. Each Runnable checks the listener again because it may
     * be cleared before the handler runs it.
     */
    private void postCallback(Runnable runnable) {
        if (mCallBackHandler != null && mListener != null) {
            mCallBackHandler.post(runnable);
        } else {
            CallReportUtil.libError("onReceivedCall", "callBackHandler|IRCReceivedCallListener",
                    mCallBackHandler, mListener);
        }
    }

    @Override
    public void onReceivedCall(final RCRTCRongCallSession callSession, final String extra) {
        // callSession is dereferenced here before posting, so a null session throws on the calling
        // thread instead of reaching the listener.
        CallReportUtil.libStatusNotSplit("onReceivedCall", "callSession", callSession.toString());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    CallReportUtil.libError("onReceivedCall", "desc", "listener is empty");
                } else {
                    mListener.onReceivedCall(callSession, extra);
                }
            }
        });
    }

    @Override
    public void onReceivedCallRecords(RCRecord record) {
        // record, like callStatus and user in the next method, must be non-null, because it is
        // turned into text for the log before anything is posted.
        CallReportUtil.libStatus("onReceivedCallRecords", "record", record.toString());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    CallReportUtil.libError("onReceivedCallRecords", "desc", "listener is empty");
                } else {
                    mListener.onReceivedCallRecords(record);
                }
            }
        });
    }

    @Override
    public void onReceivedOtherClientCallChange(String callId, RCCallSessionStatus callStatus, RCCallUser user) {
        CallReportUtil.libStatus("onReceivedOtherClientCallChange", "callId|callStatus|user", callId, callStatus.name(), user.toString());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    CallReportUtil.libError("onReceivedOtherClientCallChange", "desc", "listener is empty");
                } else {
                    mListener.onReceivedOtherClientCallChange(callId, callStatus, user);
                }
            }
        });
    }

    @Override
    public void onInterceptSignal(final RCSignalRefer refer, final Map<String, Object> content) {
        // content must be non-null and hold a String or nothing under "callId"; any other type
        // fails this cast on the caller's thread.
        String callId = (String) content.get("callId");
        CallReportUtil.libStatus("onInterceptSignal", "callId", callId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    CallReportUtil.libError("onInterceptSignal", "desc", "listener is empty");
                } else {
                    mListener.onInterceptSignal(refer, content);
                }
            }
        });
    }

    @Override
    public void onDirectReceivedSignal(final RCSignalRefer refer, final Map<String, Object> content) {
        // Same precondition on content and its "callId" entry as in onInterceptSignal.
        String callId = (String) content.get("callId");
        CallReportUtil.libStatus("onDirectReceivedSignal", "callId", callId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    CallReportUtil.libError("onDirectReceivedSignal", "desc", "listener is empty");
                } else {
                    mListener.onDirectReceivedSignal(refer, content);
                }
            }
        });
    }

    @Override
    public void onUpdateCallSession(RCRTCRongCallSession callSession) {
        String callId = callSession.getCallId();
        CallReportUtil.libStatus("onUpdateCallSession", "callId", callId);
        // Follows the same pattern as the anonymous Runnables above, written as a lambda;
        // callSession is effectively final, so it can be captured.
        postCallback(() -> {
            if (mListener == null) {
                CallReportUtil.libError("onUpdateCallSession", "desc", "listener is empty");
            } else {
                mListener.onUpdateCallSession(callSession);
            }
        });
    }
}
