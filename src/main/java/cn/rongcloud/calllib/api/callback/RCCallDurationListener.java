package cn.rongcloud.calllib.api.callback;

/**
 * 通话时长监听
 */
public abstract class RCCallDurationListener {

    /**
     * @param duration 通话时长，单位秒
     */
    public abstract void onDuration(long duration);
}
