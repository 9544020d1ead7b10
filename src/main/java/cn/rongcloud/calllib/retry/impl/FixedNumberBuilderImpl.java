/*
 * Collects a retry count, tag, retry-count callback and interrupted flag for one RetryWork and
 * copies them into a new FixedNumberStrategyImpl when build() runs. Each setter returns the same
 * builder so calls can be chained. Calling build() again yields a separate strategy with its own
 * UUID, and every strategy from one builder shares the same RetryWork instance.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;

public class FixedNumberBuilderImpl extends FixedNumberStrategy.Builder {
    /**
     * Stays 0 when setCount is never called; no range check is made here, so a negative count
     * passes through to the strategy unchanged.
     */
    private int mRetryNumber = 0;
    private String mTag;
    private final RetryWork mRetryWork;
    private IFixedCountRetryCountCallBack mFixedNumberRetryingCallBack;
    private boolean mInterrupted;


    public FixedNumberBuilderImpl(RetryWork retryWork){
       this.mRetryWork = retryWork ;
    }

    @Override
    public FixedNumberStrategy build() {
        // Settings are copied field by field at build time, so setter calls made after build() do
        // not reach strategies already built.
        FixedNumberStrategyImpl fixedNumberStrategy = new FixedNumberStrategyImpl(this.mRetryWork) ;
        fixedNumberStrategy.setNumber(this.mRetryNumber);
        fixedNumberStrategy.setTag(this.mTag) ;
        fixedNumberStrategy.setRetryingCallBack(this.mFixedNumberRetryingCallBack) ;
        fixedNumberStrategy.setInterrupted(this.mInterrupted);
        return  fixedNumberStrategy ;
    }


    @Override
    public FixedNumberStrategy.Builder setCount(int number) {
        this.mRetryNumber = number ;
        return this ;
    }

    @Override
    public FixedNumberStrategy.Builder setRetryCallBack(IFixedCountRetryCountCallBack callBack) {
        this.mFixedNumberRetryingCallBack = callBack ;
        return this  ;
    }

    @Override
    public FixedNumberStrategy.Builder setTag(String tag) {
        this.mTag = tag ;
        return this ;
    }


    @Override
    public FixedNumberStrategy.Builder setInterrupted(boolean interrupted) {
        this.mInterrupted = interrupted ;
        return this ;
    }
}
