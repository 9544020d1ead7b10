/*
 * Subscribes a local user to a list of remote streams through the RTC manager as a retryable step.
 * onCall starts the subscription, parks until the RTC callback wakes it, and returns a
 * RetryResults whose flag says whether to try again. The RTC layer reports RTCErrorCode values.
 * They are converted to CallErrorCode by numeric value before being stored for a retry or passed
 * to the caller.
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
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class SubscribeWork extends RetryWork {


    private final List<? extends RCRTCInputStream> mStreams;
    private final RetryResults mResults;
    private boolean mNeedRetry;
    private final IRCCallResultCallback mCallback;
    private final RCRTCLocalUser mLocalUser;

    public SubscribeWork(RCRTCLocalUser localUser,List<? extends RCRTCInputStream> subscribeStreams, IRCCallResultCallback callBack) {
        super("", "SubscribeWork__UUID : " + CallUtils.makeCallId());
        mStreams = subscribeStreams;
        mResults = new RetryResults();
        mCallback = callBack;
        mLocalUser = localUser;
    }

    @Override
    public RetryResults onCall() {

        Thread currentThread = Thread.currentThread();
        RTCManager.getInstance().subscribeStreams(mLocalUser,mStreams, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                // The caller's callback finishes before the unpark, so onCall returns only after
                // it.
                mCallback.onSuccess();
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                // The retry decision is made on the raw RTC error value.
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","code|needRetry|desc",errorCode.getValue(),mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // RTCErrorCode and CallErrorCode are matched here only through their integer
                    // values.
                    mResults.setObject(CallErrorCode.valueOf(errorCode.getValue()));
                } else {
                    mCallback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
                LockSupport.unpark(currentThread);
            }
        });
        // A reply that came before this line leaves a permit, so park does not block.
        LockSupport.park();
        return mResults;
    }
}
