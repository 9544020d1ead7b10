/*
 * Subscribes to one set of remote streams and unsubscribes from another in a single RTC request
 * for a given local user, wrapped as a retryable step. onCall hands both lists to the RTC manager,
 * parks until its callback unparks the thread, and returns a RetryResults telling whether to run
 * again. Success reaches the caller's callback. A failure does so only when its code is not
 * retryable; otherwise the code is stored in the results.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class SubscribeAndUnSubscribeWork extends RetryWork {


    private final List<? extends RCRTCInputStream> mSubscribeStreams;
    private final List<? extends RCRTCInputStream> mUnsubscribeStreams;
    private final RetryResults mResults;
    private boolean mNeedRetry;
    private final IRCCallResultCallback mCallback;
    private final RCRTCLocalUser mLocalUser;

    public SubscribeAndUnSubscribeWork(RCRTCLocalUser localUser,List<? extends RCRTCInputStream> subscribeStreams, List<? extends RCRTCInputStream> unsubscribeStreams, IRCCallResultCallback callBack) {
        // No sequence id is passed. The label gets a fresh value from CallUtils.makeCallId, so
        // each instance has its own label.
        super("", "SubscribeAndUnSubscribeWork__UUID : " + CallUtils.makeCallId());
        mSubscribeStreams = subscribeStreams;
        mUnsubscribeStreams = unsubscribeStreams;
        mResults = new RetryResults();
        mCallback = callBack;
        mLocalUser = localUser;
    }

    @Override
    public RetryResults onCall() {

        Thread currentThread = Thread.currentThread();
        RTCManager.getInstance().subscribeAndUnsubscribeStreams(mLocalUser,mSubscribeStreams, mUnsubscribeStreams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // Here the caller's callback runs before the unpark, so onCall does not return
                // until that callback has finished.
                mCallback.onSuccess();
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // The retry decision depends only on the numeric error value.
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","code|needRetry|desc",errorCode.getValue(),mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The code is looked up again by its numeric value, giving the CallErrorCode
                    // that value maps to.
                    mResults.setObject(CallErrorCode.valueOf(errorCode.getValue()));
                } else {
                    mCallback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
                LockSupport.unpark(currentThread);
            }
        });
        // An unpark that happened first leaves a permit, so this returns immediately.
        LockSupport.park();
        return mResults;
    }
}
