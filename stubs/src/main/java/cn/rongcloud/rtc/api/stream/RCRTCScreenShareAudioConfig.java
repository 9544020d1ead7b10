// Stand-in for the missing RTC engine SDK: which apps' audio a screen share captures (by usage or uid). No audio is
// captured here, so the builder keeps nothing.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RCRTCScreenShareAudioConfig {

    private RCRTCScreenShareAudioConfig() {}

    public static class Builder {

        public static Builder create() {
            return new Builder();
        }

        public Builder addMatchingUsage(RCRTCParamsType.RCRTCScreenShareAudioUsage usage) {
            return this;
        }

        public Builder addMatchingUid(Integer uid) {
            return this;
        }

        public RCRTCScreenShareAudioConfig build() {
            return new RCRTCScreenShareAudioConfig();
        }
    }
}
