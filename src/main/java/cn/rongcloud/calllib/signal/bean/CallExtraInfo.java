/*
 * Immutable holder for one user's extra data in a call: call id, user id, extra text, session
 * status and end-call reason, all set once in the constructor.
 */
package cn.rongcloud.calllib.signal.bean;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;

public final class CallExtraInfo {

    private final String callId;
    /**
     * Has no getter; userId is visible only through toString.
     */
    private final String userId;
    private final String extra;
    private final RCCallUserSessionStatus userSessionStatus;
    private final RCCallReason endCallReason;

    public CallExtraInfo(
            String callId,
            String userId,
            String extra,
            RCCallUserSessionStatus userSessionStatus,
            RCCallReason endCallReason) {
        this.callId = callId;
        this.userId = userId;
        this.extra = extra;
        this.userSessionStatus = userSessionStatus;
        this.endCallReason = endCallReason;
    }


    public String getCallId() {
        return callId;
    }

    public String getExtra() {
        return extra;
    }

    public RCCallUserSessionStatus getUserSessionStatus() {
        return userSessionStatus;
    }

    public RCCallReason getEndCallReason() {
        return endCallReason;
    }

    /**
     * Enum fields print by name(), and a null enum prints as the text null instead of throwing.
     */
    @Override
    public String toString() {
        return "CallExtraInfo{" +
                "callId='" + callId + '\'' +
                ", userId='" + userId + '\'' +
                ", extra='" + extra + '\'' +
                ", userSessionStatus=" + (userSessionStatus == null ? "null" : userSessionStatus.name()) +
                ", endCallReason=" + (endCallReason == null ? "null" : endCallReason.name()) +
                '}';
    }
}
