/*
 * Runs one accept-call signaling attempt for the retry machinery. onCall sends acceptCall and
 * parks the running thread until the signaling callback fills the shared RetryResults and unparks
 * it. On success the result asks for no retry and the caller receives the call id. On failure,
 * CallUtils.needRetry decides whether the error code is kept in the result for another attempt or
 * passed to the caller's onFailed.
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

public class AcceptCallWork extends RetryWork {

    private final IRCCallResultDataCallback<String> mCallback;

    private final RetryResults mResults;
    private boolean mNeedRetry;
    private final String mSequenceId;

    private  final String mExtra;///< 当前用户的扩展消息
     public AcceptCallWork(String  callId,
                              String extra,
                              final IRCCallResultDataCallback<String> callback) {
        super(callId,
                "AcceptCallWork__"+callId,
                "") ;
        mCallback  = callback ;
         mResults = new RetryResults();
         // Generated once per work object, so every retry of this object sends the same sequence
         // id.
         mSequenceId = CallUtils.randomUUID();
         mExtra = extra ;
    }

    @Override
    public RetryResults onCall() {

        // Captured before the request because the callback runs on another thread and must know
        // which thread to unpark.
        final Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().acceptCall(this.mSequenceId,
                this.mCallId,
                this.mExtra,
                new IRCCallResultDataCallback<String>() {

            @Override
            public void onSuccess(String callId) {
                mResults.setNeedRetry(false);
                // The retry thread is released before the caller's callback runs, so the two can
                // proceed concurrently.
                LockSupport.unpark(currentThread);
                AcceptCallWork.this.mCallback.onSuccess(callId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog",
                        "callId|code|needRetry|desc",
                        mCallId,
                        errorCode.getValue(),
                        mNeedRetry,TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The error code is kept as the result object so that the retry side can see
                    // why another attempt is needed.
                    mResults.setObject(errorCode);
                } else {
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });

        // If the callback has already unparked this thread, the stored permit makes park() return
        // at once instead of blocking.
        LockSupport.park() ;
        return  mResults ;

    }

}
