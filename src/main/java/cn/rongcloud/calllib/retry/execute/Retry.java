/*
 * Owns one named worker thread and its strategy queue: the constructor builds a one-thread
 * executor and submits an Execute that drains mStrategyLinkedBlockingQueue. offer() appends
 * strategies, cancelAllWork() flags and empties the queue and releases the running strategy, and
 * release() also shuts the executor down. As the Execute's callback, executeRunFailed() rebuilds
 * the executor on a fresh queue holding the failed and pending strategies, a bounded number of
 * times; being synchronized with offer(), the queue swap never interleaves with an offer.
 */
package cn.rongcloud.calllib.retry.execute;

import cn.rongcloud.calllib.retry.api.AbstractStrategy;
import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.impl.TimeIntervalStrategyImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 提供创建管理一个单独线程队列
 **/
public final class Retry implements Execute.ExecuteCallBack {
    private final String mThreadName;
    private LinkedBlockingQueue<AbstractStrategy> mStrategyLinkedBlockingQueue;
    private ExecutorService mSingleThreadExecutor;
    private Execute mExecute;
    private ThreadFactory threadFactory;
    private boolean mLongResidentWork;
    private Thread mThread;
    /**
     * threadRetryCount is compared with RETRY_COUNT before it is incremented, so four restarts are
     * allowed and the fifth failure throws.
     */
    private static final int RETRY_COUNT = 3;
    private int threadRetryCount = 0;
    /**
     * Volatile: release() sets it on a caller thread and executeRunFailed() reads it on the
     * failing worker.
     */
    private volatile boolean releaseFlag = false;

    /**
     * 创建一个新线程运行队列
     *
     * @param threadName 线程名
     */
    public Retry(final String threadName) {
        mThreadName = threadName;
        mStrategyLinkedBlockingQueue = new LinkedBlockingQueue<>();
        releaseFlag = false;
        threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Each thread the factory makes overwrites mThread, so it refers to the latest
                // worker, and every worker gets the same name.
                mThread = new Thread(runnable, threadName);
                return mThread;
            }
        };

        mSingleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        mExecute = new Execute(mStrategyLinkedBlockingQueue, this);
        mSingleThreadExecutor.execute(mExecute);
        CallReportUtil.libStatus("CallProcessLog", "threadName", mThreadName);
    }

    private void reStartExecute() {
        // The failed worker's executor lets its thread end once the failed run returns.
        mSingleThreadExecutor.shutdown();
        // Built with the same factory, so the new worker keeps the thread name.
        mSingleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        mExecute = new Execute(mStrategyLinkedBlockingQueue, this);
        mSingleThreadExecutor.execute(mExecute);
    }

    /**
     * 异常回调自动重启线程
     */
    @Override
    public synchronized void executeRunFailed(AbstractStrategy currentStrategy) {
        // release() sets the flag before shutdownNow() interrupts the worker, so the
        // InterruptedException this causes in Execute.run lands here and starts no new worker.
        if (releaseFlag) {
            // release 动作正在进行, 无需再 restart
            return;
        }
        // This runs on the failed worker, so the exception leaves Execute.run's catch block and
        // ends that run.
        if (threadRetryCount > RETRY_COUNT) {
            // 线程崩溃, 不应该再继续重试了, 需要检查问题
            throw new RuntimeException("retry group call thread over time");
        }
        threadRetryCount++;
        // 线程已经崩溃，但原队列中的任务必须尽量保存转移
        LinkedBlockingQueue<AbstractStrategy> syncQueue = new LinkedBlockingQueue<>();
        // The failed strategy goes first so it runs again before the waiting ones; null is skipped
        // since LinkedBlockingQueue rejects null elements.
        if (currentStrategy != null) {
            syncQueue.offer(currentStrategy);
        }
        if (mStrategyLinkedBlockingQueue.size() != 0) {
            mStrategyLinkedBlockingQueue.drainTo(syncQueue);
        }
        // 提前将新队列绑定
        mStrategyLinkedBlockingQueue = syncQueue;
        // The new queue is bound before the restart, so the new Execute consumes it and later
        // offers land in it rather than the old queue.
        reStartExecute();
    }

    /**
     * 添加队列，外部判空，否则会报空指针
     */
    public synchronized boolean offer(AbstractStrategy e) {
        //default is false
        boolean joinQueueSuccessfully = false;
        // The check refuses a strategy one slot short of LinkedBlockingQueue's default capacity of
        // Integer.MAX_VALUE.
        if (mStrategyLinkedBlockingQueue.size() == Integer.MAX_VALUE-1) {
            CallReportUtil.libError("CallProcessLog", "joinQueueSuccessfully|uuid|tag|desc", joinQueueSuccessfully, e.getUUID(), e.getTag(), "the queue is too big");
            return false;
        }

        joinQueueSuccessfully = mStrategyLinkedBlockingQueue.offer(e);

        StringBuilder currentQueueTask = new StringBuilder("[");
        // Walks the whole queue on every offer to log each tag and uuid, so log size and cost grow
        // with queue length.
        for (AbstractStrategy current : mStrategyLinkedBlockingQueue) {
            currentQueueTask.append("{")
                    .append("tag:").append(current.getTag()).append(",")
                    .append("uuid").append(current.getUUID())
                    .append("}");
        }
        currentQueueTask.append(" ]");

        CallReportUtil.libStatus("CallProcessLog", "joinQueueSuccessfully|uuid|tag|threadName|currentQueueTask", joinQueueSuccessfully, e.getUUID(), e.getTag(), mThreadName, currentQueueTask.toString());

        return joinQueueSuccessfully;
    }

    /**
     * 取消所有任务: 队列中的 Strategy 设为中断并回调 onInterrupt, 再把 RetryListener 设为 null
     * 正在执行的 Strategy 也一并释放
     */

    public void cancelAllWork() {

        // Only strategies with a listener are visited: each TimeIntervalStrategyImpl is flagged
        // interrupted, gets onInterrupt() once and loses its listener; fixed-number and
        // listener-less strategies are dropped by clear() with no callback.
        for (AbstractStrategy strategy : mStrategyLinkedBlockingQueue) {
            if (strategy != null && strategy.getRetryListener() != null) {
                if (strategy instanceof TimeIntervalStrategy) {
                    ((TimeIntervalStrategyImpl) strategy).setInterrupted(true);
                    if (strategy.getRetryListener() != null) {
                        strategy.getRetryListener().onInterrupt();
                    }
                    ((TimeIntervalStrategyImpl) strategy).setRetryListener(null);
                } else if (strategy instanceof FixedNumberStrategy) {

                }
            }
        }

        // releaseCurrentStrategy() only flags the running strategy; any onInterrupt for it comes
        // from the worker's own check in delayedRetryTask.
        mExecute.releaseCurrentStrategy();
        mStrategyLinkedBlockingQueue.clear();
        CallReportUtil.libStatus("CallProcessLog", "threadName|longResidentWork|desc", mThreadName, mLongResidentWork , "Retry#cancelAllWork");
    }

    /**
     * 停止当前的任务，不再执行
     */
    public void release() {
        // Set before anything else, so the interrupt that shutdownNow() causes below is not
        // handled as a crash.
        releaseFlag = true;
        if (mStrategyLinkedBlockingQueue != null) {
            for (AbstractStrategy strategy : mStrategyLinkedBlockingQueue) {
                if (strategy != null && strategy.getRetryListener() != null) {
                    if (strategy instanceof TimeIntervalStrategy) {
                        ((TimeIntervalStrategyImpl) strategy).setInterrupted(true);
                        if (strategy.getRetryListener() != null) {
                            strategy.getRetryListener().onInterrupt();
                        }
                        ((TimeIntervalStrategyImpl) strategy).setRetryListener(null);
                    } else if (strategy instanceof FixedNumberStrategy) {

                    }
                }
            }

            mStrategyLinkedBlockingQueue.clear();
            mStrategyLinkedBlockingQueue = null;
        }

        if (mExecute != null) {
            mExecute.releaseCurrentStrategy();
        }

        if (mSingleThreadExecutor != null) {
            // shutdownNow() interrupts the worker, waking it from take() or from a retry sleep.
            mSingleThreadExecutor.shutdownNow();
        }
        threadRetryCount = 0;
        mExecute = null;
        mSingleThreadExecutor = null;
        CallReportUtil.libStatus("CallProcessLog", "threadName|longResidentWork|desc", mThreadName, mLongResidentWork, "Retry#release");
    }

    public String getThreadName() {
        return mThreadName;
    }

    public boolean isLongResidentWork() {
        return mLongResidentWork;
    }

    public void setLongResidentWork(boolean longResidentWork) {
        mLongResidentWork = longResidentWork;
    }
}
