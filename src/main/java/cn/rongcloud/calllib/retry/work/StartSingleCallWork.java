/*
 * Starts a one-to-one call through the call signal manager as a retryable step. The request
 * inputs, the current user id from the IM manager and a random sequence id are fixed at
 * construction, so each call of onCall repeats the same request. onCall takes the first user of
 * the given list as the callee, sends the request, parks until the reply unparks it and returns a
 * RetryResults. The caller's callback hears success and non-retryable failures; a retryable code
 * is only stored.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class StartSingleCallWork extends RetryWork {
    private final RCStartCallConfig mStartCallConfig;
    private final String mCurrentUserId;
    /**
     * Only element 0 is used, so the list must hold at least one entry.
     */
    private final List<RCUserData> mUserDataArrayList;
    private final int mMediaType;
    private final RCSecretChat mSecretChat;
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private boolean mNeedRetry;
    private final CallExtension mCallExtension;

    public StartSingleCallWork(RCStartCallConfig startCallConfig, String callId, List<RCUserData> userDataArrayList, int mediaType, RCSecretChat secretChat,CallExtension callExtension,IRCCallResultDataCallback<String> callback) {
        super(callId,"StartSingleCallWork__callId : " + callId, CallUtils.randomUUID());
        mStartCallConfig = startCallConfig;
        mUserDataArrayList = userDataArrayList;
        mMediaType = mediaType;
        mSecretChat = secretChat;
        mCallback = callback;
        mResults = new RetryResults();
        // Fetched once, so every attempt reuses this id.
        mCurrentUserId = IMManager.getInstance().getCurrentUserId();
        mCallExtension = callExtension;
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        // An empty list makes List.get throw IndexOutOfBoundsException here, before anything is
        // sent and before the thread parks; entries after the first are ignored.
        RCUserData rcUserData = mUserDataArrayList.get(0);
        CallSignalManager.getInstance().startSingleCall(mSequenceId, mCurrentUserId, mStartCallConfig, mCallId, rcUserData, mMediaType, mSecretChat,mCallExtension, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mResults.setNeedRetry(false);
                // Unparked before the caller's callback runs, so onCall can return while that
                // callback is still running.
                LockSupport.unpark(currentThread);
                mCallback.onSuccess(s);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","code|needRetry|desc",errorCode.getValue(),mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The caller's callback is skipped; the code is found in the returned results.
                    mResults.setObject(errorCode);
                } else {
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // An unpark that came first leaves a permit, so park returns at once.
        LockSupport.park();
        return mResults;
    }
}
