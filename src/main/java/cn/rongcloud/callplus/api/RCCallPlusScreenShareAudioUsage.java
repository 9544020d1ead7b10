package cn.rongcloud.callplus.api;

/**
 * 需要匹配屏幕共享录制音频Usage类型，default MEDIA/GAME,可以同时匹配也可以独立匹配
 * Requires matching screen sharing to record audio with Usage type, default MEDIA/GAME, can match simultaneously or independently
 */
public enum RCCallPlusScreenShareAudioUsage {
    /**
     * AudioAttributes.USAGE_MEDIA
     */
    MEDIA(1),

    /**
     * AudioAttributes.USAGE_GAME
     */
    GAME(14),

    /**
     * AudioAttributes.USAGE_UNKNOWN
     */
    UNKNOWN(0);

    int value;

    RCCallPlusScreenShareAudioUsage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Values are the AudioAttributes usage constants; unmatched ones return UNKNOWN (0).
     */
    public static RCCallPlusScreenShareAudioUsage getAudioUsage(int type) {
        for (RCCallPlusScreenShareAudioUsage callPlusScreenShareAudioUsage : RCCallPlusScreenShareAudioUsage.values()) {
            if (type == callPlusScreenShareAudioUsage.value) {
                return callPlusScreenShareAudioUsage;
            }
        }
        return UNKNOWN;
    }
}
