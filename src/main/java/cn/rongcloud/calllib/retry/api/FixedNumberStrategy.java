/*
 * Strategy that runs its work up to a fixed number of times, with a callback before each attempt;
 * Builder.create returns a FixedNumberBuilderImpl wrapping the work.
 */
package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.retry.api.callback.IFixedCountRetryCountCallBack;
import cn.rongcloud.calllib.retry.impl.FixedNumberBuilderImpl;

/**
 * 固定次数策略
 */
public abstract class FixedNumberStrategy extends AbstractStrategy {
    public abstract int getCount();
    public abstract IFixedCountRetryCountCallBack getRetryCallBack();
    public abstract static class Builder {
        public static Builder create(RetryWork work) {
            return new FixedNumberBuilderImpl(work);
        }
        public abstract FixedNumberStrategy build();
        /**
         * Execute runs exactly this many attempts; zero or less runs none.
         */
        public abstract Builder setCount(int count);
        public abstract Builder setTag(String tag);
        public abstract Builder setRetryCallBack(IFixedCountRetryCountCallBack retryCallBack);
        public abstract Builder setInterrupted(boolean interrupted);

    }
}
