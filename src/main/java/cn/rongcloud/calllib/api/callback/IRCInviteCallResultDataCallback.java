/*
 * Result of inviting users. Only onSuccess must be implemented; failures come through the
 * inherited onFailed, and the busy and version callbacks default to doing nothing.
 */
package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;

import java.util.List;

/**
 * 邀请用户的结果回调
 * <p>On success: onSuccess, then onBusyLineUsers, then onUserVersionSupport.</p>
 */
public abstract class IRCInviteCallResultDataCallback extends IRCCallFailedCallback {

    /**
     * Runs first here, whereas the start-call result calls onSuccess last.
     */
    public abstract void onSuccess();

    /**
     * 忙线的用户
     */
    public void onBusyLineUsers(String callId, List<RCCallUser> busyLineUsers) {
    }

    /**
     * 用户版本支持情况
     */
    public void onUserVersionSupport(String callId, List<RCUserVersionSupportInfo> userVersionSupportInfoList) {
    }
}
