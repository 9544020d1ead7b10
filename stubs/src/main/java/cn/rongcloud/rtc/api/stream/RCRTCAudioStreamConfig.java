// Stand-in for the missing RTC engine SDK: the microphone's audio processing settings. build() gives an
// RCAudioStreamConfigImpl and may be called again on the same builder.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCConfigDefaultValues;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;

public class RCRTCAudioStreamConfig {
    protected final boolean agcLimiter;
    protected final int agcTargetDbov;
    protected final boolean highPassFilter;
    protected final float preAmplifierLevel;
    protected final boolean preAmplifier;
    protected final boolean agcControl;
    protected final boolean echoFilter;
    protected final RCRTCParamsType.AECMode echoCancel;
    protected final RCRTCParamsType.NSLevel noiseSuppressionLevel;
    protected final RCRTCParamsType.NSMode noiseSuppression;
    protected final int agcCompression;

    protected RCRTCAudioStreamConfig(Builder builder) {
        this.agcLimiter = builder.agcLimiter;
        this.agcTargetDbov = builder.agcTargetDbov;
        this.highPassFilter = builder.highPassFilter;
        this.preAmplifierLevel = builder.preAmplifierLevel;
        this.preAmplifier = builder.preAmplifier;
        this.agcControl = builder.agcControl;
        this.echoFilter = builder.echoFilter;
        this.echoCancel = builder.echoCancel;
        this.noiseSuppressionLevel = builder.noiseSuppressionLevel;
        this.noiseSuppression = builder.noiseSuppression;
        this.agcCompression = builder.agcCompression;
    }

    public static class Builder {
        private boolean agcLimiter = true;
        private int agcTargetDbov = -3;
        private boolean highPassFilter = true;
        private float preAmplifierLevel = 1.0f;
        private boolean preAmplifier = true;
        private boolean agcControl = true;
        private boolean echoFilter = false;
        private RCRTCParamsType.AECMode echoCancel = RCRTCParamsType.AECMode.AEC_MODE2;
        private RCRTCParamsType.NSLevel noiseSuppressionLevel = RCConfigDefaultValues.AUDIO_NOISE_SUPPRESSION_LEVEL;
        private RCRTCParamsType.NSMode noiseSuppression = RCConfigDefaultValues.AUDIO_NOISE_SUPPRESSION;
        private int agcCompression = 9;

        public static Builder create() {
            return new Builder();
        }

        public Builder enableAGCLimiter(boolean enable) {
            this.agcLimiter = enable;
            return this;
        }

        public Builder setAGCTargetdbov(int dbov) {
            this.agcTargetDbov = dbov;
            return this;
        }

        public Builder enableHighPassFilter(boolean enable) {
            this.highPassFilter = enable;
            return this;
        }

        public Builder setPreAmplifierLevel(float level) {
            this.preAmplifierLevel = level;
            return this;
        }

        public Builder enablePreAmplifier(boolean enable) {
            this.preAmplifier = enable;
            return this;
        }

        public Builder enableAGCControl(boolean enable) {
            this.agcControl = enable;
            return this;
        }

        public Builder enableEchoFilter(boolean enable) {
            this.echoFilter = enable;
            return this;
        }

        public Builder setEchoCancel(RCRTCParamsType.AECMode mode) {
            this.echoCancel = mode;
            return this;
        }

        public Builder setNoiseSuppressionLevel(RCRTCParamsType.NSLevel level) {
            this.noiseSuppressionLevel = level;
            return this;
        }

        public Builder setNoiseSuppression(RCRTCParamsType.NSMode mode) {
            this.noiseSuppression = mode;
            return this;
        }

        public Builder setAGCCompression(int compression) {
            this.agcCompression = compression;
            return this;
        }

        public RCRTCAudioStreamConfig build() {
            return new RCAudioStreamConfigImpl(this);
        }
    }
}
