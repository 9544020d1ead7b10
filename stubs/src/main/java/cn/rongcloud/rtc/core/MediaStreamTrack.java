// Stand-in for the missing RTC engine SDK: a media track handle (no media here, so none is ever made).
package cn.rongcloud.rtc.core;

public class MediaStreamTrack {
}
