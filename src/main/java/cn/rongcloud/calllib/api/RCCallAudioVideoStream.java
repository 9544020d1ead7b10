/*
 * Gives the local microphone stream and the call library's camera stream wrapper through two
 * abstract getters.
 */
package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;

/**
 * 本地音视频流：麦克风流与摄像头流
 */
public abstract class RCCallAudioVideoStream {

    public abstract RCRTCMicOutputStream getMicOutputStream();

    public abstract RCCallCameraOutputStream getCameraOutputStream();
}
