/*
 * Adapts an RTC-layer camera output stream to the call library's camera stream type by forwarding
 * each call to the wrapped stream held in a final field. Every forwarding method first runs the
 * same null check. When no stream was supplied, the method logs an error and returns a fixed
 * default (false, null, an empty string, zero, DISABLED or DEFAULT) instead of throwing. The two
 * startCamera and two stopCamera methods also signal the call's other users that the camera went
 * on or off. That signal is a JSON payload built from the client's current call session, sent
 * through the signal manager and retried on failure.
 */
package cn.rongcloud.calllib.rtc;

import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.api.callback.RCRTCVideoOutputStreamEventListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCSurfaceTextureHelper;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCRect;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.MediaStreamTrack;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RCCallCameraOutputStreamWrapper extends RCCallCameraOutputStream {
    private final int SUN = 900;
    /**
     * The stream every method delegates to. Because it is final, whether it is null is fixed at
     * construction, so the null check gives the same answer on every call for the life of this
     * object.
     */
    private final RCRTCCameraOutputStream mCameraOutputStream;
    /**
     * Read only by reportMediaDowngradeNotice, which looks up the client's call session each time
     * it runs rather than keeping a copy, so it sees whatever session is current at that moment.
     */
    private final RCCallClientImpl mCallClient;
    private RCRTCVideoFrame mVideoFrame;

    /**
     * The stream argument is not checked here; a null stream is accepted and every later call then
     * turns into a logged no-op through the per-call check.
     */
    public RCCallCameraOutputStreamWrapper(RCRTCCameraOutputStream cameraOutputStream, RCCallClientImpl client) {
        mCameraOutputStream = cameraOutputStream;
        mCallClient = client;
    }

    /**
     * On a null stream this returns before cameraCallback is touched, so neither onSuccess nor
     * onFailed is called in that case.
     */
    @Override
    public void startCamera(final IRCRTCResultDataCallback<Boolean> cameraCallback) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        // The caller's callback is wrapped rather than passed through so that a successful start
        // can be followed by the camera-on notice.
        mCameraOutputStream.startCamera(new IRCRTCResultDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // A null callback is allowed; the result is then dropped, but the notice on
                // success still goes out.
                if (cameraCallback != null) {
                    cameraCallback.onSuccess(aBoolean);
                }
                // Runs after the caller's onSuccess, so the notice is sent only once the wrapped
                // stream reports the camera started; a failed start sends nothing.
                reportMediaDowngradeNotice(true);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (cameraCallback != null) {
                    cameraCallback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Unlike startCamera, the justStartCamera and justStopCamera variants forward the caller's
     * callback untouched and send no camera notice to the other users.
     */
    @Override
    public void justStartCamera(int cameraId, boolean mirror, IRCRTCResultDataCallback<Boolean> cameraCallback) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        // The callback goes to the wrapped stream as given, so whatever that stream does with a
        // null callback applies here too.
        mCameraOutputStream.justStartCamera(cameraId, mirror, cameraCallback);
    }

    @Override
    public void justStartCamera(IRCRTCResultDataCallback<Boolean> cameraCallback) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.justStartCamera(cameraCallback);
    }

    @Override
    public void justStopCamera(IRCRTCResultCallback cameraCallback) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.justStopCamera(cameraCallback);
    }

    /**
     * Passes the mute flag straight through; no notice is sent from here, only from startCamera
     * and stopCamera.
     */
    @Override
    public void notifyCameraStatus(boolean isMute) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.notifyCameraStatus(isMute);
    }

    /**
     * Same flow as the no-argument startCamera, with the camera id and mirror flag forwarded; the
     * camera-on notice follows the caller's onSuccess.
     */
    @Override
    public void startCamera(int cameraId, boolean mirror, final IRCRTCResultDataCallback<Boolean> cameraCallback) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.startCamera(cameraId, mirror, new IRCRTCResultDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (cameraCallback != null) {
                    cameraCallback.onSuccess(aBoolean);
                }
                reportMediaDowngradeNotice(true);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (cameraCallback != null) {
                    cameraCallback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Switching cameras sends no on/off notice, in either overload.
     */
    @Override
    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.switchCamera(cameraSwitchHandler);
    }

    @Override
    public void switchCamera(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.switchCamera(cameraId, mirror, cameraSwitchHandler);
    }

    /**
     * The camera-off notice is sent right after the stop call returns, without waiting for any
     * result from the wrapped stream.
     */
    @Override
    public void stopCamera() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.stopCamera();
        reportMediaDowngradeNotice(false);
    }

    /**
     * The caller's callback goes to the wrapped stream unchanged, and the camera-off notice is
     * sent immediately, whether that callback later reports success or failure.
     */
    @Override
    public void stopCamera(IRCRTCResultCallback cameraCallback) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.stopCamera(cameraCallback);
        reportMediaDowngradeNotice(false);
    }

    /**
     * Returns null when there is no wrapped stream, so callers have to null-check the helper
     * before use.
     */
    @Override
    public RCRTCSurfaceTextureHelper getTextureHelper() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return null;
        }
        return mCameraOutputStream.getTextureHelper();
    }

    @Override
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setVideoConfig(config);
    }

    @Override
    public RCRTCVideoStreamConfig getVideoConfig() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return null;
        }
        return mCameraOutputStream.getVideoConfig();
    }

    @Override
    public void setSource(IRCRTCVideoSource source) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setSource(source);
    }

    /**
     * The status log is written before the null check, so it records the listener even when there
     * is no stream to attach it to.
     */
    @Override
    public void setVideoFrameListener(IRCRTCVideoOutputFrameListener callback) {
        CallReportUtil.libStatus("setVideoFrameListener", "setVideoFrameListener", callback);
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        if (callback == null) {
            mCameraOutputStream.setVideoFrameListener(null);
            return;
        }
        mCameraOutputStream.setVideoFrameListener(callback);
    }

    /**
     * False here means either that there is no wrapped stream or that the wrapped stream rejected
     * the watermark; the two cases are not told apart.
     */
    @Override
    public boolean setWatermark(Bitmap watermark, RCRTCRect rect) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.setWatermark(watermark, rect);
    }

    @Override
    public void setCameraDisplayOrientation(int degree) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setCameraDisplayOrientation(degree);
    }

    @Override
    public void setFrameOrientation(int degree) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setFrameOrientation(degree);
    }

    @Override
    public void setPreviewMirror(boolean mirror) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setPreviewMirror(mirror);
    }

    @Override
    public void setEncoderMirror(boolean mirror) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setEncoderMirror(mirror);
    }

    @Override
    public boolean isPreviewMirror() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isPreviewMirror();
    }

    @Override
    public boolean isEncoderMirror() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isEncoderMirror();
    }

    @Override
    public boolean isFrontCamera() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isFrontCamera();
    }

    @Override
    public void enableTinyStream(boolean enable) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.enableTinyStream(enable);
    }

    @Override
    public boolean setTinyVideoConfig(RCRTCVideoStreamConfig videoStreamConfig) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.setTinyVideoConfig(videoStreamConfig);
    }

    @Override
    public RCRTCVideoStreamConfig getTinyVideoConfig() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return null;
        }
        return mCameraOutputStream.getTinyVideoConfig();
    }

    @Override
    public boolean isCameraFocusSupported() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isCameraFocusSupported();
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isCameraExposurePositionSupported();
    }

    @Override
    public boolean setCameraExposurePositionInPreview(float x, float y) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.setCameraExposurePositionInPreview(x, y);
    }

    @Override
    public boolean setCameraFocusPositionInPreview(float x, float y) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.setCameraFocusPositionInPreview(x, y);
    }

    @Override
    public boolean isCameraTorchSupported() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isCameraTorchSupported();
    }

    @Override
    public boolean enableCameraTorch(boolean flag) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.enableCameraTorch(flag);
    }

    /**
     * A missing stream reports false, the same answer as a stream that is present but not
     * capturing.
     */
    @Override
    public boolean isCapturing() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isCapturing();
    }

    @Override
    public boolean isCameraZoomSupported() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isCameraZoomSupported();
    }

    @Override
    public boolean setCameraZoomFactor(float zoomFactor) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.setCameraZoomFactor(zoomFactor);
    }

    /**
     * Zero is returned for a missing stream, which callers cannot tell apart from a stream whose
     * maximum zoom is reported as zero.
     */
    @Override
    public float getCameraMaxZoomFactor() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return 0;
        }
        return mCameraOutputStream.getCameraMaxZoomFactor();
    }

    @Override
    public boolean setCustomizedCameraParameter(Map<String, String> parameters) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.setCustomizedCameraParameter(parameters);
    }

    public <T> boolean setCustomizedCamera2Parameter(Map<CaptureRequest.Key, T> parameters) {

        return false;
    }

    @Override
    public void setVideoView(RCRTCBaseView videoView) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setVideoView(videoView);
    }

    @Override
    public RCRTCBaseView getVideoView() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return null;
        }
        return mCameraOutputStream.getVideoView();
    }

    @Override
    public void setStreamEventListener(RCRTCVideoOutputStreamEventListener listener) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setStreamEventListener(listener);
    }

    @Override
    public RCRTCVideoOutputStreamEventListener getStreamEventListener() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return null;
        }
        return mCameraOutputStream.getStreamEventListener();
    }

    /**
     * An empty string stands for a missing stream here and likewise in getUri, getTag and
     * getUserId.
     */
    @Override
    public String getStreamId() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return "";
        }
        return mCameraOutputStream.getStreamId();
    }

    @Override
    public void setTrack(MediaStreamTrack track) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.setTrack(track);
    }

    @Override
    public MediaStreamTrack getTrack() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return null;
        }
        return mCameraOutputStream.getTrack();
    }

    @Override
    public RCRTCMediaType getMediaType() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return null;
        }
        return mCameraOutputStream.getMediaType();
    }

    @Override
    public String getUri() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return "";
        }
        return mCameraOutputStream.getUri();
    }

    @Override
    public String getTag() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return "";
        }
        return mCameraOutputStream.getTag();
    }

    /**
     * With no wrapped stream the resource is reported as DISABLED, so this branch never returns
     * null.
     */
    @Override
    public RCRTCResourceState getResourceState() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return RCRTCResourceState.DISABLED;
        }
        return mCameraOutputStream.getResourceState();
    }

    @Override
    public long getSsrc() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return 0;
        }
        return mCameraOutputStream.getSsrc();
    }

    @Override
    public boolean isLive() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isLive();
    }

    @Override
    public void mute(boolean isMuted) {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return;
        }
        mCameraOutputStream.mute(isMuted);
    }

    @Override
    public boolean isMute() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return false;
        }
        return mCameraOutputStream.isMute();
    }

    /**
     * DEFAULT is the fallback type for a missing stream, again so that this branch never returns
     * null.
     */
    @Override
    public RCRTCStream.RCRTCType getType() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return RCRTCStream.RCRTCType.DEFAULT;
        }
        return mCameraOutputStream.getType();
    }

    @Override
    public String getUserId() {
        if (checkRtcCameraOutputStreamIsEmpty(mCameraOutputStream)) {
            return "";
        }
        return mCameraOutputStream.getUserId();
    }

    // Tells the other side of a one-to-one call that the camera was turned on or off.
    private void reportMediaDowngradeNotice(boolean isCameraOn) {
        CallReportUtil.libTask("reportMediaDowngradeNotice", "enable", isCameraOn);
        // Each guard logs its reason and returns without sending. The session check must come
        // first because the later checks call methods on the session.
        if (mCallClient.mCallSession == null) {
            CallReportUtil.libError("reportMediaDowngradeNotice", "desc",
                    "reportMediaDowngradeNotice(). mCallSession is empty");
            return;
        }
        // Secret calls never send the camera notice.
        if (mCallClient.mCallSession.getSecretChat().isSecretChat()) {
            CallReportUtil.libError("reportMediaDowngradeNotice", "desc",
                    "reportMediaDowngradeNotice(). isSecretChat");
            return;
        }
        // Group calls are skipped too, so the notice only goes out for non-group call types.
        if (mCallClient.mCallSession.getCallType() == RCCallType.GROUP) {
            CallReportUtil.libError("reportMediaDowngradeNotice", "desc",
                    "reportMediaDowngradeNotice(). GROUP");
            return;
        }
        JSONObject mediaDowngradeJsonObject = new JSONObject();
        // The call id is read outside the try so it is still set for the send and the retry below
        // even if building the JSON fails.
        String callId = mCallClient.mCallSession.getCallId();
        try {
            mediaDowngradeJsonObject.putOpt("callId", callId);
            // Null entries in the user list are skipped; for users [u1, null, u2] the array
            // becomes ["u1","u2"].
            List<RCCallUser> toUserIds = mCallClient.mCallSession.getCallUsers();
            JSONArray users = new JSONArray();
            for (int index = 0; index < toUserIds.size(); index++) {
                if (toUserIds.get(index) != null) {
                    users.put(toUserIds.get(index).getUserId());
                }
            }
            mediaDowngradeJsonObject.putOpt("toUserIds", users);
            // dialogType and action are constants: every notice carries 1 and "notice" whatever
            // the call state.
            mediaDowngradeJsonObject.putOpt("dialogType", 1);
            mediaDowngradeJsonObject.putOpt("action", "notice");
            JSONObject extraKeyValJsonObject = new JSONObject();
            // The flag is sent as a number nested under extraKeyVal: 1 when the camera was turned
            // on, 0 when it was turned off; for stopCamera the payload holds "cameraOn":0.
            extraKeyValJsonObject.putOpt("cameraOn", isCameraOn ? 1 : 0);
            mediaDowngradeJsonObject.put("extraKeyVal", extraKeyValJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("reportMediaDowngradeNotice",
                    "desc", "reportMediaDowngradeNotice(). " + e);
        }
        // The payload is serialised once into a final string so the first send and any retry use
        // identical text.
        final String signalInfo = mediaDowngradeJsonObject.toString();
        if (TextUtils.isEmpty(signalInfo)) {
            CallReportUtil.libError("reportMediaDowngradeNotice", "desc",
                    "reportMediaDowngradeNotice(). signalInfo is empty");
            return;
        }
        // One sequence id is made per notice and reused by the retry, so a resend carries the same
        // id as the first attempt.
        final String seqId = CallUtils.randomUUID();
        // The result arrives through the callback; success is only logged with the same enable
        // flag, and nothing else in this class depends on it.
        CallSignalManager.getInstance().switchMediaType(seqId, callId, signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CallReportUtil.libRes("reportMediaDowngradeNotice", "enable", isCameraOn);

            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("reportMediaDowngradeNotice", "code|enable", errorCode.getValue(), isCameraOn);
                // On failure the retry helper is given the same seqId, callId and payload with a
                // null callback, so the retry's outcome is not reported back here.
                CallUtils.retrySwitchMediaType(seqId, callId, signalInfo, "reportMediaDowngradeNotice", null);
            }
        });
    }

    /**
     * Takes the stream as a parameter but is only ever called with mCameraOutputStream. Each API
     * call that finds it null writes its own error under the "CallProcessLog" tag, so a missing
     * stream logs once per call.
     */
    private boolean checkRtcCameraOutputStreamIsEmpty(RCRTCCameraOutputStream cameraOutputStream) {
        if (cameraOutputStream == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "RCRTCCameraOutputStream is empty");
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The wrapped stream's own toString is embedded, which prints "null" when no stream was
        // supplied.
        return "RCCallCameraOutputStreamWrapper{" +
                "CameraOutputStream=" + mCameraOutputStream +
                '}';
    }
}
