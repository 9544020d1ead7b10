// Stand-in for the missing RTC engine SDK: local video device events.
package cn.rongcloud.rtc.base;

public enum RCRTCVideoEventCode {
    CAMERA_OPEN_FAILED,
    CAMERA_INTERRUPTED,
    CAMERA_RESUMED
}
