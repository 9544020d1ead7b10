// Stand-in for the missing RTC engine SDK: a local screen-share video stream.
package cn.rongcloud.rtc.api.stream;

public interface RCRTCScreenShareOutputStream extends RCRTCVideoOutputStream {
}
