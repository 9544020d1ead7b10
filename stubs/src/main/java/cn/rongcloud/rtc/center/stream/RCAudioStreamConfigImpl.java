// Stand-in for the missing RTC engine SDK: the engine's audio stream config.
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;

public class RCAudioStreamConfigImpl extends RCRTCAudioStreamConfig {

    public RCAudioStreamConfigImpl(Builder builder) {
        super(builder);
    }

    public String formatLogString() {
        return "agcLimiter:" + agcLimiter + "|agcTargetDbov:" + agcTargetDbov + "|highPassFilter:" + highPassFilter
                + "|preAmplifierLevel:" + preAmplifierLevel + "|preAmplifier:" + preAmplifier + "|agcControl:" + agcControl
                + "|echoFilter:" + echoFilter + "|echoCancel:" + echoCancel + "|nsLevel:" + noiseSuppressionLevel
                + "|nsMode:" + noiseSuppression + "|agcCompression:" + agcCompression;
    }

    @Override
    public String toString() {
        return "RCAudioStreamConfigImpl{" + formatLogString() + "}";
    }
}
