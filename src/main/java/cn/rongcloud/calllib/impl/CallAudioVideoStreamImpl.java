/*
 * Bundles the local microphone and camera streams for a call. Both are taken from the RTCManager
 * singleton's default streams once, at construction, and the camera stream is wrapped together
 * with the given client. The pair is logged through CallReportUtil, and the getters always return
 * these same two instances.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallAudioVideoStream;
import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.rtc.RCCallCameraOutputStreamWrapper;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;

public class CallAudioVideoStreamImpl extends RCCallAudioVideoStream {
    private final RCCallCameraOutputStream mCameraOutputStream;
    private final RCRTCMicOutputStream mMicOutputStream;

    public CallAudioVideoStreamImpl(RCCallClientImpl client) {
        mMicOutputStream = RTCManager.getInstance().getDefaultAudioStream();
        RCRTCCameraOutputStream cameraOutputStream = RTCManager.getInstance().getDefaultVideoStream();
        // The wrapper receives the client, so camera calls made through this object go through
        // RCCallCameraOutputStreamWrapper rather than straight to the RTC stream.
        mCameraOutputStream = new RCCallCameraOutputStreamWrapper(cameraOutputStream, client);
        CallReportUtil.libStatus("createLocalAudioVideoStream", "RCCallCameraOutputStream|RCRTCMicOutputStream", mCameraOutputStream, mMicOutputStream);
    }

    @Override
    public RCRTCMicOutputStream getMicOutputStream() {
        return mMicOutputStream;
    }

    @Override
    public RCCallCameraOutputStream getCameraOutputStream() {
        return mCameraOutputStream;
    }
}
