/*
 * Hangup result that extends no failed-callback base; both outcomes name the call id.
 */
package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.CallErrorCode;

/**
 * 挂断的结果回调
 */
public abstract class IRCHangupCallback {

    public abstract void onSuccess(String callId);

    public abstract void onFailed(String callId, CallErrorCode errorCode);
}
