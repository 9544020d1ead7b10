package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.rtc.api.RCRTCConfig;

/**
 * init 的全局配置：是否发布视频小流，以及交给 RTC 引擎的配置。
 */
public final class CallPlusCallConfigImpl extends RCCallPlusConfig {

    /**
     * Copied from the builder at build(); false unless enableTinyStream(true) was called.
     */
    private boolean mEnableTinyStream;

    /**
     * No RTC config is set through this builder, so null is returned and RCCallClientImpl builds
     * its default config (auto reconnect off).
     */
    public RCRTCConfig getRTCConfig() {
        return null;
    }

    public boolean isEnableTinyStream() {
        return mEnableTinyStream;
    }

    public static class Builder extends RCCallPlusConfig.Builder {
        private boolean enableTinyStream = false;

        @Override
        public RCCallPlusConfig.Builder enableTinyStream(boolean enable) {
            this.enableTinyStream = enable;
            return this;
        }

        @Override
        public RCCallPlusConfig build() {
            // Each build makes a new config, so later builder changes leave configs already built
            // unchanged.
            CallPlusCallConfigImpl config = new CallPlusCallConfigImpl();
            config.mEnableTinyStream = enableTinyStream;
            return config;
        }
    }

    @Override
    public String toString() {
        return "RCCallPlusConfig{" +
                "enableTinyStream=" + mEnableTinyStream +
                '}';
    }
}
