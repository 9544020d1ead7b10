/*
 * Abstract global config built through Builder.create, which returns
 * CallPlusCallConfigImpl.Builder; enableTinyStream sets one flag, build produces the config, and
 * toString is left to the implementation.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusCallConfigImpl;

/**
 * init 使用的全局配置。
 */
public abstract class RCCallPlusConfig {

    ///API
    public static abstract class Builder {
        public static Builder create() {
            return new CallPlusCallConfigImpl.Builder();
        }

        /// 是否同时发布视频小流
        public abstract Builder enableTinyStream(boolean enable);

        public abstract RCCallPlusConfig build();
    }

    @Override
    public abstract String toString();
}
