/*
 * Reports a call's first-frame time through the call signal manager as one retryable step. onCall
 * sends the report asynchronously, parks its own thread until the reply wakes it, and returns a
 * RetryResults whose flag says whether the work should run again. The caller's callback hears
 * about success at once. It hears about a failure only when CallUtils.needRetry rejects the code;
 * a retryable code is stored in the results instead.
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

public class ReportFirstFrameWork extends RetryWork {
    private final IRCCallResultDataCallback<String> mResultDataCallback;
    private final RetryResults mResults;
    private static final String TAG = "ReportFirstFrameWork";
    private boolean mNeedRetry;
    /**
     * Stream-ready timestamp fixed at construction and sent unchanged on every attempt.
     */
    private final long mStreamReadyTime;

    public ReportFirstFrameWork(String callId,long streamReadyTime,IRCCallResultDataCallback<String> callback) {
        // The random sequence id is chosen once per instance, not once per attempt.
        super(callId,"ReportFirstFrameWork", CallUtils.randomUUID());
        this.mResultDataCallback = callback;
        mResults = new RetryResults();
        mStreamReadyTime = streamReadyTime;
    }

    @Override
    public RetryResults onCall() {
        // Captured so the reply callback, which may run on another thread, can wake this one.
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().reportFirstFrame(mSequenceId, mCallId,mStreamReadyTime,new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mResults.setNeedRetry(false);
                // The worker is unparked before the caller's callback runs, so onCall can return
                // while that callback is still executing.
                LockSupport.unpark(currentThread);
                mResultDataCallback.onSuccess(s);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","code|needRetry|desc",errorCode.getValue(),mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                } else {
                    mResultDataCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // If a reply arrived before this line, its unpark left a permit, and park returns at once,
        // so a fast reply is not lost.
        LockSupport.park();
        return mResults;
    }
}
