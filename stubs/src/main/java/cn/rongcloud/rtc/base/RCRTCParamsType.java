// Stand-in for the missing RTC engine SDK: holder of the engine's parameter enums (values mirror
// the call SDK's own enums, which map onto these by value).
package cn.rongcloud.rtc.base;

public class RCRTCParamsType {

    public enum AECMode {
        AEC_MODE0(0),
        AEC_MODE1(1),
        AEC_MODE2(2),
        AEC_MODE3(3);

        private final int value;

        AECMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give AEC_MODE2, the default. */
        public static AECMode parseValue(int value) {
            for (AECMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return AEC_MODE2;
        }
    }

    public enum NSLevel {
        NS_LOW(0),
        NS_MODERATE(1),
        NS_HIGH(2),
        NS_VERYHIGH(3),
        NS_MUSIC(4);

        private final int value;

        NSLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give NS_MODERATE. */
        public static NSLevel parseValue(int value) {
            for (NSLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            return NS_MODERATE;
        }
    }

    public enum NSMode {
        NS_MODE0(0),
        NS_MODE1(1),
        NS_MODE2(2),
        NS_MODE3(3);

        private final int value;

        NSMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give NS_MODE0. */
        public static NSMode parseValue(int value) {
            for (NSMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return NS_MODE0;
        }
    }

    /** Audio quality, looked up by its bitrate in kbps. */
    public enum AudioQuality {
        SPEECH(32),
        MUSIC(64),
        MUSIC_HIGH(128);

        private final int bitrate;

        AudioQuality(int bitrate) {
            this.bitrate = bitrate;
        }

        /** Unknown bitrates give SPEECH. */
        public static AudioQuality getAudioQuality(int bitrate) {
            for (AudioQuality quality : values()) {
                if (quality.bitrate == bitrate) {
                    return quality;
                }
            }
            return SPEECH;
        }
    }

    public enum AudioScenario {
        DEFAULT(0),
        MUSIC_CLASSROOM(1),
        MUSIC_CHATROOM(2);

        private final int value;

        AudioScenario(int value) {
            this.value = value;
        }

        /** Throws IllegalArgumentException if no scenario has this value. */
        public static AudioScenario valueOf(int value) {
            for (AudioScenario scenario : values()) {
                if (scenario.value == value) {
                    return scenario;
                }
            }
            throw new IllegalArgumentException("no AudioScenario with value " + value);
        }
    }

    /** Usages of captured screen-share audio (AudioAttributes usage constants). */
    public enum RCRTCScreenShareAudioUsage {
        UNKNOWN(0),
        MEDIA(1),
        GAME(14);

        private final int value;

        RCRTCScreenShareAudioUsage(int value) {
            this.value = value;
        }

        /** Unknown values give UNKNOWN. */
        public static RCRTCScreenShareAudioUsage getAudioUsage(int value) {
            for (RCRTCScreenShareAudioUsage usage : values()) {
                if (usage.value == value) {
                    return usage;
                }
            }
            return UNKNOWN;
        }
    }

    public enum RCRTCKickedReason {
        SERVER,
        OTHER_CLIENT_LOGIN,
        IM_LOGOUT,
        IM_DISCONNECTED,
        OTHER_JOINED_ROOM
    }
}
