/*
 * Fetches the call's time data once per attempt and turns the reported duration into an estimated
 * start time in milliseconds for the caller. onCall parks until the callback unparks it. A success
 * reply can still ask for a retry through getNeedToRequestAgain, and a failed reply is classified
 * by CallUtils.needRetry. UNKNOWN or the real error code is left as the result object whenever a
 * retry is requested.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallTimeInfo;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class CallDurationWork extends RetryWork {
    private final RetryResults mResults ;
    private final IRCCallResultDataCallback<Long> mCallback;
    private boolean mNeedRetry;

    public CallDurationWork(String callId, IRCCallResultDataCallback<Long> callback){
        // The tag embeds a newly made id rather than the callId, so each instance has a distinct
        // tag.
        super(callId ,"CallDurationWork__UUID : "+ CallUtils.makeCallId() );
        this.mCallback = callback;
        mResults = new RetryResults();
    }

    @Override
    public RetryResults onCall() {
        final Thread currentThread = Thread.currentThread();
        RCRTCCallClient.getInstance().getCallTimeData(this.mCallId, new IRCCallResultDataCallback<RCCallTimeInfo>() {
            @Override
            public void onSuccess(RCCallTimeInfo callTimeInfo) {
                 long duration =callTimeInfo.getDuration();
                // The duration is scaled by 1000 and subtracted from the millisecond clock; for
                // example, a clock of 1,000,000 with a duration of 30 reports 970,000.
                mCallback.onSuccess(System.currentTimeMillis() - duration*1000);
                // The caller's onSuccess has already run above, so when a retry is requested, the
                // next attempt can deliver onSuccess again with a newer value.
                mResults.setNeedRetry(callTimeInfo.getNeedToRequestAgain());
                if (callTimeInfo.getNeedToRequestAgain()) {
                    // A success that asks to be repeated carries no real error, so UNKNOWN is
                    // stored as the result object.
                    mResults.setObject(CallErrorCode.UNKNOWN);
                }
                LockSupport.unpark(currentThread);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError(
                        "CallProcessLog",
                        "code|needRetry|desc",
                        errorCode.getValue(),mNeedRetry,TAG);
                mResults.setNeedRetry(mNeedRetry);

                if(mNeedRetry){
                    mResults.setObject(errorCode);
                }else{
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // An unpark that arrives before this line leaves a permit, so park() returns immediately.
        LockSupport.park();
        return  this.mResults ;
    }
}
