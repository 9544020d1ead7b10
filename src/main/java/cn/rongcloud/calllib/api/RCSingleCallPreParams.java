/*
 * Abstract set of checks read before a one-to-one call: the caller's call status, old or new call
 * versions on each side, the blacklist and where an existing call lives.
 */
package cn.rongcloud.calllib.api;

/**
 * 准备发起通话时，需要用到的参数
 */
public abstract class RCSingleCallPreParams {

    // 当前用户的通话状态
    public abstract RCHasCallStatus getCurrentUserHasCallStatus();

    // 当前用户是否使用旧版通话
    public abstract boolean currentUserIsUsingOldCall();

    // 对方是否支持新版通话
    public abstract boolean invitedUserSupportsNewCall();

    // 对方是否在黑名单中
    public abstract boolean invitedUserOnTheBlacklist();

    public abstract String getRoomIdOfOldCall();

    public abstract String getOnCallDeviceId();
}
