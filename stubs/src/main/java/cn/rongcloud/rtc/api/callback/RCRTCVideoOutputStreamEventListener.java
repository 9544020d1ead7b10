// Stand-in for the missing RTC engine SDK: events of a video output stream (none are raised here).
package cn.rongcloud.rtc.api.callback;

public interface RCRTCVideoOutputStreamEventListener {
}
