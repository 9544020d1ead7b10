// Stand-in for the missing RTC engine SDK: the answer of an asynchronous call with data; exactly one method is called.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

public abstract class IRCRTCResultDataCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onFailed(RTCErrorCode errorCode);

    public void onFailed(T data, RTCErrorCode errorCode) {
        onFailed(errorCode);
    }
}
