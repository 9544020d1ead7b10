/*
 * Audio output routes tagged with the RTC route numbers, with UNKNOWN at -1 as the fallback for
 * any number not listed.
 */
package cn.rongcloud.callplus.api;

/**
 * 音频输出设备类型，数值与 RTC 的 RCAudioRouteType 一致。
 */
public enum RCCallPlusAudioRouteType {
    UNKNOWN(-1),
    ///    扬声器
    SPEAKER_PHONE(0),
    ///    听筒
    EARPIECE(1),
    ///    有线耳机
    HEADSET(2),
    ///    蓝牙耳机
    BLUETOOTH_HEADSET(3);

    private final int value;

    RCCallPlusAudioRouteType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /// 未知数值返回 UNKNOWN
    public static RCCallPlusAudioRouteType getAudioRouteType(int value) {
        // Linear scan over the constants: 2 returns HEADSET, while a number no constant carries,
        // such as 7, falls through to UNKNOWN.
        for (RCCallPlusAudioRouteType type : RCCallPlusAudioRouteType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
