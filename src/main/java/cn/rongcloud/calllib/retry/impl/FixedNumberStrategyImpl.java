/*
 * Holds the settings of a fixed-count retry strategy, filled in by its builder through the setters
 * after construction. getNumber and getCount read the same field. getRetryListener returns null
 * here, so the count callback is reached through getRetryCallBack. The interrupted flag is read
 * and written under the instance lock, so a change made on one thread is seen by a reader on
 * another.
 */
package cn.rongcloud.calllib.retry.impl;

import cn.rongcloud.calllib.retry.api.FixedNumberStrategy;
import cn.rongcloud.calllib.retry.api.RetryWork;
import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

import java.util.UUID;

public final  class FixedNumberStrategyImpl extends FixedNumberStrategy {
    private   int mRetryNumber = 0;
    private String mTag;
    private final RetryWork mRetryWork;
    private IFixedCountRetryCountCallBack mFixedNumberRetryingCallBack;
    private final  String mUUID ;
    private boolean mInterrupted ;


    public FixedNumberStrategyImpl(RetryWork retryWork){
        this.mRetryWork = retryWork ;
        // The UUID is drawn once per instance, so two strategies built with the same work and tag
        // still have different ids.
        mUUID = UUID.randomUUID().toString() ;
    }

    public int getNumber() {
        return mRetryNumber;
    }

    public void setNumber(int retryNumber) {
        this.mRetryNumber = retryNumber;
    }

    @Override
    public RetryWork getWork() {
        return mRetryWork;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public IRetryListener getRetryListener() {
        return null;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void setRetryingCallBack(IFixedCountRetryCountCallBack value){
        this.mFixedNumberRetryingCallBack = value ;
    }

    @Override
    public int getCount() {
        return mRetryNumber;
    }

    @Override
    public  IFixedCountRetryCountCallBack getRetryCallBack() {
        return mFixedNumberRetryingCallBack;
    }

    @Override
    public  String getUUID() {

        return mUUID;
    }

    @Override
    synchronized public boolean isInterrupted() {
        return mInterrupted;
    }

    public  synchronized void setInterrupted(boolean interrupted) {
        this.mInterrupted = interrupted;
    }
}
