// Stand-in for the missing RTC engine SDK: the engine's init config.
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.api.RCRTCConfig;

public class RCRTCConfigImpl extends RCRTCConfig {

    public RCRTCConfigImpl(Builder builder) {
        super(builder);
    }

    public String formatLogString() {
        return "autoReconnect:" + autoReconnect;
    }
}
