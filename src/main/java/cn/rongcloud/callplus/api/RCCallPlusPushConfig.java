/*
 * Push notification settings for a call are built through a chained builder. It takes a template,
 * title, content, Android and iOS configs, and a flag to disable the title.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusPushConfigImpl;

///API
public interface RCCallPlusPushConfig {

    ///API
    abstract static class Builder {
        public static Builder create() {
            // create() is the only entry point and returns the impl-package builder, so callers
            // never name the concrete class.
            return new CallPlusPushConfigImpl.Builder();
        }

        public abstract Builder setTemplateId(String templateId);

        public abstract Builder setPushTitle(String pushTitle);

        public abstract Builder setPushContent(String pushContent);

        public abstract Builder setAndroidConfig(RCCallPlusAndroidPushConfig android);

        public abstract Builder setIOSConfig(RCCallPlusIOSPushConfig ios);

        public abstract Builder setDisablePushTitle(boolean disable);

        public abstract RCCallPlusPushConfig build();
    }

    String toString();
}
