package cn.rongcloud.calllib.api;

import cn.rongcloud.callplus.api.IRCCallPlusLocalVideoView;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;

/**
 * 通话使用的摄像头流, an engine camera stream the call library wraps
 */
public abstract class RCCallCameraOutputStream implements RCRTCCameraOutputStream {

    /**
     * The facade's local views are engine views, so they are set like any other view.
     */
    public void setVideoView(IRCCallPlusLocalVideoView videoView) {
        // A view that is not an RCRTCBaseView throws ClassCastException here. A null view passes
        // the cast and is handed on as null.
        setVideoView((RCRTCBaseView) videoView);
    }
}
