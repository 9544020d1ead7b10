/*
 * Abstract local video config whose Builder.create returns CallPlusCallVideoConfigImpl.Builder;
 * build yields the type that setVideoConfig accepts.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusCallVideoConfigImpl;

/**
 * 本地视频配置。
 */
public abstract class RCCallPlusVideoConfig {

    ///API
    public static abstract class Builder {
        public static Builder create() {
            return new CallPlusCallVideoConfigImpl.Builder();
        }

        public abstract RCCallPlusVideoConfig build();
    }
}
