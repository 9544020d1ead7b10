// Stand-in for the missing RTC engine SDK: the media type of a stream (values as the call SDK maps them).
package cn.rongcloud.rtc.base;

public enum RCRTCMediaType {
    AUDIO(0),
    VIDEO(1),
    AUDIO_VIDEO(2);

    private final int value;

    RCRTCMediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown values (e.g. -1 for missing data) give AUDIO, never null. */
    public static RCRTCMediaType getMediaType(int value) {
        for (RCRTCMediaType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return AUDIO;
    }
}
