// Stand-in for the missing RTC engine SDK: the engine's error codes. The numbers clash with no IM
// client code and not with 41000; the call SDK maps them onto its own codes by value.
package cn.rongcloud.rtc.base;

public enum RTCErrorCode {
    RongRTCCodeParameterError(50001, "parameter error"),
    RongRTCCodeHttpTimeoutError(50002, "http timeout"),
    RongRTCCodeHttpError(50003, "http error"),
    RongRTCCodeNetworkUnavailable(50004, "network unavailable"),
    RongRTCCodeSignalServerNotConnect(50005, "signal server not connected"),
    RongRTCCodeIMError(50006, "im error"),
    RongRTCCodeEngineNotInit(50007, "engine not initialised"),
    RongRTCCodeNotInRoom(50008, "not in the room"),
    RongRTCCodeCameraNotStarted(50009, "camera not started"),
    CANCEL_OPERATOR(50010, "operation cancelled");

    private final int value;
    private final String reason;

    RTCErrorCode(int value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    public int getValue() {
        return value;
    }

    public String getReason() {
        return reason;
    }
}
