// Stand-in for the missing RTC engine SDK: the engine's connection state, reported to the engine event listener.
package cn.rongcloud.rtc.base;

public enum RCRTCConnectionState {
    CONNECTED,
    DISCONNECTED,
    RECONNECTING
}
