// Stand-in for the missing RTC engine SDK: what happens when the user is already in the room on another device.
package cn.rongcloud.rtc.base;

public enum RCRTCJoinType {
    KICK
}
