/*
 * Requests the downstream data stored under one sequence id of a call, and blocks the worker
 * thread in onCall until CallSignalManager answers. The seqId goes to the superclass and is also
 * kept here for the request, while mCallId is read from the superclass. A success or a
 * non-retryable failure reaches the optional caller callback. A retryable failure only marks the
 * shared RetryResults with needRetry and the error code, and the callback is not told.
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

public class GetDownDataBySeqId extends RetryWork {

    private final static String TAG = "GetDownDataBySeqId";
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private final String mSeqId;
    private boolean mNeedRetry;

    public GetDownDataBySeqId(
            String callId, String seqId, IRCCallResultDataCallback<String> callback) {
        super(callId, TAG, seqId);
        mCallback = callback;
        mResults = new RetryResults();
        mSeqId = seqId;
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .getDownDataBySeqId(
                        mCallId,
                        mSeqId,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                mResults.setNeedRetry(false);
                                LockSupport.unpark(currentThread);
                                if (mCallback != null) mCallback.onSuccess(s);
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                // The numeric error code alone decides whether the failure can be
                                // retried, and the outcome is logged with that code before any
                                // branch runs.
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                CallReportUtil.libError(
                                        "CallProcessLog",
                                        "code|needRetry|desc",
                                        errorCode.getValue(),
                                        mNeedRetry,
                                        TAG);
                                // The flag and the stored error are written before the unpark at
                                // the end, so the woken thread reads the final state.
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    mResults.setObject(errorCode);
                                } else {
                                    if (mCallback != null) mCallback.onFailed(errorCode);
                                }
                                LockSupport.unpark(currentThread);
                            }
                        });
        // Blocks until either callback unparks this thread; a permit left by an earlier unpark
        // makes it return immediately.
        LockSupport.park();
        return mResults;
    }
}
