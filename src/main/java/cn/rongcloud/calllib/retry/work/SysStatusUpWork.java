/*
 * Sends a system status update signal with a reason and a forward flag as a retryable step, using
 * a sequence id supplied by the caller. onCall parks until the signal manager replies and returns
 * a RetryResults. There is no caller callback: success only clears the retry flag. A failure is
 * logged and, when CallUtils.needRetry accepts its code, stored so the work can be run again.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class SysStatusUpWork extends RetryWork {
    private final RetryResults mResults;
    private final RCCallReason mReason;
    private final boolean mForward;
    private boolean mNeedRetry;

    public SysStatusUpWork(String seqID, String callId, RCCallReason reason, boolean forward, String workTag) {
        super(callId, "SysStatusUpWork_" + workTag, seqID);
        mResults = new RetryResults();
        mReason = reason;
        mForward = forward;
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().sysStatusUp(mSequenceId, mCallId, mReason,mForward, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mResults.setNeedRetry(false);
                // The reply text is ignored; only the retry flag matters.
                LockSupport.unpark(currentThread);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","callId|code|needRetry|desc",mCallId,errorCode.getValue(),mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                // A non-retryable failure ends with the log entry above; no one else is told.
                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // An unpark that came first leaves a permit, so this returns immediately.
        LockSupport.park();
        return mResults;
    }
}
