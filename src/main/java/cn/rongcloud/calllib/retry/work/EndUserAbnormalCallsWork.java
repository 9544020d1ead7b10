/*
 * Asks signaling to end the current user's abnormal calls for the given call ids, passing false
 * for the all-device argument. onCall parks until the callback sets the shared RetryResults and
 * unparks it. Success wakes the thread and then notifies the caller; on failure,
 * CallUtils.needRetry decides between keeping the error code for a retry and reporting it through
 * the caller's onFailed.
 */
package cn.rongcloud.calllib.retry.work;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

final public class EndUserAbnormalCallsWork extends RetryWork{
    /**
     * Also passed to the superclass as the work's tag, so every instance of this work shares the
     * same tag.
     */
    private static final String TAG = "EndUserAbnormalCallsWork";
    private final  String mUserId ;
    /**
     * Always false, so every request sends false as the all-device argument.
     */
    private final  boolean mAllDevice = false ;
    private final List<String> mCallIds ;
    private final IRCCallResultCallback mCallback;

    private final RetryResults mResults ;
    private boolean mNeedRetry ;



    public EndUserAbnormalCallsWork(List<String> callIds,
                                    final IRCCallResultCallback callback) {
        // The call id is empty because this work covers the whole list of call ids instead of one
        // call.
        super("", TAG);
        // Read once at construction, so every retry sends this id even if the current user changes
        // later.
        this.mUserId = IMManager.getInstance().getCurrentUserId();
        // Only the list reference is kept, so changes the caller makes to the list afterwards show
        // up in later retries.
        this.mCallIds = callIds ;
        this.mCallback = callback ;
        this.mResults = new RetryResults();
    }




    @Override
    public RetryResults onCall() {
        // 获取当前线程, 准备挂起
        final Thread currentThread = Thread.currentThread();

        CallSignalManager.getInstance().endUserAbnormalCalls(this.mUserId, this.mCallIds, this.mAllDevice, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                mResults.setNeedRetry(false); // 无需重试
                LockSupport.unpark(currentThread);// 唤醒线程
                mCallback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // 是否需要重试
                mNeedRetry = CallUtils.needRetry(errorCode.getValue());
                // 如果要重试, 就将需要重试标识符和错误的 ErrorCode 打包返回
                CallReportUtil.libError(
                        "CallProcessLog",
                        "code|needRetry|desc",
                        errorCode.getValue(),
                        mNeedRetry,
                        TAG);
                mResults.setNeedRetry(mNeedRetry);
                if (mNeedRetry) {
                    // The error code is stored so that the retry side knows the reason for the
                    // next attempt.
                    mResults.setObject(errorCode);
                } else {
                    // 如果不需要重试就会以失败形式给外部回调
                    mCallback.onFailed(errorCode);
                }
                LockSupport.unpark(currentThread); // 恢复线程
            }
        });

        // An unpark that happens before this point leaves a permit, so park() returns without
        // blocking.
        LockSupport.park(); // 挂起线程
        return mResults;
    }


}
