/*
 * Lists the audio and video media types with integer codes 0 and 1 plus a description, and maps a
 * code back to its type.
 */
package cn.rongcloud.callplus.api;

/**
 * 当前通话的媒体类型
 */
public enum RCCallPlusMediaType {
    AUDIO(0, "audio"),
    VIDEO(1, "video");

    private int value;
    private String description;

    /// @exclude internal api when providing to C++
    RCCallPlusMediaType(int type, String description) {
        this.value = type;
        this.description = description;
    }

    /// API
    public int getValue() {
        return value;
    }


    /// API
    public static RCCallPlusMediaType getMediaType(int type) {
        for (RCCallPlusMediaType callPlusMediaType : RCCallPlusMediaType.values()) {
            if (type == callPlusMediaType.value) {
                return callPlusMediaType;
            }
        }
        // Any code other than 0 or 1 resolves to AUDIO, e.g. getMediaType(7) returns AUDIO.
        return AUDIO;
    }
}
