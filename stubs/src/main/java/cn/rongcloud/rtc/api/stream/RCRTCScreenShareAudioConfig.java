// Stand-in for the missing RTC engine SDK: which apps' audio a screen share captures (by usage or uid).
package cn.rongcloud.rtc.api.stream;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RCRTCScreenShareAudioConfig {
    private final List<RCRTCParamsType.RCRTCScreenShareAudioUsage> usages;
    private final List<Integer> uids;

    private RCRTCScreenShareAudioConfig(Builder builder) {
        this.usages = new ArrayList<>(builder.usages);
        this.uids = new ArrayList<>(builder.uids);
    }

    @Override
    public String toString() {
        return "RCRTCScreenShareAudioConfig{usages=" + usages + ", uids=" + uids + "}";
    }

    public static class Builder {
        private final List<RCRTCParamsType.RCRTCScreenShareAudioUsage> usages = new ArrayList<>();
        private final List<Integer> uids = new ArrayList<>();

        public static Builder create() {
            return new Builder();
        }

        public Builder addMatchingUsage(RCRTCParamsType.RCRTCScreenShareAudioUsage usage) {
            usages.add(usage);
            return this;
        }

        public Builder addMatchingUid(Integer uid) {
            uids.add(uid);
            return this;
        }

        public RCRTCScreenShareAudioConfig build() {
            return new RCRTCScreenShareAudioConfig(this);
        }
    }
}
