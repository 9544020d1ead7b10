/*
 * Abstract local audio settings obtained only through Builder.create, which returns the
 * CallPlusCallAudioConfigImpl builder. Its chained setters collect the microphone processing
 * options, and build returns the result.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusCallAudioConfigImpl;

/**
 * 本地音频配置。
 */
public abstract class RCCallPlusAudioConfig {

    ///API
    public static abstract class Builder {
        /**
         * Each call returns a new builder, so each config is built from a fresh set of options.
         */
        public static Builder create() {
            return new CallPlusCallAudioConfigImpl.Builder();
        }

        public abstract RCCallPlusAudioConfig build();

        public abstract Builder enableAGCLimiter(boolean enableAGCLimiter);

        public abstract Builder setAGCTargetdbov(int agcTargetDbov);

        public abstract Builder enableHighPassFilter(boolean enableHighPassFilter);

        public abstract Builder setPreAmplifierLevel(float preAmplifierLevel);

        public abstract Builder enablePreAmplifier(boolean enablePreAmplifier);

        public abstract Builder enableAGCControl(boolean agcControl);

        public abstract Builder enableEchoFilter(boolean echoFilter);

        /**
         * Takes an RCCallPlusAECMode, whose getValue supplies the int mode.
         */
        public abstract Builder setEchoCancel(RCCallPlusAECMode echoCancel);

        public abstract Builder setNoiseSuppressionLevel(RCCallPlusNSLevel noiseSuppressionLevel);

        public abstract Builder setNoiseSuppression(RCCallPlusNSMode noiseSuppression);

        public abstract Builder setAGCCompression(int agcCompression);

        /**
         * Quality and scenario are given together in one call; neither can be set alone.
         */
        public abstract Builder setAudioQuality(RCCallPlusAudioQuality audioQuality, RCCallPlusAudioScenario audioScenario);
    }
}
