/*
 * Fetches a call's status through CallSignalManager and turns the asynchronous reply into a
 * blocking result. onCall parks the calling thread until one of the two callbacks unparks it, then
 * returns the shared RetryResults. On success or a non-retryable failure, the result goes to the
 * optional caller callback. A retryable failure is only stored in the results with needRetry set,
 * and the caller callback is not told.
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

public class GetCallStatusWork extends RetryWork {

    private final static String TAG = "GetCallStatusWork";
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private boolean mNeedRetry;
    private final String mCallId;

    public GetCallStatusWork(String callId, IRCCallResultDataCallback<String> callback) {
        super(callId, TAG);
        mCallId = callId;
        mCallback = callback;
        mResults = new RetryResults();
    }

    @Override
    public RetryResults onCall() {
        // Captured so that the callbacks, which may run on another thread, know which thread to
        // wake.
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .getCallStatus(mCallId, new IRCCallResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        mResults.setNeedRetry(false);
                        // Unparking before the caller callback runs lets onCall return without
                        // waiting for that callback to finish.
                        LockSupport.unpark(currentThread);
                        if (mCallback != null) mCallback.onSuccess(s);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                        CallReportUtil.libError(
                                "CallProcessLog",
                                "code|needRetry|desc",
                                errorCode.getValue(),
                                mNeedRetry,
                                TAG);
                        mResults.setNeedRetry(mNeedRetry);
                        if (mNeedRetry) {
                            mResults.setObject(errorCode);
                        } else {
                            if (mCallback != null) mCallback.onFailed(errorCode);
                        }
                        LockSupport.unpark(currentThread);
                    }
                });
        // If a callback already ran, LockSupport holds the unpark permit and park returns at once,
        // so a synchronous reply cannot leave this thread stuck.
        LockSupport.park();
        return mResults;
    }
}
