// Stand-in for the missing RTC engine SDK: the stream objects behind the stream interfaces. No media: a stream
// keeps its flags and settings; the engine's ticker (RTCEngineImpl) makes frames for the capturing camera and the
// microphone and hands them to the listeners set here.
package cn.rongcloud.rtc.engine;

import android.graphics.Bitmap;

import java.util.Map;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.api.callback.RCRTCVideoOutputStreamEventListener;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCSurfaceTextureHelper;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCRect;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.MediaStreamTrack;

public final class RTCStreams {

    /** The tag of the default camera and microphone streams. */
    public static final String DEFAULT_TAG = "RongCloudRTC";

    private RTCStreams() {}

    /** What every stream keeps. A local stream (userId null) belongs to the logged-in user. */
    public abstract static class Base implements RCRTCStream {
        private final String userId;
        private final String tag;
        private final RCRTCMediaType mediaType;
        private final RCRTCType type;
        private volatile boolean muted;
        private volatile MediaStreamTrack track;

        Base(String userId, String tag, RCRTCMediaType mediaType, RCRTCType type) {
            this.userId = userId;
            this.tag = tag;
            this.mediaType = mediaType;
            this.type = type;
        }

        @Override
        public String getUserId() {
            return userId != null ? userId : RTCEngineImpl.localUserId();
        }

        @Override
        public String getStreamId() {
            return getUserId() + "_" + tag;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public RCRTCMediaType getMediaType() {
            return mediaType;
        }

        @Override
        public RCRTCResourceState getResourceState() {
            return muted ? RCRTCResourceState.DISABLED : RCRTCResourceState.NORMAL;
        }

        @Override
        public RCRTCType getType() {
            return type;
        }

        @Override
        public String getUri() {
            return "rtc://" + getStreamId() + "/" + mediaType.name().toLowerCase();
        }

        @Override
        public long getSsrc() {
            return (getStreamId() + mediaType.getValue()).hashCode() & 0xffffffffL;
        }

        @Override
        public boolean isLive() {
            return false;
        }

        @Override
        public void mute(boolean isMuted) {
            muted = isMuted;
        }

        @Override
        public boolean isMute() {
            return muted;
        }

        @Override
        public void setTrack(MediaStreamTrack track) {
            this.track = track;
        }

        @Override
        public MediaStreamTrack getTrack() {
            return track;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + getStreamId() + "," + mediaType + "," + getResourceState() + "}";
        }
    }

    /** A remote user's audio stream. */
    public static class Input extends Base implements RCRTCInputStream {
        Input(String userId, String tag, RCRTCMediaType mediaType) {
            super(userId, tag, mediaType, RCRTCType.DEFAULT);
        }
    }

    /** A remote user's video stream. */
    public static class VideoInput extends Input implements RCRTCVideoInputStream {
        private volatile RCRTCStreamType streamType = RCRTCStreamType.NORMAL;

        VideoInput(String userId, String tag) {
            super(userId, tag, RCRTCMediaType.VIDEO);
        }

        @Override
        public RCRTCStreamType getStreamType() {
            return streamType;
        }

        @Override
        public void setStreamType(RCRTCStreamType streamType) {
            this.streamType = streamType;
        }
    }

    /** A local video stream fed by a custom source (created, file or screen-share stream). */
    public static class VideoOutput extends Base implements RCRTCFileVideoOutputStream, RCRTCScreenShareOutputStream {
        private IRCRTCVideoSource source;

        VideoOutput(String tag, RCRTCType type) {
            super(null, tag, RCRTCMediaType.VIDEO, type);
        }

        /** The previous source is disposed; the new one gets a consumer that drops its frames (no media). */
        @Override
        public synchronized void setSource(IRCRTCVideoSource source) {
            if (this.source != null) {
                this.source.onDispose();
            }
            this.source = source;
            if (source != null) {
                source.onInit(new IRCRTCVideoSource.IRCVideoConsumer() {
                    @Override
                    public void writeTexture(int width, int height, int oesTextureId, float[] transformMatrix,
                            int rotation, long timestampNs) {
                    }

                    @Override
                    public void writeYuvData(byte[] data, int width, int height, int rotation) {
                    }
                });
            }
        }
    }

    /** The local default microphone stream. */
    public static class Mic extends Base implements RCRTCMicOutputStream {
        private volatile boolean microphoneDisabled;
        private volatile int recordingVolume = 100;
        volatile IRCRTCAudioDataListener audioDataListener;

        Mic() {
            super(null, DEFAULT_TAG, RCRTCMediaType.AUDIO, RCRTCType.DEFAULT);
        }

        /** No audio processing here: the config is not used. */
        @Override
        public void setAudioConfig(RCRTCAudioStreamConfig config) {
        }

        @Override
        public void setMicrophoneDisable(boolean disable) {
            microphoneDisabled = disable;
        }

        @Override
        public boolean isMicrophoneDisable() {
            return microphoneDisabled;
        }

        /** 0..400, 100 being the recorded level unchanged. */
        @Override
        public void adjustRecordingVolume(int volume) {
            recordingVolume = Math.max(0, Math.min(400, volume));
        }

        @Override
        public int getRecordingVolume() {
            return recordingVolume;
        }

        @Override
        public void setRecordAudioDataListener(IRCRTCAudioDataListener listener) {
            audioDataListener = listener;
        }

        /** No encoder here: quality and scenario are not used. */
        @Override
        public void setAudioQuality(RCRTCParamsType.AudioQuality audioQuality, RCRTCParamsType.AudioScenario audioScenario) {
        }
    }

    /** The local default camera stream. Camera 1 is the front camera. */
    public static class Camera extends Base implements RCRTCCameraOutputStream {
        static final int FRONT_CAMERA_ID = 1;

        private final RTCEngineImpl engine;
        volatile boolean capturing;
        private volatile boolean frontCamera = true;
        private volatile boolean previewMirror = true;
        private volatile boolean encoderMirror;
        private volatile RCRTCVideoStreamConfig videoConfig = RCRTCVideoStreamConfig.Builder.create().build();
        private volatile RCRTCVideoStreamConfig tinyVideoConfig =
                RCRTCVideoStreamConfig.Builder.create().setVideoSize(176, 144).setMinRate(100).setMaxRate(120).build();
        volatile IRCRTCVideoOutputFrameListener frameListener;
        private volatile RCRTCBaseView videoView;
        private volatile RCRTCVideoOutputStreamEventListener streamEventListener;
        private final VideoOutput sourceHolder = new VideoOutput(DEFAULT_TAG, RCRTCType.DEFAULT);

        Camera(RTCEngineImpl engine) {
            super(null, DEFAULT_TAG, RCRTCMediaType.VIDEO, RCRTCType.DEFAULT);
            this.engine = engine;
        }

        @Override
        public void startCamera(IRCRTCResultDataCallback<Boolean> callback) {
            startCamera(frontCamera ? FRONT_CAMERA_ID : 0, previewMirror, callback);
        }

        @Override
        public void startCamera(int cameraId, boolean mirror, final IRCRTCResultDataCallback<Boolean> callback) {
            frontCamera = cameraId == FRONT_CAMERA_ID;
            previewMirror = mirror;
            capturing = true;
            // The SDK's start opens the camera and can fail. This one opens nothing and always
            // posts success, so the callback never hears of a failure.
            engine.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }
            });
        }

        @Override
        public void justStartCamera(int cameraId, boolean mirror, IRCRTCResultDataCallback<Boolean> callback) {
            startCamera(cameraId, mirror, callback);
        }

        @Override
        public void justStartCamera(IRCRTCResultDataCallback<Boolean> callback) {
            startCamera(callback);
        }

        @Override
        public void justStopCamera(IRCRTCResultCallback callback) {
            stopCamera(callback);
        }

        /** Tells the room whether the camera is off (the stream's resource state). */
        @Override
        public void notifyCameraStatus(boolean isMute) {
            mute(isMute);
        }

        @Override
        public void stopCamera() {
            capturing = false;
        }

        @Override
        public void stopCamera(final IRCRTCResultCallback callback) {
            capturing = false;
            // No camera is released here, and success is always posted.
            engine.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }

        @Override
        public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
            switchTo(!frontCamera, previewMirror, handler);
        }

        @Override
        public void switchCamera(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler) {
            switchTo(cameraId == FRONT_CAMERA_ID, mirror, handler);
        }

        private void switchTo(final boolean front, final boolean mirror, final CameraVideoCapturer.CameraSwitchHandler handler) {
            engine.post(new Runnable() {
                @Override
                public void run() {
                    if (!capturing) {
                        if (handler != null) {
                            handler.onCameraSwitchError(RTCErrorCode.RongRTCCodeCameraNotStarted.getReason());
                        }
                        return;
                    }
                    frontCamera = front;
                    previewMirror = mirror;
                    if (handler != null) {
                        handler.onCameraSwitchDone(front);
                    }
                }
            });
        }

        @Override
        public boolean isCapturing() {
            return capturing;
        }

        @Override
        public boolean isFrontCamera() {
            return frontCamera;
        }

        // No preview and no frames' rotation here: the orientations are not used.

        @Override
        public void setCameraDisplayOrientation(int degree) {
        }

        @Override
        public void setFrameOrientation(int degree) {
        }

        @Override
        public void setPreviewMirror(boolean mirror) {
            previewMirror = mirror;
        }

        @Override
        public boolean isPreviewMirror() {
            return previewMirror;
        }

        @Override
        public void setEncoderMirror(boolean mirror) {
            encoderMirror = mirror;
        }

        @Override
        public boolean isEncoderMirror() {
            return encoderMirror;
        }

        // There is no camera device: focus, exposure, torch, zoom and vendor parameters are not supported.

        @Override
        public boolean isCameraFocusSupported() {
            return false;
        }

        @Override
        public boolean isCameraExposurePositionSupported() {
            return false;
        }

        @Override
        public boolean setCameraExposurePositionInPreview(float x, float y) {
            return false;
        }

        @Override
        public boolean setCameraFocusPositionInPreview(float x, float y) {
            return false;
        }

        @Override
        public boolean isCameraTorchSupported() {
            return false;
        }

        @Override
        public boolean enableCameraTorch(boolean enable) {
            return false;
        }

        @Override
        public boolean isCameraZoomSupported() {
            return false;
        }

        @Override
        public boolean setCameraZoomFactor(float zoomFactor) {
            return false;
        }

        @Override
        public float getCameraMaxZoomFactor() {
            return 1.0f;
        }

        @Override
        public boolean setCustomizedCameraParameter(Map<String, String> parameters) {
            return false;
        }

        /** No capture texture exists here. */
        @Override
        public RCRTCSurfaceTextureHelper getTextureHelper() {
            return null;
        }

        @Override
        public void setVideoConfig(RCRTCVideoStreamConfig config) {
            videoConfig = config;
        }

        @Override
        public RCRTCVideoStreamConfig getVideoConfig() {
            return videoConfig;
        }

        /** No encoder here: the tiny stream is not made. */
        @Override
        public void enableTinyStream(boolean enable) {
        }

        @Override
        public boolean setTinyVideoConfig(RCRTCVideoStreamConfig config) {
            if (config == null) {
                return false;
            }
            tinyVideoConfig = config;
            return true;
        }

        @Override
        public RCRTCVideoStreamConfig getTinyVideoConfig() {
            return tinyVideoConfig;
        }

        @Override
        public void setVideoFrameListener(IRCRTCVideoOutputFrameListener listener) {
            frameListener = listener;
        }

        /** No frames are drawn on here: the watermark is not used. */
        @Override
        public boolean setWatermark(Bitmap watermark, RCRTCRect rect) {
            return true;
        }

        @Override
        public void setVideoView(RCRTCBaseView view) {
            videoView = view;
        }

        @Override
        public RCRTCBaseView getVideoView() {
            return videoView;
        }

        @Override
        public void setStreamEventListener(RCRTCVideoOutputStreamEventListener listener) {
            streamEventListener = listener;
        }

        @Override
        public RCRTCVideoOutputStreamEventListener getStreamEventListener() {
            return streamEventListener;
        }

        /** A custom source instead of the camera: it gets onInit with a consumer, the previous one onDispose. */
        @Override
        public void setSource(IRCRTCVideoSource source) {
            sourceHolder.setSource(source);
        }
    }
}
