/*
 * Exposes the call client API as one process-wide instance that hands most work to a single
 * CallPlusManager on a dedicated background Looper thread. Methods that return nothing post a task
 * to that thread and return at once, so the caller learns the outcome only through the listeners
 * and callbacks it registered. Methods that return a value block until the worker thread hands
 * back the result, and fall back to a default (UNKNOWN, null, false or 0) when the call throws.
 * The instance registers itself with GroupCallEventManager in init, and tears itself down through
 * unInit when that manager reports an exception state.
 */
package cn.rongcloud.callplus.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.calllib.api.RCCallPlusOrder;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCHangupCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.lifecy.CallEventLifecycleUtils;
import cn.rongcloud.calllib.utils.lifecy.ICallIncomingEnterListener;
import cn.rongcloud.calllib.utils.lifecy.ICallJoinRoomCompletedListener;
import cn.rongcloud.calllib.utils.lifecy.ICallPullKvMsgEvery30sCompletedListener;
import cn.rongcloud.calllib.utils.lifecy.ICallRemoteUserPublishCompletedListener;
import cn.rongcloud.calllib.utils.lifecy.ICallSubCompletedListener;
import cn.rongcloud.callplus.api.IRCCallPlusLocalVideoView;
import cn.rongcloud.callplus.api.IRCCallPlusRemoteVideoView;
import cn.rongcloud.callplus.api.RCCallPlusAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusClient;
import cn.rongcloud.callplus.api.RCCallPlusConfig;
import cn.rongcloud.callplus.api.RCCallPlusLocalVideoTextureView;
import cn.rongcloud.callplus.api.RCCallPlusLocalVideoView;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusOption;
import cn.rongcloud.callplus.api.RCCallPlusPushConfig;
import cn.rongcloud.callplus.api.RCCallPlusRemoteVideoView;
import cn.rongcloud.callplus.api.RCCallPlusResultCode;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioFrameListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusResultListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusVideoFrameListener;
import cn.rongcloud.callplus.manager.CallPlusManager;
import cn.rongcloud.callplus.manager.GroupCallEventManager;
import cn.rongcloud.callplus.utils.Sequence;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.center.config.RCVideoConfigImpl;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.ThreadUtils;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implementing the user-exception-state listener lets GroupCallEventManager call onExceptionState.
 * init registers this instance and unInit clears it again.
 */
public final class CallPlusClientImpl extends RCCallPlusClient implements IRCCallUserExceptionStateListener {
    /**
     * Lazy holder: the instance is built the first time getInstance touches Holder. Class
     * initialization runs once, so the process gets a single worker thread and a single manager.
     */
    private static class Holder {
        static CallPlusClientImpl instance = new CallPlusClientImpl();
    }

    public static CallPlusClientImpl getInstance() {
        return Holder.instance;
    }

    /**
     * Bound to the worker thread's Looper. The manager is reached through this handler, so its
     * state is normally read and written from that one thread.
     */
    private final Handler mHandler;
    private final CallPlusManager mCallPlusManager;

    private CallPlusClientImpl() {
        // The thread must be started before getLooper, because HandlerThread only has a Looper
        // once its thread is running.
        HandlerThread thread = new HandlerThread("RCCallPlusWorkThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        mCallPlusManager = new CallPlusManager();
    }

    @Override
    public RCCallPlusResultCode init(final RCCallPlusConfig config) {
        // Runs on the caller's thread before any worker work, so the init parameters are logged
        // even when the manager's init throws.
        reportLog(config);
        RCCallPlusResultCode resultCode = RCCallPlusResultCode.UNKNOWN;
        try {
            // Registered before the manager's init runs, so an exception state raised during init
            // can already reach onExceptionState.
            GroupCallEventManager.getInstance().setUserExceptionStateListener(this);
            // Blocks the caller until the worker thread returns the manager's result code. An
            // exception thrown inside call ends up in the catch below.
            resultCode = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<RCCallPlusResultCode>() {
                @Override
                public RCCallPlusResultCode call() throws Exception {
                    return mCallPlusManager.init(config);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception whose message carries the version-mismatch text gets a specific
            // code; any other failure leaves UNKNOWN. For example, a wrapped message
            // "java.lang.RuntimeException: im or rtc sdk version mismatch" yields
            // IM_OR_RTC_SDK_VERSION_MISMATCH. A null message skips the check.
            if (e.getMessage() != null && e.getMessage().contains("java.lang.RuntimeException: im or rtc sdk version mismatch")) {
                resultCode = RCCallPlusResultCode.IM_OR_RTC_SDK_VERSION_MISMATCH;
            }
            CallReportUtil.appError("(CallPlus)init", "desc", e.getMessage());
        }
        // The manager may hand back null, so the code is logged as the text "null" instead of
        // calling name() on it.
        CallReportUtil.appRes("(CallPlus)init", "resultCode", null == resultCode ? "null" : resultCode.name());
        return resultCode;
    }

    @Override
    public void unInit() {
        CallReportUtil.appTask("(CallPlus)unInit", "", "");
        // unInit waits for the worker to finish the teardown. After it returns, the manager has
        // been uninitialized and the listener registration from init has been undone.
        ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.unInit();
                GroupCallEventManager.getInstance().setUserExceptionStateListener(null);
                // System.gc only asks the runtime to collect; it does not guarantee a collection
                // happens.
                System.gc();
                CallReportUtil.appRes("(CallPlus)unInit", "", "");
            }
        });
    }

    @Override
    public void joinCall(final String callId) {
        // Posted and not awaited: joinCall returns before the manager acts, and it reports nothing
        // back itself.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.joinCall(callId);
            }
        });
    }

    @Override
    public void invite(final List<String> userIds, final RCCallPlusPushConfig pushConfig, final String extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.invite(userIds, pushConfig, extra);
            }
        });
    }

    @Override
    public void invite(final List<String> userIds) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.invite(userIds);
            }
        });
    }

    @Override
    public void accept(final String callId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.accept(callId);
            }
        });
    }

    /**
     * Not part of the base API. It lets the manager report the accept outcome to the given
     * callback.
     */
    public void accept(final String callId, final IRCCallResultCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.accept(callId, callback);
            }
        });
    }

    @Override
    public void hangup(final String callId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.hangup(callId);
            }
        });
    }

    /**
     * Overload that hands the manager a callback for the hangup outcome.
     */
    public void hangup(final String callId, final IRCHangupCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.hangup(callId, callback);
            }
        });
    }

    @Override
    public void hangup(final String callId, final RCCallPlusPushConfig config) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.hangup(callId, config);
            }
        });
    }

    /**
     * The int reason is forwarded untouched; its meaning is defined inside the manager.
     */
    public void hangup(final String callId, final int reason, final RCCallPlusPushConfig config) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.hangup(callId, reason, config);
            }
        });
    }

    @Override
    public void hangup() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.hangup();
            }
        });
    }

    public void hangup(final IRCHangupCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.hangup(callback);
            }
        });
    }

    @Override
    public void setVideoView(List<RCCallPlusRemoteVideoView> remoteVideoViewList) {
        // A null or empty list returns early, so nothing is logged or posted.
        if (remoteVideoViewList == null || remoteVideoViewList.size() == 0) {
            return;
        }
        // The copy is filled on the caller's thread and is what the posted task uses. Later
        // changes to the caller's list don't alter what the worker sees.
        final List<IRCCallPlusRemoteVideoView> remoteViews = new ArrayList<>(remoteVideoViewList.size());

        StringBuilder stringBuilder = new StringBuilder("[ ");
        for (IRCCallPlusRemoteVideoView plusRemoteVideoView : remoteVideoViewList) {
            // Null entries appear in the log as "null" but are left out of the copy. For example,
            // [view of user A with hash 42, null] logs "[ uid: A view: 42, null, ]" and forwards
            // one view.
            if (plusRemoteVideoView == null) {
                stringBuilder.append("null").append(", ");
                continue;
            }
            // The hash code only tells view instances apart in the log.
            stringBuilder.append("uid: ").append(plusRemoteVideoView.getUserId()).append(" view: ").append(plusRemoteVideoView.hashCode()).append(", ");
            remoteViews.add(plusRemoteVideoView);
        }
        stringBuilder.append("]");
        CallReportUtil.appTask("(CallPlus)setVideoView", "remoteVideoViewList", stringBuilder.toString());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Views passed in as RCCallPlusRemoteVideoView take the same setVideoView2 path as
                // the interface-typed overload below.
                mCallPlusManager.setVideoView2(remoteViews);
            }
        });
    }

    public void clearRemoteVideoView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.clearRemoteVideoView();
            }
        });
    }

    /**
     * Synchronous lookup. An empty id returns null without touching the worker thread, and an
     * exception is logged and also yields null.
     */
    public IRCCallPlusRemoteVideoView getRemoteUserVideoView(final String userId) {
        IRCCallPlusRemoteVideoView ret = null;

        CallReportUtil.libTask("(CallPlus)getRemoteVideoView", "userId", userId);
        if (TextUtils.isEmpty(userId)) {
            CallReportUtil.libRes("(CallPlus)getRemoteVideoView", "desc", "userId is empty");
            return null;
        }
        try {
            ret = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<IRCCallPlusRemoteVideoView>() {
                @Override
                public IRCCallPlusRemoteVideoView call() throws Exception {
                    return mCallPlusManager.getRemoteUserVideoView(userId);
                }
            });
        } catch (Exception e) {
            CallReportUtil.libRes("(CallPlus)getRemoteVideoView", "userId|desc", userId, "exception: " + e.getMessage());
        }

        return ret;
    }

    @Override
    public void setVideoView(final RCCallPlusLocalVideoView localVideoView) {
        // A null local view is still posted; only the log text changes to "null".
        CallReportUtil.appTask("(CallPlus)setVideoView", "localVideoView", null == localVideoView ? "null" : localVideoView.hashCode());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setVideoView(localVideoView);
            }
        });
    }

    @Override
    public void setVideoView2(final IRCCallPlusLocalVideoView localVideoView) {
        // Logs whether the view is the texture-backed kind, together with its hash, before posting
        // it.
        CallReportUtil.appTask("(CallPlus)setVideoView2", "isTextureView|localVideoView",
                localVideoView instanceof RCCallPlusLocalVideoTextureView,
                null == localVideoView ? "null" : localVideoView.hashCode());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setVideoView2(localVideoView);
            }
        });
    }

    @Override
    public void setVideoView2(List<IRCCallPlusRemoteVideoView> remoteVideoViewList) {
        // Same filtering, copying and logging as the RCCallPlusRemoteVideoView overload above.
        if (null == remoteVideoViewList || remoteVideoViewList.isEmpty()) return;
        final List<IRCCallPlusRemoteVideoView> remoteViews = new ArrayList<>(remoteVideoViewList.size());

        StringBuilder stringBuilder = new StringBuilder("[ ");
        for (IRCCallPlusRemoteVideoView plusRemoteVideoView : remoteVideoViewList) {
            if (plusRemoteVideoView == null) {
                stringBuilder.append("null").append(", ");
                continue;
            }
            stringBuilder.append("uid: ").append(plusRemoteVideoView.getUserId()).append(" view: ").append(plusRemoteVideoView.hashCode()).append(", ");
            remoteViews.add(plusRemoteVideoView);
        }
        stringBuilder.append("]");
        CallReportUtil.appTask("(CallPlus)setVideoView2", "remoteVideoViewList", stringBuilder.toString());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setVideoView2(remoteViews);
            }
        });
    }

    @Override
    public void removeVideoView(List<String> userIds) {
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        // Each id is logged as "uid: x, "; null ids are appended as-is.
        StringBuilder stringBuilder = new StringBuilder("[ ");
        for (String userId : userIds) {
            stringBuilder.append("uid: ").append(userId).append(", ");
        }
        stringBuilder.append("]");
        CallReportUtil.appTask("(CallPlus)removeVideoView", "userIds", stringBuilder.toString());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the setVideoView overloads, the caller's list is passed on as given,
                // without a copy.
                mCallPlusManager.removeVideoView(userIds);
            }
        });
    }

    @Override
    public void setCallPlusResultListener(final IRCCallPlusResultListener listener) {
        // Setting the listener goes through the same queue as other posted work, so it reaches the
        // manager in the order it was posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setCallPlusResultListener(listener);
            }
        });
    }

    @Override
    public void setCallPlusStatusReportListener(IRCCallPlusStatusReportListener statusReportListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setCallPlusStatusReportListener(statusReportListener);
            }
        });
    }

    @Override
    public void startCall(final List<String> userIds, final RCCallPlusType callType, final RCCallPlusMediaType mediaType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.startCall(userIds, callType, mediaType);
            }
        });
    }

    @Override
    public void startCall(final List<String> userIds, final RCCallPlusType callType, final RCCallPlusMediaType mediaType, final RCCallPlusPushConfig pushConfig, final String extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.startCall(userIds, callType, mediaType, pushConfig, extra);
            }
        });
    }

    @Override
    public void startCall(final List<String> userIds, final RCCallPlusType callType, final RCCallPlusMediaType mediaType, final RCCallPlusOption option) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.startCall(userIds, callType, mediaType, option);
            }
        });
    }

    /**
     * Not part of the base API. It adds a CallPlusStartListener that the manager receives together
     * with the call parameters.
     */
    public void startCall(final List<String> userIds,
                          final RCCallPlusType callType,
                          final RCCallPlusMediaType mediaType,
                          final RCCallPlusOption option,
                          final CallPlusStartListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.startCall(userIds, callType, mediaType, option, listener);
            }
        });
    }

    @Override
    public void setVideoFrameListener(final IRCCallPlusVideoFrameListener videoFrameListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setVideoFrameListener(videoFrameListener);
            }
        });
    }

    @Override
    public void setAudioFrameListener(final IRCCallPlusAudioFrameListener audioFrameListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setAudioFrameListener(audioFrameListener);
            }
        });
    }

    @Override
    public RCCallPlusResultCode setVideoConfig(final RCCallPlusVideoConfig config) {
        RCCallPlusResultCode resultCode = RCCallPlusResultCode.UNKNOWN;
        try {
            resultCode = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<RCCallPlusResultCode>() {
                @Override
                public RCCallPlusResultCode call() throws Exception {
                    return mCallPlusManager.setVideoConfig(config);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public RCCallPlusResultCode setVideoConfig(final RCRTCVideoStreamConfig.Builder builder) {
        // The builder is built once here only to produce the log text, through the
        // RCVideoConfigImpl format method. The builder itself is what reaches the manager.
        CallReportUtil.appTask("(CallPlus)setVideoConfig",
                "RCRTCVideoStreamConfig|methodSignature", null == builder ? "null" : ((RCVideoConfigImpl) builder.build()).formatLogString(), "setVideoConfig(RCRTCVideoStreamConfig.Builder builder)");

        RCCallPlusResultCode resultCode = RCCallPlusResultCode.UNKNOWN;
        try {
            resultCode = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<RCCallPlusResultCode>() {
                @Override
                public RCCallPlusResultCode call() throws Exception {
                    return mCallPlusManager.setVideoConfig(builder);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The method signature is logged with the result so this overload can be told apart from
        // the RCCallPlusVideoConfig one.
        CallReportUtil.appRes("(CallPlus)setVideoConfig", "resultCode|methodSignature", null == resultCode ? "null" : resultCode.name(), "setVideoConfig(RCRTCVideoStreamConfig.Builder builder)");
        return resultCode;
    }

    @Override
    public RCCallPlusResultCode setAudioConfig(RCCallPlusAudioConfig config) {
        RCCallPlusResultCode resultCode = RCCallPlusResultCode.UNKNOWN;
        try {
            resultCode = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<RCCallPlusResultCode>() {
                @Override
                public RCCallPlusResultCode call() throws Exception {
                    return mCallPlusManager.setAudioConfig(config);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    public RCCallPlusResultCode setAudioConfig(final RCRTCAudioStreamConfig.Builder builder) {
        // As with the video builder, build() here only serves the log line, and the manager
        // receives the builder.
        CallReportUtil.appTask("(CallPlus)setAudioConfig",
                "RCRTCAudioStreamConfig|methodSignature", null == builder ? "null" : builder.build().toString(), "setAudioConfig(RCRTCAudioStreamConfig.Builder builder)");

        RCCallPlusResultCode resultCode = RCCallPlusResultCode.UNKNOWN;
        try {
            resultCode = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<RCCallPlusResultCode>() {
                @Override
                public RCCallPlusResultCode call() throws Exception {
                    return mCallPlusManager.setAudioConfig(builder);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        CallReportUtil.appRes("(CallPlus)setAudioConfig", "resultCode|methodSignature", null == resultCode ? "null" : resultCode.name(), "setAudioConfig(RCRTCAudioStreamConfig.Builder builder)");

        return resultCode;
    }


    @Override
    public void setCallPlusEventListener(final IRCCallPlusEventListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setCallPlusEventListener(listener);
            }
        });
    }

    @Override
    public void startCamera() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.startCamera();
            }
        });
    }

    /**
     * The Boolean callback lets the manager report the camera start result back to the caller.
     */
    public void startCamera(final IRCCallResultDataCallback<Boolean> cameraCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.startCamera(cameraCallback);
            }
        });
    }

    @Override
    public void startCamera(final int cameraId, final boolean mirror) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.startCamera(cameraId,mirror);
            }
        });
    }

    public void startCamera(final int cameraId, final boolean mirror, final IRCCallResultDataCallback<Boolean> cameraCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.startCamera(cameraId,mirror,cameraCallback);
            }
        });
    }

    @Override
    public void switchCamera() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.switchCamera();
            }
        });
    }

    @Override
    public void switchCamera(final int cameraId, final boolean mirror) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.switchCamera(cameraId,mirror);
            }
        });
    }

    /**
     * The switch handler comes from CameraVideoCapturer and is passed through for the manager to
     * report the switch result.
     */
    public void switchCamera(final int cameraId, final boolean mirror, final CameraVideoCapturer.CameraSwitchHandler handler) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.switchCamera(cameraId,mirror,handler);
            }
        });
    }

    @Override
    public RCCallPlusResultCode enableMicrophone(final boolean enable) {
        RCCallPlusResultCode resultCode = RCCallPlusResultCode.UNKNOWN;
        try {
            resultCode = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<RCCallPlusResultCode>() {
                @Override
                public RCCallPlusResultCode call() throws Exception {
                    return mCallPlusManager.enableMicrophone(enable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    @Override
    public boolean isMicrophoneEnabled() {
        // This call has no try/catch, so an exception from the worker call reaches the caller.
        Boolean result = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mCallPlusManager.isMicrophoneEnabled();
            }
        });
        // Comparing through Boolean.TRUE.equals turns a null result into false instead of an
        // unboxing error.
        return Boolean.TRUE.equals(result);
    }

    @Override
    public void enableSpeaker(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.enableSpeaker(enable);
            }
        });
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        // Read directly on the calling thread. Unlike the other getters here, it does not pass
        // through the worker handler.
        return mCallPlusManager.isSpeakerphoneEnabled();
    }

    @Override
    public void stopCamera() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.stopCamera();
            }
        });
    }

    @Override
    public void getCallRecordsFromServer(final long syncTime, final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.getCallRecordsFromServer(syncTime, count);
            }
        });
    }

    @Override
    public void getCallRecordsFromServer(final long syncTime, final int count, final RCCallPlusOrder order) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.getCallRecordsFromServer(syncTime, count, order);
            }
        });
    }

    @Override
    public void deleteCallRecordsFromServer(final List<String> callIds) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.deleteCallRecordsFromServer(callIds);
            }
        });
    }

    @Override
    public void getAvailableCallRecordsFromServer() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.getAvailableCallRecordsFromServer();
            }
        });
    }

    @Override
    public void deleteAllCallRecordsFromServer() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.deleteAllCallRecordsFromServer();
            }
        });
    }

    @Override
    public void muteAllRemoteAudio(final boolean mute) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.muteAllRemoteAudio(mute);
            }
        });
    }

    @Override
    public void requestChangeMediaType(final RCCallPlusMediaType mediaType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.requestChangeMediaType(mediaType);
            }
        });
    }

    @Override
    public void replyChangeMediaType(final String transactionId, final boolean agree) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.replyChangeMediaType(transactionId, agree);
            }
        });
    }

    @Override
    public void cancelChangeMediaType(final String transactionId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.cancelChangeMediaType(transactionId);
            }
        });
    }

    @Override
    public RCCallPlusSession getCurrentCallSession() {
        RCCallPlusSession callPlusSession = null;
        try {
            callPlusSession = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<RCCallPlusSession>() {
                @Override
                public RCCallPlusSession call() throws Exception {
                    return mCallPlusManager.getCurrentCallSession();
                }
            });
        } catch (Exception e) {
            CallReportUtil.appError("(CallPlus)getCurrentCallSession", "desc", e.getMessage());
        }
        return callPlusSession;
    }

    /**
     * Collects device id, IM connection status, config text, SDK version and a fixed build
     * identifier. It writes them once to the call report and once to logcat at warning level.
     */
    private void reportLog(RCCallPlusConfig config) {
        String currentDeviceId = IMManager.getInstance().getDeviceId();
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = IMManager.getInstance().getCurrentIMConnectionStatus();
        // A null status or config is logged as "null" instead of causing a call on null.
        String connectionStatusName = (null == connectionStatus ? "null" : connectionStatus.name());
        String configStr = (null == config ? "null" : config.toString());
        String sdkVersion = this.getVersion();
        // A fixed build identifier string included in both log records.
        String commitId = "b508e23ab9562868ea659aa2886b59b9a0973fd6";

        CallReportUtil.appTask("(CallPlus)init",
                "currentDeviceId|connectionStatus|config|sdkVersion|commitId", currentDeviceId, connectionStatusName, configStr, sdkVersion, commitId);

        Log.w("(CallPlus)init", "currentDeviceId: " + currentDeviceId + " ,connectionStatus: " + connectionStatusName + " ,config : " + configStr + " ,sdkVersion: " + sdkVersion + " ,commitId: " + commitId);
    }

    /**
     * Goes to the GroupCallEventManager singleton instead of the manager, but still on the worker
     * thread to keep the ordering with other posted work.
     */
    public void enableTinyStream(final String userId, final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GroupCallEventManager.getInstance().enableTinyStream(userId, enable);
            }
        });
    }

    public void setHttpPreConnectEnabled(final boolean enable) {
        // The flag is logged on the caller's thread before the change is queued.
        CallReportUtil.appTask("(CallPlus)setHttpPreConnectEnabled", "enable", enable);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.setHttpPreConnectEnabled(enable);
            }
        });
    }

    /**
     * The lifecycle listeners below are stored in the CallEventLifecycleUtils singleton. They are
     * set from the worker thread so the change is ordered with other queued work.
     */
    public void setSubCompletedListener(ICallSubCompletedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CallEventLifecycleUtils.getInstance().setSubCompletedListener(listener);
            }
        });
    }

    public void setRemoteUserPublishCompletedListener(ICallRemoteUserPublishCompletedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CallEventLifecycleUtils.getInstance().setRemoteUserPublishCompletedListener(listener);
            }
        });
    }

    public void setJoinRoomCompletedListener(ICallJoinRoomCompletedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CallEventLifecycleUtils.getInstance().setJoinRoomCompletedListener(listener);
            }
        });
    }

    public void setIncomingEnterListener(ICallIncomingEnterListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CallEventLifecycleUtils.getInstance().setIncomingEnterListener(listener);
            }
        });
    }

    /**
     * Forwards a permission-denied notice to the manager on the worker thread.
     */
    public void onPermissionDenied() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallPlusManager.onPermissionDenied();
            }
        });
    }

    /**
     * Returns 0 when the worker call fails. A null Integer from the manager would also fail while
     * unboxing inside the try and fall back to 0.
     */
    public int getCurrentCallStateMachine() {
        int ret = 0;
        try {
            ret = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return mCallPlusManager.getCurrentCallStateMachine();
                }
            });
        } catch (Exception e) {
        }
        return ret;
    }

    public void setPullKvMsgEvery30sCompletedListener(ICallPullKvMsgEvery30sCompletedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CallEventLifecycleUtils.getInstance().setPullKvMsgEvery30sCompletedListener(listener);
            }
        });
    }

    public long getRoundTripTime() {
        // A round-trip time of 0 is also the fallback when the call throws or yields null.
        long rtt = 0;
        try {
            rtt = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Long>() {
                @Override
                public Long call() throws Exception {
                    return mCallPlusManager.getRoundTripTime();
                }
            });
        } catch (Exception ignored) {
        }
        return rtt;
    }

    public long getGlobalTimeDifference() {
        // Same fallback rule: 0 when the worker call throws or returns null.
        long globalTimeDifference = 0;
        try {
            globalTimeDifference = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Long>() {
                @Override
                public Long call() throws Exception {
                    return mCallPlusManager.getGlobalTimeDifference();
                }
            });
        } catch (Exception ignored) {
        }
        return globalTimeDifference;
    }

    @Override
    public void onExceptionState() {
        CallReportUtil.libStatus("(CallPlus)onExceptionState", "desc", "onExceptionState().unInit");
        unInit();
    }

    /**
     * Exposes the worker handler so other code can queue work on the same thread the manager runs
     * on.
     */
    public Handler getHandler() {
        return this.mHandler;
    }
    /**
     * 生成CallLib可用的CallId.
     *
     * @return 返回CallId，生成失败时返回空字符串
     */
    public String generateCallId() {
        String currentUserId = RongCoreClient.getInstance().getCurrentUserId();
        // With no current user id, an id from CallUtils.makeCallId is used as the seed instead.
        if (TextUtils.isEmpty(currentUserId)) {
            currentUserId = CallUtils.makeCallId();
        }

        // The Sequence is seeded with the user id string, and nextId produces the numeric id.
        Sequence sequence = new Sequence(null, currentUserId);
        long ret = sequence.nextId();
        String result = String.valueOf(ret);
        // A nextId result of -1 means failure and becomes the empty string; any other value is its
        // decimal text, for example 123 gives "123".
        if (ret == -1) {
            result = "";
        }

        CallReportUtil.libRes("(CallPlus)generateCallId", "result", result);
        return result;
    }

}
