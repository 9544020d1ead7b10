// Stand-in for the missing RTC engine SDK: where audio is played (values mirror the call SDK's
// RCCallPlusAudioRouteType, which maps onto these by value).
package cn.rongcloud.rtc.audioroute;

public enum RCAudioRouteType {
    SPEAKER_PHONE(0),
    EARPIECE(1);

    private final int value;

    RCAudioRouteType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
