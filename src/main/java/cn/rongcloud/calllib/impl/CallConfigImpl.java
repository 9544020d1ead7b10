/*
 * Holds a call's settings: join type, optional audio stream config, media type, and the audio and
 * video encryption switches. The nested Builder collects values in its own fields. build() then
 * copies them into a new CallConfigImpl through its setters, so every build() returns a separate
 * object, and later builder changes leave configs that were already built untouched. Defaults are
 * join type KICK, media type VIDEO, no audio config and both encryption switches off, on the
 * builder and the config alike.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCMediaType;

public class CallConfigImpl implements RCCallConfig {
    private RCRTCJoinType mJoinType = RCRTCJoinType.KICK;
    /**
     * A null value means no audio stream config was given; toString prints it as " null".
     */
    private RCRTCAudioStreamConfig mAudioStreamConfig = null;
    private RCRTCMediaType mMediaType = RCRTCMediaType.VIDEO;
    private boolean isAudioEncryptionEnable;
    private boolean isVideoEncryptionEnable;

    public static class Builder extends RCCallConfig.Builder {

        private boolean mAutoPublish = true;
        private RCRTCJoinType mJoinType = RCRTCJoinType.KICK;
        private RCRTCAudioStreamConfig mAudioStreamConfig;
        private RCRTCMediaType mMediaType = RCRTCMediaType.VIDEO;
        private boolean isAudioEncryptionEnable;
        private boolean isVideoEncryptionEnable;

        public Builder() {
        }

        /**
         * Each builder setter returns this, so calls can be chained before build(). The builder
         * can be reused, because build() reads its fields without resetting them.
         */
        @Override
        public RCCallConfig build() {
            CallConfigImpl callConfig = new CallConfigImpl();
            callConfig.setAudioConfig(mAudioStreamConfig);
            callConfig.setJoinType(mJoinType);
            callConfig.setMediaType(mMediaType);
            callConfig.enableAudioEncryption(isAudioEncryptionEnable);
            callConfig.enableVideoEncryption(isVideoEncryptionEnable);
            return callConfig;
        }

        @Override
        public RCCallConfig.Builder setAudioConfig(RCRTCAudioStreamConfig audioConfig) {
            mAudioStreamConfig = audioConfig;
            return this;
        }

        @Override
        public RCCallConfig.Builder setJoinType(RCRTCJoinType joinType) {
            mJoinType = joinType;
            return this;
        }

        @Override
        public RCCallConfig.Builder setMediaType(RCRTCMediaType mediaType) {
            mMediaType = mediaType;
            return this;
        }

        @Override
        public RCCallConfig.Builder enableAudioEncryption(boolean enable) {
            isAudioEncryptionEnable = enable;
            return this;
        }

        @Override
        public RCCallConfig.Builder enableVideoEncryption(boolean enable) {
            isVideoEncryptionEnable = enable;
            return this;
        }
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return mMediaType;
    }

    @Override
    public boolean isAudioEncryptionEnable() {
        return isAudioEncryptionEnable;
    }

    @Override
    public boolean isVideoEncryptionEnable() {
        return isVideoEncryptionEnable;
    }

    /**
     * These public setters let build() fill an instance, and they also leave the config mutable
     * after it is built.
     */
    public void setMediaType(RCRTCMediaType mediaType) {
        mMediaType = mediaType;
    }

    @Override
    public RCRTCJoinType getJoinType() {
        return mJoinType;
    }

    @Override
    public RCRTCAudioStreamConfig getAudioStreamConfig() {
        return mAudioStreamConfig;
    }

    public void setAudioConfig( RCRTCAudioStreamConfig audio) {
        mAudioStreamConfig = audio;
    }

    public void setJoinType(RCRTCJoinType join) {
        mJoinType = join;
    }

    public void enableAudioEncryption(boolean enable) {
        isAudioEncryptionEnable = enable;
    }

    public void enableVideoEncryption(boolean enable) {
        isVideoEncryptionEnable = enable;
    }

    @Override
    public String toString() {
        return "CallConfigImpl{" +
                 ", JoinType=" + mJoinType +
                ", AudioStreamConfig=" + (mAudioStreamConfig == null ? " null" : mAudioStreamConfig) +
                "isAudioEncryptionEnable=" + isAudioEncryptionEnable +
                " , isVideoEncryptionEnable=" + isVideoEncryptionEnable +
                '\'' +
                '}';
    }
}
