/*
 * Holds push settings for a call, built through the nested Builder. Each Builder setter stores one
 * value and returns the builder for chaining. build copies all six stored values into a new
 * instance, which callers can only read through the getters. The Android and iOS sub-configs are
 * stored by reference, not copied. Any value that is never set stays null, except
 * disablePushTitle, which stays false.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusAndroidPushConfig;
import cn.rongcloud.callplus.api.RCCallPlusIOSPushConfig;
import cn.rongcloud.callplus.api.RCCallPlusPushConfig;

/**
 * 通话推送配置
 */
public final class CallPlusPushConfigImpl implements RCCallPlusPushConfig {

    private String templateId;
    private String pushTitle;
    private String pushContent;
    /**
     * This is false unless setDisablePushTitle(true) was called on the builder, because a boolean
     * field defaults to false.
     */
    private boolean disablePushTitle;
    private RCCallPlusAndroidPushConfig androidConfig;
    private RCCallPlusIOSPushConfig iOSConfig;

    public String getTemplateId() {
        return templateId;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public boolean isDisablePushTitle() {
        return disablePushTitle;
    }

    public RCCallPlusAndroidPushConfig getAndroidConfig() {
        return androidConfig;
    }

    public RCCallPlusIOSPushConfig getIOSConfig() {
        return iOSConfig;
    }

    public static class Builder extends RCCallPlusPushConfig.Builder {
        private String templateId;
        private String pushTitle;
        private String pushContent;
        private boolean disablePushTitle;
        private RCCallPlusAndroidPushConfig androidConfig;
        private RCCallPlusIOSPushConfig iOSConfig;

        @Override
        public RCCallPlusPushConfig.Builder setTemplateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        @Override
        public RCCallPlusPushConfig.Builder setPushTitle(String pushTitle) {
            this.pushTitle = pushTitle;
            return this;
        }

        @Override
        public RCCallPlusPushConfig.Builder setPushContent(String pushContent) {
            this.pushContent = pushContent;
            return this;
        }

        @Override
        public RCCallPlusPushConfig.Builder setAndroidConfig(RCCallPlusAndroidPushConfig android) {
            this.androidConfig = android;
            return this;
        }

        @Override
        public RCCallPlusPushConfig.Builder setIOSConfig(RCCallPlusIOSPushConfig ios) {
            this.iOSConfig = ios;
            return this;
        }

        @Override
        public RCCallPlusPushConfig.Builder setDisablePushTitle(boolean disable) {
            this.disablePushTitle = disable;
            return this;
        }

        @Override
        public RCCallPlusPushConfig build() {
            // Each build call gives a separate instance, so one builder can produce several
            // configs. Changing the builder after build leaves earlier configs as they were.
            CallPlusPushConfigImpl config = new CallPlusPushConfigImpl();
            config.templateId = templateId;
            config.pushTitle = pushTitle;
            config.pushContent = pushContent;
            config.disablePushTitle = disablePushTitle;
            config.androidConfig = androidConfig;
            config.iOSConfig = iOSConfig;
            return config;
        }
    }

    @Override
    public String toString() {
        // String fields are quoted, so an unset title prints as pushTitle='null'. The sub-configs
        // print through their own toString.
        return "RCCallPlusPushConfig{" +
                "templateId='" + templateId + '\'' +
                ", pushTitle='" + pushTitle + '\'' +
                ", pushContent='" + pushContent + '\'' +
                ", disablePushTitle=" + disablePushTitle +
                ", androidConfig=" + androidConfig +
                ", iOSConfig=" + iOSConfig +
                '}';
    }
}
