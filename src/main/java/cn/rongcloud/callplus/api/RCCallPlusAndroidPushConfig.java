/*
 * Public contract for Android push options that are set through a builder. create returns the
 * implementation's builder, so every setter is implemented there, and build produces the config.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusAndroidPushConfigImpl;

///API
public interface RCCallPlusAndroidPushConfig {

    ///API
    abstract static class Builder {
        /**
         * Each call returns a new builder, so one config's settings never carry into the next.
         */
        public static Builder create() {
            return new CallPlusAndroidPushConfigImpl.Builder();
        }

        public abstract RCCallPlusAndroidPushConfig build();

        /**
         * Each setter returns the builder so calls can be chained; the suffix of each name selects
         * the vendor push channel the value is for.
         */
        public abstract Builder setChannelIdMi(String channelIdMi);

        public abstract Builder setImageUrlMi(String imageUrlMi);

        public abstract Builder setChannelIdHW(String channelIdHW);

        public abstract Builder setImageUrlHW(String imageUrlHW);

        /**
         * Importance, type and similar vendor options take enums rather than free strings.
         */
        public abstract Builder setImportanceHW(RCCallPlusImportanceHW importanceHW);

        public abstract Builder setCategoryHW(String categoryHW);

        public abstract Builder setChannelIdOPPO(String channelIdOPPO);

        public abstract Builder setTypeVivo(RCCallPlusVivoType typeVivo);

        public abstract Builder setCategoryVivo(String categoryVivo);

        public abstract Builder setChannelIdFCM(String channelIdFCM);

        public abstract Builder setFcmCollapseKey(String fcmCollapseKey);

        public abstract Builder setFcmImageUrl(String fcmImageUrl);

        public abstract Builder setImportanceHonor(RCCallPlusImportanceHonor importanceHonor);

        public abstract Builder setImageUrlHonor(String imageUrlHonor);
    }

    /**
     * Every implementation already inherits toString from Object, so this declaration adds no
     * obligation.
     */
    String toString();
}
