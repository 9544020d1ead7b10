package cn.rongcloud.calllib.utils;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.GetServerCurrentTimeStampWork;
import cn.rongcloud.calllib.retry.work.LowestStandardCallback;
import cn.rongcloud.calllib.retry.work.ReportFirstFrameWork;

/**
 * 服务器时间与首帧上报
 * <p>Keeps the difference between the server clock and this device's (server - local, ms) and
 * the round trip time of the request that measured it, also in SharedPreferences under
 * "globalTimeDifferenceKey" / "roundTripTimeKey". Reports a one-to-one call's first frame once.</p>
 */
public class RCCallTimer {

    private static final String SERVER_TIME_THREAD_NAME = "GetServerTimeStampThread";
    private static final String FIRST_FRAME_THREAD_NAME = "ReportFirstFrameThread";
    public static final String ROUND_TRIP_TIME_KEY = "roundTripTimeKey";
    public static final String GLOBAL_TIME_DIFFERENCE_KEY = "globalTimeDifferenceKey";

    /**
     * -1 until a sample is taken.
     */
    private volatile long mRoundTripTime = -1;
    /**
     * 0 until a sample is saved in this process, so adding it to local time gives local time until
     * then.
     */
    private volatile long mGlobalTimeDifference = 0;
    /**
     * The call whose first frame was reported, null if none.
     */
    private String mFirstFrameCallId;

    public long getRoundTripTime() {
        return mRoundTripTime;
    }

    public long getGlobalTimeDifference() {
        return mGlobalTimeDifference;
    }

    /**
     * Measures the server time again. A sample with a round trip time of at most 200 ms ends the
     * retries; a worse one (below 1000 ms) is kept only if nothing better is known.
     */
    public void updateServerTime() {
        GetServerCurrentTimeStampWork work = new GetServerCurrentTimeStampWork(new IRCCallResultDataCallback<Object[]>() {
            @Override
            public void onSuccess(Object[] data) {
                // data[0] is the time difference and data[1] the round trip time, both Long. This
                // sample is saved whatever is already kept.
                save((Long) data[0], (Long) data[1]);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("RCCallTimer", "code|desc", errorCode.getValue(), "updateServerTime() failed");
            }
        }, new LowestStandardCallback() {
            @Override
            public void onSuccess(long timeDifference, long roundTripTime) {
                // A sample replaces the kept one only when nothing is kept yet (-1) or its round
                // trip is shorter. With 350 ms kept, 300 ms replaces it and 400 ms does not.
                if (mRoundTripTime < 0 || roundTripTime < mRoundTripTime) {
                    save(timeDifference, roundTripTime);
                }
            }
        });
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder
                .create(work)
                .setTag("GetServerCurrentTimeStampWork")
                .setTimeInterval(CallUtils.retryGetServerTimeStampTimeInterval())
                .build();
        RetryClient.getInstance().enqueueOnNewThread(strategy, SERVER_TIME_THREAD_NAME, false);
    }

    /**
     * The fields are always set. The preference writes are dropped if SharedPreferencesUtils has
     * not been initialised.
     */
    private void save(long timeDifference, long roundTripTime) {
        mGlobalTimeDifference = timeDifference;
        mRoundTripTime = roundTripTime;
        SharedPreferencesUtils.getInstance().put(GLOBAL_TIME_DIFFERENCE_KEY, timeDifference);
        SharedPreferencesUtils.getInstance().put(ROUND_TRIP_TIME_KEY, roundTripTime);
        CallReportUtil.libStatus("RCCallTimer", "timeDifference|roundTripTime", timeDifference, roundTripTime);
    }

    /**
     * Called on every remote first frame. The first one of a one-to-one call is reported to the
     * server and answers the callback once (failure included); later ones, and group calls, are
     * not reported and not answered.
     */
    public synchronized void reportFirstFrame(String callId, boolean isPrivateChat, final IRCCallResultCallback callback) {
        // Group calls, empty ids and later frames of the reported call return here. The same call
        // reports again only after releaseFirstFrame.
        if (!isPrivateChat || TextUtils.isEmpty(callId) || TextUtils.equals(callId, mFirstFrameCallId)) {
            return;
        }
        // Set before the request is enqueued, so a failed report is not retried by a later frame
        // of the same call.
        mFirstFrameCallId = callId;
        // The frame time is the local clock when this method ran, taken before any retry.
        ReportFirstFrameWork work = new ReportFirstFrameWork(callId, System.currentTimeMillis(), new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // callback is used without a null check, so callers must pass one.
                callback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder
                .create(work)
                .setTag("ReportFirstFrameWork")
                .setTimeInterval(CallUtils.retryTimeIntervalThreeTimes())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object object) {
                        // A completion object that is not a CallErrorCode is reported as UNKNOWN.
                        callback.onFailed(object instanceof CallErrorCode ? (CallErrorCode) object : CallErrorCode.UNKNOWN);
                    }

                    @Override
                    public void onInterrupt() {
                        callback.onFailed(CallErrorCode.EXECUTION_METHOD_INTERRUPTED);
                    }
                }).build();
        // Named so that releaseFirstFrame can cancel it by thread name.
        RetryClient.getInstance().enqueueOnNewThread(strategy, FIRST_FRAME_THREAD_NAME, false);
    }

    /**
     * Forgets the reported first frame and stops its report.
     */
    public synchronized void releaseFirstFrame() {
        // Cleared so the next call, or the same id again, is reported once more.
        mFirstFrameCallId = null;
        RetryClient.getInstance().cancelWorkByThreadName(FIRST_FRAME_THREAD_NAME);
    }
}
