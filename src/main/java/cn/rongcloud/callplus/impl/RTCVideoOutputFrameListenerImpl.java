/*
 * Gives each captured video frame to the CallPlus video frame listener and uses whatever frame it
 * returns. With no listener, the frame passes through unchanged.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;

public class RTCVideoOutputFrameListenerImpl extends IRCRTCVideoOutputFrameListener {

  private final IRCCallPlusVideoFrameListener mListener;

  public RTCVideoOutputFrameListenerImpl(IRCCallPlusVideoFrameListener listener) {
    this.mListener = listener;
  }

  public RCRTCVideoFrame processVideoFrame(RCRTCVideoFrame rtcVideoFrame) {
    if (mListener == null) {
      return rtcVideoFrame;
    }
    // The listener's return value replaces the frame, so the listener can alter or substitute it.
    return mListener.onCaptureFrame(rtcVideoFrame);
  }
}
