/*
 * Fetches timestamp data for a call and reports it to the caller only once the server signals no
 * further request is needed. onCall parks until the callback fills the shared RetryResults and
 * unparks it. A failure is retried or reported according to CallUtils.needRetry, with the error
 * code kept as the result object when retrying.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.impl.RCCallTimeStampInfo;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.locks.LockSupport;

public class CallTimeStampWork extends RetryWork {
    private final RetryResults mResults ;
    private final IRCCallResultDataCallback<RCCallTimeStampInfo> mCallback;
    private boolean mNeedRetry;

    public CallTimeStampWork(String callId, IRCCallResultDataCallback<RCCallTimeStampInfo> callback){
        // The tag embeds a newly made id, so instances for the same call still carry different
        // tags.
        super(callId ,"CallTimeStampWork__UUID : "+ CallUtils.makeCallId() );
        this.mCallback = callback;
        mResults = new RetryResults();
    }

    @Override
    public RetryResults onCall() {
        // Saved so that the callback, running on another thread, can wake this thread once the
        // result is set.
        final Thread currentThread = Thread.currentThread();
        RCRTCCallClient.getInstance().getCallTimeStampData(this.mCallId, new IRCCallResultDataCallback<RCCallTimeStampInfo>() {
            @Override
            public void onSuccess(RCCallTimeStampInfo callTimeInfo) {
                // Success is reported to the caller only when the server asks for no further
                // request, so onSuccess is delivered once.
                mResults.setNeedRetry(callTimeInfo.getNeedToRequestAgain());
                if (callTimeInfo.getNeedToRequestAgain()) {
                    // A repeat request carries no real error code, so UNKNOWN is stored for the
                    // retry side.
                    mResults.setObject(CallErrorCode.UNKNOWN);
                } else {
                    mCallback.onSuccess(callTimeInfo);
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
        // The thread stays blocked until either callback unparks it; an earlier unpark makes this
        // return at once.
        LockSupport.park();
        return  this.mResults ;
    }
}
