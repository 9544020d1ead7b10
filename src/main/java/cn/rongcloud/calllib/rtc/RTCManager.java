/*
 * Adapts the RTC engine singleton to the call layer. Most methods fetch the engine's current room,
 * its local user, or the default camera or microphone stream. When that object is missing they
 * report CALL_NOT_INIT or CALL_NOT_ESTABLISHED through the caller's callback or return a neutral
 * value; otherwise they forward the request and turn each engine RTCErrorCode into a CallErrorCode
 * by its numeric value. The single instance keeps the room id, room type and a join flag, which
 * joinRoom and leaveRoom write and needLeaveRoom reads to decide whether a CALL-type room must be
 * left.
 */
package cn.rongcloud.calllib.rtc;

import android.content.Context;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds no engine objects of its own: every stream, room and user is fetched from RCRTCEngine on
 * each call, so results follow whatever room the engine currently has.
 */
public class RTCManager {

    /**
     * Set only inside joinRoom's success callback and cleared at the start of leaveRoom, so it
     * stays null while a join is pending or after a join fails.
     */
    private String roomId = null;
    /**
     * Captured from the room config at the start of joinRoom, before the engine answers, and not
     * reset by leaveRoom, so it reflects the most recent join request even if that request failed.
     */
    private RCRTCRoomType roomType;

    /**
     * Lazy-holder singleton: the JVM creates the instance the first time getInstance touches
     * Holder, and class initialisation makes that creation happen once even under concurrent first
     * calls.
     */
    private static class Holder {
        static RTCManager proxy = new RTCManager();
    }

    private RTCManager() {
    }

    public static RTCManager getInstance() {
        return RTCManager.Holder.proxy;
    }

    /**
     * Volatile so a flag written on one thread is seen by readers on another. It becomes true as
     * soon as joinRoom is called, not when the join succeeds, and false as soon as leaveRoom is
     * called.
     */
    private volatile boolean joinRoomFlag = false;
    /**
     * Gates preconnectMediaServer; starts enabled and changes only through
     * setHttpPreConnectEnabled.
     */
    private boolean mIsHttpPreConnectEnabled = true;

    /**
     * A null config is replaced by a default one with automatic reconnect turned off. The IM layer
     * is initialised before the RTC engine, in that order, with the same application context.
     */
    public void init(Context application, RCRTCConfig config) {
        if (config == null) {
            config = RCRTCConfig.Builder.create()
                    .enableAutoReconnect(false).build();
        }
        IMManager.getInstance().init(application);

        RCRTCEngine.getInstance().init(application, config);
    }

    /**
     * roomConfig must not be null because its room type is read before the engine is called. The
     * join flag is raised immediately, while the room id is stored only when the engine reports
     * success.
     */
    public void joinRoom(String roomId, RCRTCRoomConfig roomConfig, IRCCallResultDataCallback<RCRTCRoom> callback) {
        this.joinRoomFlag = true;
        this.roomType = roomConfig.getRoomType();

        RCRTCEngine.getInstance().joinRoom(roomId, roomConfig, new IRCRTCResultDataCallback<RCRTCRoom>() {
            @Override
            public void onSuccess(final RCRTCRoom data) {
                // Storing the id here rather than before the call keeps getRoomId null until the
                // engine confirms the join.
                RTCManager.this.roomId = roomId;
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(final RTCErrorCode errorCode) {
                if (callback != null) {
                    // Engine failures are passed on as the CallErrorCode with the same numeric
                    // value, so callers only ever see call-layer codes.
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    public boolean isJoinRoom() {
        return joinRoomFlag;
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Local state is cleared before the engine is asked to leave, so isJoinRoom and getRoomId
     * report "not in a room" even if the engine later reports that leaving failed.
     */
    public void leaveRoom(final IRCCallResultCallback callback) {
        this.joinRoomFlag = false;
        this.roomId = null;
        RCRTCEngine.getInstance().leaveRoom(new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(final RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * With no default camera stream the failure is reported at once, on the caller's thread, with
     * CALL_NOT_INIT; otherwise the result arrives whenever the stream calls back.
     */
    public void startCamera(final IRCCallResultDataCallback<Boolean> callback) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcCameraOutputStream.startCamera(new IRCRTCResultDataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    if (callback != null) {
                        callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                    }
                }
            });
        }
    }

    /**
     * Same flow as the no-argument startCamera but with an explicit camera id and mirror setting;
     * its failure path uses the two-argument onFailed with false as the first argument, where the
     * other overload uses the one-argument form.
     */
    public void startCamera(final int cameraId, final boolean isMirror, final IRCCallResultDataCallback<Boolean> callback) {
        RCRTCCameraOutputStream rcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcCameraOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcCameraOutputStream.startCamera(cameraId, isMirror, new IRCRTCResultDataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailed(RTCErrorCode rtcErrorCode) {
                    if (callback != null) {
                        callback.onFailed(false, CallErrorCode.valueOf(rtcErrorCode.getValue()));
                    }
                }
            });
        }
    }

    /**
     * Success is reported right after the config is applied to the stream; no engine
     * acknowledgement is awaited, so onSuccess means only that a stream existed to receive the
     * config.
     */
    public void setVideoConfig(RCRTCVideoStreamConfig config, IRCCallResultCallback callback) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcCameraOutputStream.setVideoConfig(config);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Returns null when there is no default camera stream, so callers must handle a missing
     * config.
     */
    public RCRTCVideoStreamConfig getVideoConfig() {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream != null) {
            return rcrtcCameraOutputStream.getVideoConfig();
        }
        return null;
    }

    /**
     * Like setVideoConfig, success is reported synchronously once the mirror flag is handed to the
     * stream.
     */
    public void setPreviewMirror(boolean mirrored, IRCCallResultCallback callback) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcCameraOutputStream.setPreviewMirror(mirrored);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Unlike the other camera methods, the caller's handler is passed straight to the stream; on a
     * missing stream it receives the reason text of CALL_NOT_INIT through onCameraSwitchError.
     */
    public void switchCamera(int cameraId, boolean isMirror, CameraVideoCapturer.CameraSwitchHandler callback) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream == null) {
            if (callback != null) {
                callback.onCameraSwitchError(CallErrorCode.CALL_NOT_INIT.getReason());
            }
        } else {
            rcrtcCameraOutputStream.switchCamera(cameraId, isMirror, callback);
        }
    }

    /**
     * Reports success as soon as the orientation value is handed to the camera stream, with no
     * value check here.
     */
    public void setFrameOrientation(int orientation, IRCCallResultCallback callback) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcCameraOutputStream.setFrameOrientation(orientation);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Mirrors setVideoConfig for the default microphone stream: CALL_NOT_INIT when it is missing,
     * otherwise an immediate onSuccess after the config is set.
     */
    public void setAudioConfig(RCRTCAudioStreamConfig config, IRCCallResultCallback callback) {
        RCRTCMicOutputStream rcrtcMicOutputStream = RCRTCEngine.getInstance().getDefaultAudioStream();
        if (rcrtcMicOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcMicOutputStream.setAudioConfig(config);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Returns false when no camera stream exists, which callers cannot tell apart from a stream
     * whose preview is not mirrored.
     */
    public boolean isPreviewMirror() {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream != null) {
            return rcrtcCameraOutputStream.isPreviewMirror();
        }
        return false;
    }

    /**
     * Same fallback as isPreviewMirror: false both for "not mirrored" and for "no stream".
     */
    public boolean isEncoderMirror() {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream != null) {
            return rcrtcCameraOutputStream.isEncoderMirror();
        }
        return false;
    }

    /**
     * Without a stream the answer is false, so a missing stream reads as a rear or unknown camera.
     */
    public boolean isFrontCamera() {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream != null) {
            return rcrtcCameraOutputStream.isFrontCamera();
        }
        return false;
    }

    /**
     * The tiny-stream switch is applied only if the stream accepts the config. For example,
     * enableTiny=true with a config the stream rejects returns false and leaves the tiny stream
     * setting as it was. It also returns false when there is no camera stream.
     */
    public boolean setTinyVideoConfig(boolean enableTiny, RCRTCVideoStreamConfig config) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream != null) {
            boolean accepted = rcrtcCameraOutputStream.setTinyVideoConfig(config);
            if (accepted) {
                rcrtcCameraOutputStream.enableTinyStream(enableTiny);
            }
            return accepted;
        } else {
            return false;
        }
    }

    /**
     * Synchronous like setPreviewMirror: success means the mirror flag reached the encoder side of
     * the stream.
     */
    public void setEncoderMirror(boolean mirror, IRCCallResultCallback callback) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcCameraOutputStream.setEncoderMirror(mirror);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * The rotation value is forwarded as given; success is reported immediately after.
     */
    public void setCameraDisplayOrientation(int rotation, IRCCallResultCallback callback) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcCameraOutputStream.setCameraDisplayOrientation(rotation);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Failures from the stream are translated to CallErrorCode; a missing stream fails at once
     * with CALL_NOT_INIT.
     */
    public void stopCamera(final IRCCallResultCallback cameraCallback) {
        RCRTCCameraOutputStream rcrtcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcrtcCameraOutputStream == null) {
            if (cameraCallback != null) {
                cameraCallback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcCameraOutputStream.stopCamera(new IRCRTCResultCallback() {
                @Override
                public void onSuccess() {
                    if (cameraCallback != null) {
                        cameraCallback.onSuccess();
                    }
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    if (cameraCallback != null) {
                        cameraCallback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                    }
                }
            });
        }
    }

    /**
     * This overload wraps the switch handler: a successful switch becomes onSuccess with the
     * switch result, and an error message string is turned back into a CallErrorCode through
     * getCallError.
     */
    public void switchCamera(final IRCCallResultDataCallback<Boolean> callback) {
        RCRTCCameraOutputStream rcCameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (rcCameraOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcCameraOutputStream.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onCameraSwitchError(String errorMessage) {
                    if (callback != null) {
                        callback.onFailed(CallErrorCode.getCallError(errorMessage));
                    }
                }
            });
        }
    }

    /**
     * 打开/关闭麦克风设备
     *
     * @param isEnable 是否开启麦克风, 取反后传给 setMicrophoneDisable
     * @param callback
     */
    public void enableMicrophone(final boolean isEnable, final IRCRTCResultDataCallback<Boolean> callback) {
        // The engine-typed callback means failures here carry RTCErrorCode.CANCEL_OPERATOR rather
        // than a CallErrorCode. isEnable is inverted before being applied, so
        // enableMicrophone(true) calls setMicrophoneDisable(false), and success always reports
        // true.
        RCRTCMicOutputStream stream = RCRTCEngine.getInstance().getDefaultAudioStream();
        if (stream == null) {
            if (callback != null) {
                callback.onFailed(false, RTCErrorCode.CANCEL_OPERATOR);
            }
        } else {
            stream.setMicrophoneDisable(!isEnable);
            if (callback != null) {
                callback.onSuccess(true);
            }
        }
    }

    /**
     * 打开/关闭扬声器
     *
     * @param isEnable 是否开启扬声器
     */
    public void enableSpeaker(final boolean isEnable) {
        // Forwarded directly to the engine with no room or stream check and no result reported.
        RCRTCEngine.getInstance().enableSpeaker(isEnable);
    }

    public boolean isSpeakerphoneEnabled(){
        // Casts the engine to RTCEngineImpl to reach a method outside the RCRTCEngine API; if the
        // engine instance were another class this would throw ClassCastException.
        return ((RTCEngineImpl)RCRTCEngine.getInstance()).isSpeakerphoneEnabled();
    }


    /**
     * 将音视频 流 发布到房间内
     *
     * @param streams
     * @param publishCallBack
     */
    public void publishStreams(List<? extends RCRTCOutputStream> streams, final IRCCallResultCallback publishCallBack) {
        // checkRtcEnv has already logged and notified the callback when it returns null, so the
        // method just stops here.
        RCRTCLocalUser localUser = checkRtcEnv(publishCallBack);
        if (localUser == null) {
            return;
        }
        localUser.publishStreams(streams, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (publishCallBack != null) {
                    publishCallBack.onSuccess();
                }
            }

            @Override
            public void onFailed(final RTCErrorCode errorCode) {
                if (publishCallBack != null) {
                    publishCallBack.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 订阅其他远端用户的音视频 流到本地
     *
     * @param localUser
     * @param inputStreams
     * @param callback
     */
    public void subscribeStreams(RCRTCLocalUser localUser, List<? extends RCRTCInputStream> inputStreams, IRCRTCResultCallback callback) {
        // No room check: localUser must be non-null, and the engine callback is passed through
        // unchanged, so errors arrive as RTCErrorCode rather than CallErrorCode.
        localUser.subscribeStreams(inputStreams, callback);
    }

    /**
     * Returns the room's local user, or null after logging a report and failing the callback with
     * CALL_NOT_ESTABLISHED. The two checks are separate so the report says whether the room or the
     * local user was missing. A null callback is allowed; then only the report is written.
     */
    private RCRTCLocalUser checkRtcEnv(IRCCallResultCallback callBack) {
        RCRTCRoom rtcRoom = RCRTCEngine.getInstance().getRoom();
        if (rtcRoom == null) {// rtcRoom does not init;
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.CALL_NOT_ESTABLISHED);
            }
            return null;
        }

        if (rtcRoom.getLocalUser() == null) {// localUser does not init;
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCLocalUser is empty");
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.CALL_NOT_ESTABLISHED);
            }
            return null;
        }
        return rtcRoom.getLocalUser();
    }

    /**
     * Relies on the caller for a non-null local user (no checkRtcEnv here), but unlike
     * subscribeStreams it wraps the result so failures are translated to CallErrorCode.
     */
    public void subscribeAndUnsubscribeStreams(RCRTCLocalUser localUser, List<? extends RCRTCInputStream> addInputStreams, List<? extends RCRTCInputStream> removeInputStreams, final IRCCallResultCallback callBack) {
        localUser.subscribeAndUnsubscribeStreams(addInputStreams, removeInputStreams, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (callBack != null) {
                    callBack.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 取消订阅其他远端用户的音视频 流到本地
     *
     * @param inputStreams
     * @param callBack
     */

    public void unsubscribeStreams(final List<? extends RCRTCInputStream> inputStreams, final IRCCallResultCallback callBack) {
        // Fails through checkRtcEnv with CALL_NOT_ESTABLISHED when there is no room or local user.
        RCRTCLocalUser localUser = checkRtcEnv(callBack);
        if (localUser == null) return;

        localUser.unsubscribeStreams(inputStreams, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (callBack != null) {
                    callBack.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });

    }

    /**
     * 取消发布本地的音视频 流到房间内
     *
     * @param rcrtcOutputStream
     * @param callback
     */
    public void unPublishStream(RCRTCOutputStream rcrtcOutputStream, final IRCCallResultCallback callback) {
        // Unpublishes a single stream; the list form is unpublishStreams.
        RCRTCLocalUser localUser = checkRtcEnv(callback);
        if (localUser == null) return;

        localUser.unpublishStream(rcrtcOutputStream, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(final RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * With no room or local user this returns the shared immutable Collections.EMPTY_LIST (adding
     * to it throws UnsupportedOperationException); passing null means the failure is only logged.
     */
    public List<RCRTCOutputStream> getStreams() {
        RCRTCLocalUser localUser = checkRtcEnv(null);
        if (localUser == null) return Collections.EMPTY_LIST;

        return localUser.getStreams();
    }

    /**
     * Same environment check and error translation as unPublishStream, applied to a list of
     * streams.
     */
    public void unpublishStreams(List<RCRTCOutputStream> rcrtcOutputStreams, final IRCCallResultCallback callback) {
        RCRTCLocalUser localUser = checkRtcEnv(callback);
        if (localUser == null) return;

        localUser.unpublishStreams(rcrtcOutputStreams, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * Only the engine is released; this object's join flag, room id and room type are left as they
     * were.
     */
    public void unInit() {
        RCRTCEngine.getInstance().unInit();
    }

    @Deprecated
    public RCRTCRoom getRoom() {
        // Returns the engine's current room, which may be null before a join or after leaving.
        return RCRTCEngine.getInstance().getRoom();
    }

    /**
     * 将要离开房间，判断是否有必要离开房间并给出理由
     *
     * @return 是否有必要离开房间
     */
    public boolean needLeaveRoom() {
        // Answers false when no join was requested, and false with a log entry when the last
        // requested room type is known and is not CALL. For example, a join made with any other
        // room type keeps the flag true but returns false here. A null room type counts as CALL
        // and gives true.
        if (!joinRoomFlag) {
            return false;
        }
        if (this.roomType != null && this.roomType != RCRTCRoomType.CALL) {
            CallReportUtil.libStatus("CallProcessLog", "roomType", this.roomType);
            return false;
        }
        return true;
    }

    /**
     * 将要释放RTCEngine，判断是否有必要离开房间并给出理由
     *
     * @return 是否有必要释放
     */
    public boolean needReleaseRTCEngine() {
        // Unlike needLeaveRoom, this reads the type from the engine's live room config instead of
        // the stored roomType, which needs the room cast to RCRoomImpl. No room means nothing to
        // release; a room without a config is treated as a CALL room and returns true.
        if (getInstance().getRoom() == null) {
            return false;
        }
        RCRTCRoomConfig config = ((RCRoomImpl) getInstance().getRoom()).getRoomConfig();
        if (config != null && config.getRoomType() != RCRTCRoomType.CALL) {
            CallReportUtil.libStatus("CallProcessLog", "roomType", config.getRoomType().name());
            return false;
        }
        return true;
    }

    /**
     * 设置房间属性/信息
     *
     * @param key              房间属性的 key
     * @param value            房间属性的 value
     * @param broadcastMessage 传递到IM的消息体
     * @param callback         发送执行结果回调
     */
    public void setRoomAttribute(String key, String value, MessageContent broadcastMessage, final IRCCallResultCallback callback) {
        // The value and optional IM message go to the room; a missing room fails with
        // CALL_NOT_ESTABLISHED after an error report, as in checkRtcEnv but without needing a
        // local user.
        RCRTCRoom rtcRoom = RCRTCEngine.getInstance().getRoom();
        if (rtcRoom == null) {// rtcRoom does not init;
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_ESTABLISHED);
            }
            return;
        }
        rtcRoom.setRoomAttribute(key, value, broadcastMessage, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(final RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 根据 Key 获取房间属性/信息
     *
     * @param keys     房间属性的 key（可为空，为空则查找所有Key值）
     * @param callback 查询结果
     */
    public void getRoomAttributes(List<String> keys, final IRCCallResultDataCallback<Map<String, String>> callback) {
        // keys is handed to the room unchanged, so the empty-list meaning in the doc comment is
        // whatever the room applies; the resulting map is passed to the caller as received.
        RCRTCRoom rtcRoom = RCRTCEngine.getInstance().getRoom();
        if (rtcRoom == null) {// rtcRoom does not init;
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_ESTABLISHED);
            }
            return;
        }
        rtcRoom.getRoomAttributes(keys, new IRCRTCResultDataCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> keyValues) {
                if (callback != null) {
                    callback.onSuccess(keyValues);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });

    }

    /**
     * 删除房间属性/信息
     *
     * @param keys             房间属性的 key（可为空，为空则删除所有Key值）
     * @param broadcastMessage 传递到IM的消息体
     * @param callback         发送执行结果回调
     */
    public void deleteRoomAttributes(List<String> keys, MessageContent broadcastMessage, final IRCCallResultCallback callback) {
        // Same missing-room handling as setRoomAttribute; the broadcast message accompanies the
        // deletion.
        RCRTCRoom rtcRoom = RCRTCEngine.getInstance().getRoom();
        if (rtcRoom == null) {// rtcRoom does not init;
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_ESTABLISHED);
            }
            return;
        }
        rtcRoom.deleteRoomAttributes(keys, broadcastMessage, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(final RTCErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 设置是否禁麦
     *
     * @param disable  禁麦标识,true禁麦,false启用麦克风，默认值为false
     * @param callback 设置禁麦的结果
     */
    public void setMicrophoneDisable(boolean disable, IRCCallResultCallback callback) {
        // Takes the disable flag directly (true mutes), the opposite sense of enableMicrophone,
        // and reports through a call-layer callback with CALL_NOT_INIT when no microphone stream
        // exists.
        RCRTCMicOutputStream rcrtcMicOutputStream = RCRTCEngine.getInstance().getDefaultAudioStream();
        if (rcrtcMicOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcMicOutputStream.setMicrophoneDisable(disable);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * 判断麦克风是否禁用
     */
    public boolean isMicrophoneDisable() {
        // Returns false when no microphone stream exists, so a missing stream reads as "not
        // disabled".
        RCRTCMicOutputStream rcrtcMicOutputStream = RCRTCEngine.getInstance().getDefaultAudioStream();
        if (rcrtcMicOutputStream != null) {
            return rcrtcMicOutputStream.isMicrophoneDisable();
        }
        return false;
    }

    /**
     * The volume is forwarded without a range check; success means only that a microphone stream
     * received it.
     */
    public void adjustRecordingVolume(int volume, IRCCallResultCallback callback) {
        RCRTCMicOutputStream rcrtcMicOutputStream = RCRTCEngine.getInstance().getDefaultAudioStream();
        if (rcrtcMicOutputStream == null) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_INIT);
            }
        } else {
            rcrtcMicOutputStream.adjustRecordingVolume(volume);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Returns 0 without a microphone stream, the same value as a stream whose volume is zero.
     */
    public int getRecordingVolume() {
        RCRTCMicOutputStream rcrtcMicOutputStream = RCRTCEngine.getInstance().getDefaultAudioStream();
        if (rcrtcMicOutputStream != null) {
            return rcrtcMicOutputStream.getRecordingVolume();
        }
        return 0;
    }

    /**
     * Registration and removal go straight to the engine, which holds a single status listener
     * since unregister takes no argument.
     */
    public void registerStatusReportListener(IRCRTCStatusReportListener statusReportListener) {
        RCRTCEngine.getInstance().registerStatusReportListener(statusReportListener);
    }

    public void unregisterStatusReportListener() {
        RCRTCEngine.getInstance().unregisterStatusReportListener();
    }

    /**
     * 查询已加入的房间
     *
     * @param callBack
     */
    public void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callBack) {
        // The engine callback is passed through, so results and errors keep engine types.
        RCRTCEngine.getInstance().queryJoinedRoom(callBack);
    }

    /**
     * As with the status listener, unregisterEventListener takes no argument, so the engine keeps
     * one event listener at a time.
     */
    public void registerEventListener(IRCRTCEngineEventListener listener) {
        RCRTCEngine.getInstance().registerEventListener(listener);
    }

    public void unregisterEventListener() {
        RCRTCEngine.getInstance().unregisterEventListener();
    }


    /**
     * Room listeners live on the room object, so registering before a room exists has no lasting
     * effect; a later room does not pick the listener up through this method.
     */
    public void registerRoomListener(IRCRTCRoomEventsListener listener){
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        // With no room, there is nothing to listen to, as in unregisterRoomListener.
        if (rcrtcRoom == null) {
            return;
        }
        rcrtcRoom.registerRoomListener(listener);
    }

    public void unregisterRoomListener() {
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        if(rcrtcRoom == null){
            return;
        }
        rcrtcRoom.unregisterRoomListener();
    }

    public RCRTCCameraOutputStream getDefaultVideoStream(){
        return RCRTCEngine.getInstance().getDefaultVideoStream();
    }

    public RCRTCMicOutputStream getDefaultAudioStream(){
        return RCRTCEngine.getInstance().getDefaultAudioStream();
    }

    public RCRTCScreenShareOutputStream getScreenShareVideoStream(){
        return RCRTCEngine.getInstance().getScreenShareVideoStream();
    }


    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean replace, boolean playback, String tag, RCRTCVideoStreamConfig config){
        return RCRTCEngine.getInstance().createFileVideoOutputStream(path, replace, playback, tag, config);
    }

    public RCRTCVideoOutputStream createVideoOutputStream(String tag, RCRTCVideoStreamConfig config){
        return RCRTCEngine.getInstance().createVideoStream(tag, config);
    }

    /**
     * Missing room or remote user gives a new empty list, but if the remote user returns a null
     * list that null is returned after logging. The debug line lists each stream as id_TYPE; for
     * two streams "a" and "b" it reads "[ a_<type> , b_<type> ,  ]".
     */
    public List<RCRTCInputStream> getStreams(String userId){
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        if (rcrtcRoom == null){
            RLog.e("CallGetUserStream", "userId : "+userId+" , room is empty");
            return new ArrayList<>();
        }

        RCRTCRemoteUser remoteUser = rcrtcRoom.getRemoteUser(userId);
        if (remoteUser == null){
            RLog.e("CallGetUserStream", "userId : "+userId+" , remoteUser is empty");
            return new ArrayList<>();
        }

        List<RCRTCInputStream> inputStreamList =  remoteUser.getStreams();
        if (inputStreamList == null){
            RLog.e("CallGetUserStream", "userId : "+userId+" , streams is empty");
        }else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[ ");
            for (RCRTCInputStream inputStream : inputStreamList){
                stringBuilder.append(inputStream.getStreamId()).append("_").append(inputStream.getMediaType().name()).append(" , ");
            }
            stringBuilder.append(" ]");
            RLog.d("CallGetUserStream", "userId : "+userId+" , size : "+inputStreamList.size()+
                    " , getStreams : "+stringBuilder.toString());
        }

        return inputStreamList;
    }


    /**
     * Returns null, after logging, when the room or remote user is missing; otherwise whatever the
     * remote user holds for this tag and media type, which may also be null.
     */
    public RCRTCInputStream getStream(String userId, String tag, RCRTCMediaType mediaType) {
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        if (rcrtcRoom == null){
            RLog.e("CallGetUserStream", "userId : "+userId+", tag : "+tag+" , room is empty");
            return null;
        }

        RCRTCRemoteUser remoteUser = rcrtcRoom.getRemoteUser(userId);
        if (remoteUser == null){
            RLog.e("CallGetUserStream", "userId : "+userId+", tag : "+tag+" , remoteUser is empty");
            return null;
        }

        return remoteUser.getStream(tag, mediaType);
    }


    /**
     * 是否接受远端用户的音频流
     * @param mute 是否屏蔽，默认不开启，false:关闭屏蔽，即代表接受音频流，true:开启屏蔽，即代表不接受音频流
     */
    public void muteAllRemoteAudio(boolean mute, IRCCallResultCallback callback){
        // Needs a room but not a local user; success is reported synchronously once the mute
        // setting is handed to the room.
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        if (rcrtcRoom == null) {// rtcRoom does not init;
            CallReportUtil.libError("rtcEnvException", "desc", "muteAllRemoteAudio(). RCRTCRoom is empty");
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_NOT_ESTABLISHED);
            }
            return;
        }
        rcrtcRoom.muteAllRemoteAudio(mute);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void preconnectMediaServer() {
        // Skipped entirely when pre-connecting is disabled; otherwise it casts to RTCEngineImpl
        // and passes a null callback, so no result is reported.
        if (mIsHttpPreConnectEnabled) {
            ((RTCEngineImpl) RCRTCEngine.getInstance()).preconnectMediaServer(null);
        }
    }

    public void setHttpPreConnectEnabled(boolean enable) {
        // The change is reported before it is stored, and it affects only later
        // preconnectMediaServer calls.
        CallReportUtil.appRes("(CallPlus)setHttpPreConnectEnabled", "enable", enable);
        mIsHttpPreConnectEnabled = enable;
    }
}
