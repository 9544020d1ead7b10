/*
 * Result codes pairing a readable reason with an int. The values come from three sources: the
 * 53001–53010 range for CallPlus's own errors, and values taken directly from calllib's
 * CallErrorCode and RTC's RTCErrorCode constants. valueOf(int) and valueOf(RTCErrorCode) turn a
 * raw code back into a constant, and toString prints both fields.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * 通话操作结果码。数值与 calllib 的 CallErrorCode 和 RTC 的 RTCErrorCode 共用同一数值空间，按数值互相转换。
 */
public enum RCCallPlusCode {
    ///    成功
    SUCCESS("success", 0),

    ///    未知错误
    UNKNOWN("unknown error", -1),

    // ---- CallPlus 自身的错误（53xxx）
    ///    SDK 未初始化
    SDK_NOT_INITIALIZED("sdk not initialized", 53001),

    ///    音视频服务未开通
    RTC_SERVICE_UNAVAILABLE("rtc service unavailable", 53002),

    ///    当前用户正在通话中
    ON_CALLING("the current user is on a call", 53003),

    ///    当前不在通话中
    NOT_IN_CALL("not in call", 53004),

    ///    目标媒体类型与当前相同
    MEDIA_TYPE_INVALID("media type invalid", 53005),

    ///    切换摄像头失败
    CAMERA_SWITCH_ERROR("camera switch error", 53006),

    ///    用户 id 无效
    USER_ID_INVALID("user id invalid", 53007),

    ///    单人通话不支持多人
    SINGLE_CALL_NOT_SUPPORT_MULTI_PERSON("single call does not support multiple persons", 53008),

    ///    内部错误
    INTERNAL_ERROR("internal error", 53009),

    ///    流列表不能为空
    STREAMS_CANNOT_BE_EMPTY("streams cannot be empty", 53010),

    // ---- 与 calllib CallErrorCode 同值
    ///    参数错误
    PARAMETER_ERROR("parameter error", CallErrorCode.PARAMETER_ERROR.getValue()),

    ///    通话 id 无效（为空）
    CALL_ID_INVALID("call id invalid", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue()),

    /**
     * These calllib-backed constants take their numbers from CallErrorCode when this enum is
     * initialised, so their values follow whatever that enum defines.
     */
    CALL_ID_NOT_THE_CURRENT_CALL("callId is not the current call", CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL.getValue()),
    USER_ID_CANNOT_BE_EMPTY("userId cannot be empty", CallErrorCode.USER_ID_CANNOT_BE_EMPTY.getValue()),
    USER_LIST_CANNOT_BE_EMPTY("user list cannot be empty", CallErrorCode.USER_LIST_CANNOT_BE_EMPTY.getValue()),
    TRANSACTION_ID_CANNOT_BE_EMPTY("transactionId cannot be empty", CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY.getValue()),
    CALL_NOT_INIT("call is not initialized", CallErrorCode.CALL_NOT_INIT.getValue()),

    ///    当前通话未建立
    CURRENT_CALL_NOT_ESTABLISHED("current call not established", CallErrorCode.CALL_NOT_ESTABLISHED.getValue()),

    CALL_ILLEGAL_STATE("illegal call state", CallErrorCode.CALL_ILLEGAL_STATE.getValue()),
    JSON_EXCEPTION("json exception", CallErrorCode.JSON_EXCEPTION.getValue()),
    INVALID_SERVER_RESPONSE_DATA("invalid server response data", CallErrorCode.INVALID_SERVER_RESPONSE_DATA.getValue()),
    EXECUTION_METHOD_INTERRUPTED("execution method interrupted", CallErrorCode.EXECUTION_METHOD_INTERRUPTED.getValue()),
    ENGINE_NOT_FOUND("call engine not found", CallErrorCode.ENGINE_NOT_FOUND.getValue()),
    BLACKLISTED("user is in the blacklist", CallErrorCode.BLACKLISTED.getValue()),

    // ---- 与 RTC RTCErrorCode 同值
    RTC_PARAMETER_ERROR("rtc parameter error", RTCErrorCode.RongRTCCodeParameterError.getValue()),
    /**
     * The RTC-backed constants likewise copy RTCErrorCode values; RTC_OPERATION_CANCELLED maps
     * from CANCEL_OPERATOR.
     */
    RTC_HTTP_TIMEOUT_ERROR("rtc http timeout", RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue()),
    RTC_HTTP_ERROR("rtc http error", RTCErrorCode.RongRTCCodeHttpError.getValue()),
    RTC_NETWORK_UNAVAILABLE("rtc network unavailable", RTCErrorCode.RongRTCCodeNetworkUnavailable.getValue()),
    RTC_SIGNAL_SERVER_NOT_CONNECT("rtc signal server not connected", RTCErrorCode.RongRTCCodeSignalServerNotConnect.getValue()),
    RTC_IM_ERROR("rtc im error", RTCErrorCode.RongRTCCodeIMError.getValue()),
    RTC_ENGINE_NOT_INIT("rtc engine not initialised", RTCErrorCode.RongRTCCodeEngineNotInit.getValue()),
    RTC_NOT_IN_ROOM("not in the rtc room", RTCErrorCode.RongRTCCodeNotInRoom.getValue()),
    RTC_CAMERA_NOT_STARTED("camera not started", RTCErrorCode.RongRTCCodeCameraNotStarted.getValue()),
    RTC_OPERATION_CANCELLED("operation cancelled", RTCErrorCode.CANCEL_OPERATOR.getValue()),
    ;

    /**
     * Human-readable text returned by getReason and printed by toString; the numeric code lives in
     * value.
     */
    private final String reason;
    private final int value;

    RCCallPlusCode(String reason, int value) {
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

    /// 未知数值返回 UNKNOWN
    public static RCCallPlusCode valueOf(int value) {
        // Scans the constants in declaration order and returns the first match, so if a calllib or
        // RTC value ever equals another constant's value, the earlier constant wins; for example
        // 53004 returns NOT_IN_CALL. This overloads, rather than replaces, the enum's built-in
        // valueOf(String).
        for (RCCallPlusCode code : RCCallPlusCode.values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UNKNOWN;
    }

    public static RCCallPlusCode valueOf(RTCErrorCode errorCode) {
        // A null error code maps to UNKNOWN; otherwise the lookup is by its int value, so an RTC
        // code with no matching constant also ends as UNKNOWN.
        return errorCode == null ? UNKNOWN : valueOf(errorCode.getValue());
    }

    @Override
    public String toString() {
        // For SUCCESS this yields RCCallPlusCode{code: 0, reason: 'success'}.
        return "RCCallPlusCode{" +
                "code: " + value +
                ", reason: '" + reason + '\'' +
                '}';
    }
}
