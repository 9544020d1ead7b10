// Stand-in for the missing RTC engine SDK: how to join a room. Only the room type is kept: there is one
// device per user and no media to encrypt here.
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCRoomType;

public class RCRTCRoomConfig {
    private final RCRTCRoomType roomType;

    private RCRTCRoomConfig(Builder builder) {
        this.roomType = builder.roomType;
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }

    public static class Builder {
        private RCRTCRoomType roomType = RCRTCRoomType.MEETING;

        public static Builder create() {
            return new Builder();
        }

        public Builder setRoomType(RCRTCRoomType roomType) {
            this.roomType = roomType;
            return this;
        }

        public Builder setJoinType(RCRTCJoinType joinType) {
            return this;
        }

        public Builder enableVideoEncryption(boolean enable) {
            return this;
        }

        public Builder enableAudioEncryption(boolean enable) {
            return this;
        }

        public RCRTCRoomConfig build() {
            return new RCRTCRoomConfig(this);
        }
    }
}
