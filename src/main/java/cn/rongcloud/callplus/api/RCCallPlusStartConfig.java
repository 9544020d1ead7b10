/*
 * Holds settings for starting a call or inviting users: the invitee IDs, media type, call type and
 * options. They are read through getters and set with a builder whose create() returns the
 * impl-package builder.
 */
package cn.rongcloud.callplus.api;

import cn.rongcloud.callplus.impl.CallPlusStartConfigImpl;

import java.util.List;

/**
 * 通话发起 或 邀请时配置信息
 */
public interface RCCallPlusStartConfig {

    ///API
/// 被邀请方 UserId 列表
    List<String> getCallUsers();
     /**
      * Media and call types are the values passed to the builder's setMediaType and setCallType.
      */
     RCCallPlusMediaType getMediaType();
     RCCallPlusType getCallType();
///API
/// 呼叫其他配置项
    RCCallPlusOption getCallPlusOption();

    ///API
    abstract static class Builder {
        public static Builder create() {
            return new CallPlusStartConfigImpl.BuilderImpl();
        }

        public abstract RCCallPlusStartConfig build();

        public abstract Builder setCallUsers(List<String> callUsers);

        public abstract Builder setMediaType(RCCallPlusMediaType type);

        public abstract Builder setCallType(RCCallPlusType type);

        public abstract Builder setCallPlusOption(RCCallPlusOption callPlusOption);
    }

}
