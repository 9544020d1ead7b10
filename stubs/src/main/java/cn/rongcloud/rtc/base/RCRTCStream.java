// Stand-in for the missing RTC engine SDK: what every local or remote stream is.
package cn.rongcloud.rtc.base;

import cn.rongcloud.rtc.core.MediaStreamTrack;

public interface RCRTCStream {

    enum RCRTCType {
        DEFAULT,
        CUSTOM,
        FILE,
        SCREEN_SHARE
    }

    String getUserId();

    String getStreamId();

    String getTag();

    RCRTCMediaType getMediaType();

    RCRTCResourceState getResourceState();

    RCRTCType getType();

    String getUri();

    long getSsrc();

    boolean isLive();

    void mute(boolean isMuted);

    boolean isMute();

    void setTrack(MediaStreamTrack track);

    MediaStreamTrack getTrack();
}
