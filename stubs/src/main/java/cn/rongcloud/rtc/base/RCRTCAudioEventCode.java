// Stand-in for the missing RTC engine SDK: local audio device events.
package cn.rongcloud.rtc.base;

public enum RCRTCAudioEventCode {
    RECORD_START_FAILED,
    RECORD_INTERRUPTED,
    RECORD_RESUMED
}
