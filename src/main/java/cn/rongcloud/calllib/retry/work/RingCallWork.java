/*
 * Sends the ring signal for a call as a retryable step. onCall blocks the worker thread until the
 * signal manager answers, then returns a RetryResults that marks whether another attempt is
 * wanted. Success is passed to the caller's callback. A failure reaches the caller only if
 * CallUtils.needRetry rejects its code; otherwise the code is stored in the results.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class RingCallWork extends RetryWork {
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private static final String TAG = "RingCallWork";
    private boolean mNeedRetry;

    public RingCallWork(String callId, final IRCCallResultDataCallback<String> callback) {
        super(callId,"RingCallWork", CallUtils.randomUUID());
        this.mCallback = callback;
        mResults = new RetryResults();
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().ringCall(mSequenceId, mCallId,new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mResults.setNeedRetry(false);
                // Unparking first lets onCall return before the caller's callback has finished.
                LockSupport.unpark(currentThread);
                mCallback.onSuccess(s);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","callId|code|needRetry|desc",mCallId,errorCode.getValue(),mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The caller is not told yet; the stored code is left in the results for
                    // whatever runs this work.
                    mResults.setObject(errorCode);
                } else {
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // Returns once either branch unparks; an earlier unpark leaves a permit that makes this
        // return immediately.
        LockSupport.park();
        return mResults;
    }
}
