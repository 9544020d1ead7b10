/*
 * Joins an existing call through the signalling layer and turns the asynchronous joinCall reply
 * into a blocking onCall. A random sequence id is made once per instance, at construction, and
 * reused by every onCall on it. The caller callback is invoked without a null check. It receives
 * success and non-retryable failures. A retryable failure leaves it untouched and is recorded as
 * needRetry plus the error code in RetryResults.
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

public class JoinCallWork extends RetryWork {

    private final static String TAG = "JoinCallWork";
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private boolean mNeedRetry;

    public JoinCallWork(String callId, IRCCallResultDataCallback<String> callback) {
        super(callId, TAG, CallUtils.randomUUID());
        mCallback = callback;
        mResults = new RetryResults();
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .joinCall(
                        mSequenceId,
                        mCallId,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                mResults.setNeedRetry(false);
                                LockSupport.unpark(currentThread);
                                mCallback.onSuccess(s);
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                // Whether the failure can be retried depends only on its numeric
                                // code. The call id is logged along with the code and the
                                // decision.
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                CallReportUtil.libError(
                                        "CallProcessLog",
                                        "callId|code|needRetry|desc",
                                        mCallId,
                                        errorCode.getValue(),
                                        mNeedRetry,
                                        TAG);
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    mResults.setObject(errorCode);
                                } else {
                                    mCallback.onFailed(errorCode);
                                }
                                // The unpark comes last in this branch, so the results and any
                                // callback call are settled before onCall returns.
                                LockSupport.unpark(currentThread);
                            }
                        });
        // Blocks until either callback unparks this thread.
        LockSupport.park();
        return mResults;
    }
}
