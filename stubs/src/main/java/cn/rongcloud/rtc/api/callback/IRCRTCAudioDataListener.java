// Stand-in for the missing RTC engine SDK: sees each recorded audio frame; the returned bytes replace its data.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCAudioFrame;

public abstract class IRCRTCAudioDataListener {
    public abstract byte[] onAudioFrame(RCRTCAudioFrame audioFrame);
}
