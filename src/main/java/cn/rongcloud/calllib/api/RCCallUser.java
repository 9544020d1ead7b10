/*
 * A call participant as the app sees it: id, status, end reason, target info, received RTC input
 * streams and a settable video view.
 */
package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * 通话中的用户
 */
public abstract class RCCallUser {

    public abstract String getUserId();

    public abstract RCCallUserSessionStatus getUserSessionStatus();

    public abstract RCCallReason getEndCallReason();

    public abstract RCTargetInfo getTargetInfo();

    /**
     * Picks one input stream by its tag together with its media type.
     */
    public abstract RCRTCInputStream getStream(String tag, RCRTCMediaType type);

    public abstract List<RCRTCInputStream> getStreams();

    public abstract void setVideoView(RCRTCBaseView videoView);

    public abstract RCRTCBaseView getVideoView();
}
