/*
 * Collects an interval array, tag, retry listener and interrupted flag for one RetryWork and
 * copies them into a new TimeIntervalStrategyImpl on build(). Setters return this for chaining,
 * and each build() yields a new strategy with its own UUID.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

public final class TimeIntervalStrategyBuilderImpl extends TimeIntervalStrategy.Builder {
    /**
     * Null until setTimeInterval is called; a strategy built while it is null reports a
     * one-element array holding 0 from getInterval.
     */
    private int[] mInterval = null;
    private String mTag ;
    private final RetryWork mRetryWork;
    private IRetryListener mRetryListener ;
    private boolean mInterrupted ;

    public TimeIntervalStrategyBuilderImpl(RetryWork retryWork){
        this. mRetryWork = retryWork ;
     }

    @Override
    public TimeIntervalStrategy build() {
        TimeIntervalStrategyImpl timeIntervalStrategy = new TimeIntervalStrategyImpl(this.mRetryWork) ;
        timeIntervalStrategy.setInterval(mInterval);
        timeIntervalStrategy.setTag(mTag) ;
        timeIntervalStrategy.setRetryListener(this.mRetryListener) ;
        timeIntervalStrategy.setInterrupted(this.mInterrupted);
         return timeIntervalStrategy ;
    }


    @Override
    public TimeIntervalStrategy.Builder setTimeInterval(int[] value) {
        // Only the array reference is stored, here and in the strategy, so later writes by the
        // caller into the same array are seen by strategies built from it.
        mInterval = value ;
        return this ;
    }


    @Override
    public TimeIntervalStrategy.Builder setTag(String tag) {
        mTag = tag ;
        return this ;
    }

    @Override
    public TimeIntervalStrategy.Builder setRetryListener(IRetryListener retryListener) {
        this.mRetryListener = retryListener ;
        return this;
    }


    @Override
    public TimeIntervalStrategy.Builder setInterrupted(boolean interrupted) {
        this.mInterrupted = interrupted ;
        return this ;
    }
}
