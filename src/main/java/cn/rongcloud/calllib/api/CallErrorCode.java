package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IRongCoreEnum;

/**
 * 通话错误码
 * <p>It shares one number space with the IM and RTC error codes that reach it through
 * valueOf(int), and with the facade's RCCallPlusCode, which maps it back by value.</p>
 */
public enum CallErrorCode {
    ///    未知错误
    UNKNOWN("unknown error", -1),

    ///    以下为 CallLib 自身的错误
    PARAMETER_ERROR("parameter error", 60001),
    CALL_ID_CANNOT_BE_EMPTY("callId cannot be empty", 60002),
    CALL_ID_NOT_THE_CURRENT_CALL("callId is not the current call", 60003),
    USER_ID_CANNOT_BE_EMPTY("userId cannot be empty", 60004),
    USER_LIST_CANNOT_BE_EMPTY("user list cannot be empty", 60005),
    TRANSACTION_ID_CANNOT_BE_EMPTY("transactionId cannot be empty", 60006),
    CALL_NOT_INIT("call is not initialized", 60007),
    CALL_NOT_ESTABLISHED("call is not established", 60008),
    CALL_ILLEGAL_STATE("illegal call state", 60009),
    JSON_EXCEPTION("json exception", 60010),
    INVALID_SERVER_RESPONSE_DATA("invalid server response data", 60011),
    EXECUTION_METHOD_INTERRUPTED("execution method interrupted", 60012),
    ENGINE_NOT_FOUND("call engine not found", 60013),
    DEVICE_ID_NOT_EQUALS("deviceId is not equal to the current device", 60014),
    CALL_SESSION_USERS_IS_EMPTY("call session users is empty", 60015),
    PARSE_INVITE_CALL_SIGNAL_FAILED("parse invite call signal failed", 60016),
    PULL_KV_SIGNAL_ILLEGAL("pull kv signal illegal", 60017),
    PARSE_PULL_KV_SIGNAL_FAILED("parse pull kv signal failed", 60018),

    ///    呼叫服务器返回的错误
    BLACKLISTED("user is in the blacklist", 405),
    HANGUP_NEED_RETRY("hangup needs retry", 41000),
    CALL_DATA_FATAL_ERROR("call data sequence fatal error", 41010),

    /**
     * IM 网络错误. The numbers are the IM client's own, so CallUtils.needRetry sees them
     * unchanged after a valueOf round trip.
     */
    RC_NET_CHANNEL_INVALID("im net channel invalid", IRongCoreEnum.CoreErrorCode.RC_NET_CHANNEL_INVALID.getValue()),
    RC_NET_UNAVAILABLE("im net unavailable", IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue()),
    RC_MSG_RESP_TIMEOUT("im message response timeout", IRongCoreEnum.CoreErrorCode.RC_MSG_RESP_TIMEOUT.getValue()),
    RC_SOCKET_DISCONNECTED("im socket disconnected", IRongCoreEnum.CoreErrorCode.RC_SOCKET_DISCONNECTED.getValue()),
    RC_MSG_SEND_FAIL("im message send fail", IRongCoreEnum.CoreErrorCode.RC_MSG_SEND_FAIL.getValue()),
    RC_NETWORK_IS_DOWN_OR_UNREACHABLE("im network is down or unreachable", IRongCoreEnum.CoreErrorCode.RC_NETWORK_IS_DOWN_OR_UNREACHABLE.getValue()),

    ///    RTC 网络错误, the RTC engine's own numbers
    RTC_HTTP_ERROR("rtc http error", RTCErrorCode.RongRTCCodeHttpError.getValue()),
    RTC_NETWORK_UNAVAILABLE("rtc network unavailable", RTCErrorCode.RongRTCCodeNetworkUnavailable.getValue()),
    RTC_SIGNAL_SERVER_NOT_CONNECT("rtc signal server not connect", RTCErrorCode.RongRTCCodeSignalServerNotConnect.getValue()),
    RTC_IM_ERROR("rtc im error", RTCErrorCode.RongRTCCodeIMError.getValue()),
    RTC_HTTP_TIMEOUT_ERROR("rtc http timeout error", RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue()),

    /**
     * Any other number: valueOf keeps it here, like RCCallPlusReason.valueOf does with its NONE.
     */
    NONE("other error, see the code", -1),
    ;

    /**
     * Not final: valueOf rewrites NONE's number and setReason rewrites any constant's text. Both
     * therefore belong to the shared constant, not to one reported error.
     */
    private String reason;
    private int value;

    CallErrorCode(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Changes the reason of the shared constant, for the callback that receives it next.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * A known number gives its constant; any other gives NONE carrying that number.
     */
    public static CallErrorCode valueOf(int value) {
        for (CallErrorCode errorCode : CallErrorCode.values()) {
            // The first constant in declaration order wins, so two constants with one number
            // always resolve to the earlier one. UNKNOWN comes before NONE and also holds -1, so
            // valueOf(-1) gives UNKNOWN. NONE is skipped so that a number left on it by an earlier
            // lookup never matches.
            if (errorCode != NONE && errorCode.value == value) {
                return errorCode;
            }
        }
        // Each unmatched number is written onto NONE. For example, valueOf(12345) gives NONE with
        // getValue() 12345 until the next unmatched lookup writes another number.
        NONE.value = value;
        return NONE;
    }

    /**
     * Looks a constant up by its reason text; an unknown text gives UNKNOWN.
     */
    public static CallErrorCode getCallError(String reason) {
        // Compares the current text, so after setReason a constant is found only by its new
        // reason. A null reason never matches and gives UNKNOWN.
        for (CallErrorCode errorCode : CallErrorCode.values()) {
            if (errorCode.reason != null && errorCode.reason.equals(reason)) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Prints the number and text held at the time of the call; for NONE that is the last
        // unmatched number.
        return "CallErrorCode{" +
                "code: " + value +
                ", reason: '" + reason + '\'' +
                '}';
    }
}
