/*
 * Base type of every retry strategy, exposing the work, tag, listener, UUID and the interrupted
 * flag the executor polls.
 */
package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.retry.api.callback.IRetryListener;

/**
 * 抽象策略类
 */
public abstract class AbstractStrategy {
    public abstract RetryWork getWork();
    public abstract String getTag();
    public abstract IRetryListener getRetryListener();
    public abstract String getUUID();

    public abstract boolean isInterrupted();

}
