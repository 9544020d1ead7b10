// Stand-in for the missing RTC engine SDK: the engine's default settings.
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RCConfigDefaultValues {
    public static final RCRTCParamsType.NSLevel AUDIO_NOISE_SUPPRESSION_LEVEL = RCRTCParamsType.NSLevel.NS_MODERATE;
    public static final RCRTCParamsType.NSMode AUDIO_NOISE_SUPPRESSION = RCRTCParamsType.NSMode.NS_MODE0;
}
