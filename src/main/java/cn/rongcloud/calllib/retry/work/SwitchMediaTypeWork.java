/*
 * Sends a switch-media-type signal carrying a caller-supplied payload as a retryable step. Unlike
 * the works that make their own sequence id, this one takes the sequence id from the caller and
 * adds a caller tag to its label. onCall parks its thread until the signal manager replies and
 * returns a RetryResults. The optional callback is told of success and of non-retryable failures,
 * while a retryable code is stored in the results.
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

public class SwitchMediaTypeWork extends RetryWork {
    private final RetryResults mResults;
    private final String mSignalInfo;
    private boolean mNeedRetry;
    /**
     * May be null; every use checks it, so the work can run with no listener.
     */
    private IRCCallResultDataCallback<String> mCallback;

    public SwitchMediaTypeWork(String seqID, String callId, String signalInfo, String workTag, IRCCallResultDataCallback<String> callback) {
        super(callId, "SwitchMediaTypeWork_" + workTag, seqID);
        mResults = new RetryResults();
        // Signal payload, sent unchanged on every attempt.
        mSignalInfo = signalInfo;
        mCallback = callback;
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().switchMediaType(mSequenceId, mCallId, mSignalInfo,new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mResults.setNeedRetry(false);
                // Unparked before the callback runs, so onCall may return first.
                LockSupport.unpark(currentThread);
                if (mCallback != null) {
                    mCallback.onSuccess(s);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","callId|code|needRetry|desc",mCallId,errorCode.getValue(),mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                } else {
                    if (mCallback != null) {
                        mCallback.onFailed(errorCode);
                    }
                }
                LockSupport.unpark(currentThread);
            }
        });


        // A reply that arrives before this point leaves a permit, so park returns at once.
        LockSupport.park();
        return mResults;
    }
}
