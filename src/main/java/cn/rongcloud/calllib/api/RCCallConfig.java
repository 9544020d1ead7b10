/*
 * Read-only call settings: media type, join type, audio stream config, and separate audio and
 * video encryption switches. They are built through the nested Builder, whose create method always
 * returns the CallConfigImpl builder. Each setter returns a Builder, so the settings can be
 * chained and then end in build.
 */
package cn.rongcloud.calllib.api;

import cn.rongcloud.calllib.impl.CallConfigImpl;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCMediaType;

/**
 * 通话配置
 */
public interface RCCallConfig {

    RCRTCMediaType getMediaType();

    RCRTCJoinType getJoinType();

    RCRTCAudioStreamConfig getAudioStreamConfig();

    boolean isAudioEncryptionEnable();

    boolean isVideoEncryptionEnable();

    abstract class Builder {

        public static Builder create() {
            // CallConfigImpl.Builder is the only concrete builder; CallUtils casts every config
            // to CallConfigImpl.
            return new CallConfigImpl.Builder();
        }

        public abstract Builder setAudioConfig(RCRTCAudioStreamConfig audioConfig);

        public abstract Builder setJoinType(RCRTCJoinType joinType);

        public abstract Builder setMediaType(RCRTCMediaType mediaType);

        public abstract Builder enableAudioEncryption(boolean enable);

        public abstract Builder enableVideoEncryption(boolean enable);

        public abstract RCCallConfig build();
    }
}
