/*
 * Adapts the CallPlus screen-share audio config API onto the RTC layer's
 * RCRTCScreenShareAudioConfig builder. The nested Builder owns a single config instance and routes
 * each matching rule (audio usage or uid) to that instance's RTC builder. build() returns the same
 * instance every time, so rules added after build() also change the config that was already
 * returned.
 */
package cn.rongcloud.callplus.impl;

import android.os.Build;

import cn.rongcloud.callplus.api.RCCallPlusScreenShareAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusScreenShareAudioUsage;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareAudioConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;

public class CallPlusScreenShareAudioConfigImpl implements RCCallPlusScreenShareAudioConfig {

    /**
     * Each config instance has its own RTC builder, which collects the matching rules given
     * through the outer Builder.
     */
    private RCRTCScreenShareAudioConfig.Builder mScreenShareAudioConfigBuilder = RCRTCScreenShareAudioConfig.Builder.create();

    public static class Builder extends RCCallPlusScreenShareAudioConfig.Builder {

        /**
         * Created once per Builder. It is never replaced, so repeated build() calls return the
         * same object.
         */
        private CallPlusScreenShareAudioConfigImpl mScreenShareAudioConfigImpl = new CallPlusScreenShareAudioConfigImpl();

        /**
         * 添加允许采集的音频的 usage 类型，低于 Android 5.0 时忽略
         *
         * @param audioUsage 音频的用途类型
         * @return builder
         */
        @Override
        public RCCallPlusScreenShareAudioConfig.Builder addMatchingUsage(RCCallPlusScreenShareAudioUsage audioUsage) {
            // On versions below Android 5.0 the usage is ignored without any report, and the
            // builder is still returned for chaining.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RCRTCParamsType.RCRTCScreenShareAudioUsage rcrtcScreenShareAudioUsage = RCRTCParamsType.RCRTCScreenShareAudioUsage.UNKNOWN;
                if (audioUsage != null) {
                    // Converts the CallPlus usage to the RTC usage through its integer value. A
                    // null usage is recorded as UNKNOWN instead.
                    rcrtcScreenShareAudioUsage = RCRTCParamsType.RCRTCScreenShareAudioUsage.getAudioUsage(audioUsage.getValue());
                }
                mScreenShareAudioConfigImpl.mScreenShareAudioConfigBuilder.addMatchingUsage(rcrtcScreenShareAudioUsage);
            }
            return this;
        }

        /**
         * 添加允许采集的音频所属的 uid
         *
         * @param uid 音频所属用户的 uid
         * @return builder
         */
        @Override
        public RCCallPlusScreenShareAudioConfig.Builder addMatchingUid(Integer uid) {
            // The uid is passed straight to the RTC builder, with no version check and no null
            // handling here.
            mScreenShareAudioConfigImpl.mScreenShareAudioConfigBuilder.addMatchingUid(uid);
            return this;
        }

        /**
         * 构建 RCCallPlusScreenShareAudioConfig 对象
         *
         * @return RCCallPlusScreenShareAudioConfig 对象
         */
        @Override
        public RCCallPlusScreenShareAudioConfig build() {
            mScreenShareAudioConfigImpl.mScreenShareAudioConfigBuilder.build();
            return mScreenShareAudioConfigImpl;
        }
    }

}
