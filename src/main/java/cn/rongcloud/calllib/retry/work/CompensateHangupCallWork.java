/*
 * Sends a hang-up signal for a call with reason IDLE and an extension carrying the client call id,
 * as retryable work. onCall parks until the signaling callback sets the shared RetryResults and
 * unparks it. Success clears the retry flag, wakes the thread, and then gives the call id to the
 * caller. On failure, CallUtils.needRetry decides whether the error code is kept for another
 * attempt or passed to the caller's onFailed. The reason, extension and call ids are fixed at
 * construction, so each retry sends the same request.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class CompensateHangupCallWork extends RetryWork {
    private final RetryResults mResults;
    private boolean mNeedRetry;
    /**
     * Fixed at construction, so every attempt hangs up with the same IDLE reason value.
     */
    private final int mRCCallReason = RCCallReason.IDLE.getValue();
    private final IRCCallResultDataCallback<String> mCallback;
    private final CallExtension mCallExtension;

    public CompensateHangupCallWork(String callId,
                                    String clientCallId,
                                    final IRCCallResultDataCallback<String> callback
    ) {
        // A fresh random UUID is passed as the third argument on each construction.
        super(callId,
                makeTAG(callId,clientCallId),
                CallUtils.randomUUID());

        this.mCallback = callback;
        mResults = new RetryResults();
        // The extension is built once with null arguments and then given both ids, so each retry
        // reuses the same object.
        this.mCallExtension = new CallExtension(null,null);
        this.mCallExtension.setClientCallId(clientCallId,callId);
    }

    /**
     * Builds a tag naming both ids; callId "a" and clientCallId "b" give
     * "CompensateHangupCallWork__callId : a__clientCallId : b".
     */
    private static String makeTAG(String callId,String clientCallId) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CompensateHangupCallWork");
        stringBuilder.append("__callId : ");
        stringBuilder.append(callId);
        stringBuilder.append("__clientCallId : ");
        stringBuilder.append(clientCallId);
         return stringBuilder.toString();
     }


    @Override
    public RetryResults onCall() {
        final Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().hangUpCall(
                this.mSequenceId,
                this.mCallId,
                this.mRCCallReason,
                 this.mCallExtension,
                new IRCCallResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String callId) {
                        mResults.setNeedRetry(false);
                        // Unparking before the callback lets the retry thread continue while the
                        // caller's onSuccess is still running.
                        LockSupport.unpark(currentThread);
                        mCallback.onSuccess(callId);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                        CallReportUtil.libError("CallProcessLog",
                                "code|needRetry|desc",
                                errorCode.getValue(),
                                mNeedRetry,TAG);
                        mResults.setNeedRetry(mNeedRetry);
                        if (mNeedRetry) {
                             mResults.setObject(errorCode);
                        } else {
                            mCallback.onFailed(errorCode);
                        }
                        LockSupport.unpark(currentThread);
                    }
                });
        // The thread stays blocked until the callback unparks it; an unpark that came first leaves
        // a permit, so this returns at once.
        LockSupport.park();
        return mResults;
    }
}
