/*
 * Takes the server's call start and first-frame timestamps, writes them into the current call
 * session, and passes them to a listener on a Handler the caller supplies. setCallStartTime stores
 * the first valid start time and its time difference. It then calls update, which runs a
 * CallTimeStampWork on a new thread and retries it at the INTERVAL steps. A successful result
 * replaces a stored time only when its time difference is smaller than the stored one. The four
 * long fields are shared by these paths, and onSuccess and unInit change them while holding the
 * manager's lock. unInit makes later results be ignored until init clears the flag again.
 */
package cn.rongcloud.calllib.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCCallTimeStampListener;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.RCCallTimeStampInfo;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.work.CallTimeStampWork;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 时间戳管理类
 */
public final class CallTimeStampManager {

    /**
     * The type Holder.
     */
    public static class Holder {
        /**
         * The Manager.
         */
        static CallTimeStampManager manager = new CallTimeStampManager();
    }

    /**
     * Private, so the only instance is the one Holder creates; the JVM builds it when Holder is
     * first initialized, normally on the first getInstance call.
     */
    private CallTimeStampManager() {
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static CallTimeStampManager getInstance() {
        return CallTimeStampManager.Holder.manager;
    }

    /**
     * 时间戳监听
     */
    private IRCCallTimeStampListener mTimeStampListener;

    /**
     * 业务服务器返回的通话开始时间戳
     */
    private long mCallStartTime = 0;
    /**
     * 通话开始时间对应的时间差
     */
    private long mGlobalCallStartTimeDifference = 0;

    /**
     * 业务服务器返回的首帧时间戳
     */
    private long mFirstFrameTime = 0;
    /**
     * 业务服务器返回的服务器首帧时间差
     */
    private long mGlobalFirstFrameTimeDifference = 0;

    /**
     * 重试的时间间隔
     */
    private static final int[] INTERVAL = {5, 10, 15, 20, 25, 30};


    /**
     * 监听回调所在线程的 Handler
     */
    private Handler mCallbackHandler = null;

    /**
     * The constant Retry Work Thread.
     */
    private static final String THREAD_NAME = "CallTimeStampWorkThread";

    /**
     * 是否已反初始化
     */
    private AtomicBoolean mUnInitialized = new AtomicBoolean(false);


    /**
     * Sets call timestamp listener.
     *
     * @param listener the listener
     */
    public void setCallTimeStampListener(IRCCallTimeStampListener listener) {
        // The listener is read when each posted runnable runs, not when it is posted, so a
        // listener set between the two still gets the value.
        this.mTimeStampListener = listener;
        CallReportUtil.libStatus("CallTimeStamp", "desc", "setCallDurationListener().listener: " + listener);
    }

    /**
     * Sets callback handler.
     *
     * @param callbackHandler the callback handler
     */
    public void setCallbackHandler(Handler callbackHandler) {
        // With no handler, all three notify paths report an error and return before posting, so no
        // timestamp reaches the listener.
        this.mCallbackHandler = callbackHandler;
    }

    /**
     * Init.
     */
    public void init() {
        // Only clears the flag; the timestamp fields keep whatever unInit or the initial zeros
        // left in them.
        mUnInitialized.set(false);
    }

    /**
     * Un init.
     */
    public synchronized void unInit() {
        // The flag is set before the fields are reset, so a retry result arriving afterwards is
        // dropped in onSuccess and cannot refill them; both hold the manager's lock.
        mUnInitialized.set(true);
        mCallStartTime = 0;
        mGlobalCallStartTimeDifference = 0;
        mFirstFrameTime = 0;
        mGlobalFirstFrameTimeDifference = 0;

        CallReportUtil.libStatus("CallTimeStamp", "desc", "unInit");
    }

    /**
     * Update.
     *
     * @param backupStartTime the backup start time(服务器未返回首帧时间戳时,用固定时间戳作为首帧时间)
     */
    public void update(final String callId, final long backupStartTime) {
        // The callback may run on the retry thread, which is why onSuccess takes the manager's
        // lock before it reads the flag or writes the fields.
        CallTimeStampWork callTimeStampWork = new CallTimeStampWork(callId, new IRCCallResultDataCallback<RCCallTimeStampInfo>() {
            @Override
            public void onSuccess(RCCallTimeStampInfo data) {
                synchronized (CallTimeStampManager.this) {
                    if (mUnInitialized.get()) {
                        Log.w("CallTimeStamp", "CallTimeStampWork-->onSuccess--return-->is unInit");
                        return;
                    }
                    updateCallStartTimestamp(data);
                    updateFirstFrameStartTimestamp(data, backupStartTime);
                }
            }

            // A failed fetch is ignored, so the stored times keep the values from the set methods.
            @Override
            public void onFailed(CallErrorCode errorCode) {

            }
        });
        // Each retry waits for the next entry of INTERVAL in turn; the code gives no unit for
        // these numbers.
        TimeIntervalStrategy timeIntervalStrategy = TimeIntervalStrategy.Builder
                .create(callTimeStampWork)
                .setTag("CallTimeStampWork")
                .setTimeInterval(INTERVAL)
                .build();
        RetryClient.getInstance().enqueueOnNewThread(timeIntervalStrategy, THREAD_NAME, false);
    }


    /**
     * SDK内部设置通话开始时间戳
     *
     * @param startTime 服务器通话开始时间戳
     */
    public void setCallStartTime(String callId, long startTime, long globalTimeDifference, int currentUserSessionStatus) {
        // This log reads mCallStartTime without the manager's lock, so it may show a value that is
        // being replaced.
        Log.d("getCallTimeInfo2", "setCallStartTime----->mCallStartTime: " + mCallStartTime + " ,startTime: " + startTime + " , currentUserSessionStatus : " + currentUserSessionStatus);
        final RCCallUserSessionStatus currentUserCallStatus = RCCallUserSessionStatus.getCallUserSessionStatus(currentUserSessionStatus);
        // Idle and finished statuses (ended, missed, declined and the like) return before update,
        // so no retry work is queued for them.
        switch (currentUserCallStatus) {
            case IDLE:
            case BUSY_LINE_RINGING:
            case BUSY_LINE_WAIT:
            case ENDED:
            case NO_ANSWER:
            case MISSED:
            case CANCELED:
            case DECLINED:
            case ERROR:

                return;
            default:
                // When nothing is stored yet (0), the second test means startTime == 0, so the
                // branch goes on only for the first non-zero start time; once set, each later call
                // is rejected.
                if (mCallStartTime != 0 || mCallStartTime == startTime) {
                    CallReportUtil.libError("CallTimeStamp", "callStartTime|startTime|desc", mCallStartTime, startTime, "mCallStartTime is not available");
                    return;
                }


                mCallStartTime = startTime;
                mGlobalCallStartTimeDifference = globalTimeDifference;
                CallReportUtil.libStatus("CallTimeStamp", "callId|callStartTime|mGlobalCallStartTimeDifference|desc", callId, mCallStartTime, mGlobalCallStartTimeDifference, "setCallStartTime()");
                // The listener and session get the server time minus the difference, e.g. start
                // 10000 and difference 300 give 9700.
                final long callStartTime = mCallStartTime - globalTimeDifference;
                RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
                // The session is changed only when it belongs to the same callId, so a late call
                // for another call leaves it untouched.
                if (session != null && TextUtils.equals(session.getCallId(), callId)) {
                    ((CallSessionImpl) session).setCallStartTime(callStartTime);
                }
                if (mCallbackHandler == null) {
                    CallReportUtil.libError("CallTimeStamp", "desc", "setCallStartTime().mHandler is empty");
                    return;
                }
                Log.d("getCallTimeInfo2", "----------setCallStartTime-----------");
                // Control reaches update below only when this post happens; each earlier return in
                // this branch skips the retry work.
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimeStampListener == null) {
                            CallReportUtil.libError("CallTimeStamp", "desc", "setCallStartTime().mTimeStampListener is empty");
                            return;
                        }
                        mTimeStampListener.onCallStartTimeFromServer(callStartTime);
                    }
                });


        }
        // 获取最新服务器通话时间戳
        update(callId, startTime);
    }


    /**
     * SDK内部设置首帧时间戳
     *
     * @param firstFrameTime 服务器返回的首帧时间戳
     */
    public void setCallFirstFrameTime(String callId, long firstFrameTime, long globalTimeDifference) {
        // Both fields are written before the value is checked, so a value of 0 or less is still
        // stored even though it is not passed on.
        mFirstFrameTime = firstFrameTime;
        mGlobalFirstFrameTimeDifference = globalTimeDifference;
        CallReportUtil.libStatus("CallTimeStamp", "callId|firstFrameTime|mGlobalFirstFrameTimeDifference|desc", callId, firstFrameTime, mGlobalFirstFrameTimeDifference, "setCallFirstFrameTime()");
        if (mFirstFrameTime <= 0) {
            CallReportUtil.libError("CallTimeStamp", "desc", "setCallFirstFrameTime().mFirstFrameTime is not available");
            return;
        }
        // As for the start time, e.g. first frame 12000 with difference 500 gives 11500 for the
        // session and listener.
        final long callFirstFrameTime = mFirstFrameTime - globalTimeDifference;
        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session != null && TextUtils.equals(session.getCallId(), callId)) {
            ((CallSessionImpl) session).setCallFirstFrameTime(callFirstFrameTime);
        }
        if (mCallbackHandler == null) {
            CallReportUtil.libError("CallTimeStamp", "desc", "setCallFirstFrameTime().mHandler is empty");
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTimeStampListener == null) {
                    CallReportUtil.libError("CallTimeStamp", "desc", "setCallFirstFrameTime().mCallbackHandler is empty");
                    return;
                }
                mTimeStampListener.onCallFirstFrameTimeFromServer(callFirstFrameTime);
            }
        });
    }

    /**
     * Update call start timestamp.
     *
     * @param data the data
     */
    private void updateCallStartTimestamp(RCCallTimeStampInfo data) {
        // A result is used only when its difference is strictly smaller than the one stored in
        // setCallStartTime, e.g. 120 against 300 passes and 300 against 300 fails. The stored
        // difference is not changed here, so each later result is compared with the same value.
        long timeDifference = data.getTimeDifference();
        if (timeDifference >= mGlobalCallStartTimeDifference) {
            CallReportUtil.libError("CallTimeStamp", "desc|timeDifference|mGlobalCallStartTimeDifference", "updateCallStartTimestamp().timeDifference is not available", timeDifference, mGlobalCallStartTimeDifference);
            return;
        }
        // The value is checked before it is stored, so a value of 0 or less keeps the previous
        // start time.
        final long callStartTime = data.getStartTime();
        if (callStartTime <= 0) {
            CallReportUtil.libError("CallTimeStamp", "desc|mCallStartTime", "updateCallStartTimestamp().mCallStartTime is not available", callStartTime);
            return;
        }
        mCallStartTime = callStartTime;

        // Unlike setCallStartTime, this path does not compare the session's callId, and it passes
        // on the server start time without subtracting a difference.
        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session != null) {
            ((CallSessionImpl) session).setCallStartTime(mCallStartTime);
        }

        // 回调到 mCallbackHandler 所在线程
        if (mCallbackHandler == null) {
            CallReportUtil.libError("CallTimeStamp", "desc|callStartTime", "updateCallStartTimestamp().mCallbackHandler is empty", mCallStartTime);
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTimeStampListener == null) {
                    CallReportUtil.libError("CallTimeStamp", "desc", "updateCallStartTimestamp().mTimeStampListener is empty");
                    return;
                }
                CallReportUtil.libStatus("CallTimeStamp", "desc", "updateCallStartTimestamp()." + callStartTime);
                // The value taken when the runnable was posted is delivered, even if unInit or a
                // newer value changed the field in the meantime.
                mTimeStampListener.onCallStartTimeFromServer(callStartTime);
            }
        });
    }

    /**
     * Update first frame start timestamp.
     *
     * @param data            the data
     * @param backupStartTime the backup start time(服务器未返回首帧时间戳时,用固定时间戳作为首帧时间)
     */
    private void updateFirstFrameStartTimestamp(RCCallTimeStampInfo data, long backupStartTime) {
        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();

        // Group calls skip the first-frame update entirely, so no first-frame time is sent to the
        // listener for them on this path.
        if (session != null && session.getCallType() != null && session.getCallType() == RCCallType.GROUP) {
            CallReportUtil.libError("CallTimeStamp", "desc|callType", "updateFirstFrameStartTimestamp().callType is not available", session.getCallType().name());
            // 多人暂不计算首帧
            return;
        }
        long timeDifference = data.getTimeDifference();
        // If setCallFirstFrameTime never ran, the stored difference is 0, so any result with a
        // difference of 0 or more (e.g. 20) is rejected here.
        if (timeDifference >= mGlobalFirstFrameTimeDifference) {
            CallReportUtil.libError("CallTimeStamp", "desc|timeDifference|mGlobalFirstFrameTimeDifference", "updateFirstFrameStartTimestamp().timeDifference is not available", timeDifference, mGlobalFirstFrameTimeDifference);
            return;
        }

        // If the server gives no first-frame time, backupStartTime is used instead, which is the
        // start time given to setCallStartTime. If that is also 0 or less, the local clock is
        // used, e.g. server 0 and backup 9700 give 9700.
        mFirstFrameTime = data.getFirstFrameTime();
        if (mFirstFrameTime <= 0) {
            long currentTimeMillis = System.currentTimeMillis();
            CallReportUtil.libError("CallTimeStamp", "desc|mFirstFrameTime|currentTimeMillis|backupStartTime",
                    "updateFirstFrameStartTimestamp().mFirstFrameTime is not available",
                    mFirstFrameTime, currentTimeMillis, backupStartTime);
            // 服务器未返回首帧时间时，使用备用时间，备用时间无效则使用本地时间
            if (backupStartTime <= 0) {
                mFirstFrameTime = currentTimeMillis;
            } else {
                mFirstFrameTime = backupStartTime;
            }

        }
        // The session gets the raw chosen value; no time difference is subtracted on this path.
        if (session != null) {
            ((CallSessionImpl) session).setCallFirstFrameTime(mFirstFrameTime);
        }

        // 回调到 mCallbackHandler 所在线程
        if (mCallbackHandler == null) {
            CallReportUtil.libError("CallTimeStamp", "desc|firstFrameTime", "updateFirstFrameStartTimestamp().mCallbackHandler is empty", mFirstFrameTime);
            return;
        }
        // The value is copied so the runnable sends what was chosen here, even if unInit or a
        // later result changes mFirstFrameTime before it runs.
        final long firstFrameTime = mFirstFrameTime;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports and returns when no listener is set, so the value is dropped rather than
                // kept for a listener set later.
                if (mTimeStampListener == null) {
                    CallReportUtil.libError("CallTimeStamp", "desc", "updateFirstFrameStartTimestamp().mTimeStampListener is empty");
                    return;
                }
                CallReportUtil.libStatus("CallTimeStamp", "desc", "updateFirstFrameStartTimestamp()." + firstFrameTime);
                mTimeStampListener.onCallFirstFrameTimeFromServer(firstFrameTime);
            }
        });
    }


}
