// Stand-in for the missing RTC engine SDK: the kind of room joined.
package cn.rongcloud.rtc.base;

public enum RCRTCRoomType {
    MEETING,
    CALL
}
