// Stand-in for the missing RTC engine SDK: a video stream's encoding settings. build() gives an
// RCVideoConfigImpl.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.center.config.RCVideoConfigImpl;

public class RCRTCVideoStreamConfig {
    protected final int width;
    protected final int height;
    protected final int fps;
    protected final int minRate;
    protected final int maxRate;

    protected RCRTCVideoStreamConfig(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.fps = builder.fps;
        this.minRate = builder.minRate;
        this.maxRate = builder.maxRate;
    }

    public static class Builder {
        private int width = 640;
        private int height = 480;
        private int fps = 15;
        private int minRate = 200;
        private int maxRate = 900;

        public static Builder create() {
            return new Builder();
        }

        public Builder setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setMinRate(int minRate) {
            this.minRate = minRate;
            return this;
        }

        public Builder setMaxRate(int maxRate) {
            this.maxRate = maxRate;
            return this;
        }

        public RCRTCVideoStreamConfig build() {
            return new RCVideoConfigImpl(this);
        }
    }
}
