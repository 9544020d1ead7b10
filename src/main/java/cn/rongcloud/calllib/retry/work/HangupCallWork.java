/*
 * Sends a hang-up signal for a call, with a reason and extension data, and blocks in onCall until
 * CallSignalManager replies. There is no caller callback, so the only outcome is the RetryResults
 * flag. The flag is cleared on success or on a non-retryable failure. On a retryable failure it is
 * set and the error code is stored. The tag is a fixed prefix plus the supplied workTag, and the
 * sequence and call ids are handed to the superclass, which provides mSequenceId and mCallId.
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

public class HangupCallWork extends RetryWork {

    private final RCCallReason mReason;
    private final RetryResults mResults;
    private final CallExtension mCallExtension;
    private boolean mNeedRetry;

    public HangupCallWork(
            String seqId, String callId, RCCallReason reason, String workTag, CallExtension extension) {
        super(callId, "HangupCallWork_" + workTag, seqId);
        mResults = new RetryResults();
        mReason = reason;
        mCallExtension = extension;
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .hangUpCall(
                        mSequenceId,
                        mCallId,
                        mReason.getValue(),
                        mCallExtension,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                mResults.setNeedRetry(false);
                                LockSupport.unpark(currentThread);
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                CallReportUtil.libError(
                                        "CallProcessLog",
                                        "callId|code|needRetry|desc",
                                        mCallId,
                                        errorCode.getValue(),
                                        mNeedRetry,
                                        TAG);
                                // A non-retryable failure is only logged and ends the work with
                                // needRetry false; nothing else in this class reports it.
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    mResults.setObject(errorCode);
                                }
                                LockSupport.unpark(currentThread);
                            }
                        });
        // Returns at once if a callback has already unparked this thread.
        LockSupport.park();
        return mResults;
    }
}
