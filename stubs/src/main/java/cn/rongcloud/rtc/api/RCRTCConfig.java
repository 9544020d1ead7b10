// Stand-in for the missing RTC engine SDK: the engine's settings for init. build() gives an RCRTCConfigImpl.
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;

public class RCRTCConfig {
    protected final boolean autoReconnect;

    protected RCRTCConfig(Builder builder) {
        this.autoReconnect = builder.autoReconnect;
    }

    public static class Builder {
        private boolean autoReconnect = true;

        public static Builder create() {
            return new Builder();
        }

        public Builder enableAutoReconnect(boolean enable) {
            this.autoReconnect = enable;
            return this;
        }

        public RCRTCConfig build() {
            return new RCRTCConfigImpl(this);
        }
    }
}
