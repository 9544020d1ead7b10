/*
 * Runs retry strategies one at a time on one worker thread. run() blocks on the queue handed in by
 * the owner, publishes each strategy in mCurrentStrategy, and sends time-interval strategies to
 * delayedRetryTask and fixed-number ones to numberRetryTask; any other type is taken and dropped.
 * Both loops call RetryWork.call() per attempt, stop once a result no longer asks for retry, and
 * report through the strategy's IRetryListener. If run() ends by an exception,
 * ExecuteCallBack.executeRunFailed lets the owner rebuild the worker, and releaseCurrentStrategy()
 * lets another thread stop the strategy in progress.
 */
package cn.rongcloud.calllib.retry.execute;

import cn.rongcloud.calllib.retry.api.AbstractStrategy;
import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.RetryResults;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.impl.TimeIntervalStrategyImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 执行类
 */
public class Execute implements Runnable {
    private static final String TAG = "Execute";
    private final LinkedBlockingQueue<AbstractStrategy> mStrategyLinkedBlockingQueue;
    /**
     * Volatile because releaseCurrentStrategy() reads and clears it from another thread while
     * run() writes it on the worker.
     */
    private volatile AbstractStrategy mCurrentStrategy;

    private ExecuteCallBack executeCallBack;

    public Execute(LinkedBlockingQueue<AbstractStrategy> linkedBlockingQueue, ExecuteCallBack executeCallBack) {
        mStrategyLinkedBlockingQueue = linkedBlockingQueue;
        this.executeCallBack = executeCallBack;
    }

    @Override
    public void run() {
        try {
            // take() blocks until a strategy is queued and never yields null, so the loop ends
            // only by an exception, such as the interrupt from shutdownNow() on the owning
            // executor.
            while ((mCurrentStrategy = mStrategyLinkedBlockingQueue.take()) != null) {
                if (mCurrentStrategy instanceof TimeIntervalStrategy) {
                    delayedRetryTask((TimeIntervalStrategy) mCurrentStrategy);
                } else if (mCurrentStrategy instanceof FixedNumberStrategy) {
                    numberRetryTask((FixedNumberStrategy) mCurrentStrategy);
                }
                mCurrentStrategy = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc", "Execute.run.exception :" + e);
            if (executeCallBack != null) {
                // Passes whatever mCurrentStrategy holds; Retry puts a non-null one back at the
                // head of the rebuilt queue.
                executeCallBack.executeRunFailed(mCurrentStrategy);
            }
        } catch (Exception e) {
            // Any other exception comes from the running strategy: it is dropped, and the worker
            // is restarted for the strategies still queued.
            CallReportUtil.libError("CallProcessLog", "desc", "Execute.run.exception :" + e);
            if (executeCallBack != null) {
                executeCallBack.executeRunFailed(null);
            }
        }
    }

    /**
     * 间隔重试
     */
    private void delayedRetryTask(TimeIntervalStrategy currentStrategy) {
        RetryWork work = currentStrategy.getWork();
        int[] intervals = currentStrategy.getInterval();
        int length = intervals.length;
        IRetryListener retryListener = currentStrategy.getRetryListener();
        String uuid = currentStrategy.getUUID();
        String tag = currentStrategy.getTag();
        try {
            for (int i = 0; i < length; i++) {

                //当前延迟时间
                long currentInterval = intervals[i];

                // Each entry is a delay in seconds before its attempt: with {0, 2, 5} the first
                // attempt runs at once, the second 2 s later, the third 5 s after that.
                if (currentInterval != 0) {
                    Thread.sleep(currentInterval * 1000);
                }

                // Checked after the sleep, so an interrupt set during a delay stops the attempt
                // that follows it.
                if (currentStrategy.isInterrupted()) {
                    workInterrupt(retryListener, uuid, tag);
                    return;
                }

                RetryResults results = work.call();
                //不需要重试时停止执行
                if (!results.isNeedRetry()) {
                    // Ending here skips onComplete, so a strategy whose work stops asking for
                    // retry gets no listener callback.
                    return;
                }

                //执行完了最后一次后告诉外部回调已完成
                if (i == (length - 1)) {
                    workComplete(retryListener, results.getObject(), uuid, tag);
                }

            }


        } catch (InterruptedException e) {
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc", "delayedRetryTask.exception : " + e);
            // A sleep cut short by a thread interrupt is reported like the interrupted flag.
            workInterrupt(retryListener, uuid, tag);
        }

    }

    /**
     * 定次重试
     */
    private void numberRetryTask(FixedNumberStrategy currentStrategy) {
        RetryWork work = currentStrategy.getWork();
        final int count = currentStrategy.getCount();
        // With count 3, i takes 1, 2 and 3, so exactly count attempts run; a count of zero or less
        // runs none.
        final int total = count + 1;
        String tag = currentStrategy.getTag();
        IFixedCountRetryCountCallBack retryCallBack = currentStrategy.getRetryCallBack();
        IRetryListener retryListener = currentStrategy.getRetryListener();
        String uuid = currentStrategy.getUUID();
        for (int i = 1; i < total; i++) {
            //监听中断
            if (currentStrategy.isInterrupted()) {
                workInterrupt(retryListener, uuid, tag);
                break;
            }
            if (retryCallBack != null) {
                // The second argument is total, not count: with count 3 the callback sees (1, 4),
                // (2, 4), (3, 4).
                retryCallBack.execute(i, total, tag);
            }
            RetryResults results = work.call();

            //不需要重试时停止执行
            if (!results.isNeedRetry()) {
                break;
            }

            //执行完了最后一次后告诉外部回调已完成
            if (i == count) {
                workComplete(retryListener, results.getObject(), uuid, tag);
            }
        }
    }

    /**
     * 任务完成回调
     *
     * @param obj Obj 接口返回值
     */
    private void workComplete(IRetryListener retryListener, Object obj, String uuid, String tag) {
        // The uuid and tag are logged before the listener call, so the outcome is recorded even
        // without a listener.
        CallReportUtil.libStatus("CallProcessLog", "desc|uuid|tag", "workComplete", uuid, tag);
        if (retryListener != null) {
            retryListener.onComplete(obj);
        }
    }

    /**
     * 任务中断回调
     */
    private void workInterrupt(IRetryListener retryListener, String uuid, String tag) {
        CallReportUtil.libStatus("CallProcessLog", "desc|uuid|tag", "workInterrupt", uuid, tag);
        if (retryListener != null) {
            retryListener.onInterrupt();
        }
    }

    public interface ExecuteCallBack {
        void executeRunFailed(AbstractStrategy currentStrategy);
    }

    /**
     * 释放正在执行的 Strategy: 把 Interrupted 设为 true, 并把 RetryListener 设为 null
     */
    public void releaseCurrentStrategy() {
        // The volatile field is read once so the check and casts act on one strategy. The
        // interrupted flag stops delayedRetryTask at its next check, after any sleep in progress;
        // fixed-number strategies are left unchanged.
        AbstractStrategy currentStrategy = mCurrentStrategy;
        try {
            if (currentStrategy != null) {
                if (currentStrategy instanceof TimeIntervalStrategy) {
                    ((TimeIntervalStrategyImpl) currentStrategy).setInterrupted(true);
                    ((TimeIntervalStrategyImpl) currentStrategy).setRetryListener(null);
                } else if (currentStrategy instanceof FixedNumberStrategy) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurrentStrategy = null;
    }
}
