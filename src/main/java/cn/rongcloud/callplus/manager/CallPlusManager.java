/*
 * Adapts the public call API onto the lower call client, the RTC engine and GroupCallEventManager,
 * turning their error codes into RCCallPlusCode values. One local audio/video stream, created by
 * init and dropped by unInit, is the shared state: most media and call methods check it first and
 * report SDK_NOT_INITIALIZED, IM_NOT_CONNECTED or UNKNOWN when it is missing. A local view and
 * frame listeners set before init are kept in fields and attached when init creates the stream.
 * Asynchronous results go first to an optional per-call callback, then to the shared
 * result-listener wrapper, and only a log entry is written when that wrapper is absent. After
 * unInit, the result listener has to be set again before results reach the app.
 */
package cn.rongcloud.callplus.manager;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallAudioVideoStream;
import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallPlusOrder;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCHangupCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusLocalVideoView;
import cn.rongcloud.callplus.api.IRCCallPlusRemoteVideoView;
import cn.rongcloud.callplus.api.RCCallPlusAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusLocalVideoTextureView;
import cn.rongcloud.callplus.api.RCCallPlusLocalVideoView;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusOption;
import cn.rongcloud.callplus.api.RCCallPlusPushConfig;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;
import cn.rongcloud.callplus.api.RCCallPlusRemoteVideoView;
import cn.rongcloud.callplus.api.RCCallPlusResultCode;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioFrameListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.callplus.impl.CallPlusCallAudioConfigImpl;
import cn.rongcloud.callplus.impl.CallPlusCallConfigImpl;
import cn.rongcloud.callplus.impl.CallPlusCallRecordImpl;
import cn.rongcloud.callplus.impl.CallPlusCallRecordInfoImpl;
import cn.rongcloud.callplus.impl.CallPlusCallSessionImpl;
import cn.rongcloud.callplus.impl.CallPlusCallVideoConfigImpl;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;
import cn.rongcloud.callplus.impl.CallPlusStartListener;
import cn.rongcloud.callplus.impl.CallPlusUserImpl;
import cn.rongcloud.callplus.impl.RTCAudioDataListenerImpl;
import cn.rongcloud.callplus.impl.RTCVideoOutputFrameListenerImpl;
import cn.rongcloud.callplus.utils.CallPlusUtils;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

import io.rong.imlib.IRongCoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话管理类
 */
public final class CallPlusManager extends RCCallPlusClient {

    /**
     * 本地音视频流
     */
    private RCCallAudioVideoStream mCallAudioVideoStream;

    /**
     * 通话事件监听
     */
    private CallPlusResultListenerImpl mCallPlusResultListener;

    /**
     * 本地视频输出流回调
     */
    private RTCVideoOutputFrameListenerImpl mVideoOutputFrameListener;

    /**
     * 本地音频输出流回调
     */
    private RTCAudioDataListenerImpl mAudioDataListener = null;
    /**
     * 音频配置类
     */
    private RCRTCAudioStreamConfig mRcrtcAudioStreamConfig;
    /**
     * 全局配置未配置之前创建
     */
    private RCRTCConfig mRtcConfig = null;
    /**
     * 小流
     */
    private boolean mEnableTinyStream = false;
    /**
     * 未添加之前本地视图缓存
     */
    private IRCCallPlusLocalVideoView mLocalVideoView;

    /**
     * 设置本地视图
     * *
     *
     * @param videoView 视频view 单人通话
     */
    @Override
    public void setVideoView(RCCallPlusLocalVideoView videoView) {
        // Delegates to setVideoView2 so both view types share the same attach-or-cache logic.
        setVideoView2(videoView);
    }

    /**
     * 设置本地视图
     * *
     *
     * @param videoView 视频view 单人通话
     */
    @Override
    public void setVideoView2(IRCCallPlusLocalVideoView videoView) {
        // A null view clears the cached view, so a later init will not attach a view the caller
        // has already removed; if a stream exists, the null is also passed on to the camera stream
        // below.
        if (videoView == null) {
            mLocalVideoView = null;
        }
        // With a live camera stream the view is attached at once and the cache is left untouched;
        // without one it is stored in mLocalVideoView and initInternal attaches it right after
        // creating the stream. Example: setVideoView2(v) before init caches v, and init then calls
        // setVideoView(v) on the new camera stream.
        if (mCallAudioVideoStream != null && mCallAudioVideoStream.getCameraOutputStream() != null) {
            mCallAudioVideoStream.getCameraOutputStream().setVideoView(videoView);
            CallReportUtil.appRes("(CallPlus)setVideoView", "isTextureView|videoView", videoView instanceof RCCallPlusLocalVideoTextureView, videoView == null ? "null" : videoView.hashCode());
        } else {
            CallReportUtil.appError("(CallPlus)setVideoView", "isTextureView|videoView|desc", videoView instanceof RCCallPlusLocalVideoTextureView, videoView == null ? "null" : videoView.hashCode(), "RCCallAudioVideoStream is empty");
            mLocalVideoView = videoView;
        }
    }

    /**
     * 设置远端视图
     * *
     *
     * @param remoteVideoViewList 视频view 多人通话
     */
    @Override
    public void setVideoView2(List<IRCCallPlusRemoteVideoView> remoteVideoViewList) {
        // Remote views are held by GroupCallEventManager rather than this class, so this works
        // whether or not init has run.
        GroupCallEventManager.getInstance().setRemoteVideoView(remoteVideoViewList);
    }

    /**
     * 移除远端用户渲染视图
     *
     * @param userIds 远端用户 id
     */
    @Override
    public void removeVideoView(List<String> userIds) {
        GroupCallEventManager.getInstance().removeVideoView(userIds);
    }

    /**
     * 加入呼叫联合通话
     *
     * @param callId 加入联合通话 id
     */
    @Override
    public void joinCall(String callId) {
        // The checks run in a fixed order: local stream present, call service enabled, no current
        // call. Each failure reports through onJoinCall with the requested callId and returns
        // before any request goes out.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onJoinCall(RCCallPlusCode.SDK_NOT_INITIALIZED, callId);
            } else {
                CallReportUtil.appError("(CallPlus)joinCall", "desc", "RCCallAudioVideoStream is empty");
            }

            return;
        }
        // The audio config is whatever the last setAudioConfig stored, which is null if it was
        // never called; media type is always video and the join type is KICK.
        RCCallConfig callConfig = RCCallConfig.Builder.create()
                .setAudioConfig(mRcrtcAudioStreamConfig)
                .setMediaType(RCRTCMediaType.VIDEO)
                .setJoinType(RCRTCJoinType.KICK)
                .build();
        //加入之前检查服务是否开通
        if (!CallPlusUtils.checkCallServiceEnabled()) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onJoinCall(RCCallPlusCode.RTC_SERVICE_UNAVAILABLE, callId);
            } else {
                CallReportUtil.appError("(CallPlus)joinCall", "desc", "checkCallServiceEnable RCCallPlusStartConfig is empty");
            }
            return;
        }

        //呼叫之前,先检查是否有真正的通话,如果存在，不允许开启新的通话.返回拨打失败
        String currentCallId = getCallId();
        // getCallId returns an empty string when there is no session, so any non-empty id means an
        // ongoing call, and joining is refused even when that call has the same id as the one
        // requested.
        if (!TextUtils.isEmpty(currentCallId)) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onJoinCall(RCCallPlusCode.ON_CALLING, callId);
            } else {
                CallReportUtil.appError("(CallPlus)joinCall", "desc|currentCallId", "the current user is on a call and cannot start a new call", currentCallId);
            }
            return;
        }

        // Both outcomes report the callId passed in; call-client error codes are turned into
        // RCCallPlusCode through CallPlusUtils.getPlusCode.
        RCRTCCallClient.getInstance().joinCall(callId, callConfig, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)joinCall", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onJoinCall(RCCallPlusCode.SUCCESS, callId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)joinCall", "errorCode|desc", errorCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onJoinCall(CallPlusUtils.getPlusCode(errorCode), callId);
            }
        });
    }

    /**
     * 呼叫指定用户
     *
     * @param userIds 呼叫用户 id 集合
     **/
    @Override
    public void invite(List<String> userIds, RCCallPlusPushConfig pushConfig, String extra) {
        // Push config and extra travel with the invite request inside a CallExtension.
        inviteInternal(userIds, new CallExtension(pushConfig, extra));
    }

    /**
     * 呼叫指定用户
     *
     * @param userIds 呼叫用户 id 集合
     **/
    @Override
    public void invite(List<String> userIds) {
        // The plain overload sends no push config and an empty extra.
        inviteInternal(userIds, new CallExtension(null, ""));
    }

    private void accept(String callId, RCCallPlusPushConfig hangupPushConfig) {
        acceptInternal(callId, new CallExtension(hangupPushConfig, ""), null);
    }

    @Override
    public void accept(String callId) {
        // Accepts with no push config, an empty extra and no per-call callback, so only the result
        // listener hears the outcome.
        acceptInternal(callId, new CallExtension(null, ""), null);
    }


    /**
     * 接受通话
     *
     * @param callId   通话 id
     * @param callback 接受通话结果
     */
    public void accept(String callId, IRCCallResultCallback callback) {
        // The callback, when given, is notified before the result listener on every path of
        // acceptInternal.
        acceptInternal(callId, new CallExtension(null, ""), callback);
    }

    /**
     * 判断当前是否有其他通话，如果有，给予挂断
     */
    private void checkAndHangupCurrentCall(String callId, CallExtension callExtension, ICallResultCallBack callBack) {
        // Hangs up only when a session exists, the target callId is non-empty and differs from the
        // session's id; otherwise onComplete runs at once. Example: with session "A", accepting
        // "B" first hangs up "A" and then continues; accepting "A" or an empty id continues
        // straight away.
        RCRTCRongCallSession currentCallSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        //当前是否有通话，如果有，先给挂断
        if (currentCallSession != null && !TextUtils.isEmpty(callId) && !TextUtils.equals(callId, currentCallSession.getCallId())) {
            //不是同一个通话,直接挂断
            RCRTCCallClient.getInstance().hangUpCall(currentCallSession.getCallId(), -1, callExtension, new IRCHangupCallback() {
                @Override
                public void onSuccess(String s) {
                    // onComplete runs on hang-up success and failure alike, so the caller goes on
                    // whether or not the old call ended cleanly.
                    callBack.onComplete();
                }

                @Override
                public void onFailed(String s, CallErrorCode errorCode) {
                    callBack.onComplete();
                }
            });
            // Returning here keeps onComplete from running a second time below.
            return;
        }
        callBack.onComplete();
    }

    @Override
    public void hangup(String callId) {
        // Marks the id as caller-supplied, so an empty id is refused locally; the reason code
        // defaults to -1.
        hangupInternal(callId, true, -1, new CallExtension(null, ""), null);
    }

    /**
     * 挂断通话结束
     */
    public void hangup(String callId, IRCHangupCallback callback) {
        hangupInternal(callId, true, -1, new CallExtension(null, ""), callback);
    }

    /**
     * 挂断通话结束
     */
    @Override
    public void hangup(String callId, RCCallPlusPushConfig config) {
        // The push config goes with the hang-up request; the extra is always empty.
        hangupInternal(callId, true, -1, new CallExtension(config, ""), null);
    }

    /**
     * The only public overload that passes a caller-chosen reason code; the others send -1.
     */
    public void hangup(String callId, int reason, RCCallPlusPushConfig config) {
        hangupInternal(callId, true, reason, new CallExtension(config, ""), null);
    }

    /**
     * 挂断通话结束
     */
    @Override
    public void hangup() {
        // Takes the id from the current session. With no session it is an empty string, and
        // because the id is not marked caller-supplied, the empty-id check in hangupInternal is
        // skipped and the request still goes to the call client.
        hangupInternal(getCallId(), false, -1, new CallExtension(null, ""), null);
    }

    public void hangup(IRCHangupCallback callback) {
        hangupInternal(getCallId(), false, -1, new CallExtension(null, ""), callback);
    }

    @Override
    public void setVideoView(List<RCCallPlusRemoteVideoView> remoteVideoViewList) {
    }

    /**
     * 清空远端视图
     **/
    public void clearRemoteVideoView() {
        // Remote views are stored in GroupCallEventManager, so clearing happens there.
        GroupCallEventManager.getInstance().clearRemoteVideoView();
    }

    /**
     * 获取远端用户渲染视图
     *
     * @param userId 远端用户 id
     */
    public IRCCallPlusRemoteVideoView getRemoteUserVideoView(String userId) {
        // Looks up the view registered through setVideoView2 for that user in
        // GroupCallEventManager.
        return GroupCallEventManager.getInstance().getRemoteUserVideoView(userId);
    }

    /**
     * 设置通话操作结果监听回调
     *
     * @param listener
     */
    @Override
    public void setCallPlusResultListener(IRCCallPlusResultListener listener) {
        // The wrapper is created once and reused, so a new app listener replaces the inner one
        // without a new wrapper. After this call the field is non-null, so the null checks across
        // this class pass until unInit sets it back to null.
        if (mCallPlusResultListener == null) {
            mCallPlusResultListener = new CallPlusResultListenerImpl();
        }
        mCallPlusResultListener.setResultListener(listener);
        CallReportUtil.appStatus("(CallPlus)setRCCallPlusResultListener", "listener", listener);
    }

    /**
     * 设置通话状态报告监听
     *
     * @param statusReportListener 状态报告监听
     * @see IRCCallPlusStatusReportListener
     */
    @Override
    public void setCallPlusStatusReportListener(IRCCallPlusStatusReportListener statusReportListener) {
        CallReportUtil.appStatus("(CallPlus)setCallPlusStatusReportListener", "listener", statusReportListener);
        // Status reports come from GroupCallEventManager, which keeps the listener; this class
        // only logs and forwards it.
        GroupCallEventManager.getInstance().setCallPlusStatusReportListener(statusReportListener);
    }

    @Override
    public void startCall(List<String> userIds, RCCallPlusType callType, RCCallPlusMediaType mediaType) {
         // Every startCall overload funnels into startCallInternal; this one has no option and no
         // start listener.
         startCallInternal(userIds, callType, mediaType, null, null);
    }

    @Override
    public void startCall(List<String> userIds, RCCallPlusType callType, RCCallPlusMediaType mediaType,
                          RCCallPlusPushConfig pushConfig, String extra) {
        // The push config and extra are folded into an option so they share the option-based path.
        RCCallPlusOption plusOption = RCCallPlusOption.Builder.create()
                .setExtra(extra)
                .setPushConfig(pushConfig)
                .build();
        startCallInternal(userIds, callType, mediaType, plusOption, null);
    }

    @Override
    public void startCall(List<String> userIds, RCCallPlusType callType,
                          RCCallPlusMediaType mediaType, RCCallPlusOption option) {
         startCallInternal(userIds, callType, mediaType, option, null);
    }

    public void startCall(List<String> userIds, RCCallPlusType callType,
                          RCCallPlusMediaType mediaType, RCCallPlusOption option, CallPlusStartListener listener) {
         // The listener hears SDK_NOT_INITIALIZED directly when there is no stream; otherwise it
         // is handed to StartCallManager.
         startCallInternal(userIds, callType, mediaType, option, listener);
    }

    /**
     * 设置本地视频输出流回调
     */
    @Override
    public void setVideoFrameListener(IRCCallPlusVideoFrameListener videoFrameListener) {
        // Without a camera stream the wrapper is only cached, and initInternal attaches it later;
        // with a stream it is attached now. A null listener clears the cache and, when a stream
        // exists, detaches from it too.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setVideoFrameListener", "desc", "RCCallAudioVideoStream is empty");
            if (videoFrameListener == null) {
                mVideoOutputFrameListener = null;
            } else {
                mVideoOutputFrameListener = new RTCVideoOutputFrameListenerImpl(videoFrameListener);
            }
            return;
        }
        // A new wrapper is built on each non-null call, so setting the same app listener twice
        // still replaces the attached wrapper.
        RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
        if (videoFrameListener == null) {
            mVideoOutputFrameListener = null;
            callCameraOutputStream.setVideoFrameListener(null);
        } else {
            mVideoOutputFrameListener = new RTCVideoOutputFrameListenerImpl(videoFrameListener);
            callCameraOutputStream.setVideoFrameListener(mVideoOutputFrameListener);
        }
    }

    /**
     * 设置麦克风实时语音数据监听，设置后将收到原始语音数据回调
     */
    @Override
    public void setAudioFrameListener(IRCCallPlusAudioFrameListener audioFrameListener) {
        // Same pattern as the video listener: the audio wrapper is cached in mAudioDataListener
        // when there is no stream and attached to the mic stream by initInternal.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setAudioFrameListener", "desc", "RCCallAudioVideoStream is empty");
            if (audioFrameListener == null) {
                mAudioDataListener = null;
            } else {
                mAudioDataListener = new RTCAudioDataListenerImpl(audioFrameListener);
            }
            return;
        }
        RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
        if (audioFrameListener == null) {
            micOutputStream.setRecordAudioDataListener(null);
            mAudioDataListener = null;
        } else {
            mAudioDataListener = new RTCAudioDataListenerImpl(audioFrameListener);
            micOutputStream.setRecordAudioDataListener(mAudioDataListener);
        }
        // Only the path that reaches the mic stream logs a result; the cached path logs an error
        // above instead.
        CallReportUtil.appRes("(CallPlus)setAudioFrameListener", "audioFrameListener", audioFrameListener);
    }

    /**
     * 初始化通话
     */
    @Override
    public RCCallPlusResultCode init(RCCallPlusConfig config) {
        // A second init first runs unInit, which hangs up any call and clears the result listener,
        // cached local view, frame listeners and RTC config, so these must be set again after
        // re-initialising. The tiny-stream flag and the stored audio config are not reset.
        if (mCallAudioVideoStream != null) {
            CallReportUtil.libError("(CallPlus)init", "desc", "reinitialize");
            unInit();
        }
        return initInternal(config);
    }

    private RCCallPlusResultCode initInternal(RCCallPlusConfig config) {
        // The cast requires the config to be a CallPlusCallConfigImpl; any other implementation
        // throws ClassCastException. A null config keeps the previous RTC config and tiny-stream
        // flag, but after unInit the RTC config is already null.
        CallPlusCallConfigImpl callPlusCallConfig = (CallPlusCallConfigImpl) config;
        if (callPlusCallConfig != null) {
            mRtcConfig = callPlusCallConfig.getRTCConfig();
            mEnableTinyStream = callPlusCallConfig.isEnableTinyStream();
        }
        // The stream is created before the IM connection is checked, so a disconnected IM still
        // creates a stream here that is dropped a few lines below.
        mCallAudioVideoStream = RCRTCCallClient.getInstance().createLocalAudioVideoStream(mRtcConfig);
        if (mCallAudioVideoStream != null && mCallAudioVideoStream.getCameraOutputStream() != null) {
            // The tiny-stream flag and then each cached view or listener are applied to the fresh
            // stream; this is what makes the setters called before init take effect.
            mCallAudioVideoStream.getCameraOutputStream().enableTinyStream(mEnableTinyStream);
            if (mLocalVideoView != null) {
                mCallAudioVideoStream.getCameraOutputStream().setVideoView(mLocalVideoView);
            }
            if (mVideoOutputFrameListener != null) {
                mCallAudioVideoStream.getCameraOutputStream().setVideoFrameListener(mVideoOutputFrameListener);
            }
            if (mAudioDataListener != null) {
                mCallAudioVideoStream.getMicOutputStream().setRecordAudioDataListener(mAudioDataListener);
            }
        }
        // The VoIP listener is registered on every init, whatever the result code turns out to be.
        GroupCallEventManager.getInstance().setVoIPCallListener();
        //判断返回值
        if (imNotConnected()) {
            //如果IM通道状态未连接、操作 init 返回 IM_NOT_CONNECTED
            mCallAudioVideoStream = null;
            // Dropping the stream makes every stream-guarded method act as if init never ran, so
            // init has to be called again once IM connects. The cached listeners stay in their
            // fields for that next init.
            return RCCallPlusResultCode.IM_NOT_CONNECTED;
        }
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            // Reached when the call client returned no stream or no camera stream while IM is
            // connected.
            return RCCallPlusResultCode.UNKNOWN;
        }
        return RCCallPlusResultCode.SUCCESS;
    }

    /**
     * 反初始化通话
     *
     * @apiNote 当前处于通话状态, 该方法会隐式挂断当前通话
     */
    @Override
    public void unInit() {
        // Any ongoing call is hung up before the local stream and listeners go away.
        RCRTCRongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession != null) {
            CallReportUtil.libError("(CallPlus)unInit", "desc", "need to end the call");
            RCRTCCallClient.getInstance().hangUpCall(null);
        }
        //设置视频流以及音频流的回调为null
        if (mCallAudioVideoStream != null && mCallAudioVideoStream.getCameraOutputStream() != null) {
            // Frame listeners are detached from the stream before it is dropped, so the old stream
            // no longer calls into them.
            RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
            callCameraOutputStream.setVideoFrameListener(null);
            RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
            if (micOutputStream != null) {
                micOutputStream.setRecordAudioDataListener(null);
            }
        }
        // Clearing the cached wrappers keeps the next init from reattaching listeners set before
        // unInit.
        mVideoOutputFrameListener = null;
        mAudioDataListener = null;
        if (mCallPlusResultListener != null) {
            // The wrapper is released and emptied before the field is nulled, so callbacks still
            // in flight find a null field and only log.
            mCallPlusResultListener.release();
            mCallPlusResultListener.setResultListener(null);
        }
        mCallPlusResultListener = null;
        GroupCallEventManager.getInstance().unInit();
        // With the stream gone, every stream-guarded method reports its not-initialized result
        // until init runs again.
        mCallAudioVideoStream = null;
        mRtcConfig = null;
        mLocalVideoView = null;
        // Clears the call duration listener on the call client as part of teardown.
        RCRTCCallClient.getInstance().setCallDurationListener(null);
    }

    @Override
    public RCCallPlusResultCode setVideoConfig(RCCallPlusVideoConfig config) {
        // Without a stream the code says why: IM_NOT_CONNECTED when IM is down, UNKNOWN otherwise.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setVideoConfig", "desc", "RCCallAudioVideoStream is empty");
            if (imNotConnected()) {
                return RCCallPlusResultCode.IM_NOT_CONNECTED;
            }
            return RCCallPlusResultCode.UNKNOWN;
        }
        // A null config changes nothing and still returns SUCCESS.
        if (config != null) {
            RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
            // The cast requires CallPlusCallVideoConfigImpl; its RTC form is what the camera
            // stream takes.
            RCRTCVideoStreamConfig videoStreamConfig = ((CallPlusCallVideoConfigImpl) config).toRTCVideoConfig();
            callCameraOutputStream.setVideoConfig(videoStreamConfig);
        }
        return RCCallPlusResultCode.SUCCESS;
    }

    /**
     * 使用 RTC 视频配置构建器设置视频配置
     *
     * @param builder RCRTCVideoStreamConfig.Builder
     * @return RCCallPlusResultCode
     */
    public RCCallPlusResultCode setVideoConfig(RCRTCVideoStreamConfig.Builder builder) {
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setVideoConfig", "desc|methodSignature", "RCCallAudioVideoStream is empty", "setVideoConfig(RCRTCVideoStreamConfig.Builder builder)");
            if (imNotConnected()) {
                return RCCallPlusResultCode.IM_NOT_CONNECTED;
            }
            return RCCallPlusResultCode.UNKNOWN;
        }
        // The builder is built here, so later changes to it do not reach the stream; a null
        // builder is a successful no-op.
        if (builder != null) {
            RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
            callCameraOutputStream.setVideoConfig(builder.build());
        }
        return RCCallPlusResultCode.SUCCESS;
    }


    @Override
    public RCCallPlusResultCode setAudioConfig(RCCallPlusAudioConfig config) {
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getMicOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setAudioConfig", "desc", "RCCallAudioVideoStream is empty");
            if (imNotConnected()) {
                return RCCallPlusResultCode.IM_NOT_CONNECTED;
            }
            return RCCallPlusResultCode.UNKNOWN;
        }
        // A null config is a successful no-op and leaves the stored audio config as it was.
        if (config != null) {
            RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
            // The stored config is reused by joinCall, acceptInternal and startCallInternal, so it
            // affects later calls, not only the live mic stream. Quality and scenario are applied
            // before the config itself.
            mRcrtcAudioStreamConfig = ((CallPlusCallAudioConfigImpl) config).getAudioStreamConfig();
            micOutputStream.setAudioQuality(((CallPlusCallAudioConfigImpl) config).getAudioQuality(), ((CallPlusCallAudioConfigImpl) config).getAudioScenario());
            micOutputStream.setAudioConfig(mRcrtcAudioStreamConfig);
        }
        return RCCallPlusResultCode.SUCCESS;
    }

    /**
     * 使用 RTC 音频配置构建器设置音频配置
     *
     * @param builder RCRTCAudioStreamConfig.Builder
     * @return RCCallPlusResultCode
     */
    public RCCallPlusResultCode setAudioConfig(RCRTCAudioStreamConfig.Builder builder) {
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getMicOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)setAudioConfig", "desc|methodSignature", "RCCallAudioVideoStream is empty", "setAudioConfig(RCRTCAudioStreamConfig.Builder builder)");
            if (imNotConnected()) {
                return RCCallPlusResultCode.IM_NOT_CONNECTED;
            }
            return RCCallPlusResultCode.UNKNOWN;
        }
        // Unlike the config overload, this one sets no quality or scenario; it only builds, stores
        // and applies the stream config.
        if (builder != null) {
            RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
            mRcrtcAudioStreamConfig = builder.build();
            micOutputStream.setAudioConfig(mRcrtcAudioStreamConfig);
        }
        return RCCallPlusResultCode.SUCCESS;
    }

    /**
     * 设置通话状态监听
     *
     * @param listener
     */
    @Override
    public void setCallPlusEventListener(IRCCallPlusEventListener listener) {
        // The VoIP listener is registered here as well as in init, so call events can be wired up
        // whether or not init has run yet.
        GroupCallEventManager.getInstance().setVoIPCallListener();
        GroupCallEventManager.getInstance().setCallEventListener(listener);
    }

    /**
     * 打开相机采集视频数据
     *
     * @param cameraCallback 请以实现 IRCCallResultDataCallback 作为接口参数
     * @return void
     */
    public void startCamera(IRCCallResultDataCallback<Boolean> cameraCallback) {
        startCameraInner(cameraCallback);
    }

    /**
     * 打开相机采集视频数据
     *
     * @return void
     */
    @Override
    public void startCamera() {
        startCameraInner(null);
    }

    /**
     * A shared entry for both startCamera overloads without a camera id; the callback is optional.
     */
    private void startCameraInner(IRCCallResultDataCallback<Boolean> cameraCallback) {

        // Uses the RTC engine's default video stream rather than mCallAudioVideoStream, so it
        // depends only on the engine having one.
        RCRTCCameraOutputStream cameraOutputStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        if (cameraOutputStream == null) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)startCamera", "desc", "RCCallAudioVideoStream is empty");
            } else {
                mCallPlusResultListener.onStartCamera(RCCallPlusCode.SDK_NOT_INITIALIZED, false);
            }
            if (cameraCallback != null) {
                // The SDK_NOT_INITIALIZED numeric value is turned into a CallErrorCode with
                // valueOf so the callback gets its usual type.
                cameraCallback.onFailed(CallErrorCode.valueOf(RCCallPlusCode.SDK_NOT_INITIALIZED.getValue()));
            }
            return;
        }
        cameraOutputStream.startCamera(new IRCRTCResultDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The per-call callback hears the result before the result listener, and still
                // hears it when no listener is set.
                if (cameraCallback != null) {
                    cameraCallback.onSuccess(data);
                }
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)startCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onStartCamera(RCCallPlusCode.SUCCESS, data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (cameraCallback != null) {
                    cameraCallback.onFailed(CallErrorCode.valueOf(errorCode.getValue()));
                }
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)startCamera", "errorCode|desc", errorCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                // RTC error codes are converted with RCCallPlusCode.valueOf here, not with
                // CallPlusUtils.getPlusCode as in the call-client paths.
                mCallPlusResultListener.onStartCamera(RCCallPlusCode.valueOf(errorCode), false);
            }
        });

    }


    /**
     * 打开指定相机采集视频数据
     *
     * @param cameraId cameraId
     * @param mirror   mirror
     * @return void
     */
    @Override
    public void startCamera(int cameraId, boolean mirror) {
        startCameraInner(cameraId, mirror, null);
    }


    /**
     * 打开指定相机采集视频数据
     *
     * @param cameraId       cameraId
     * @param mirror         mirror
     * @param cameraCallback
     * @return void
     */
    public void startCamera(int cameraId, boolean mirror, IRCCallResultDataCallback<Boolean> cameraCallback) {
        startCameraInner(cameraId, mirror, cameraCallback);
    }

    private void startCameraInner(int cameraId, boolean mirror, IRCCallResultDataCallback<Boolean> cameraCallback) {
        // The camera-id variant goes through the call client, which handles the camera choice and
        // mirroring.
        RCRTCCallClient.getInstance().startCamera(cameraId, mirror, new IRCCallResultDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (cameraCallback != null) {
                    cameraCallback.onSuccess(data);
                }
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)startCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // This listener overload also receives the camera id that was asked for.
                mCallPlusResultListener.onStartCamera(RCCallPlusCode.SUCCESS, cameraId, data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                if (cameraCallback != null) {
                    cameraCallback.onFailed(errorCode);
                }
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)startCamera", "errorCode|desc", plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onStartCamera(plusCode, cameraId, mirror);
            }
        });
    }

    /**
     * 切换前后摄像头
     *
     * @return void
     */
    @Override
    public void switchCamera() {

        // Without a stream the listener gets UNKNOWN and false as the facing flag; no switch is
        // attempted.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)switchCamera", "desc", "RCCallAudioVideoStream is empty");
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)switchCamera", "desc", "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.UNKNOWN, false);
            }
            return;
        }
        RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
        callCameraOutputStream.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)switchCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The switch handler's facing flag is passed through unchanged on success.
                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.SUCCESS, isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)switchCamera", "errorDescription|desc", errorDescription, "IRCCallPlusResultListener is empty");
                    return;
                }
                // On error the facing flag is read back from the stream, so it reports the camera
                // still in use after the failed switch.
                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.CAMERA_SWITCH_ERROR, callCameraOutputStream.isFrontCamera());
            }
        });
    }


    /**
     * 切换到指定摄像头
     *
     * @param cameraId cameraId
     * @param mirror   mirror
     * @return void
     */
    @Override
    public void switchCamera(int cameraId, boolean mirror) {
        switchCameraInner(cameraId, mirror, null);
    }

    /**
     * 切换到指定摄像头
     *
     * @param cameraId cameraId
     * @param mirror   mirror
     * @return void
     */
    public void switchCamera(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler) {
        switchCameraInner(cameraId, mirror, handler);
    }

    private void switchCameraInner(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler) {
        // Without a stream both the listener and the optional handler are told; the handler
        // receives UNKNOWN's reason text as its error description.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)switchCamera", "desc", "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.UNKNOWN, cameraId, mirror, false);
            }
            if (handler != null) {
                handler.onCameraSwitchError(RCCallPlusCode.UNKNOWN.getReason());
            }
            return;
        }

        RCCallCameraOutputStream callCameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
        callCameraOutputStream.switchCamera(cameraId, mirror, new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                // The caller's handler is notified before the result listener on both success and
                // error.
                if (handler != null) {
                    handler.onCameraSwitchDone(isFrontCamera);
                }
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)switchCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.SUCCESS, cameraId, mirror, isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                if (handler != null) {
                    handler.onCameraSwitchError(errorDescription);
                }
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)switchCamera", "errorDescription|desc", errorDescription, "IRCCallPlusResultListener is empty");
                    return;
                }
                // As in switchCamera, the facing flag on error is the stream's current state.
                mCallPlusResultListener.onSwitchCamera(RCCallPlusCode.CAMERA_SWITCH_ERROR, cameraId, mirror, callCameraOutputStream.isFrontCamera());
            }
        });
    }

    /**
     * 设置麦克风禁用或启用
     *
     * @param enable {true:可用，false：禁用}
     */
    @Override
    public RCCallPlusResultCode enableMicrophone(boolean enable) {
        // Returns IM_NOT_CONNECTED when IM is down and UNKNOWN otherwise whenever there is no mic
        // stream.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getMicOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)enableMicrophone", "desc", "RCCallAudioVideoStream is empty");
            if (imNotConnected()) {
                return RCCallPlusResultCode.IM_NOT_CONNECTED;
            }
            return RCCallPlusResultCode.UNKNOWN;
        }
        RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
        // The stream stores a disable flag, so the value is inverted: enable true sets disable
        // false.
        micOutputStream.setMicrophoneDisable(!enable);
        return RCCallPlusResultCode.SUCCESS;
    }

    /**
     * 返回麦克风可用状态
     *
     * @return 麦克风可用状态，true：可用，false：不可用（静音）
     */
    @Override
    public boolean isMicrophoneEnabled() {
        // Reports false when there is no mic stream, the same value as a disabled microphone.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getMicOutputStream() == null) {
            CallReportUtil.appError("(CallPlus)isMicrophoneEnabled", "desc", "RCCallAudioVideoStream is empty");
            CallReportUtil.appStatus("(CallPlus)isMicrophoneEnabled", "isMicrophoneEnable", false);
            return false;
        }
        RCRTCMicOutputStream micOutputStream = mCallAudioVideoStream.getMicOutputStream();
        boolean isMicDisabled = micOutputStream.isMicrophoneDisable();
        // Inverts the stream's disable flag back into an enabled flag.
        return !isMicDisabled;
    }

    /**
     * 设置扬声器禁用或启用
     *
     * @param enable {true:可用，false：禁用}
     */
    @Override
    public void enableSpeaker(boolean enable) {
        // Forwarded to the call client without checking the local stream.
        RCRTCCallClient.getInstance().enableSpeaker(enable);
    }

    /**
     * 判断是否开启扬声器
     *
     * @return true - 打开扬声器状态 false - 关闭扬声器状态
     */
    @Override
    public boolean isSpeakerphoneEnabled() {
        // Read from the call client, independent of init state.
        return RCRTCCallClient.getInstance().isSpeakerphoneEnabled();
    }

    /**
     * 关闭相机采集视频数据
     *
     * @return void
     */
    @Override
    public void stopCamera() {
        // Goes straight to the call client with no local stream check; the result arrives through
        // onStopCamera.
        RCRTCCallClient.getInstance().stopCamera(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)stopCamera", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onStopCamera(RCCallPlusCode.SUCCESS);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)stopCamera", "errorCode|desc", plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onStopCamera(plusCode);
            }
        });
    }


    /**
     * 从服务器获取通话记录，按升序返回
     *
     * @param syncTime 时间戳
     * @param count    返回的记录数
     */
    @Override
    public void getCallRecordsFromServer(long syncTime, int count) {
        // Always ascending, and flagged so the listener overload without an order argument is
        // used.
        getCallRecordsFromServerInternal(syncTime, count, RCCallPlusOrder.ASCENDING, false);
    }

    /**
     * 从服务器获取通话记录
     *
     * @param syncTime 时间戳
     * @param count    返回的记录数
     * @param order    排序方式，为空时按升序
     */
    @Override
    public void getCallRecordsFromServer(long syncTime, int count, RCCallPlusOrder order) {
        getCallRecordsFromServerInternal(syncTime, count, order, true);
    }

    private void getCallRecordsFromServerInternal(long syncTime, int count, RCCallPlusOrder givenOrder, boolean isInputParameter) {
        // A null order falls back to ascending. isInputParameter picks the listener overload: the
        // three-argument public method passing null gets ascending and is told the order, while
        // the two-argument one is not.
        RCCallPlusOrder order = givenOrder == null ? RCCallPlusOrder.ASCENDING : givenOrder;
        RCRTCCallClient.getInstance().getCallRecords(syncTime, count, order.getValue(), new IRCCallResultDataCallback<RCCallRecord>() {
            @Override
            public void onSuccess(RCCallRecord data) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCallRecords", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The raw record is wrapped before delivery.
                RCCallPlusRecordInfo recordInfo = new CallPlusCallRecordInfoImpl(data);
                if (isInputParameter) {
                    mCallPlusResultListener.onGetCallRecordsFromServer(RCCallPlusCode.SUCCESS, recordInfo, order);
                } else {
                    mCallPlusResultListener.onGetCallRecordsFromServer(RCCallPlusCode.SUCCESS, recordInfo);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getCallRecords", "code", plusCode.getValue());
                    return;
                }
                // Failures still deliver a record-info wrapper, built around null, so the listener
                // always receives an object.
                RCCallPlusRecordInfo recordInfo = new CallPlusCallRecordInfoImpl(null);
                if (isInputParameter) {
                    mCallPlusResultListener.onGetCallRecordsFromServer(plusCode, recordInfo, order);
                } else {
                    mCallPlusResultListener.onGetCallRecordsFromServer(plusCode, recordInfo);
                }
            }
        });
    }

    /**
     * 从服务器删除历史纪录
     *
     * @param callIds
     */
    @Override
    public void deleteCallRecordsFromServer(List<String> callIds) {
        // The requested id list is echoed back to the listener on both success and failure.
        RCRTCCallClient.getInstance().deleteCallRecords(callIds, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteCallRecordsFromServer", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onDeleteCallRecordsFromServer(RCCallPlusCode.SUCCESS, callIds);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteCallRecordsFromServer", "code", plusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onDeleteCallRecordsFromServer(plusCode, callIds);
            }
        });
    }

    @Override
    public void getAvailableCallRecordsFromServer() {
        RCRTCCallClient.getInstance().getCurrentUserHasNotEndedCallRecords(new IRCCallResultDataCallback<List<RCNotEndedCallRecord>>() {
            @Override
            public void onSuccess(List<RCNotEndedCallRecord> data) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getAvailableCallSessionsFromServer", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // Each not-ended record is wrapped one to one, keeping the server's order.
                List<RCCallPlusCallRecord> list = new ArrayList<>(data.size());
                for (RCNotEndedCallRecord notEndedCallRecord : data) {
                    list.add(new CallPlusCallRecordImpl(notEndedCallRecord));
                }
                mCallPlusResultListener.onGetAvailableCallRecordsFromServer(RCCallPlusCode.SUCCESS, list);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)getAvailableCallSessionsFromServer", "code", plusCode.getValue());
                    return;
                }
                // A failure delivers an empty list alongside the error code, not null.
                List<RCCallPlusCallRecord> list = new ArrayList<>(0);
                mCallPlusResultListener.onGetAvailableCallRecordsFromServer(plusCode, list);
            }
        });
    }

    /**
     * 删除服务器上的所有通话记录
     */
    @Override
    public void deleteAllCallRecordsFromServer() {
        RCRTCCallClient.getInstance().cleanCurrentUserCallRecords(new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteAllCallRecordsFromServer", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // No data comes back; the listener only receives the code.
                mCallPlusResultListener.onDeleteAllCallRecordsFromServer(RCCallPlusCode.SUCCESS);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)deleteAllCallRecordsFromServer", "code", plusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onDeleteAllCallRecordsFromServer(plusCode);
            }
        });
    }

    /**
     * 静音所有远端音频数据
     *
     * @param mute 是否静音
     */
    @Override
    public void muteAllRemoteAudio(boolean mute) {
        CallReportUtil.appStatus("(CallPlus)muteAllRemoteAudio", "mute", mute);
        // Success needs no action. On failure the requested mute state is handed to
        // GroupCallEventManager's cache.
        RCRTCCallClient.getInstance().muteAllRemoteAudio(mute, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("(CallPlus)muteAllRemoteAudio", "errorCode|mute", errorCode.getValue(), mute);
                GroupCallEventManager.getInstance().cacheMuteAllRemoteAudio(mute);
            }
        });
    }

    /**
     * 主动发起变更媒体通话类型（检查条件是{@link RCCallPlusSession#getCallUsers()}不能为空，返回通话类型和目标通话类型是否一致）
     *
     * @param mediaType 通话类型
     * @see IRCCallPlusResultListener#onRequestChangeMediaType(RCCallPlusCode, String, String, RCCallPlusMediaType)
     * @see IRCCallPlusResultListener#onCancelChangeMediaType(RCCallPlusCode, String, String)
     */
    @Override
    public void requestChangeMediaType(RCCallPlusMediaType mediaType) {
        // The call id is read up front so every report below carries it, including the early
        // exits.
        String callId = getCallId();
        RCRTCRongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        // Checks run in order: in a call with users, media type given, media type different from
        // the current one. Each failure reports with an empty third argument and stops.
        if (callSession == null || callSession.getCallUsers()==null || callSession.getCallUsers().isEmpty()) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)requestChangeMediaType", "code|desc", RCCallPlusCode.NOT_IN_CALL.getValue(), "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onRequestChangeMediaType(RCCallPlusCode.NOT_IN_CALL, callId, "", mediaType);
            }
            return;
        }
        if (mediaType == null) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)requestChangeMediaType", "code|desc", RCCallPlusCode.PARAMETER_ERROR.getValue(), "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onRequestChangeMediaType(RCCallPlusCode.PARAMETER_ERROR, callId, "", null);
            }
            return;
        }
        List<RCCallUser> rcCallUserList = callSession.getCallUsers();
        List<String> toUserIds = new ArrayList<>();

        // Every user in the session becomes a recipient of the change request.
        for (RCCallUser rcCallUser : rcCallUserList) {
            toUserIds.add(rcCallUser.getUserId());
        }
        // The public media type is mapped to the RTC type by its numeric value.
        RCRTCMediaType targetMediaType = RCRTCMediaType.getMediaType(mediaType.getValue());
        RCRTCMediaType currentMediaType = callSession.getMediaType();
        // Asking for the type the session already has is rejected with MEDIA_TYPE_INVALID. A
        // session with no recorded media type skips this check and the request is sent.
        if (currentMediaType != null && currentMediaType == targetMediaType) {
            CallReportUtil.libError("(CallPlus)requestChangeMediaType", "currentMediaType|targetMediaType", currentMediaType, targetMediaType);
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)requestChangeMediaType", "code|desc", RCCallPlusCode.MEDIA_TYPE_INVALID.getValue(), "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onRequestChangeMediaType(RCCallPlusCode.MEDIA_TYPE_INVALID, callId, "", null);
            }
            return;
        }
        RCRTCCallClient.getInstance().requestChangeMediaType(toUserIds, RCRTCMediaType.getMediaType(mediaType.getValue()), new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)requestChangeMediaType", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The string returned by the call client becomes the listener's third argument on
                // success; failures report an empty string there.
                mCallPlusResultListener.onRequestChangeMediaType(RCCallPlusCode.SUCCESS, callId, data, mediaType);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)requestChangeMediaType", "code", plusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onRequestChangeMediaType(plusCode, callId, "", mediaType);
            }
        });
    }

    /**
     * 回复是否同意变更媒体通话类型
     *
     * @param transactionId 事务id
     * @param isAgreed      是否同意变更
     * @see IRCCallPlusResultListener#onReplyChangeMediaType(RCCallPlusCode, String, String, boolean)
     */
    @Override
    public void replyChangeMediaType(String transactionId, boolean isAgreed) {
        // The call id is captured before the request, so the report carries the id as it was when
        // the reply was sent.
        String callId = getCallId();
        RCRTCCallClient.getInstance().responseChangeMediaType(transactionId, isAgreed, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)replyChangeMediaType", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onReplyChangeMediaType(RCCallPlusCode.SUCCESS, callId, transactionId, isAgreed);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)replyChangeMediaType", "code", plusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onReplyChangeMediaType(plusCode, callId, transactionId, isAgreed);
            }
        });
    }

    /**
     * 取消变更通话类型的请求,针对{@link CallPlusManager#requestChangeMediaType(RCCallPlusMediaType)}方法
     *
     * @param transactionId 事务id
     */
    @Override
    public void cancelChangeMediaType(String transactionId) {
        // As in the reply, the call id is taken before the asynchronous request and reported with
        // the transaction id.
        String callId = getCallId();
        RCRTCCallClient.getInstance().cancelChangeMediaType(transactionId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)cancelChangeMediaType", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onCancelChangeMediaType(RCCallPlusCode.SUCCESS, callId, transactionId);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)cancelChangeMediaType", "code", plusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onCancelChangeMediaType(plusCode, callId, transactionId);
            }
        });
    }

    /**
     * 获取当前SDK内部管理的通话session
     */
    @Override
    public RCCallPlusSession getCurrentCallSession() {
        // Returns null without a session; otherwise a new wrapper is built on each call around the
        // call client's session.
        RCRTCRongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession == null) {
            CallReportUtil.appError("(CallPlus)getCurrentCallSession", "desc", "RongCallSession is empty");
            return null;
        }
        return new CallPlusCallSessionImpl(callSession);
    }

    /**
     * 封装发起呼叫接口
     */
    private void inviteInternal(final List<String> userIds, CallExtension callExtension) {
        // The call id is taken before the request and reported with the result, including for a
        // rejected empty user list.
        String callId = getCallId();
        //被邀请用户为空时返回参数错误
        if (userIds == null || userIds.isEmpty()) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)invite", "desc", "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onInvite(RCCallPlusCode.PARAMETER_ERROR, callId, userIds, new ArrayList<>(0));
            }
            return;
        }
        //封装 UserData
        List<RCUserData> rcUserDataArrayList = new ArrayList<>(userIds.size());
        for (String id : userIds) {
            // Each id is wrapped with a null second field and an empty third field.
            rcUserDataArrayList.add(new RCUserData(id, null, ""));
        }
        RCRTCCallClient.getInstance().inviteCall(rcUserDataArrayList, callExtension, new IRCCallResultDataCallback<List<RCCallUser>>() {
            @Override
            public void onSuccess(List<RCCallUser> data) {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)invite", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The users returned by the call client are wrapped one to one and delivered
                // together with the original id list.
                List<RCCallPlusUser> userList = new ArrayList<>(data.size());
                for (RCCallUser callUser : data) {
                    userList.add(new CallPlusUserImpl(callUser));
                }
                mCallPlusResultListener.onInvite(RCCallPlusCode.SUCCESS, callId, userIds, userList);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)invite", "errorCode|desc", plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onInvite(plusCode, callId, userIds, new ArrayList<>(0));
            }
        });

    }

    /**
     * 获取当前通话id
     *
     * @return
     */
    private String getCallId() {
        // Gives an empty string when there is no session, never null unless the session itself
        // reports a null id.
        String callId = "";
        RCRTCRongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession != null) {
            callId = callSession.getCallId();
        }
        return callId;
    }

    private boolean imNotConnected() {
        //如果IM通道状态未连接、操作init、呼叫、接听、回传流结果 返回 IM_NOT_CONNECTED
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = IMManager.getInstance().getCurrentIMConnectionStatus();
        // Any status other than CONNECTED counts as not connected, including states where a
        // connection is still in progress.
        return IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED != connectionStatus;
    }

    private void startCallInternal(List<String> userIds, RCCallPlusType callType, RCCallPlusMediaType mediaType, RCCallPlusOption option, CallPlusStartListener listener) {
        // The option may be null for the overload that passes none; CallExtension is built from it
        // either way.
        CallExtension callExtension = new CallExtension(option);
        // The request is logged before the init check, so refused calls also leave a record.
        CallReportUtil.appStatus("(CallPlus)startCall", "callType|mediaType|userIds|callExtension", callType == null ? "null" : callType.name(), mediaType == null ? "null" : mediaType.name(), CallPlusUtils.listToString(userIds), callExtension.toString());
        // Without a stream the result listener gets SDK_NOT_INITIALIZED with an empty call id and
        // user list, and the start listener hears the same code.
        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onStartCall(RCCallPlusCode.SDK_NOT_INITIALIZED, "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError("(CallPlus)startCall", "desc", "RCCallAudioVideoStream is empty");
            }
            if (listener != null) {
                listener.onFailed(RCCallPlusCode.SDK_NOT_INITIALIZED);
            }
            return;
        }
        // A new StartCallManager is made for each call, given the current result-listener wrapper,
        // which may be null, and the stored audio config.
        StartCallManager callManager = new StartCallManager(mCallPlusResultListener);
        callManager.startCall(userIds, callType, mediaType, mRcrtcAudioStreamConfig, callExtension, listener);
    }

    private void acceptInternal(String callId, CallExtension callExtension, IRCCallResultCallback callback) {
        // Built the same way as in joinCall: stored audio config, video media type, KICK join
        // type.
        RCCallConfig callConfig = RCCallConfig.Builder.create()
                .setAudioConfig(mRcrtcAudioStreamConfig)
                .setMediaType(RCRTCMediaType.VIDEO)
                .setJoinType(RCRTCJoinType.KICK)
                .build();
        //加入之前检查服务是否开通
        if (!CallPlusUtils.checkCallServiceEnabled()) {
            // Here the service check comes before the stream check, the reverse of joinCall. Each
            // failure notifies the listener or logs, then the callback, and returns.
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onAccept(RCCallPlusCode.RTC_SERVICE_UNAVAILABLE, callId);
            } else {
                CallReportUtil.appError("(CallPlus)accept", "desc", "checkCallServiceEnable RCCallPlusStartConfig is empty");
            }
            if (callback != null) {
                // The RCCallPlusCode numeric value is converted with valueOf so the callback gets
                // a CallErrorCode.
                callback.onFailed(CallErrorCode.valueOf(RCCallPlusCode.RTC_SERVICE_UNAVAILABLE.getValue()));
            }
            return;
        }

        if (mCallAudioVideoStream == null || mCallAudioVideoStream.getCameraOutputStream() == null) {
            if (mCallPlusResultListener != null) {
                mCallPlusResultListener.onAccept(RCCallPlusCode.SDK_NOT_INITIALIZED, callId);
            } else {
                CallReportUtil.appError("(CallPlus)accept", "desc", "RCCallAudioVideoStream is empty");
            }
            if (callback != null) {
                callback.onFailed(CallErrorCode.valueOf(RCCallPlusCode.SDK_NOT_INITIALIZED.getValue()));
            }
            return;
        }
        // The extra comes from the extension; the public accept overloads always pass an empty
        // one.
        String extra = callExtension.getExtra();
        // acceptCall is only sent after any other current call has been handled by
        // checkAndHangupCurrentCall.
        checkAndHangupCurrentCall(callId, callExtension, new ICallResultCallBack() {
            @Override
            public void onComplete() {
                RCRTCCallClient.getInstance().acceptCall(callId, callConfig, extra, new IRCCallResultCallback() {
                    @Override
                    public void onSuccess() {

                        // The per-call callback hears the outcome before the result listener, and
                        // still does when no listener is set.
                        if (callback != null) {
                            callback.onSuccess();
                        }

                        if (mCallPlusResultListener == null) {
                            CallReportUtil.appError("(CallPlus)accept", "desc", "IRCCallPlusResultListener is empty");
                            return;
                        }
                        mCallPlusResultListener.onAccept(RCCallPlusCode.SUCCESS, callId);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                        // Converted after the callback, which receives the raw call-client code.
                        RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                        if (mCallPlusResultListener == null) {
                            CallReportUtil.appError("(CallPlus)accept", "code", plusCode.getValue());
                            return;
                        }
                        mCallPlusResultListener.onAccept(plusCode, callId);
                    }
                });
            }
        });

    }

    private void hangupInternal(String callId, boolean idFromDeveloper, int reasonCode, CallExtension callExtension, IRCHangupCallback callback) {
        // Only ids supplied by the caller are refused here. The callback gets
        // CALL_ID_CANNOT_BE_EMPTY while the listener gets CALL_ID_INVALID for the same case.
        if (idFromDeveloper && TextUtils.isEmpty(callId)) {
            if (callback != null) {
                callback.onFailed(callId, CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            }
            RCCallPlusCode plusCode = RCCallPlusCode.CALL_ID_INVALID;
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)hangup", "code", plusCode.getValue());
            } else {
                mCallPlusResultListener.onHangup(plusCode, callId);
            }
            return;
        }
        // The reason code is -1 from every overload except hangup(callId, reason, config).
        RCRTCCallClient.getInstance().hangUpCall(callId, reasonCode, callExtension, new IRCHangupCallback() {
            @Override
            public void onSuccess(String callId) {
                // The callId reported here is the one the call client passes back, which hides the
                // method's own callId parameter.
                if (callback != null) {
                    callback.onSuccess(callId);
                }
                if (null == mCallPlusResultListener) {
                    CallReportUtil.appError("(CallPlus)hangup", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onHangup(RCCallPlusCode.SUCCESS, callId);
            }

            @Override
            public void onFailed(String callId, CallErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(callId, errorCode);
                }
                // Converted after the callback, which receives the raw call-client code.
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)hangup", "code", plusCode.getValue());
                    return;
                }
                mCallPlusResultListener.onHangup(plusCode, callId);
            }
        });
    }

    /**
     * 设置是否在强制 https 请求前，触发预连接
     *
     * @param enable
     */
    public void setHttpPreConnectEnabled(boolean enable) {
        // Forwarded to RTCManager; this class keeps no state for it.
        RTCManager.getInstance().setHttpPreConnectEnabled(enable);
    }

    public void onPermissionDenied() {
        // Forwarded to the call client unchanged.
        RCRTCCallClient.getInstance().onPermissionDenied();
    }

    public long getRoundTripTime() {
        // The cast requires the call client instance to be RCCallClientImpl; any other
        // implementation throws ClassCastException.
        return ((RCCallClientImpl) RCRTCCallClient.getInstance()).getRoundTripTime();
    }

    public long getGlobalTimeDifference() {
        // Same cast requirement as getRoundTripTime; the value comes straight from the call
        // client.
        return ((RCCallClientImpl) RCRTCCallClient.getInstance()).getGlobalTimeDifference();
    }

    public int getCurrentCallStateMachine() {
        // Only the integer half of the pair is returned; the string half is dropped.
        Pair<Integer, String> pair = ((RCCallClientImpl) RCRTCCallClient.getInstance()).getCurrentCallStateMachine();
        return pair.first;
    }
}
