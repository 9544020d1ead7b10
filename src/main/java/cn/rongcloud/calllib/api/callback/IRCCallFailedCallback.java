package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.CallErrorCode;

/**
 * 失败回调, the root of the result callbacks that RCCallClientImpl.onFailedCallback fails
 */
public abstract class IRCCallFailedCallback {

    /**
     * errorCode can be NONE, whose getValue then holds the unlisted number.
     */
    public abstract void onFailed(CallErrorCode errorCode);
}
