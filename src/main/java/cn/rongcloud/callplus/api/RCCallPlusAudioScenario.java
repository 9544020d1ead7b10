package cn.rongcloud.callplus.api;

/**
 * 音频场景，数值与 RTC 的 AudioScenario 一致。
 */
public enum RCCallPlusAudioScenario {
    ///    普通通话
    DEFAULT(0),
    ///    音乐教室
    MUSIC_CLASSROOM(1),
    ///    音乐聊天室
    MUSIC_CHATROOM(2);

    /**
     * Sent as the RTC AudioScenario number; keep the values aligned with RTC.
     */
    private final int value;

    RCCallPlusAudioScenario(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
