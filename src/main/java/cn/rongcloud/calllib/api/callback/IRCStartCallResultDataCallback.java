package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;

import java.util.List;

/**
 * 发起通话的结果回调
 * <p>On success: onBusyLineUsers, then onUserVersionSupport, then onSuccess. On a blacklist
 * failure: onFailed, then onBlacklisted.</p>
 */
public abstract class IRCStartCallResultDataCallback extends IRCCallFailedCallback {

    /**
     * Comes last on success, after both lists, so the session reaches the app only once they are
     * known. It does not follow a blacklist failure.
     */
    public abstract void onSuccess(RCRTCRongCallSession callSession);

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

    /**
     * 被加入黑名单
     */
    public void onBlacklisted(CallErrorCode errorCode, String clientCallId) {
    }
}
