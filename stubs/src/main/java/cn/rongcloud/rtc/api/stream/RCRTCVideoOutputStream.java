// Stand-in for the missing RTC engine SDK: a local video stream; setSource attaches a custom video source.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;

public interface RCRTCVideoOutputStream extends RCRTCOutputStream {
    void setSource(IRCRTCVideoSource source);
}
