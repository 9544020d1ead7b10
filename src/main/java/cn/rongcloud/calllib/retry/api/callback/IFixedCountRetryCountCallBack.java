/*
 * Progress callback Execute calls before each fixed-count attempt.
 */
package cn.rongcloud.calllib.retry.api.callback;

public interface IFixedCountRetryCountCallBack {
    void execute(int currentNumber, int count, String tag);
}
