// Stand-in for the missing RTC engine SDK: another user in the joined room and the streams it publishes.
package cn.rongcloud.rtc.api;

import java.util.List;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

public interface RCRTCRemoteUser {
    String getUserId();

    List<RCRTCInputStream> getStreams();

    /** Null if the user publishes no such stream. */
    RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType);
}
