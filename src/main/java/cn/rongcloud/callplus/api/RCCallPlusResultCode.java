package cn.rongcloud.callplus.api;

/**
 * 呼叫结果
 */
public enum RCCallPlusResultCode {
    ///    呼叫发起成功
    SUCCESS("success", 0),

    ///    呼叫失败，未知错误
    UNKNOWN("unknown error, please check the error code", -1),

    ///    IM 状态不是 RCConnectionCode.CONNECTED
    IM_NOT_CONNECTED("IM connection status is not CONNECTED", -2),

    ///    Rtc 版本与 Im 版本不匹配
    IM_OR_RTC_SDK_VERSION_MISMATCH("im or rtc sdk version mismatch", -3),
    /**
     * The reason text is English developer guidance; getReason returns it verbatim.
     */
    ;

    private String reason;
    private int value;

    /// @exclude internal api when providing to C++
    RCCallPlusResultCode(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    /// API
    public int getValue() {
        return value;
    }

    /// API
    public String getReason() {
        return reason;
    }

    /// @exclude internal api when providing to C++
    public static RCCallPlusResultCode valueOf(int value) {
        for (RCCallPlusResultCode errorCode : RCCallPlusResultCode.values()) {
            if (errorCode.value == value) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return "RCCallPlusResultCode{" +
                "code: " + value +
                ", reason: '" + reason + '\'' +
                '}';
    }
}
