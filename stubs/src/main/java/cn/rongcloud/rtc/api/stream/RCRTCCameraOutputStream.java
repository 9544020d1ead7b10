// Stand-in for the missing RTC engine SDK: the local camera stream.
package cn.rongcloud.rtc.api.stream;

import android.graphics.Bitmap;

import java.util.Map;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.callback.RCRTCVideoOutputStreamEventListener;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCRect;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

public interface RCRTCCameraOutputStream extends RCRTCVideoOutputStream {

    void startCamera(IRCRTCResultDataCallback<Boolean> callback);

    void startCamera(int cameraId, boolean mirror, IRCRTCResultDataCallback<Boolean> callback);

    void justStartCamera(int cameraId, boolean mirror, IRCRTCResultDataCallback<Boolean> callback);

    void justStartCamera(IRCRTCResultDataCallback<Boolean> callback);

    void justStopCamera(IRCRTCResultCallback callback);

    void notifyCameraStatus(boolean isMute);

    void stopCamera();

    void stopCamera(IRCRTCResultCallback callback);

    void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler);

    void switchCamera(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler);

    boolean isCapturing();

    boolean isFrontCamera();

    void setCameraDisplayOrientation(int degree);

    void setFrameOrientation(int degree);

    void setPreviewMirror(boolean mirror);

    boolean isPreviewMirror();

    void setEncoderMirror(boolean mirror);

    boolean isEncoderMirror();

    boolean isCameraFocusSupported();

    boolean isCameraExposurePositionSupported();

    boolean setCameraExposurePositionInPreview(float x, float y);

    boolean setCameraFocusPositionInPreview(float x, float y);

    boolean isCameraTorchSupported();

    boolean enableCameraTorch(boolean enable);

    boolean isCameraZoomSupported();

    boolean setCameraZoomFactor(float zoomFactor);

    float getCameraMaxZoomFactor();

    boolean setCustomizedCameraParameter(Map<String, String> parameters);

    RCRTCSurfaceTextureHelper getTextureHelper();

    void setVideoConfig(RCRTCVideoStreamConfig config);

    RCRTCVideoStreamConfig getVideoConfig();

    void enableTinyStream(boolean enable);

    boolean setTinyVideoConfig(RCRTCVideoStreamConfig config);

    RCRTCVideoStreamConfig getTinyVideoConfig();

    void setVideoFrameListener(IRCRTCVideoOutputFrameListener listener);

    boolean setWatermark(Bitmap watermark, RCRTCRect rect);

    void setVideoView(RCRTCBaseView view);

    RCRTCBaseView getVideoView();

    void setStreamEventListener(RCRTCVideoOutputStreamEventListener listener);

    RCRTCVideoOutputStreamEventListener getStreamEventListener();
}
