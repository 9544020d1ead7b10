/*
 * Starts a group call through the call signal manager as a retryable step. The constructor fixes
 * every argument, including the current user id read once from the IM manager, so each call of
 * onCall sends the same request. onCall blocks its thread with LockSupport until the asynchronous
 * reply unparks it, then returns a RetryResults. Success and non-retryable failures go to the
 * caller's callback, while a retryable error code is only stored in the results.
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

//需要重试的信令
public class StartGroupCallWork extends RetryWork {
    private final RCStartCallConfig mStartCallConfig;
    private final String mCurrentUserId;
    private final List<RCUserData> mUserDataArrayList;
    private final int mMediaType;
    private final RCSecretChat mSecretChat;
    private final CallExtension mCallExtension;
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    private boolean mNeedRetry;

    public StartGroupCallWork(RCStartCallConfig startCallConfig, String callId, List<RCUserData> userDataArrayList, int mediaType, RCSecretChat secretChat, CallExtension callExtension,IRCCallResultDataCallback<String> callback) {
        // The label carries the call id; the sequence id is a random UUID chosen once here.
        super(callId,"StartGroupCallWork__callId : " + callId, CallUtils.randomUUID());
        mStartCallConfig = startCallConfig;
        mUserDataArrayList = userDataArrayList;
        mMediaType = mediaType;
        mCallExtension = callExtension;
        mCallback = callback;
        mResults = new RetryResults();
        // Read at construction, not per attempt, so every attempt sends the user id that was
        // current when the work was created.
        mCurrentUserId = IMManager.getInstance().getCurrentUserId();
        mSecretChat = secretChat;
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance().startGroupCall(mSequenceId, mCurrentUserId, mStartCallConfig, mCallId, mUserDataArrayList, mMediaType, mCallExtension,mSecretChat, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                mResults.setNeedRetry(false);
                LockSupport.unpark(currentThread);
                mCallback.onSuccess(s);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Also kept in a field, which each failed attempt overwrites.
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                CallReportUtil.libError("CallProcessLog","code|needRetry|desc",errorCode.getValue(),mNeedRetry, TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The caller's callback is skipped; the code waits in the results.
                    mResults.setObject(errorCode);
                } else {
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread);
            }
        });
        // A reply that lands before this line leaves a permit, so park returns at once instead of
        // waiting forever.
        LockSupport.park();
        return mResults;
    }
}
