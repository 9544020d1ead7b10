/*
 * Call options are set through a builder that collects a push config, an extra string and a target
 * ID. create() returns the impl-package builder, and build() produces the option.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusOptionImpl;

public interface RCCallPlusOption {
    ///API
    abstract static class Builder {
        public static Builder create() {
            return new CallPlusOptionImpl.Builder();
        }

        public abstract Builder setPushConfig(RCCallPlusPushConfig pushConfig);

        public abstract Builder setExtra(String extra);

        public abstract Builder setTargetId(String targetId);

        public abstract RCCallPlusOption build();
    }

    String toString();
}
