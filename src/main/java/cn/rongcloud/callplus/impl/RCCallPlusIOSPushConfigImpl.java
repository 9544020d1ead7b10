/*
 * Holds the iOS push settings for a call: thread id, APNs collapse id and rich-media URI. The
 * nested Builder collects the values through chained setters, and build() copies its current
 * values into a new instance. Fields that were never set stay null. The values are assigned only
 * in the constructor and read back through getters. Because build() copies rather than hands over,
 * the same Builder can produce several instances.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusIOSPushConfig;

/**
 * 通话 iOS 推送配置
 */
public class RCCallPlusIOSPushConfigImpl implements RCCallPlusIOSPushConfig {

    /**
     * Assigned only in the constructor; there are no setters on the built object.
     */
    private String thread_id;
    private String apns_collapse_id;
    private String richMediaUri;

    public RCCallPlusIOSPushConfigImpl(String thread_id, String apns_collapse_id, String richMediaUri) {
        this.thread_id = thread_id;
        this.apns_collapse_id = apns_collapse_id;
        this.richMediaUri = richMediaUri;
    }

    /**
     * Each setter returns the builder itself, so calls chain. Each build() creates a new instance
     * from the values set so far.
     */
    public static class Builder extends RCCallPlusIOSPushConfig.Builder {

        private String thread_id;
        private String apns_collapse_id;
        private String richMediaUri;

        @Override
        public RCCallPlusIOSPushConfig build() {
            return new RCCallPlusIOSPushConfigImpl(thread_id, apns_collapse_id, richMediaUri);
        }

        @Override
        public RCCallPlusIOSPushConfig.Builder setThreadId(String threadId) {
            this.thread_id = threadId;
            return this;
        }

        @Override
        public RCCallPlusIOSPushConfig.Builder setApnsCollapseId(String apnsCollapseId) {
            this.apns_collapse_id = apnsCollapseId;
            return this;
        }

        @Override
        public RCCallPlusIOSPushConfig.Builder setRichMediaUri(String richMediaUri) {
            this.richMediaUri = richMediaUri;
            return this;
        }
    }

    public String getThread_id() {
        return thread_id;
    }

    public String getApns_collapse_id() {
        return apns_collapse_id;
    }

    public String getRichMediaUri() {
        return richMediaUri;
    }

    @Override
    public String toString() {
        // Values are concatenated as they are, so an unset field prints as 'null' inside its
        // quotes.
        return "RCCallPlusIOSPushConfig{" +
                "thread_id='" + thread_id + '\'' +
                ", apns_collapse_id='" + apns_collapse_id + '\'' +
                ", richMediaUri='" + richMediaUri + '\'' +
                '}';
    }
}
