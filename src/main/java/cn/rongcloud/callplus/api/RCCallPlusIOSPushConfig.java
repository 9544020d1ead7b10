/*
 * Describes iOS push settings built through an abstract builder whose create() returns the
 * concrete builder from the impl package. Each setter returns the builder for chaining before
 * build().
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.RCCallPlusIOSPushConfigImpl;

public interface RCCallPlusIOSPushConfig {

    static abstract class Builder {
        public static Builder create() {
            return new RCCallPlusIOSPushConfigImpl.Builder();
        }

        public abstract Builder setThreadId(String threadId);

        public abstract Builder setApnsCollapseId(String apnsCollapseId);

        public abstract Builder setRichMediaUri(String richMediaUri);

        public abstract RCCallPlusIOSPushConfig build();
    }

    String toString();
}
