/*
 * Outcome callbacks: completion with the final payload, or interruption.
 */
package cn.rongcloud.calllib.retry.api.callback;

/**
 * 重试监听, 任务完成或中断时回调
 */
public abstract class IRetryListener {
    public abstract void onComplete(Object object);
    public abstract void onInterrupt();
}
