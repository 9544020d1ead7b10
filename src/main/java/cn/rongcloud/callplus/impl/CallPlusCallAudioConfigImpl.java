/*
 * Holds audio settings for a call. A Builder owns one config created together with it. Its
 * processing setters write into the config's RTC audio stream builder, while setAudioQuality fills
 * the separate quality and scenario fields. CallPlus enums are converted to RTC ones through their
 * numeric values or bitrate. build returns that same instance rather than a copy, so setter calls
 * made after build still change a config already returned. getAudioStreamConfig builds a fresh RTC
 * stream config from whatever has been set so far.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusAECMode;
import cn.rongcloud.callplus.api.RCCallPlusAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusAudioQuality;
import cn.rongcloud.callplus.api.RCCallPlusAudioScenario;
import cn.rongcloud.callplus.api.RCCallPlusNSLevel;
import cn.rongcloud.callplus.api.RCCallPlusNSMode;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCConfigDefaultValues;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;

public final class CallPlusCallAudioConfigImpl extends RCCallPlusAudioConfig {

    /**
     * Assigned once in the constructor, so it holds a builder for the config's whole life and
     * collects every processing setting.
     */
    private final RCRTCAudioStreamConfig.Builder mAudioStreamConfigBuilder;
    /**
     * Stays null until setAudioQuality receives a non-null quality, and the getter returns null
     * until then.
     */
    private RCRTCParamsType.AudioQuality mAudioQuality = null;
    /**
     * Like the quality, this stays null until setAudioQuality receives a non-null scenario.
     */
    private RCRTCParamsType.AudioScenario mAudioScenario = null;

    /**
     * Starts from a fresh RTC builder, so any setting never touched keeps whatever default
     * RCRTCAudioStreamConfig.Builder.create gives it.
     */
    public CallPlusCallAudioConfigImpl() {
        mAudioStreamConfigBuilder = RCRTCAudioStreamConfig.Builder.create();
    }

    public static class Builder extends RCCallPlusAudioConfig.Builder {
        /**
         * One config per builder. Every setter mutates this object in place.
         */
        private final CallPlusCallAudioConfigImpl audioConfig = new CallPlusCallAudioConfigImpl();

        @Override
        public RCCallPlusAudioConfig build() {
            // Returns the same reference on every call. Two build calls give one shared object,
            // not two independent configs.
            return audioConfig;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enableAGCLimiter(boolean enableAGCLimiter) {
            // The setters forward values unchecked to the RTC builder, so any range rules, such as
            // for dbov or levels, are whatever that builder applies.
            audioConfig.mAudioStreamConfigBuilder.enableAGCLimiter(enableAGCLimiter);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setAGCTargetdbov(int agcTargetDbov) {
            audioConfig.mAudioStreamConfigBuilder.setAGCTargetdbov(agcTargetDbov);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enableHighPassFilter(boolean enableHighPassFilter) {
            audioConfig.mAudioStreamConfigBuilder.enableHighPassFilter(enableHighPassFilter);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setPreAmplifierLevel(float preAmplifierLevel) {
            audioConfig.mAudioStreamConfigBuilder.setPreAmplifierLevel(preAmplifierLevel);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enablePreAmplifier(boolean enablePreAmplifier) {
            audioConfig.mAudioStreamConfigBuilder.enablePreAmplifier(enablePreAmplifier);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enableAGCControl(boolean agcControl) {
            audioConfig.mAudioStreamConfigBuilder.enableAGCControl(agcControl);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder enableEchoFilter(boolean echoFilter) {
            audioConfig.mAudioStreamConfigBuilder.enableEchoFilter(echoFilter);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setEchoCancel(RCCallPlusAECMode echoCancel) {
            //默认使用 AECMode.AEC_MODE2
            RCRTCParamsType.AECMode mode = RCRTCParamsType.AECMode.parseValue(echoCancel == null ?
                    RCRTCParamsType.AECMode.AEC_MODE2.getValue() : echoCancel.getValue());
            // A non-null mode is converted by passing its numeric value to AECMode.parseValue, so
            // the CallPlus value has to match an RTC AECMode value.
            audioConfig.mAudioStreamConfigBuilder.setEchoCancel(mode);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setNoiseSuppressionLevel(RCCallPlusNSLevel noiseSuppressionLevel) {
            // Null falls back to the RTC default level from RCConfigDefaultValues. Otherwise the
            // CallPlus level's value is parsed into an RTC NSLevel.
            RCRTCParamsType.NSLevel level = RCRTCParamsType.NSLevel.parseValue(noiseSuppressionLevel == null ?
                    RCConfigDefaultValues.AUDIO_NOISE_SUPPRESSION_LEVEL.getValue() :
                    noiseSuppressionLevel.getValue());
            audioConfig.mAudioStreamConfigBuilder.setNoiseSuppressionLevel(level);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setNoiseSuppression(RCCallPlusNSMode noiseSuppression) {
            // Same pattern as the level: null takes the RTC default noise suppression mode, and
            // otherwise the value is parsed into an RTC NSMode.
            RCRTCParamsType.NSMode mode = RCRTCParamsType.NSMode.parseValue(noiseSuppression == null ?
                    RCConfigDefaultValues.AUDIO_NOISE_SUPPRESSION.getValue() :
                    noiseSuppression.getValue());
            audioConfig.mAudioStreamConfigBuilder.setNoiseSuppression(mode);
            return this;
        }

        @Override
        public RCCallPlusAudioConfig.Builder setAGCCompression(int agcCompression) {
            audioConfig.mAudioStreamConfigBuilder.setAGCCompression(agcCompression);
            return this;
        }

        /**
         * 音频编解码属性
         *
         * @param audioQuality  音频质量，传入 null 时不修改
         * @param audioScenario 音频场景，传入 null 时不修改
         */
        @Override
        public RCCallPlusAudioConfig.Builder setAudioQuality(RCCallPlusAudioQuality audioQuality, RCCallPlusAudioScenario audioScenario) {
            // Quality is mapped by bitrate rather than by enum value: the CallPlus quality's
            // bitrate is handed to getAudioQuality.
            if (audioQuality != null) {
                audioConfig.mAudioQuality = RCRTCParamsType.AudioQuality.getAudioQuality(audioQuality.getBitrate());
            }

            // A null argument leaves any earlier value in place, so once set, quality or scenario
            // cannot be reset to null through this builder.
            if (audioScenario != null) {
                // The scenario is looked up by passing the CallPlus scenario's value to
                // AudioScenario.valueOf.
                audioConfig.mAudioScenario = RCRTCParamsType.AudioScenario.valueOf(audioScenario.getValue());
            }

            return this;
        }
    }

    /**
     * Builds a stream config and casts it to RCAudioStreamConfigImpl to use its log formatting.
     * This depends on the RTC builder returning that class; any other type throws
     * ClassCastException.
     */
    public String formatLogString() {
        return mAudioStreamConfigBuilder == null ?
                "null" :
                ((RCAudioStreamConfigImpl) mAudioStreamConfigBuilder.build()).formatLogString();
    }

    /**
     * Returns a new config built from the builder, not the builder itself.
     */
    public RCRTCAudioStreamConfig getAudioStreamConfig() {
        // The result reflects all setter calls made so far on the owning builder.
        return mAudioStreamConfigBuilder.build();
    }

    /**
     * Null unless setAudioQuality was called with a non-null scenario.
     */
    public RCRTCParamsType.AudioScenario getAudioScenario() {
        return mAudioScenario;
    }

    public RCRTCParamsType.AudioQuality getAudioQuality() {
        return mAudioQuality;
    }
}
