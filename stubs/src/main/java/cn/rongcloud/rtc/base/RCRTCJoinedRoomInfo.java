// Stand-in for the missing RTC engine SDK: a room this user is in (answer of queryJoinedRoom).
package cn.rongcloud.rtc.base;

public class RCRTCJoinedRoomInfo {
    private final String roomId;

    public RCRTCJoinedRoomInfo(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
