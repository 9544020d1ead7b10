/*
 * Abstract entry point of the retry module: getInstance() delegates to RetryClientImpl, and
 * callers enqueue strategies, optionally on a named thread marked long-resident or not, then
 * cancel them all, by thread name, by UUID or by tag.
 */
package cn.rongcloud.calllib.retry.api;

import cn.rongcloud.calllib.retry.impl.RetryClientImpl;

/**
 * 重试任务, 主要通过此类来进行
 */
public abstract class RetryClient {
    public static RetryClient getInstance() {
        return RetryClientImpl.getInstance();
    }

    /**
     * 初始化方法
     */
    public abstract void init();

    /**
     * 释放方法
     */
    public abstract void unInit();

    /**
     * 入队任务
     *
     * @param strategy 执行策略
     */
    public abstract boolean enqueue(AbstractStrategy strategy);

    /**
     * 单独开一个线程来执行
     */
    public abstract boolean enqueueOnNewThread(AbstractStrategy strategy, String threadName,
            boolean longResidentWork);

    /**
     * 取消所有任务
     */
    public abstract void cancelAllWork();

    public abstract void cancelNonLongTermRetentionWork();

    public abstract void cancelWorkByThreadName(String threadName);

    public abstract boolean cancelWorkById(String uuid);

    public abstract boolean cancelWorkByTag(String tag);
}
