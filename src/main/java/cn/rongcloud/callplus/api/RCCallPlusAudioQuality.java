/*
 * Maps each audio quality level to its bitrate in kbps, read through getBitrate; the three levels
 * double from 32 to 64 to 128.
 */
package cn.rongcloud.callplus.api;

/**
 * 音频质量，按码率（kbps）对应 RTC 的 AudioQuality。
 */
public enum RCCallPlusAudioQuality {
    ///    人声音质
    SPEECH(32),
    ///    标清音乐
    MUSIC(64),
    ///    高清音乐
    MUSIC_HIGH(128);

    private final int bitrate;

    RCCallPlusAudioQuality(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }
}
