package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.CallErrorCode;

/**
 * 带数据的结果回调
 */
public abstract class IRCCallResultDataCallback<T> extends IRCCallFailedCallback {

    public abstract void onSuccess(T data);

    /**
     * A failure that also carries data; by default only the error code is passed on.
     */
    public void onFailed(T data, CallErrorCode errorCode) {
        // Override this to keep the data of a failure; without an override the data is dropped.
        onFailed(errorCode);
    }
}
