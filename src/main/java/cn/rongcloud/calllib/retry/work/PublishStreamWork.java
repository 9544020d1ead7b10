/*
 * Publishes a list of output streams for the local RTC user and blocks in onCall until the SDK
 * reports the result. RTC error codes are converted to CallErrorCode by their numeric value before
 * being stored or passed on. Success and non-retryable failures reach the caller callback. A
 * retryable failure is stored in the shared RetryResults with needRetry set. The work id is empty,
 * and the tag carries a fresh CallUtils.makeCallId() value for each instance.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class PublishStreamWork extends RetryWork {

    private final List<? extends RCRTCOutputStream> mStreams;
    private final RetryResults mResults;
    private boolean mNeedRetry;
    private final IRCCallResultCallback mCallback;
    private final RCRTCLocalUser mLocalUser;

    public PublishStreamWork(
            RCRTCLocalUser localUser,
            List<? extends RCRTCOutputStream> streams,
            IRCCallResultCallback callback) {
        super("", "PublishStreamWork__UUID : " + CallUtils.makeCallId());
        mStreams = streams;
        mResults = new RetryResults();
        mCallback = callback;
        mLocalUser = localUser;
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        mLocalUser.publishStreams(
                mStreams,
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Here the caller callback runs before the flag is set and the thread
                        // unparked, so onCall does not return until that callback finishes.
                        mCallback.onSuccess();
                        mResults.setNeedRetry(false);
                        LockSupport.unpark(currentThread);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                        CallReportUtil.libError(
                                "CallProcessLog",
                                "code|needRetry|desc",
                                errorCode.getValue(),
                                mNeedRetry,
                                TAG);
                        mResults.setNeedRetry(mNeedRetry);
                        if (mNeedRetry) {
                            // The conversion goes through the integer value, so the stored object
                            // is a CallErrorCode rather than the RTC error type.
                            mResults.setObject(CallErrorCode.valueOf(errorCode.getValue()));
                        } else {
                            mCallback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                        }
                        LockSupport.unpark(currentThread);
                    }
                });
        // Returns straight away if a callback has already unparked this thread.
        LockSupport.park();
        return mResults;
    }
}
