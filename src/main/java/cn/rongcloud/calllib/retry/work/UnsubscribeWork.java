/*
 * Turns the asynchronous RTCManager.unsubscribeStreams into a blocking retry step. onCall parks
 * the calling thread until the callback unparks it, then returns the RetryResults. Success reaches
 * the caller's callback at once. A failure reaches it only when CallUtils.needRetry rejects the
 * code; otherwise the code is stored in the results for the retry side.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * Unsubscribes streams through RTCManager, which finds the local user itself, and decides on the
 * error code whether to retry.
 */
public class UnsubscribeWork extends RetryWork {

    private final List<? extends RCRTCInputStream> mStreams;
    private final RetryResults mResults;
    private boolean mNeedRetry;
    private final IRCCallResultCallback mCallback;

    public UnsubscribeWork(List<? extends RCRTCInputStream> unsubscribeStreams, IRCCallResultCallback callBack) {
        // Tags the work with a name built from CallUtils.makeCallId.
        super("", "UnsubscribeWork__UUID : " + CallUtils.makeCallId());
        mStreams = unsubscribeStreams;
        mResults = new RetryResults();
        mCallback = callBack;
    }

    @Override
    public RetryResults onCall() {
        // Captured before the request so the callback can unpark this exact thread, whichever
        // thread it runs on.
        Thread currentThread = Thread.currentThread();
        RTCManager.getInstance().unsubscribeStreams(mStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                mCallback.onSuccess();
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // RTCManager already turned the RTC code into a CallErrorCode of the same number.
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog", "code|needRetry|desc", errorCode.getValue(), mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                // A retryable failure does not reach mCallback here; the error code is stored in
                // the results instead.
                if (mNeedRetry) {
                    mResults.setObject(errorCode);
                } else {
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // If the callback has already run, its unpark left a permit and park returns at once;
        // otherwise this waits for either outcome.
        LockSupport.park();
        return mResults;
    }
}
