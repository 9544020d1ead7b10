// Stand-in for the missing RTC engine SDK: the engine's video stream config.
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;

public class RCVideoConfigImpl extends RCRTCVideoStreamConfig {

    public RCVideoConfigImpl(Builder builder) {
        super(builder);
    }

    public String formatLogString() {
        return "width:" + width + "|height:" + height + "|fps:" + fps + "|minRate:" + minRate + "|maxRate:" + maxRate;
    }

    @Override
    public String toString() {
        return "RCVideoConfigImpl{" + formatLogString() + "}";
    }
}
