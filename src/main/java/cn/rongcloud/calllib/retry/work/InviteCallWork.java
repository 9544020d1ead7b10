/*
 * Invites a list of users into a call through CallSignalManager and blocks the worker thread in
 * onCall until the signal reply comes back. A sequence id is made once per instance with
 * CallUtils.randomUUID and passed to the superclass, so every onCall on the same instance sends
 * the same mSequenceId. Success and non-retryable failures go to the caller callback. A retryable
 * failure instead sets needRetry and stores the error code in the shared RetryResults.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class InviteCallWork extends RetryWork {

    private final static String TAG = "InviteCallWork";
    /**
     * Called without a null check, so it must not be null.
     */
    private final IRCCallResultDataCallback<String> mCallback;
    private final RetryResults mResults;
    /**
     * The same list reference is sent on every attempt.
     */
    private final List<RCUserData> mUserDataArrayList;
    private boolean mNeedRetry;
    private final CallExtension mCallExtension;

    public InviteCallWork(
            String callId,
            List<RCUserData> userDataArrayList,
            CallExtension extension,
            IRCCallResultDataCallback<String> callback) {
        super(callId, TAG, CallUtils.randomUUID());
        mCallback = callback;
        mResults = new RetryResults();
        mUserDataArrayList = userDataArrayList;
        mCallExtension = extension;
    }

    @Override
    public RetryResults onCall() {
        Thread currentThread = Thread.currentThread();
        CallSignalManager.getInstance()
                .inviteCall(
                        mSequenceId,
                        mCallId,
                        mUserDataArrayList,
                        mCallExtension,
                        new IRCCallResultDataCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                mResults.setNeedRetry(false);
                                // The worker thread is released before the caller callback runs,
                                // so a slow callback does not delay the return of onCall.
                                LockSupport.unpark(currentThread);
                                mCallback.onSuccess(s);
                            }

                            @Override
                            public void onFailed(CallErrorCode errorCode) {
                                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                                CallReportUtil.libError(
                                        "CallProcessLog",
                                        "code|needRetry|desc",
                                        errorCode.getValue(),
                                        mNeedRetry,
                                        TAG);
                                mResults.setNeedRetry(mNeedRetry);
                                if (mNeedRetry) {
                                    mResults.setObject(errorCode);
                                } else {
                                    mCallback.onFailed(errorCode);
                                }
                                LockSupport.unpark(currentThread);
                            }
                        });
        // Parks until a callback unparks it; an unpark that arrives first leaves a permit, so park
        // then returns immediately.
        LockSupport.park();
        return mResults;
    }
}
