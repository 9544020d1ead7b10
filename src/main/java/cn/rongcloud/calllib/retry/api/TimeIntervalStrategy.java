/*
 * Strategy that retries its work on a schedule of delays; Execute treats each interval entry as
 * one attempt preceded by that many seconds of sleep. Builder.create returns a
 * TimeIntervalStrategyBuilderImpl.
 */
package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.impl.TimeIntervalStrategyBuilderImpl;

/**
 * 间隔执行策略
 */
public abstract class TimeIntervalStrategy extends AbstractStrategy {
    public abstract int[] getInterval();
    public abstract static class Builder {
        public static Builder create(RetryWork work) {
            return new TimeIntervalStrategyBuilderImpl(work);
        }
        public abstract TimeIntervalStrategy build();
        /**
         * An empty array yields no attempt.
         */
        public abstract Builder setTimeInterval(int[] interval);
        public abstract Builder setTag(String tag);
        public abstract Builder setRetryListener(IRetryListener retryListener);
        public abstract Builder setInterrupted(boolean interrupted);
    }
}
