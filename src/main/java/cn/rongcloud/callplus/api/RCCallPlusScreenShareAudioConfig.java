/*
 * Screen-share audio capture settings are built by adding usage types and app UIDs to match.
 * create() returns the impl-package builder, and build() yields the config.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusScreenShareAudioConfigImpl;

/// @exclude screenShare
public interface RCCallPlusScreenShareAudioConfig {
    ///API
    abstract static class Builder {
        public static Builder create() {
            return new CallPlusScreenShareAudioConfigImpl.Builder();
        }

        public abstract Builder addMatchingUsage(RCCallPlusScreenShareAudioUsage usage);

        public abstract Builder addMatchingUid(Integer uid);

        public abstract RCCallPlusScreenShareAudioConfig build();
    }
}
