/*
 * Start-call settings: a call target plus a room id from the old call version. Builder.create()
 * returns the StartCallConfigImpl builder, whose chained setters finish with build().
 */
package cn.rongcloud.calllib.api;

import cn.rongcloud.calllib.impl.StartCallConfigImpl;

/**
 * 发起通话配置
 */
public interface RCStartCallConfig {

    RCTargetInfo getTargetInfo();

    // 旧版通话的房间 Id
    String getOldVersionRoomId();

    abstract class Builder {

        public static Builder create() {
            return new StartCallConfigImpl.Builder();
        }

        public abstract Builder setTargetInfo(RCTargetInfo targetInfo);

        public abstract Builder setOldVersionRoomId(String oldVersionRoomId);

        public abstract RCStartCallConfig build();
    }
}
