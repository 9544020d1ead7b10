// Stand-in for the missing RTC engine SDK: the engine's connection state, for the engine event
// listener (no connection events are raised here, so it has no constants).
package cn.rongcloud.rtc.base;

public enum RCRTCConnectionState {
}
