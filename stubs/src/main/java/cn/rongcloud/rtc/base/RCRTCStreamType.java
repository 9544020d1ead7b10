// Stand-in for the missing RTC engine SDK: normal or tiny (low resolution) video stream.
package cn.rongcloud.rtc.base;

public enum RCRTCStreamType {
    NORMAL(1),
    TINY(2);

    private final int value;

    RCRTCStreamType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Returns null for an unknown value. */
    public static RCRTCStreamType valueOf(int value) {
        for (RCRTCStreamType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
