// Stand-in for the missing RTC engine SDK: local video device events (none are raised here, so it has
// no constants).
package cn.rongcloud.rtc.base;

public enum RCRTCVideoEventCode {
}
