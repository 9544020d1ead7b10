/*
 * Process-wide singleton that hands strategies to Retry workers. A default worker named
 * "RetryingThread" is created by init(), and named workers are created lazily by
 * enqueueOnNewThread and kept in a map keyed by thread name. init() must run before enqueue();
 * otherwise enqueue logs an error and returns false. cancelAllWork cancels every worker and
 * empties the map, cancelNonLongTermRetentionWork cancels the default worker and non-resident
 * named ones but keeps them mapped, and cancelWorkByThreadName removes and releases a single
 * worker. The map is a plain HashMap with no locking in this class.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.AbstractStrategy;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.execute.Retry;
import cn.rongcloud.calllib.utils.CallReportUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RetryClientImpl extends RetryClient {


    private Retry mRetry;

    private final Map<String,Retry> mRetryMap = new HashMap<>();


    /**
     * Holder idiom: the instance is created on the first getInstance() call, and JVM class
     * initialization makes that creation happen once.
     */
    private static   class Holder {
        static   RetryClientImpl instance = new RetryClientImpl();
    }

    public static RetryClientImpl getInstance() {
        return Holder.instance;
    }

    private RetryClientImpl() {
     }

    @Override
    public void init() {
        // A repeated init() keeps the existing worker and only logs, so queued work on it is not
        // lost.
        if(this.mRetry != null) {
            CallReportUtil.libError("CallProcessLog", "desc", "init().retry is empty");
            return;
        }
        this.mRetry = new Retry("RetryingThread");
     }

    @Override
    public void unInit() {

    }


    @Override
    public  boolean enqueue(AbstractStrategy  task) {
        if(this.mRetry == null ) {
            CallReportUtil.libError("CallProcessLog", "desc", "enqueue().retry is empty");
            return false;
        }
        return this.mRetry.offer(task);
    }

    @Override
    public boolean cancelWorkById(String uuid) {
        return true;
    }

    @Override
    public boolean cancelWorkByTag(String tag) {
        return false;
    }

    @Override
    public  boolean enqueueOnNewThread(AbstractStrategy strategy,String threadName,boolean longResidentWork) {
        Retry retry = null;
        // Strategies given the same threadName share one Retry worker and its queue; a new name
        // creates and registers a new worker.
        if(this.mRetryMap.containsKey(threadName)) {
            retry  = this.mRetryMap.get(threadName);
        }else {
            retry = new Retry(threadName);
            this.mRetryMap.put(threadName,retry) ;
        }
        // Reached only when the map holds a null value for this name.
        if(retry == null ) {
            CallReportUtil.libError("CallProcessLog", "desc", "enqueueOnNewThread().retry is empty");
            return false;
        }
        // The flag is overwritten on each call, so the most recent enqueue for a name decides
        // whether cancelNonLongTermRetentionWork spares that worker.
        retry.setLongResidentWork(longResidentWork);
        return   retry.offer(strategy);
    }

    @Override
    public void cancelAllWork() {
        if(this.mRetry != null) {
            this.mRetry.cancelAllWork();
        }
        if(this.mRetryMap != null) {
            Iterator<Map.Entry<String, Retry>> iterator = this.mRetryMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Retry> entry = iterator.next();
                if(entry != null && entry.getValue() != null ) {
                    entry.getValue().cancelAllWork();
                }
            }
            // Once the map is cleared, a later enqueueOnNewThread with a previously used name
            // builds a fresh Retry.
            this.mRetryMap.clear();
        }
        CallReportUtil.libStatus("CallProcessLog", "desc","RetryClient.cancelAllWork");
    }

    @Override
    public void cancelNonLongTermRetentionWork() {
        if(this.mRetry != null) {
            this.mRetry.cancelAllWork();
        }
        Iterator<Map.Entry<String, Retry>> iterator = this.mRetryMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Retry> entry = iterator.next();
            if(entry != null && entry.getValue() != null
                    && !entry.getValue().isLongResidentWork()) {
                entry.getValue().cancelAllWork();
            }
        }
    }

    @Override
    public void cancelWorkByThreadName(String threadName) {
        // Removing the entry before release means a later enqueue under this name creates a new
        // worker instead of reusing the released one.
        Retry retry = this.mRetryMap.remove(threadName);
        if(retry != null) {
            retry.release();
        }

    }
}
