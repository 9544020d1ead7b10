// Stand-in for the missing RTC engine SDK: a local video stream played from a file.
package cn.rongcloud.rtc.api.stream;

public interface RCRTCFileVideoOutputStream extends RCRTCVideoOutputStream {
}
