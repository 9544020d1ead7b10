package cn.rongcloud.calllib.utils;

import cn.rongcloud.calllib.states.CallEvent;
import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.calllib.states.AbstractCallEngineImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 呼叫/振铃超时计时器
 * <p>One timer per call id. When one runs out, the engine gets event TIMEOUT with the
 * call id as its bare payload.</p>
 */
public final class TimerUtils {

    private static class Holder {
        static TimerUtils timerUtils = new TimerUtils();
    }

    public static TimerUtils getInstance() {
        return Holder.timerUtils;
    }

    /**
     * How long a call may ring or wait for an answer.
     */
    public static final long TIMEOUT_MILLIS = 60 * 1000;

    private final Handler mHandler;
    private final Map<String, Runnable> mTimers = new HashMap<>();

    /**
     * One thread runs every timer. It starts with the singleton and is never quit.
     */
    private TimerUtils() {
        HandlerThread thread = new HandlerThread("CallTimerThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * Starts the timeout of callId, replacing a running one of the same call.
     */
    public synchronized void startTimer(final AbstractCallEngineImpl engine, final String callId, long timeoutMillis) {
        // The old timer of this id is removed first, so only one runs per call.
        cancelTimer(callId);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                synchronized (TimerUtils.this) {
                    // A timer already taken off the queue when it was cancelled or replaced finds
                    // another entry or none here, and does nothing.
                    if (mTimers.get(callId) != this) {
                        return;
                    }
                    mTimers.remove(callId);
                }
                CallReportUtil.libStatus("CallTimer", "callId|desc", callId, "timeout");
                // Sent outside the lock, so the engine's handling never runs under this object's
                // lock.
                engine.sendMessage(CallEvent.TIMEOUT, callId);
            }
        };
        mTimers.put(callId, timeout);
        // timeoutMillis is used as given; TIMEOUT_MILLIS is not applied here.
        mHandler.postDelayed(timeout, timeoutMillis);
        CallReportUtil.libStatus("CallTimer", "callId|timeoutMillis|desc", callId, timeoutMillis, "startTimer");
    }

    /**
     * Cancels every timer.
     */
    public synchronized void cancelTimer() {
        for (Runnable timeout : mTimers.values()) {
            mHandler.removeCallbacks(timeout);
        }
        mTimers.clear();
    }

    public synchronized void cancelTimer(String callId) {
        Runnable timeout = mTimers.remove(callId);
        if (timeout != null) {
            mHandler.removeCallbacks(timeout);
        }
    }
}
