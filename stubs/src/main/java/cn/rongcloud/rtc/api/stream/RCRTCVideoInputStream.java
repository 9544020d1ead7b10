// Stand-in for the missing RTC engine SDK: a remote video stream and which size to receive (normal or tiny).
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStreamType;

public interface RCRTCVideoInputStream extends RCRTCInputStream {
    RCRTCStreamType getStreamType();

    void setStreamType(RCRTCStreamType streamType);
}
