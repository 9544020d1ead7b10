/*
 * Result callback for operations that return no data; failures arrive through the inherited
 * onFailed.
 */
package cn.rongcloud.calllib.api.callback;

/**
 * 无数据的结果回调
 */
public abstract class IRCCallResultCallback extends IRCCallFailedCallback {

    public abstract void onSuccess();
}
