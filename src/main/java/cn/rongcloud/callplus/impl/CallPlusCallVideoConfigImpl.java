/*
 * Holds an RTC video stream config builder created with its defaults, and toRTCVideoConfig builds
 * the RTC config from it. The nested Builder's build returns a new instance and takes no settings
 * from the Builder.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;

/**
 * 本地视频配置，转换为 RTC 的视频流配置。
 */
public final class CallPlusCallVideoConfigImpl extends RCCallPlusVideoConfig {

    private final RCRTCVideoStreamConfig.Builder mVideoStreamConfigBuilder = RCRTCVideoStreamConfig.Builder.create();

    public RCRTCVideoStreamConfig toRTCVideoConfig() {
        return mVideoStreamConfigBuilder.build();
    }

    public static class Builder extends RCCallPlusVideoConfig.Builder {
        @Override
        public RCCallPlusVideoConfig build() {
            return new CallPlusCallVideoConfigImpl();
        }
    }
}
