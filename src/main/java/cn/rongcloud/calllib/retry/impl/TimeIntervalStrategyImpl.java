/*
 * Holds the settings of an interval-based retry strategy, filled in by its builder after
 * construction. Each instance gets a random UUID when it is created. The interrupted flag is an
 * AtomicBoolean, so one thread can set it while another reads it without locking. The work can be
 * replaced after construction through setRetryWork.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TimeIntervalStrategyImpl extends TimeIntervalStrategy {

    private int[] mInterval;
    private String mTag ;
    private IRetryListener mRetryListener;
    private RetryWork mRetryWork;
    private  final String mUUID;
    private final AtomicBoolean mInterrupted;

    @Override
    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public TimeIntervalStrategyImpl (RetryWork retryWork){
        this.mRetryWork = retryWork ;
        mUUID = UUID.randomUUID().toString() ;
        mInterrupted = new AtomicBoolean(false) ;
     }

    @Override
    public RetryWork getWork() {
        return mRetryWork;
    }

    public void setRetryWork(RetryWork work) {
        mRetryWork = work;
    }

    @Override
    public int[] getInterval() {

        // Never returns null: a missing interval yields a new int[1], i.e. {0}, and a different
        // array on each call.
        return mInterval == null ? new int[1] : mInterval;
    }

    @Override
    public IRetryListener getRetryListener() {
        return mRetryListener;
    }

    public void setRetryListener(IRetryListener retryListener) {
        this.mRetryListener = retryListener;
    }

    public void setInterval(int[] value){
        this.mInterval = value ;
    }

     @Override
    public String getUUID() {

        return mUUID;
    }

    @Override
    public boolean isInterrupted() {

        return mInterrupted.get();
    }

    public void setInterrupted(boolean interrupted) {
         this.mInterrupted.set(interrupted);
    }
}
