package cn.rongcloud.calllib.api;

/**
 * 通话时长信息
 */
public abstract class RCCallTimeInfo {

    /**
     * 通话时长，单位秒
     */
    public abstract long getDuration();

    /**
     * 是否需要再次请求
     */
    public abstract boolean getNeedToRequestAgain();
}
