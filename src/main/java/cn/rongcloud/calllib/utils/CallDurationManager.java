package cn.rongcloud.calllib.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.RCCallDurationListener;
import cn.rongcloud.calllib.impl.CallDurationListenerWrapper;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.work.CallDurationWork;

/**
 * 通话时长管理类
 * <p>start asks the server how long the call has run (CallDurationWork), then tells the duration
 * listener the elapsed seconds every second until release.</p>
 */
public final class CallDurationManager {

    private static class Holder {
        static CallDurationManager manager = new CallDurationManager();
    }

    private CallDurationManager() {
    }

    public static CallDurationManager getInstance() {
        return Holder.manager;
    }

    /**
     * Named so that release() can cancel the server request with cancelWorkByThreadName.
     */
    private static final String THREAD_NAME = "CallDurationWorkThread";
    private static final long TICK_MILLIS = 1000;

    /**
     * Kept for the whole process: release() of the wrapper ends its thread for good.
     */
    private final CallDurationListenerWrapper mListenerWrapper = new CallDurationListenerWrapper();
    private Handler mTickHandler;
    private String mCallId;
    /**
     * Local time the call started, 0 until known.
     */
    private volatile long mStartMillis = 0;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The volatile is read once, so the check and the subtraction use the same start time
            // even if release() zeroes it in between.
            long startMillis = mStartMillis;
            // 0 means released or not yet known. Returning without reposting ends the tick chain,
            // so a later startTicking has to post it again.
            if (startMillis <= 0) {
                return;
            }
            // Whole seconds, rounded down: a start 2,500 ms ago reports 2.
            mListenerWrapper.onDuration((System.currentTimeMillis() - startMillis) / 1000);
            // The tick reposts itself, so only one chain runs. release() stops it with
            // removeCallbacks.
            mTickHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    /**
     * Called while RCCallClientImpl is built; nothing needs the client.
     */
    public void init(RCCallClientImpl client) {
    }

    public void setCallDurationListener(RCCallDurationListener listener) {
        mListenerWrapper.setCallDurationListener(listener);
    }

    /**
     * Starts counting for callId; a second start for the same call is ignored. If the server
     * cannot say, the call counts from now.
     */
    public synchronized void start(final String callId) {
        if (TextUtils.isEmpty(callId) || TextUtils.equals(callId, mCallId)) {
            CallReportUtil.libStatus("CallDuration", "callId|desc", callId, "start().ignored");
            return;
        }
        // The old call's request and ticks are stopped before the new id is set. Their late
        // answers then fail the id check in startTicking.
        release();
        mCallId = callId;
        // Taken before the request, so a failed lookup counts from the call to start, not from
        // when the retries gave up.
        final long localStartMillis = System.currentTimeMillis();
        CallReportUtil.libTask("CallDuration", "callId|desc", callId, "start()");
        CallDurationWork work = new CallDurationWork(callId, new IRCCallResultDataCallback<Long>() {
            @Override
            public void onSuccess(Long startMillis) {
                startTicking(callId, startMillis);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("CallDuration", "callId|code|desc", callId, errorCode.getValue(), "CallDurationWork failed, counting from the local start");
                startTicking(callId, localStartMillis);
            }
        });
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder
                .create(work)
                .setTag("CallDurationWork")
                .setTimeInterval(CallUtils.retryTimeIntervalThreeTimes())
                .build();
        RetryClient.getInstance().enqueueOnNewThread(strategy, THREAD_NAME, false);
    }

    /**
     * Stops the ticks and the server request, and forgets the call.
     */
    public synchronized void release() {
        RetryClient.getInstance().cancelWorkByThreadName(THREAD_NAME);
        if (mTickHandler != null) {
            mTickHandler.removeCallbacks(mTick);
        }
        mCallId = null;
        mStartMillis = 0;
    }

    /**
     * A later answer for the same call moves the start time; the ticks start with the first one.
     */
    private synchronized void startTicking(String callId, long startMillis) {
        // Drops answers for a call that was released or replaced since its request began.
        if (!TextUtils.equals(callId, mCallId)) {
            return;
        }
        // Only the first answer posts mTick. Later ones only move the start time the running ticks
        // read.
        boolean ticking = mStartMillis > 0;
        mStartMillis = startMillis;
        CallReportUtil.libStatus("CallDuration", "callId|startMillis|ticking", callId, startMillis, ticking);
        if (ticking) {
            return;
        }
        // The tick thread is created once and kept for every later call.
        if (mTickHandler == null) {
            HandlerThread tickThread = new HandlerThread("CallDurationTickThread");
            tickThread.start();
            mTickHandler = new Handler(tickThread.getLooper());
        }
        mTickHandler.post(mTick);
    }
}
