/*
 * Implements the call client as a lazily created singleton that turns public call operations into
 * events for the state machine it inherits from AbstractCallEngineImpl. Most call actions (start,
 * accept, join, hang up, invite, media changes, stream publish and subscribe) check their
 * arguments, log through CallReportUtil and then call sendMessage with a wrapping callback that
 * logs the outcome and forwards it to the caller. Server queries such as call records and support
 * checks go straight to CallSignalManager, while camera, attribute and most stream helpers go
 * straight to RTCManager. Shared state is the main session mCallSession, a map of other sessions
 * by call id, the current mCallConfig and the local audio/video stream object. Results posted
 * through postCallback arrive on a dedicated callback thread, and initCall must run first because
 * createLocalAudioVideoStream returns null while no application context is set.
 */
package cn.rongcloud.calllib.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallAudioVideoStream;
import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallTimeInfo;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.api.callback.IRCCallRecordEventListener;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCHangupCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCReceivedCallListener;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.RCCallDurationListener;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.im.RCGroupCallStatusMessageContent;
import cn.rongcloud.calllib.rtc.RTCEngineEventWrapper;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.signal.CallSignalListener;
import cn.rongcloud.calllib.signal.CallSignalManager;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.states.AbstractBaseState;
import cn.rongcloud.calllib.states.AbstractCallEngineImpl;
import cn.rongcloud.calllib.states.CallDisconnectingState;
import cn.rongcloud.calllib.states.CallEvent;
import cn.rongcloud.calllib.states.CallIdleState;
import cn.rongcloud.calllib.states.CallParentState;
import cn.rongcloud.calllib.states.CallPushConnectingState;
import cn.rongcloud.calllib.states.CallPushInComingState;
import cn.rongcloud.calllib.states.ConnectedState;
import cn.rongcloud.calllib.states.ConnectingState;
import cn.rongcloud.calllib.states.IncomingState;
import cn.rongcloud.calllib.states.InvitingState;
import cn.rongcloud.calllib.utils.CallDurationManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallStatisticsUtils;
import cn.rongcloud.calllib.utils.CallTimeStampManager;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.RCCallTimer;
import cn.rongcloud.calllib.utils.SharedPreferencesUtils;
import cn.rongcloud.callplus.api.RCCallPlusEncryption;
import cn.rongcloud.callplus.api.RCCallPlusOption;
import cn.rongcloud.callplus.impl.CallPlusOptionImpl;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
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
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.engine.MsgObjectWraper;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

import io.rong.common.RLog;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VoipCall Lib 交互类，提供打电话的能力
 */
public final class RCCallClientImpl extends AbstractCallEngineImpl {
    /**
     * Log tag used only by the raw Log.i calls in receiveCallPush.
     */
    private static String TAG = RCCallClientImpl.class.getSimpleName();
    /**
     * Set by initCall. While it is null, createLocalAudioVideoStream refuses to build the RTC
     * engine and getContext returns null.
     */
    public Context mApplicationContext;

    /**
     * The main call session. hangupForBusyRing, getCallSession(String) and
     * createLocalAudioVideoStream match call ids against it, and getCurrentCallSession returns it
     * as is, so it can be null when there is no call.
     */
    public CallSessionImpl mCallSession;
    private RTCEngineEventWrapper mRtcEngineEventWrapper;
    /**
     * Replaced by each run of createLocalAudioVideoStream(config). A null argument there produces
     * a config with auto-reconnect turned off.
     */
    private RCRTCConfig mRTCConfig = RCRTCConfig.Builder.create().build();
    /**
     * Overwritten by setCallConfig on every start, accept and join. The start-call path reads its
     * media type both when building the START_CALL event and in the failure statistics.
     */
    public RCCallConfig mCallConfig = RCCallConfig.Builder.create().build();
    /**
     * Holds sessions that are not the main one, keyed by call id. getCallSession(String) falls
     * back to it after the main session does not match.
     */
    private final ConcurrentHashMap<String, CallSessionImpl> mTemporaryCallSessionHashMap;
    /**
     * Kept so that createLocalAudioVideoStream can register the same listener again on a freshly
     * initialised RTC engine.
     */
    private IRCRTCStatusReportListener mRtcStatusReportListener;
    /**
     * Supplies the round trip time and global time difference read by
     * getCurrentStandardTimeMillis, getRoundTripTime and getGlobalTimeDifference.
     */
    public final RCCallTimer mCallTimer;
    /**
     * The local stream wrapper. Start, accept and join create one through
     * createLocalAudioVideoStream(null) when it is still null.
     */
    private RCCallAudioVideoStream mCallAudioVideoStream;
    private CallRecordEventListenerImpl mCallRecordEventListener;
    /**
     * Both wrappers are built with mCallbackHandler, so the handler has to exist before they are
     * constructed.
     */
    private final RCReceivedCallListenerWrapper mReceivedCallListenerWrapper;
    private final RCCallListenerWrapper mCallListenerWrapper;
    /**
     * The state objects are created once in initStates. getHangupReason and
     * getCurrentCallStateMachine compare them by identity with getCurrentState().
     */
    public CallIdleState mIdleState;
    public IncomingState mIncomingState;
    public CallPushInComingState mPushInComingState;
    public CallPushConnectingState mPushConnectingState;
    public InvitingState mInvitingState;
    public ConnectingState mConnectingState;
    public ConnectedState mConnectedState;
    public CallDisconnectingState mDisconnectingState;
    public CallParentState mParentState;
    /**
     * Backed by the CallPlusCallbackThread HandlerThread. Every runnable passed to postCallback
     * runs there, one at a time and in post order.
     */
    private Handler mCallbackHandler;

    // 被加入黑名单
    private final int BLACKLISTED = CallErrorCode.BLACKLISTED.getValue();

    /**
     * The order matters. The callback handler must exist before the three listener wrappers take
     * it, and the states must be added before start() runs the state machine. The session map is
     * assigned last, after start(), and setTemporaryCallSession and getTemporaryCallSession check
     * it for null before use.
     */
    private RCCallClientImpl() {
        mCallTimer = new RCCallTimer();
        initCallBackHandler();
        mReceivedCallListenerWrapper = new RCReceivedCallListenerWrapper(mCallbackHandler);
        mCallListenerWrapper = new RCCallListenerWrapper(mCallbackHandler);
        mCallRecordEventListener = new CallRecordEventListenerImpl(mCallbackHandler);
        initStates();
        start();
        CallDurationManager.getInstance().init(this);
        CallTimeStampManager.getInstance().setCallbackHandler(mCallbackHandler);

        mTemporaryCallSessionHashMap = new ConcurrentHashMap<>();
    }

    /**
     * Holder idiom: the JVM initialises Holder, and so builds the single instance, on the first
     * call to getInstance, and class initialisation makes that happen exactly once.
     */
    private static class Holder {
        static RCCallClientImpl instance = new RCCallClientImpl();
    }

    public static RCCallClientImpl getInstance() {
        return Holder.instance;
    }

    @Override
    public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCCallResultCallback callBack) {
        sendSubscribeStreamsMessage(streams, callBack);
    }

    /**
     * Wraps the single stream in a one-element list so it takes the same validation and
     * SUBSCRIBE_STREAMS path as the list overload.
     */
    @Override
    public void subscribeStream(RCRTCInputStream stream, IRCCallResultCallback callBack) {
        List<RCRTCInputStream> inputStreams = new ArrayList<>();
        inputStreams.add(stream);
        sendSubscribeStreamsMessage(inputStreams, callBack);
    }

    @Override
    public void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCCallResultCallback callBack) {
        sendUnsubscribeStreamsMessage(streams, callBack);
    }

    /**
     * Unlike the subscribe path, sendUnsubscribeStreamsMessage forwards the list without an
     * emptiness check, so the one-element list goes straight to the UNSUBSCRIBE_STREAMS event.
     */
    @Override
    public void unsubscribeStream(RCRTCInputStream stream, IRCCallResultCallback callBack) {
        ArrayList<RCRTCInputStream> inputStreams = new ArrayList<>();
        inputStreams.add(stream);
        sendUnsubscribeStreamsMessage(inputStreams, callBack);
    }

    @Override
    public void subscribeAndUnsubscribeStreams(
            List<? extends RCRTCInputStream> subscribeStreams,
            List<? extends RCRTCInputStream> unsubscribeStreams,
            IRCCallResultCallback callBack) {
        CallReportUtil.appTask(
                "CallSubscribeAndUnsubscribeStreams",
                "",
                "");
        // A parameter error is returned only when both lists are null. One null list with the
        // other present is passed to the SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS event unchanged.
        if (subscribeStreams == null && unsubscribeStreams == null) {
            CallReportUtil.appError(
                    "CallSubscribeAndUnsubscribeStreams",
                    "code",
                    CallErrorCode.PARAMETER_ERROR.getValue());
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // The state machine receives the two lists and the wrapping callback as separate message
        // arguments, in the order subscribe, unsubscribe, callback.
        sendMessage(
                CallEvent.SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS,
                subscribeStreams,
                unsubscribeStreams,
                new IRCCallResultCallback() {
                    @Override
                    public void onSuccess() {
                        CallReportUtil.appRes(
                                "CallSubscribeAndUnsubscribeStreams",
                                "",
                                "");
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        CallReportUtil.appError(
                                "CallSubscribeAndUnsubscribeStreams",
                                "code",
                                errorCode.getValue());
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                    }
                });
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the RTC engine teardown and
     * re-initialisation below. It returns null when the client has not been initialised, reuses
     * the engine when the joined RTC room is the current call, and otherwise tears down and
     * rebuilds the engine before wrapping a new stream object.
     */
    @Override
    public synchronized RCCallAudioVideoStream createLocalAudioVideoStream(RCRTCConfig config) {
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus status = RongCoreClient.getInstance().getCurrentConnectionStatus();
        CallReportUtil.appTask(
                "createLocalAudioVideoStream",
                "IMCurrentConnectionStatus|version|RCRTCConfig",
                status == null ? "null" : status.name(),
                getVersion(),
                config == null ? "null" : ((RCRTCConfigImpl) config).formatLogString());
        // Without a context RTCManager.init cannot run, so the method reports an error and returns
        // null instead of a stream.
        if (mApplicationContext == null) {
            CallReportUtil.appError(
                    "createLocalAudioVideoStream",
                    "desc",
                    "applicationContext is empty.IM is not init");
            return null;
        }
        // For example, the no-argument overload and the lazy creation in start, accept and join
        // all pass null, so they all get an engine with auto-reconnect disabled.
        if (config == null) {
            mRTCConfig = RCRTCConfig.Builder.create()
                    .enableAutoReconnect(false)
                    .build();
        } else {
            mRTCConfig = config;
        }

        // When the RTC room id equals the main session's call id, a call is already in the engine.
        // A new wrapper is returned without touching the engine, so the live call's room is not
        // torn down.
        if (RTCManager.getInstance().getRoom() != null
                && !TextUtils.isEmpty(RTCManager.getInstance().getRoom().getRoomId())
                && mCallSession != null
                && TextUtils.equals(RTCManager.getInstance().getRoom().getRoomId(), mCallSession.getCallId())) {
            mCallAudioVideoStream = new CallAudioVideoStreamImpl(this);
            CallReportUtil.appRes(
                    "createLocalAudioVideoStream",
                    "desc|RCCallAudioVideoStream",
                    "the current call",
                    mCallAudioVideoStream);
            return mCallAudioVideoStream;
        }

        // A capturing camera is stopped before unInit so that capture does not continue on an
        // engine that is about to be released.
        if (mCallAudioVideoStream != null) {
            RCCallCameraOutputStream cameraOutputStream = mCallAudioVideoStream.getCameraOutputStream();
            if (cameraOutputStream != null && cameraOutputStream.isCapturing()) {
                CallReportUtil.appError(
                        "createLocalAudioVideoStream",
                        "desc", "releaseCamera");
                cameraOutputStream.stopCamera();
            }
        }
        // The wrapper field is cleared between unInit and init, and a new RTCEngineEventWrapper is
        // registered only after init. Registering the status listener again is needed because the
        // rebuilt engine does not keep listeners from the old one.
        RTCManager.getInstance().unInit();
        mRtcEngineEventWrapper = null;
        RTCManager.getInstance().init(mApplicationContext, mRTCConfig);
        mRtcEngineEventWrapper = new RTCEngineEventWrapper(this);
        RTCManager.getInstance().registerEventListener(mRtcEngineEventWrapper);
        if (mRtcStatusReportListener != null) {
            RTCManager.getInstance().registerStatusReportListener(mRtcStatusReportListener);
        }
        mCallAudioVideoStream = new CallAudioVideoStreamImpl(this);
        CallReportUtil.appRes(
                "createLocalAudioVideoStream",
                "",
                "");
        return mCallAudioVideoStream;
    }

    /**
     * Synchronized like the config overload, which it may call. If the RTC engine already has both
     * a default camera stream and a default mic stream, only a new wrapper is built. Otherwise it
     * falls through to a full engine rebuild with a null config.
     */
    @Override
    public synchronized RCCallAudioVideoStream createLocalAudioVideoStream() {
        RCRTCCameraOutputStream defaultVideoStream = RCRTCEngine.getInstance().getDefaultVideoStream();
        RCRTCMicOutputStream defaultAudioStream = RCRTCEngine.getInstance().getDefaultAudioStream();
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus status = RongCoreClient.getInstance().getCurrentConnectionStatus();
        CallReportUtil.appTask(
                "createLocalAudioVideoStream",
                "IMCurrentConnectionStatus|version|defaultVideoStream|defaultAudioStream",
                status == null ? "null" : status.name(),
                getVersion(), defaultVideoStream,
                defaultAudioStream);
        if (defaultVideoStream != null && defaultAudioStream != null) {
            mCallAudioVideoStream = new CallAudioVideoStreamImpl(this);
            CallReportUtil.appRes(
                    "createLocalAudioVideoStream",
                    "", "");
            return mCallAudioVideoStream;
        }
        return createLocalAudioVideoStream(null);
    }

    @Override
    public RCRTCScreenShareOutputStream getScreenShareVideoStream() {
        return RTCManager.getInstance().getScreenShareVideoStream();
    }

    @Override
    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean replace, boolean playback,
                                                                  String tag,
                                                                  RCRTCVideoStreamConfig config) {
        return RTCManager.getInstance().createFileVideoOutputStream(path, replace, playback, tag, config);
    }

    @Override
    public RCRTCVideoOutputStream createVideoOutputStream(String tag, RCRTCVideoStreamConfig config) {
        return RTCManager.getInstance().createVideoOutputStream(tag, config);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void publishStreams(List<? extends RCRTCOutputStream> streams, IRCCallResultCallback callBack) {
        sendPublishStreamsMessage(streams, callBack);
    }

    @Override
    public void unpublishStreams(List<RCRTCOutputStream> streams, IRCCallResultCallback callBack) {
        sendUnpublishStreamsMessage(streams, callBack);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void publishStream(RCRTCOutputStream stream, IRCCallResultCallback callBack) {
        List<RCRTCOutputStream> streams = new ArrayList<>();
        streams.add(stream);
        sendPublishStreamsMessage(streams, callBack);
    }

    @Override
    public void unpublishStream(RCRTCOutputStream stream, IRCCallResultCallback callBack) {
        List<RCRTCOutputStream> streams = new ArrayList<>();
        streams.add(stream);
        sendUnpublishStreamsMessage(streams, callBack);
    }

    /**
     * Logs the call id and the current state name, each "null" when missing, then returns
     * mCallSession, which may be null.
     */
    @Override
    public RCRTCRongCallSession getCurrentCallSession() {
        AbstractBaseState currentState = getCurrentState();
        String callId = "null";
        if (mCallSession != null) {
            callId = mCallSession.getCallId();
        }
        String currentStateMachineName = "null";
        if (currentState != null) {
            currentStateMachineName = currentState.getName();
        }
        CallReportUtil.libStatusPrint("CallProcessLog", "getCurrentCallSession|currentStateMachine",
                callId, currentStateMachineName);
        return mCallSession;
    }

    /**
     * The server sync runs with the current IM user id. Both results are re-posted through
     * onSuccessCallback and onFailedCallback, so the caller's callback runs on the callback thread
     * and not on the signal manager's thread.
     */
    @Override
    public void getCallRecords(long syncTime, int pageSize, int order, final IRCCallResultDataCallback<RCCallRecord> callback) {
        CallReportUtil.appTask("(CallPlus)getCallRecordsFromServer", "syncTime|pageSize|order", syncTime, pageSize, order);
        // Negative page sizes are clamped, for example -5 becomes 0, before the request is built.
        if (pageSize < 0) {
            pageSize = 0;
        }
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().syncCallLog(currentUserId, syncTime, pageSize, order, new IRCCallResultDataCallback<RCCallRecord>() {
            @Override
            public void onSuccess(RCCallRecord info) {
                CallReportUtil.appRes("(CallPlus)getCallRecordsFromServer", "size|hasMore|syncTime|order", info.getRecordArrayList().size(), info.isHasMore(), info.getSyncTime(), order);
                onSuccessCallback(info, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("(CallPlus)getCallRecordsFromServer", "code", errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public void deleteCallRecords(final List<String> callIds, final IRCCallResultCallback callback) {
        CallReportUtil.appTask("deleteCallRecords", "callId", callIds == null ? "null" : callIds.toString());
        // A null or empty id list fails at once with CALL_ID_CANNOT_BE_EMPTY and no server request
        // is made.
        if (callIds == null || callIds.size() == 0) {
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
            CallReportUtil.appError("deleteCallRecords", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().deleteCallLog(currentUserId, callIds, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                CallReportUtil.appRes("deleteCallRecords", "callId", callIds.toString());
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("deleteCallRecords", "callId|code", callIds.toString(), errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });

    }

    @Override
    public void getCurrentUserHasCallStatus(final IRCCallResultDataCallback<RCHasCallStatus> callback) {
        CallReportUtil.appTask("getCurrentUserHasCallStatus", "", "");
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().getCurrentUserHasCall(currentUserId, new IRCCallResultDataCallback<RCHasCallStatus>() {
            @Override
            public void onSuccess(RCHasCallStatus data) {
                CallReportUtil.appRes("getCurrentUserHasCallStatus", "HasCallStatus", data.name());
                onSuccessCallback(data, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("getCurrentUserHasCallStatus", "code", errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public void getCurrentUserHasNotEndedCallRecords(final IRCCallResultDataCallback<List<RCNotEndedCallRecord>> callback) {
        CallReportUtil.appTask("getCurrentUserHasNotEndedCallRecords", "", "");
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().getCurrentUserHasNotEndedCallRecords(currentUserId, new IRCCallResultDataCallback<List<RCNotEndedCallRecord>>() {
            @Override
            public void onSuccess(List<RCNotEndedCallRecord> data) {
                CallReportUtil.appRes("getCurrentUserHasNotEndedCallRecords", "", "");
                onSuccessCallback(data, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("getCurrentUserHasNotEndedCallRecords", "code", errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });
    }

    @Override
    public void cleanCurrentUserCallRecords(IRCCallResultCallback callback) {
        CallReportUtil.appTask("cleanCurrentUserCallRecords", "", "");
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().cleanCurrentUserCallRecords(currentUserId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                CallReportUtil.appRes("cleanCurrentUserCallRecords", "", "");
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("cleanCurrentUserCallRecords", "code", errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * Asks the server whether toUserId can take calls. An empty user id fails locally before any
     * request.
     */
    @Override
    public void queryUserSupport(String toUserId, final IRCCallResultDataCallback<Boolean> callback) {
        CallReportUtil.appTask("queryUserSupport", "toUserId", toUserId);
        if (TextUtils.isEmpty(toUserId)) {
            onFailedCallback(CallErrorCode.USER_ID_CANNOT_BE_EMPTY, callback);
            CallReportUtil.appError("queryUserSupport", "code", CallErrorCode.USER_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallSignalManager.getInstance().queryUserSupport(currentUserId, toUserId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                CallReportUtil.appRes("queryUserSupport", "supported|toUserId", data, toUserId);
                // The answer is true only when the JSON field supported is 1. A missing field
                // reads as 0 through optInt, and malformed JSON leaves false. In every case
                // success is reported, for example {"supported":2} yields false.
                boolean supported = false;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int supportedInt = jsonObject.optInt("supported");
                    supported = supportedInt == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSuccessCallback(supported, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("queryUserSupport", "code", errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * Adapts the detailed time query to a single value: on success only
     * RCCallTimeInfo.getDuration() is passed on, and failures are forwarded unchanged.
     */
    @Override
    public void getCallTimeInfo(String callId, final IRCCallResultDataCallback<Long> callback) {
        getCallTime(callId, new IRCCallResultDataCallback<RCCallTimeInfo>() {
            @Override
            public void onSuccess(RCCallTimeInfo data) {
                if (callback != null) {
                    callback.onSuccess(data.getDuration());
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    @Override
    public void getCallTimeStampData(String callId, IRCCallResultDataCallback<RCCallTimeStampInfo> callback) {
        getCallTimeStamp(callId, callback);
    }

    @Override
    public void getCallTimeData(String callId, IRCCallResultDataCallback<RCCallTimeInfo> callback) {
        getCallTime(callId, callback);
    }

    /**
     * Runs through the state machine as CLEAN_CURRENT_USER_CALL_SESSION, so the current state
     * decides how it is handled. It is logged under the name endUserAbnormalCalls.
     */
    @Override
    public void cleanCurrentUserCallSession(boolean allDevice, final IRCCallResultCallback callback) {
        CallReportUtil.appTask("endUserAbnormalCalls", "allDevice", allDevice);
        sendMessage(CallEvent.CLEAN_CURRENT_USER_CALL_SESSION, allDevice, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("endUserAbnormalCalls", "", "");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("endUserAbnormalCalls", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }


    @Override
    public void muteAllRemoteAudio(boolean mute, final IRCCallResultCallback callback) {
        RTCManager.getInstance().muteAllRemoteAudio(mute, callback);
    }

    @Override
    public void querySingleCallPreParams(RCUserData userData, final IRCCallResultDataCallback<RCSingleCallPreParams> callback) {
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallReportUtil.appTask("querySingleCallPreParams", "userData|currentUserId", userData, currentUserId);
        // A null user or an empty user id fails with PARAMETER_ERROR before the server query.
        if (userData == null || TextUtils.isEmpty(userData.getUserId())) {
            CallReportUtil.appError("querySingleCallPreParams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            onFailedCallback(CallErrorCode.PARAMETER_ERROR, callback);
            return;
        }
        String toUserId = userData.getUserId();
        CallSignalManager.getInstance().querySingleCallPreParams(currentUserId, toUserId, new IRCCallResultDataCallback<RCSingleCallPreParams>() {
            @Override
            public void onSuccess(RCSingleCallPreParams data) {
                CallReportUtil.appRes("querySingleCallPreParams", "data", data.toString());
                onSuccessCallback(data, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("querySingleCallPreParams", "code", errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * Reports the last read call for the current user. Each report carries a freshly generated
     * random UUID alongside the call id.
     */
    @Override
    public void reportLastReadCall(String callId, final IRCCallResultCallback callback) {
        String currentUserId = IMManager.getInstance().getCurrentUserId();
        CallReportUtil.appTask("reportLastReadCall", "callId|currentUserId", callId, currentUserId);
        if (TextUtils.isEmpty(callId)) {
            CallReportUtil.appError("reportLastReadCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
            return;
        }
        CallSignalManager.getInstance().reportLastReadCall(CallUtils.randomUUID(), currentUserId, callId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("reportLastReadCall", "", "");
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("reportLastReadCall", "code", errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * The wrapper is built in the constructor, so the null check only guards against it being
     * absent. The listener is stored inside the wrapper, which delivers events on the callback
     * handler.
     */
    @Override
    public void setCallRecordEventListener(IRCCallRecordEventListener listener) {
        if (mCallRecordEventListener != null) {
            mCallRecordEventListener.setCallRecordEventListener(listener);
        }
    }

    /**
     * Accepts null to clear the main session, and logs the new call id or "null" under
     * CacheSession.
     */
    public void setCallSession(CallSessionImpl callSession) {
        mCallSession = callSession;
        String callId = "null";
        if (mCallSession != null) {
            callId = mCallSession.getCallId();
        }
        CallReportUtil.libStatus("CacheSession", "callId|desc", callId, "setMainCallSession");
    }

    /**
     * An empty call id is ignored and logged. A null session removes that call id's entry instead
     * of storing it.
     */
    public void setTemporaryCallSession(String callId, CallSessionImpl callSession) {
        if (TextUtils.isEmpty(callId)) {
            CallReportUtil.libError("CacheSession", "desc", "setTemporaryCallSession(). callId is empty");
            return;
        }
        if (mTemporaryCallSessionHashMap == null) {
            CallReportUtil.libError("CacheSession", "desc|callId", "setTemporaryCallSession(). mTemporaryCallSessionHashMap is empty", callId);
            return;
        }
        if (callSession == null) {
            mTemporaryCallSessionHashMap.remove(callId);
            CallReportUtil.libStatus("CacheSession", "desc|callId", "mTemporaryCallSessionHashMap.remove", callId);
            return;
        }
        // isStorageSuccess turns false only if put throws. The outcome is logged either way, and
        // the method does not report it to the caller.
        boolean isStorageSuccess = true;
        try {
            mTemporaryCallSessionHashMap.put(callId, callSession);
        } catch (Exception e) {
            isStorageSuccess = false;
            CallReportUtil.libError("CacheSession", "desc|callId|exception", "mTemporaryCallSessionHashMap.put", callId, e.getMessage());
        }
        CallReportUtil.libStatus("CacheSession", "callId|isStorageSuccess", callId, isStorageSuccess);
    }

    /**
     * executionFunctionName only labels the log entries. The method returns null for an empty id,
     * or when nothing is stored under it, after logging which caller asked.
     */
    public CallSessionImpl getTemporaryCallSession(String callId, String executionFunctionName) {
        if (mTemporaryCallSessionHashMap == null) {
            CallReportUtil.libError("CacheSession", "desc|executionFunctionName", "getTemporaryCallSession().mTemporaryCallSessionHashMap is empty", executionFunctionName);
            return null;
        }
        if (TextUtils.isEmpty(callId)) {
            CallReportUtil.libError("CacheSession", "desc|executionFunctionName", "getTemporaryCallSession(). callId is empty", executionFunctionName);
            return null;
        }
        CallSessionImpl tmpSession = mTemporaryCallSessionHashMap.get(callId);
        if (tmpSession == null) {
            CallReportUtil.libError("CacheSession", "desc|callId|executionFunctionName", "mTemporaryCallSessionHashMap.get.callSession is empty", callId, executionFunctionName);
        }
        return tmpSession;
    }

    /**
     * Must run before any call or stream operation. It sets the application context used by
     * createLocalAudioVideoStream and getContext, installs the signal listener that feeds signals
     * back into this client, and initialises the shared preferences read by
     * getCurrentStandardTimeMillis.
     */
    public void initCall(Context application) {
        IMManager.getInstance().init(application);
        mApplicationContext = application;
        CallStatisticsUtils.setContext(mApplicationContext);
        CallSignalManager.getInstance().setCallSignalListener(new CallSignalListener(this));
        SharedPreferencesUtils.getInstance().init(application);
        RetryClient.getInstance().init();
    }

    /**
     * Room and event listeners are unregistered only when RTCManager says the engine needs
     * releasing. The event wrapper reference is dropped in both cases.
     */
    public void releaseRTCEngine() {
        boolean needReleaseRTCEngine = RTCManager.getInstance().needReleaseRTCEngine();
        if (needReleaseRTCEngine) {
            RTCManager.getInstance().unregisterRoomListener();
            RTCManager.getInstance().unregisterEventListener();
        }
        mRtcEngineEventWrapper = null;
        CallReportUtil.libStatus("CallProcessLog", "needReleaseRTCEngine|desc", needReleaseRTCEngine, "releaseRTCEngine");
    }

    @Override
    public void setReceivedCallListener(IRCReceivedCallListener listener) {
        if (mReceivedCallListenerWrapper != null) {
            mReceivedCallListenerWrapper.setReceivedCallListener(listener);
        }
    }

    @Override
    public void setVoIPCallListener(IRCCallListener listener) {
        if (mCallListenerWrapper != null) {
            mCallListenerWrapper.setRCCallListener(listener);
        }
    }

    @Override
    public void setCallDurationListener(RCCallDurationListener listener) {
        CallDurationManager.getInstance().setCallDurationListener(listener);
    }

    /**
     * Builds a start config from the target info alone and passes no secret chat or extension.
     * startCallInternal then substitutes non-encrypted and empty defaults.
     */
    @Override
    public void startMultiCall(RCTargetInfo targetInfo, List<RCUserData> userDataList, RCCallConfig callConfig, IRCStartCallResultDataCallback callback) {
        RCStartCallConfig startCallConfig = RCStartCallConfig.Builder.create().setTargetInfo(targetInfo).build();
        startCallInternal(startCallConfig, userDataList, RCCallType.GROUP, callConfig, null, null, callback);
    }

    /**
     * callExtension is dereferenced at once, so it must not be null. Encryption is read from the
     * CallPlusOptionImpl behind the option; with no option or no encryption, the call uses a
     * non-encrypted RCSecretChat with an empty key.
     */
    @Override
    public void startMultiCall(RCStartCallConfig startCallConfig, List<RCUserData> userDataList, RCCallConfig callConfig, CallExtension callExtension,
                               IRCStartCallResultDataCallback callback) {
        RCCallPlusEncryption callPlusEncryption = null;
        RCCallPlusOption callPlusOption = callExtension.getCallPlusOption();
        if (callPlusOption != null) {
            callPlusEncryption = ((CallPlusOptionImpl)callPlusOption).getCallPlusEncryption();
        }
        RCSecretChat secretChat ;
        if (callPlusEncryption == null) {
            secretChat = new RCSecretChat(false, "");
        }else {
            secretChat = new RCSecretChat(callPlusEncryption.isEncrypted(), callPlusEncryption.getEncryptedMessage());
        }
        startCallInternal(startCallConfig, userDataList, RCCallType.GROUP, callConfig, secretChat, callExtension, callback);
    }



    @Override
    public void startSingleCall(RCTargetInfo targetInfo, RCUserData user, RCCallConfig callConfig, RCSecretChat secretChat, CallExtension callExtension, IRCStartCallResultDataCallback callback) {
        // A null user or a user without an id fails with PARAMETER_ERROR before a client call id
        // is generated or the config is changed.
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        List<RCUserData> userDataList = new ArrayList<>(1);
        userDataList.add(user);
        RCStartCallConfig startCallConfig = RCStartCallConfig.Builder.create().setTargetInfo(targetInfo).build();
        startCallInternal(startCallConfig, userDataList, RCCallType.PRIVATE, callConfig, secretChat, callExtension, callback);
    }

    @Override
    public void startSingleCall(RCStartCallConfig startCallConfig, RCUserData user, RCCallConfig callConfig, RCSecretChat secretChat, IRCStartCallResultDataCallback callback) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        List<RCUserData> userDataList = new ArrayList<>(1);
        userDataList.add(user);
        startCallInternal(startCallConfig, userDataList, RCCallType.PRIVATE, callConfig, secretChat, null, callback);
    }

    /**
     * 发起呼叫内部方法
     *
     * @param startCallConfig 呼叫配置
     * @param userDataList    被呼叫用户信息列表
     * @param callType        呼叫类型
     * @param callConfig      通话配置
     * @param secretChat      加密信息，为空时不加密
     * @param callExtension   扩展信息
     * @param callback        回调 {@link IRCStartCallResultDataCallback}
     */
    private synchronized void startCallInternal(RCStartCallConfig startCallConfig, List<RCUserData> userDataList, RCCallType callType,
                                                RCCallConfig callConfig, RCSecretChat secretChat, CallExtension callExtension, final IRCStartCallResultDataCallback callback) {
        // Synchronized with the other engine-changing entry points. The start time feeds the
        // elapsed milliseconds in the start statistics, for example a start at 10,000 ms that
        // succeeds at 10,350 ms reports 350.
        final long startTime = System.currentTimeMillis();
        // The client-side call id is generated locally before any server id exists. It fills both
        // id slots of the extension and labels the statistics and log entries.
        final String clientCallId = CallUtils.makeCallId();
        if (callExtension == null) {
            callExtension = new CallExtension(null, "");
        }
        callExtension.setClientCallId(clientCallId, clientCallId);
        if (secretChat == null) {
            secretChat = new RCSecretChat(false, "");
        }

        // Read before setCallConfig replaces mCallConfig, so the logged media type is the previous
        // config's, while the log's callConfig entry shows the new one.
        String mediaTypeName = "";
        if (mCallConfig != null && mCallConfig.getMediaType() != null) {
            mediaTypeName = mCallConfig.getMediaType().name();
        }
        // Besides replacing mCallConfig, this sends the new config's audio settings to RTCManager
        // before the call starts.
        setCallConfig(callConfig);

        CallReportUtil.appTask(
                "startCall",
                "clientCallId|startCallConfig|callType|secretChat|mediaType|callConfig",
                clientCallId,
                startCallConfig == null ? "null" : startCallConfig.toString(),
                callType == null ? "null" : callType.name(),
                secretChat.toString(),
                mediaTypeName,
                mCallConfig == null ? "null" : mCallConfig.toString());

        // An empty or null callee list fails with USER_LIST_CANNOT_BE_EMPTY after the config has
        // been replaced, so a rejected start still leaves the new config in place.
        if (userDataList == null || userDataList.isEmpty()) {
            CallReportUtil.appError("startCall", "");
            onFailedCallback(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY, callback);
            return;
        }

        // The stream is created only when it is missing, which may rebuild the RTC engine with a
        // null config.
        if (mCallAudioVideoStream == null) {
            CallReportUtil.libWarn("CallProcessLog", "desc", "RCCallAudioVideoStream is empty");
            createLocalAudioVideoStream(null);
        }

        // The START_CALL handler reads these arguments by position: start config, client call id,
        // users, media type value, call type value, secret chat, extension and callback.
        sendMessage(
                CallEvent.START_CALL,
                startCallConfig,
                clientCallId,
                userDataList,
                mCallConfig.getMediaType().getValue(),
                callType.getValue(),
                secretChat,
                callExtension,
                new IRCStartCallResultDataCallback() {
                    @Override
                    public void onSuccess(RCRTCRongCallSession data) {
                        // Success statistics use code 0 and take the media type, call type and ids
                        // from the returned session instead of from the local config.
                        CallStatisticsUtils.uploadDurationStart(CallStatisticsUtils.START,
                                0,
                                System.currentTimeMillis() - startTime,
                                data.getMediaType().getValue(),
                                data.getCallType().getValue(),
                                data.getCallId(),
                                data.getClientCallId());
                        CallReportUtil.appRes("startCall", "clientCallId", clientCallId);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onBusyLineUsers(String callId, List<RCCallUser> userList) {
                        CallReportUtil.appStatus("startCall", "desc", "OnBusyLineUsers");
                        if (callback != null) {
                            callback.onBusyLineUsers(callId, userList);
                        }
                    }

                    @Override
                    public void onUserVersionSupport(String callId, List<RCUserVersionSupportInfo> userVersionSupportInfoList) {
                        super.onUserVersionSupport(callId, userVersionSupportInfoList);
                        CallReportUtil.appStatus("startCall", "desc", "onUserVersionSupport");
                        if (callback != null) {
                            callback.onUserVersionSupport(callId, userVersionSupportInfoList);
                        }
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // The failure statistics read the media type from mCallConfig, which
                        // setCallConfig filled with defaults when the caller's config was null.
                        CallStatisticsUtils.uploadDurationStart(CallStatisticsUtils.START,
                                errorCode.getValue(),
                                System.currentTimeMillis() - startTime,
                                mCallConfig.getMediaType().getValue(),
                                callType.getValue(),
                                "",
                                clientCallId);
                        CallReportUtil.appError("startCall", "clientCallId|code", clientCallId, errorCode.getValue());
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                        // A blacklisted failure gives the caller two notifications: onFailed
                        // first, then onBlacklisted with the client call id.
                        if (errorCode.getValue() == BLACKLISTED && callback != null) {
                            callback.onBlacklisted(errorCode, clientCallId);
                        }
                    }
                });
    }

    /**
     * 邀请加入通话
     *
     * @param userDataList 被邀请的用户的ID
     * @param callback  回调结果{@link IRCCallResultDataCallback<List<RCCallUser>>}
     */
    @Override
    public void inviteCall(List<RCUserData> userDataList, CallExtension callExtension, final IRCCallResultDataCallback<List<RCCallUser>> callback) {
        // Builds a comma-joined list of ids for logging only, skipping null users and empty ids.
        // For example, users a, null and b give "a,b,".
        StringBuilder stringBuilder = new StringBuilder();
        if (userDataList != null) {
            for (RCUserData userData : userDataList) {
                if (userData != null && !TextUtils.isEmpty(userData.getUserId())) {
                    stringBuilder.append(userData.getUserId()).append(",");
                }
            }
        }

        // callExtension.toString() is called before any check, so this overload needs a non-null
        // extension.
        CallReportUtil.appTask("inviteCall", "userIds|callExtension", stringBuilder.toString(), callExtension.toString());
        if (userDataList == null || userDataList.isEmpty()) {
            CallReportUtil.appError("inviteCall", "code", CallErrorCode.USER_LIST_CANNOT_BE_EMPTY.getValue());
            if (callback != null) {
                callback.onFailed(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY);
            }
            return;
        }
        sendMessage(CallEvent.INVITE_CALL, userDataList, callExtension, new IRCCallResultDataCallback<List<RCCallUser>>() {
            @Override
            public void onSuccess(List<RCCallUser> data) {
                CallReportUtil.appRes("inviteCall", "", "");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("inviteCall", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Same checks as the other overload, but it sends INVITE_CALL2 with a fresh empty extension
     * and reports busy-line and version-support results through separate callbacks.
     */
    @Override
    public void inviteCall(List<RCUserData> userDataList, final IRCInviteCallResultDataCallback callback) {
        StringBuilder stringBuilder = new StringBuilder();
        if (userDataList != null) {
            for (RCUserData userData : userDataList) {
                if (userData != null && !TextUtils.isEmpty(userData.getUserId())) {
                    stringBuilder.append(userData.getUserId()).append(",");
                }
            }
        }

        CallReportUtil.appTask("inviteCall", "userIds", stringBuilder.toString());
        if (userDataList == null || userDataList.isEmpty()) {
            CallReportUtil.appError("inviteCall", "code", CallErrorCode.USER_LIST_CANNOT_BE_EMPTY.getValue());
            if (callback != null) {
                callback.onFailed(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY);
            }
            return;
        }
        CallExtension callExtension = new CallExtension(null, "");
        sendMessage(CallEvent.INVITE_CALL2, userDataList, callExtension, new IRCInviteCallResultDataCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("inviteCall", "", "");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onBusyLineUsers(String callId, List<RCCallUser> userList) {
                CallReportUtil.appStatus("inviteCall", "desc|userList", "OnBusyLineUsers", userList);
                if (callback != null) {
                    callback.onBusyLineUsers(callId, userList);
                }
            }

            @Override
            public void onUserVersionSupport(String callId, List<RCUserVersionSupportInfo> list) {
                super.onUserVersionSupport(callId, list);
                CallReportUtil.appStatus("inviteCall", "desc|list", "onUserVersionSupport", list);
                if (callback != null) {
                    callback.onUserVersionSupport(callId, list);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("inviteCall", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * 接听当前通话
     *
     * @param callId   当前通话会话ID
     * @param callback 回调 {@link IRCCallResultCallback}
     */
    @Override
    public synchronized void acceptCall(final String callId, RCCallConfig callConfig, String extra, final IRCCallResultCallback callback) {
        final long startTime = System.currentTimeMillis();
        // The session is looked up before the call id is checked, so the accept statistics include
        // media and call type whenever the session is known, even for failures.
        final CallSessionImpl callSession = getCallSession(callId);
        CallReportUtil.appTask(
                "acceptCall",
                "callId|callConfig|extra",
                callId,
                callConfig == null ? "null" : callConfig.toString(),
                extra);
        // An empty call id is reported to the statistics with CALL_ID_CANNOT_BE_EMPTY and fails
        // before the config is replaced or the stream created.
        if (TextUtils.isEmpty(callId)) {
            uploadStatisticsAcceptCall(callId, callSession, CallStatisticsUtils.ACCEPT, startTime, CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            }
            CallReportUtil.appError("acceptCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }
        setCallConfig(callConfig);

        if (mCallAudioVideoStream == null) {
            CallReportUtil.appError("CallProcessLog", "desc", "RCCallAudioVideoStream is empty");
            createLocalAudioVideoStream(null);
        }

        sendMessage(CallEvent.ACCEPT_CALL, callId, extra, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                uploadStatisticsAcceptCall(callId, callSession, CallStatisticsUtils.ACCEPT, startTime, null);
                CallReportUtil.appRes("acceptCall", "callId", callId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                uploadStatisticsAcceptCall(callId, callSession, CallStatisticsUtils.ACCEPT, startTime, errorCode);
                CallReportUtil.appError("acceptCall", "callId|code", callId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * 挂断当前通话
     *
     * @param callback 回调 {@link IRCHangupCallback}
     */
    @Override
    public void hangUpCall(IRCHangupCallback callback) {
        String currentCallId = "";
        String clientCallId = "";
        if (mCallSession != null && !TextUtils.isEmpty(mCallSession.getCallId())) {
            currentCallId = mCallSession.getCallId();
            clientCallId = mCallSession.getClientCallId();
        }
        RCCallReason reason = getHangupReason();
        CallReportUtil.appTask(
                "hangupCall",
                "currentCallId|clienetCallId|reason",
                currentCallId,
                clientCallId,
                reason.name());
        // The extension carries the client call id and the server call id so that the hangup can
        // be matched on both.
        CallExtension callExtension = new CallExtension(null, null);
        callExtension.setClientCallId(clientCallId, currentCallId);
        hangUpCallInternal(currentCallId, reason, callExtension, callback);
    }

    /**
     * The reason follows the current state: inviting gives CANCELED, incoming or push incoming
     * gives DECLINED, and connected gives ENDED. Any other state, such as idle or disconnecting,
     * gives IDLE.
     */
    private RCCallReason getHangupReason() {
        RCCallReason reason = RCCallReason.IDLE;
        AbstractBaseState currentState = getCurrentState();
        if (currentState == mInvitingState) {
            reason = RCCallReason.CANCELED;
        } else if (currentState == mIncomingState || currentState == mPushInComingState) {
            reason = RCCallReason.DECLINED;
        } else if (currentState == mConnectedState) {
            reason = RCCallReason.ENDED;
        } else if (currentState == mConnectingState || currentState == mPushConnectingState) {
            // In the two connecting states the reason depends on who started the call. If the
            // current IM user is not the calling user the reason is DECLINED, and if they placed
            // the call it is CANCELED.
            if (!TextUtils.equals(mCallSession.getCallingUserId(), IMManager.getInstance().getCurrentUserId())) {
                reason = RCCallReason.DECLINED;
            } else {
                reason = RCCallReason.CANCELED;
            }
        }
        return reason;
    }

    /**
     * 挂断通话ID为callId的通话
     *
     * @param callId   当前通话会话ID
     * @param callback 回调 {@link IRCHangupCallback}
     */
    @Override
    public void hangUpCall(final String callId, int reasonCode, CallExtension callExtension, final IRCHangupCallback callback) {
        RCCallReason reason = RCCallReason.NONE;
        if (reasonCode == -1) {
            reason = getHangupReason();
        } else {
            reason = RCCallReason.valueOf(reasonCode);
        }
        CallReportUtil.appTask(
                "hangupCall",
                "callId|reason|callExtension|reasonCode",
                callId,
                reason.name(),
                callExtension.toString(),
                reasonCode);
        hangUpCallInternal(callId, reason, callExtension, callback);
    }

    /**
     * Ends a ringing call for the busy-line case through the SYS_STATUS_UP_BUSY_LINE_RINGING event
     * instead of HANGUP_CALL. The reason is fixed to BUSY_LINE_RINGING.
     */
    @Override
    public void hangupForBusyRing(String callId, IRCCallResultCallback callback) {
        final long startTime = System.currentTimeMillis();
        final RCCallReason reason = RCCallReason.BUSY_LINE_RINGING;
        final CallSessionImpl callSession = getCallSession(callId);
        CallReportUtil.appTask(
                "hangupCall",
                "callId|reason",
                callId,
                reason.name());

        if (TextUtils.isEmpty(callId)) {
            uploadStatistics(callId, callSession, CallStatisticsUtils.HANGUP, startTime, CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
            CallReportUtil.appError("hangupCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        // Only the main session can be hung up this way. A call id that matches only a temporary
        // session fails with CALL_ID_NOT_THE_CURRENT_CALL.
        if (mCallSession == null || !TextUtils.equals(mCallSession.getCallId(), callId)) {
            uploadStatistics(callId, callSession, CallStatisticsUtils.HANGUP, startTime, CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL);
            onFailedCallback(CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL, callback);
            CallReportUtil.appError(
                    "hangupCall",
                    "code",
                    CallErrorCode.CALL_ID_NOT_THE_CURRENT_CALL.getValue());
            return;
        }

        sendMessage(CallEvent.SYS_STATUS_UP_BUSY_LINE_RINGING, callId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                uploadStatistics(callId, callSession, CallStatisticsUtils.HANGUP, startTime, null);
                CallReportUtil.appRes("hangupCall", "callId|reason", callId, reason);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                uploadStatistics(callId, callSession, CallStatisticsUtils.HANGUP, startTime, errorCode);
                CallReportUtil.appError("hangupCall", "callId|code|reason", callId, errorCode.getValue(), reason);
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Shared by both hangUpCall overloads. When a session is found for the id, its client call id
     * replaces whatever the extension carried. The caller's callback gets the call id on both
     * success and failure.
     */
    private void hangUpCallInternal(final String callId, RCCallReason reason, CallExtension callExtension, final IRCHangupCallback callback) {
        final long startTime = System.currentTimeMillis();
        final CallSessionImpl callSession = getCallSession(callId);
        String clientCallId = "";
        if (callSession != null) {
            clientCallId = callSession.getClientCallId();
            callExtension.setClientCallId(clientCallId, callId);
        }
        CallReportUtil.appStatus("hangupCall", "callId|clientCallId|reason", callId, clientCallId, reason.name());
        sendMessage(CallEvent.HANGUP_CALL, callId, reason, callExtension, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                uploadStatistics(callId, callSession, CallStatisticsUtils.HANGUP, startTime, null);
                CallReportUtil.appRes("hangupCall", "callId", callId);
                if (callback != null) {
                    callback.onSuccess(callId);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                uploadStatistics(callId, callSession, CallStatisticsUtils.HANGUP, startTime, errorCode);
                CallReportUtil.appError("hangupCall", "callId|code", callId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(callId, errorCode);
                }
            }
        });
    }

    /**
     * Missing session data is reported as -1 for media and conversation type and an empty client
     * call id. The code is 0 when errorCode is null, which marks success.
     */
    private void uploadStatistics(String callId, CallSessionImpl callSession, String tag, long startTime, CallErrorCode errorCode) {
        int mediaType = callSession != null ? callSession.getMediaType().getValue() : -1;
        int conversationType = callSession != null ? callSession.getCallType().getValue() : -1;
        String clientCallId = callSession != null ? callSession.getClientCallId() : "";
        int code = errorCode == null ? 0 : errorCode.getValue();
        CallStatisticsUtils.uploadDuration(
                tag,
                code,
                System.currentTimeMillis() - startTime,
                mediaType,
                conversationType,
                callId, clientCallId);
    }

    /**
     * Same defaults as uploadStatistics, except no client call id is sent to the accept
     * statistics.
     */
    private void uploadStatisticsAcceptCall(String callId, CallSessionImpl callSession, String tag, long startTime, CallErrorCode errorCode) {
        int mediaType = callSession != null ? callSession.getMediaType().getValue() : -1;
        int conversationType = callSession != null ? callSession.getCallType().getValue() : -1;
        int code = errorCode == null ? 0 : errorCode.getValue();
        CallStatisticsUtils.uploadDurationAcceptCall(
                tag,
                code,
                System.currentTimeMillis() - startTime,
                mediaType,
                conversationType,
                callId);
    }

    /**
     * Looks in the main session first, then in the temporary map. A miss in the map is logged
     * under getCallSession before null is returned.
     */
    private CallSessionImpl getCallSession(String callId) {
        CallSessionImpl callSession = mCallSession;
        if (callSession != null && TextUtils.equals(callSession.getCallId(), callId)) {
            return callSession;
        }
        CallSessionImpl temporaryCallSession = getTemporaryCallSession(callId, "getCallSession");
        if (temporaryCallSession != null) {
            return temporaryCallSession;
        }
        return null;
    }

    /**
     * 加入通话
     *
     * @param callId   通话ID
     * @param callback 回调结果 {@link IRCCallResultCallback}
     */
    @Override
    public void joinCall(final String callId, RCCallConfig callConfig, final IRCCallResultCallback callback) {
        // The config is replaced and its audio settings applied before the call id is checked, so
        // a rejected join still changes mCallConfig.
        setCallConfig(callConfig);
        CallReportUtil.appTask("joinCall", "callId|callConfig", callId, mCallConfig.toString());
        if (TextUtils.isEmpty(callId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            }
            CallReportUtil.appError("joinCall", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        if (mCallAudioVideoStream == null) {
            CallReportUtil.appError("CallProcessLog", "desc", "RCCallAudioVideoStream is empty");
            createLocalAudioVideoStream(null);
        }

        sendMessage(CallEvent.JOIN_CALL, callId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("joinCall", "callId", callId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("joinCall", "callId|code", callId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * 发起对指定成员变更媒体类型的请求（成员变更呼叫类型）
     *
     * @param toUserIds 变更目标用户ID列表
     * @param mediaType 目标媒体类型
     * @param callback  回调结果 {@link IRCCallResultDataCallback < String >} 成功则为 transcationId，使用{@link RCCallClientImpl#cancelChangeMediaType(String, IRCCallResultCallback)}
     *                  或者 {@link RCCallClientImpl#responseChangeMediaType(String, boolean, IRCCallResultCallback)}方法时需要传入
     */
    @Override
    public void requestChangeMediaType(List<String> toUserIds, RCRTCMediaType mediaType, final IRCCallResultDataCallback<String> callback) {
        // Builds the log list only. Unlike inviteCall, null entries are not skipped and appear as
        // "null,".
        StringBuilder stringBuilder = new StringBuilder();
        if (toUserIds != null) {
            for (String toUserId : toUserIds) {
                stringBuilder.append(toUserId).append(",");
            }
        }
        CallReportUtil.appTask("requestChangeMediaType", "toUserIds|mediaType", stringBuilder.toString(), mediaType == null ? "null" : mediaType.name());
        if (toUserIds == null || toUserIds.isEmpty()) {
            CallReportUtil.appError("requestChangeMediaType", "code", CallErrorCode.USER_LIST_CANNOT_BE_EMPTY.getValue());
            if (callback != null) {
                callback.onFailed(CallErrorCode.USER_LIST_CANNOT_BE_EMPTY);
            }
            return;
        }

        sendMessage(CallEvent.REQUEST_CHANGE_MEDIA_TYPE, toUserIds, mediaType, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                CallReportUtil.appRes("requestChangeMediaType", "data", data);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("requestChangeMediaType", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * 对成员变更媒体类型的请求的响应（成员变更呼叫类型）
     *
     * @param transactionId 请求变更媒体事务ID
     * @param agree         是否同意变更媒体类型
     */
    @Override
    public void responseChangeMediaType(String transactionId, boolean agree, final IRCCallResultCallback callback) {
        CallReportUtil.appTask("responseChangeMediaType", "transactionId|agree", transactionId, agree);
        if (TextUtils.isEmpty(transactionId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY);
            }
            CallReportUtil.appError("responseChangeMediaType", "code", CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        sendMessage(CallEvent.RESPONSE_CHANGE_MEDIA_TYPE, transactionId, agree, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("responseChangeMediaType", "transactionId", transactionId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("responseChangeMediaType", "transactionId|code", transactionId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * 取消变更媒体类型的请求
     *
     * @param transactionId 请求变更媒体事务ID
     */
    @Override
    public void cancelChangeMediaType(String transactionId, final IRCCallResultCallback callback) {
        CallReportUtil.appTask("cancelChangeMediaType", "transactionId", transactionId);
        if (TextUtils.isEmpty(transactionId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY);
            }
            CallReportUtil.appError("cancelChangeMediaType", "code", CallErrorCode.TRANSACTION_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        sendMessage(CallEvent.CANCEL_CHANGE_MEDIA_TYPE, transactionId, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("cancelChangeMediaType", "transactionId", transactionId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("cancelChangeMediaType", "transactionId|code", transactionId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * @param statusReportListener 要设置的收集事件回调
     */
    @Override
    public void registerStatusReportListener(IRCRTCStatusReportListener statusReportListener) {
        RTCManager.getInstance().unregisterStatusReportListener();
        mRtcStatusReportListener = statusReportListener;
        RTCManager.getInstance().registerStatusReportListener(mRtcStatusReportListener);
    }

    /**
     * 取消注册状态收集事件回调
     */
    @Override
    public void unregisterStatusReportListener() {
        RTCManager.getInstance().unregisterStatusReportListener();
        mRtcStatusReportListener = null;
    }

    /**
     * 设置通话属性
     *
     * @param key      属性的key
     * @param value    属性的value
     * @param callback 回调
     */
    @Override
    public void setCallAttribute(String key, String value, MessageContent message, IRCCallResultCallback callback) {
        RTCManager.getInstance().setRoomAttribute(key, value, message, callback);
    }

    @Override
    public void deleteCallAttributes(List<String> attributeKeys, MessageContent message, IRCCallResultCallback callback) {
        RTCManager.getInstance().deleteRoomAttributes(attributeKeys, message, callback);
    }

    /**
     * 读取通话属性
     */
    @Override
    public void getCallAttributes(List<String> attributeKeys, IRCCallResultDataCallback<Map<String, String>> callback) {
        RTCManager.getInstance().getRoomAttributes(attributeKeys, callback);
    }

    /**
     * 切换扬声器和听筒模式
     *
     * @param enabled true 打开扬声器，false 关闭扬声器
     */
    @Override
    public void enableSpeaker(boolean enabled) {
        RTCManager.getInstance().enableSpeaker(enabled);
    }

    /**
     * 当前是否是扬声器模式
     */
    @Override
    public boolean isSpeakerphoneEnabled() {
        return RTCManager.getInstance().isSpeakerphoneEnabled();
    }

    /**
     * 查询已加入房间
     *
     * @param callBack 查询已加入房间
     */
    @Override
    public void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callBack) {
        RTCManager.getInstance().queryJoinedRoom(callBack);
    }

    /**
     * 根据通话ID获取通话会话
     *
     * @param callId   通话ID
     * @param callback 回调
     */
    @Override
    public void getCallSession(final String callId, final IRCCallResultDataCallback<RCRTCRongCallSession> callback) {
        CallReportUtil.appTask("getCallSession", "callId", callId);
        if (TextUtils.isEmpty(callId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            }
            CallReportUtil.appError("getCallSession", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        CallSignalManager.getInstance().getCallSession(callId, new IRCCallResultDataCallback<RCRTCRongCallSession>() {
            @Override
            public void onSuccess(RCRTCRongCallSession data) {
                CallReportUtil.appRes("getCallSession", "callId", callId);
                onSuccessCallback(data, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("getCallSession", "code", errorCode.getValue());
                onFailedCallback(errorCode, callback);
            }
        });
    }

    /**
     * 打开摄像头
     *
     * @param cameraId       摄像头ID
     * @param mirror         是否镜像
     * @param cameraCallback 回调
     */
    @Override
    public void startCamera(int cameraId, boolean mirror, final IRCCallResultDataCallback<Boolean> cameraCallback) {
        // Uses the RTC engine's default camera stream. If the engine has none yet, the call fails
        // with CALL_NOT_INIT.
        RCRTCCameraOutputStream stream = RTCEngineImpl.getInstance().getDefaultVideoStream();
        if (stream == null) {
            onFailedCallback(CallErrorCode.CALL_NOT_INIT, cameraCallback);
            return;
        }
        stream.startCamera(cameraId, mirror, new IRCRTCResultDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                onSuccessCallback(data, cameraCallback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                // RTC error codes are converted to call error codes by their numeric value through
                // CallErrorCode.valueOf.
                onFailedCallback(CallErrorCode.valueOf(errorCode.getValue()), cameraCallback);
            }
        });
    }

    /**
     * 关闭摄像头
     *
     * @param cameraCallback 回调
     */
    @Override
    public void stopCamera(final IRCCallResultCallback cameraCallback) {
        RCRTCCameraOutputStream stream = RTCEngineImpl.getInstance().getDefaultVideoStream();
        if (stream == null) {
            onFailedCallback(CallErrorCode.CALL_NOT_INIT, cameraCallback);
            return;
        }
        // Same conversion as startCamera: success and failure are re-posted through the callback
        // thread, and RTC error codes are mapped by their numeric value.
        stream.stopCamera(new IRCRTCResultCallback() {
            public void onSuccess() {
                onSuccessCallback(cameraCallback);
            }

            public void onFailed(RTCErrorCode errorCode) {
                onFailedCallback(CallErrorCode.valueOf(errorCode.getValue()), cameraCallback);
            }
        });
    }

    @Override
    public void checkIMConnectStatus(String token) {
        // Connecting is skipped when IM is already connected or still connecting. Any other status
        // starts a new connection with the token and the fixed value 50.
        int value = IMManager.getInstance().getCurrentIMConnectionStatus().getValue();
        CallReportUtil.appStatus("connectIM", "token|value", token, value);
        if (value == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()
                || value == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTING.getValue()) {
            return;
        }
        IMManager.getInstance().connectIM(token, 50);
    }

    /**
     * Creates all nine states. Seven are added under mParentState, mDisconnectingState is added
     * without a parent, and the machine starts in mIdleState.
     */
    private void initStates() {
        mIdleState = new CallIdleState(this);
        mPushInComingState = new CallPushInComingState(this);
        mPushConnectingState = new CallPushConnectingState(this);
        mIncomingState = new IncomingState(this);
        mInvitingState = new InvitingState(this);
        mConnectingState = new ConnectingState(this);
        mConnectedState = new ConnectedState(this);
        mDisconnectingState = new CallDisconnectingState(this);
        mParentState = new CallParentState(this);
        addState(mIdleState, mParentState);
        addState(mPushInComingState, mParentState);
        addState(mPushConnectingState, mParentState);
        addState(mIncomingState, mParentState);
        addState(mConnectingState, mParentState);
        addState(mConnectedState, mParentState);
        addState(mInvitingState, mParentState);
        addState(mDisconnectingState);
        setInitialState(mIdleState);
    }

    /**
     * Quietly does nothing when the callback or the code is null. Otherwise the failure is posted,
     * so the caller learns of it on the callback thread after this method has returned.
     */
    public void onFailedCallback(final CallErrorCode code, final IRCCallFailedCallback callback) {
        if (callback == null || code == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(code);
            }
        });
    }

    public void onSuccessCallback(final IRCCallResultCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void onSuccessCallback(final Object data, final IRCCallResultDataCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Fires the start-call outcomes in a fixed order on the callback thread: busy-line users, then
     * version support, then onSuccess with the session.
     */
    public void onSuccessCallback(String callId, final RCRTCRongCallSession session, List<RCCallUser> busyUserList,
                                  List<RCUserVersionSupportInfo> userVersionSupportInfoList,
                                  final IRCStartCallResultDataCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onBusyLineUsers(callId, busyUserList);
                callback.onUserVersionSupport(callId, userVersionSupportInfoList);
                callback.onSuccess(session);
            }
        });
    }

    /**
     * For invites the order differs from the start-call overload: onSuccess comes first, then
     * busy-line users, then version support.
     */
    public void onSuccessCallback(String callId, List<RCCallUser> busyUserList,
                                  List<RCUserVersionSupportInfo> userVersionSupportInfoList,
                                  final IRCInviteCallResultDataCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
                callback.onBusyLineUsers(callId, busyUserList);
                callback.onUserVersionSupport(callId, userVersionSupportInfoList);
            }
        });
    }
    /**
     * Every result delivered through this class's helpers is queued on the callback handler, so
     * callbacks run one at a time in post order. A null runnable is accepted and skipped when it
     * runs.
     */
    public void postCallback(final Runnable runnable) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }
    private void initCallBackHandler() {
        // The thread must be started before getLooper, because HandlerThread.getLooper returns
        // null for a thread that has not started.
        HandlerThread handlerThread = new HandlerThread("CallPlusCallbackThread");
        handlerThread.start();
        mCallbackHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 拦截邀请处理
     *
     * @param callId             哪一个会话ID
     * @param inviteUserInfo     邀请的用户信息
     * @param callType           呼叫类型
     * @param mediaType          呼叫多媒体类型
     * @param calleeCallUserList 被呼叫人列表
     * @param callingUserId      呼叫人ID
     */
    private void onBlockedInviteCall(
            String callId,
            InviteUserInfoImpl inviteUserInfo,
            int callType,
            int mediaType,
            RCSecretChat secretChat,
            String extra,
            List<RCCallUser> calleeCallUserList,
            String callingUserId) {
        CallErrorCode errorCode = CallErrorCode.CALL_ILLEGAL_STATE;
        errorCode.setReason("illegal State: current state = " + getCurrentState().getName());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("callId", callId);
        map.put("callingUserId", callingUserId);
        map.put("reason", errorCode);
        map.put("mediaType", mediaType);
        map.put("callType", callType);
        getReceivedCallListenerWrapper().onInterceptSignal(RCSignalRefer.PUB_INVITE_CALL, map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void unhandledMessage(Message msg) {
        super.unhandledMessage(msg);
        MsgObjectWraper obj;
        obj = new MsgObjectWraper(msg.obj);
        switch (msg.what) {
            case CallEvent.RECEIVED_START_CALL: {
                onBlockedInviteCall((String) obj.getData(0),
                        (InviteUserInfoImpl) obj.getData(1),
                        (int) obj.getData(2),
                        (int) obj.getData(3),
                        (RCSecretChat) obj.getData(4),
                        (String) obj.getData(5),
                        (List<RCCallUser>) obj.getData(6),
                        (String) obj.getData(7));
            }
            default:
                break;
        }

        // Every unhandled event then fails any IRCCallFailedCallback found in its payload: the
        // payload itself, an element of an Object[] payload, or a value of a Map payload. For
        // example, a payload of {callId, callback} fails that callback. The reason names the
        // state, the numeric event and its name.
        CallErrorCode callErrorCode = CallErrorCode.CALL_ILLEGAL_STATE;
        StringBuffer buffer = new StringBuffer();
        buffer.append("illegalState CurrentState:").append(getCurrentState().getName()).append(" messageWhat:").append(msg.what)
                .append(" event:").append(CallEvent.eventToString(msg.what));
        callErrorCode.setReason(buffer.toString());
        if (obj.getData() instanceof IRCCallFailedCallback) {
            ((IRCCallFailedCallback) obj.getData()).onFailed(callErrorCode);
        } else if (obj.getData() instanceof Object[]) {
            Object[] data = (Object[]) obj.getData();
            for (Object v :
                    data) {
                if (v instanceof IRCCallFailedCallback) {
                    ((IRCCallFailedCallback) v).onFailed(callErrorCode);
                }
            }
        } else if (obj.getData() instanceof Map) {
            Map data = (Map) obj.getData();
            for (Object v :
                    data.values()) {
                if (v instanceof IRCCallFailedCallback) {
                    ((IRCCallFailedCallback) v).onFailed(callErrorCode);
                }
            }
        }
    }

    private void sendSubscribeStreamsMessage(List<? extends RCRTCInputStream> streams,
                                             final IRCCallResultCallback callBack) {
        CallReportUtil.appTaskNotSplit("callSubscribeStreams", "streams", streams);
        // A null or empty list fails with PARAMETER_ERROR directly on the caller's thread, not
        // through postCallback.
        if (streams == null || streams.size() == 0) {
            CallReportUtil.appError("callSubscribeStreams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        sendMessage(CallEvent.SUBSCRIBE_STREAMS, streams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("callSubscribeStreams", "", "");
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("callSubscribeStreams", "code", errorCode.getValue());
                if (callBack != null) {
                    callBack.onFailed(errorCode);
                }
            }
        });
    }

    public void sendUnsubscribeStreamsMessage(List<? extends RCRTCInputStream> streams,
                                              final IRCCallResultCallback callBack) {
        CallReportUtil.appTask("callUnsubscribeStreams", "", "");
        sendMessage(CallEvent.UNSUBSCRIBE_STREAMS, streams, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.appRes("callUnsubscribeStreams", "", "");
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("callUnsubscribeStreams", "code", errorCode.getValue());
                if (callBack != null) {
                    callBack.onFailed(errorCode);
                }
            }
        });
    }

    public CallRecordEventListenerImpl getCallRecordEventListener() {
        return mCallRecordEventListener;
    }

    public RCReceivedCallListenerWrapper getReceivedCallListenerWrapper() {
        return mReceivedCallListenerWrapper;
    }

    public RCCallListenerWrapper getCallListenerWrapper() {
        return mCallListenerWrapper;
    }

    @SuppressWarnings("unchecked")
    private void sendUnpublishStreamsMessage(List<RCRTCOutputStream> streams, final IRCCallResultCallback callBack) {
        CallReportUtil.appTaskNotSplit("callUnpublishStreams", "streams", streams);
        if (streams == null || streams.size() == 0) {
            CallReportUtil.appError("callUnpublishStreams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        RTCManager.getInstance().unpublishStreams(CallUtils.defaultStreamClassCast(streams),
                new IRCCallResultCallback() {
                    @Override
                    public void onSuccess() {
                        CallReportUtil.appRes("callUnpublishStreams", "", "");
                        onSuccessCallback(callBack);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        CallReportUtil.appError("callUnpublishStreams", "code", errorCode.getValue());
                        onFailedCallback(errorCode, callBack);
                    }
                });
    }

    /**
     * 更新 mCallConfig，并将其音频配置同步到 RTCManager
     */
    private void setCallConfig(RCCallConfig config) {
        if (config == null) {
            mCallConfig = RCCallConfig.Builder.create().build();
        } else {
            mCallConfig = config;
        }
        RTCManager.getInstance().setAudioConfig(mCallConfig.getAudioStreamConfig(), null);
    }

    public RCCallConfig getCallConfig() {
        return mCallConfig;
    }

    private void sendPublishStreamsMessage(List<? extends RCRTCOutputStream> streams,
                                           final IRCCallResultCallback callBack) {
        CallReportUtil.appTaskNotSplit("callPublishStreams", "streams", streams);
        if (streams == null || streams.size() == 0) {
            CallReportUtil.appError("callPublishStreams", "code", CallErrorCode.PARAMETER_ERROR.getValue());
            if (callBack != null) {
                callBack.onFailed(CallErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // The list is converted with CallUtils.defaultStreamClassCast before being handed to the
        // PUBLISH_STREAMS event.
        sendMessage(CallEvent.PUBLISH_STREAMS,
                CallUtils.defaultStreamClassCast(streams),
                new IRCCallResultCallback() {
                    @Override
                    public void onSuccess() {
                        CallReportUtil.appRes("callPublishStreams", "", "");
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        CallReportUtil.appError("callPublishStreams", "code", errorCode.getValue());
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                    }
                });
    }

    /**
     * Only CONNECTED triggers an event (IM_CONNECTED) in the state machine. SUSPEND and CONNECTING
     * are explicitly ignored, and any other status matches no case and does nothing.
     */
    public void onIMConnectChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case CONNECTED:
                sendMessage(CallEvent.IM_CONNECTED);
                break;
            case SUSPEND:
                break;
            case CONNECTING:
                break;
        }
    }

    /**
     * 根据通话Id获取通话时间
     *
     * @param callId   通话Id
     * @param callback 回调
     */
    private void getCallTime(String callId,
                             final IRCCallResultDataCallback<RCCallTimeInfo> callback) {
        CallReportUtil.appTask("getCallTimeInfo", "callId", callId);
        if (TextUtils.isEmpty(callId)) {
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
            CallReportUtil.appError("getCallTimeInfo", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        sendMessage(CallEvent.GET_CALL_TIME_INFO, callId, new IRCCallResultDataCallback<RCCallTimeInfo>() {
            @Override
            public void onSuccess(RCCallTimeInfo callTimeInfo) {
                CallReportUtil.appRes("getCallTimeInfo", "callTimeInfo", callTimeInfo.toString());
                if (callback != null) {
                    callback.onSuccess(callTimeInfo);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.appError("getCallTimeInfo", "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Unlike getCallTime, no task entry is logged and results are passed on without logging. An
     * empty call id fails through the callback thread and is logged as getCallTimeInfo2.
     */
    private void getCallTimeStamp(String callId,
                              final IRCCallResultDataCallback<RCCallTimeStampInfo> callback) {
        if (TextUtils.isEmpty(callId)) {
            onFailedCallback(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY, callback);
            CallReportUtil.appError("getCallTimeInfo2", "code", CallErrorCode.CALL_ID_CANNOT_BE_EMPTY.getValue());
            return;
        }

        sendMessage(CallEvent.GET_CALL_TIME_INFO_2, callId, new IRCCallResultDataCallback<RCCallTimeStampInfo>() {
            @Override
            public void onSuccess(RCCallTimeStampInfo data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * RTCManager.getStreams runs on the state machine's handler through
     * ThreadUtils.invokeAtFrontUninterruptibly, and the caller waits for its result. Any exception
     * is logged and an empty list is returned.
     */
    public List<RCRTCInputStream> getStreams(final String userId) {
        try {
            RLog.d("CallGetUserStream", "userId : " + userId + " getStreams start");
            return  ThreadUtils.invokeAtFrontUninterruptibly(getHandler(), new Callable<List<RCRTCInputStream>>() {
                @Override
                public List<RCRTCInputStream> call() throws Exception {
                    return RTCManager.getInstance().getStreams(userId);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            CallReportUtil.libError("CallGetUserStream", "userId|desc", userId, e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns null without asking RTCManager when any argument is missing. Unlike getStreams, the
     * lookup runs on the caller's thread.
     */
    public RCRTCInputStream getStream(final String userId, final String tag, final RCRTCMediaType type) {
        if (type == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            RLog.d("CallGetUserStream", "userId : " + userId + " , tag : " + tag + " , type : " + type.name());
            return RTCManager.getInstance().getStream(userId, tag, type);
        }catch (Exception e) {
            e.printStackTrace();
            CallReportUtil.libError("CallGetUserStream", "userId|tag|type|desc", userId, tag, type.name(), e);
            return null;
        }
    }

    /**
     * With no current session the call counts as private.
     */
    public boolean isPrivateChat() {
        RCRTCRongCallSession rongCallSession = getCurrentCallSession();
        if (rongCallSession != null) {
            return rongCallSession.getCallType() == RCCallType.PRIVATE;
        }
        return true;
    }

    /**
     * Returns {standard time, round trip time}, or {0, -1} when no usable round trip time is available.
     */
    @Override
    public long[] getCurrentStandardTimeMillis() {
        // The in-memory round trip time is used whenever it is above -1, including 0. For example,
        // a round trip of 120 ms and a difference of 3,000 ms at a local time of 1,000,000 give
        // {1,003,000, 120}. A value at or above the maximum returns {0, -1} at once, without
        // trying the stored values.
        long roundTripTime = mCallTimer.getRoundTripTime();
        if (roundTripTime > -1) {
            if (roundTripTime < CallUtils.MAX_LEGAL_ROUND_TRIP_TIME) {
                return new long[]{(mCallTimer.getGlobalTimeDifference() + System.currentTimeMillis()), roundTripTime};
            } else {
                return new long[]{0, -1};
            }
        }

        // The stored values are used only when no in-memory round trip time exists. Here the round
        // trip must be strictly greater than 0 as well as below the maximum, so a stored 0 gives
        // {0, -1}.
        Long spRoundTripTime = SharedPreferencesUtils.getInstance().getLong(RCCallTimer.ROUND_TRIP_TIME_KEY);
        if (spRoundTripTime > 0 && spRoundTripTime < CallUtils.MAX_LEGAL_ROUND_TRIP_TIME) {
            return new long[]{(SharedPreferencesUtils.getInstance().getLong(RCCallTimer.GLOBAL_TIME_DIFFERENCE_KEY) + System.currentTimeMillis()), spRoundTripTime};
        }
        return new long[]{0, -1};
    }

    @Override
    public void receiveCallPush(String pushBody) {
        Log.i(TAG, "receiveCallPush: " + pushBody);
        if (!shouldReceiveCallPush()) {
            Log.i(TAG, "shouldReceiveCallPush: false");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(pushBody);
            // Encryption is on only when secretChatKey is present and non-empty.
            String secretChatKey = "";
            if (jsonObject.has("secretChatKey")) {
                secretChatKey = jsonObject.getString("secretChatKey");
            }
            ArrayList<RCCallUser> callUserProfileList = new ArrayList<>();
            int count = jsonObject.getInt("memberCount");
            int callType = jsonObject.getInt("callType");
            // callStatus is optional and defaults to -1. memberCount, callType, mediaType, callId
            // and the invite fields are required, so a missing one raises JSONException and no
            // event is sent.
            int callStatus = jsonObject.optInt("callStatus", -1);
            InviteUserInfoImpl inviteUserInfo = new InviteUserInfoImpl(jsonObject.getString("inviteUserId"),
                    jsonObject.getString("inviteUserNickName"));
            callUserProfileList.add(new RCCallUserImpl(inviteUserInfo.getInviteUserId(),
                    RCCallUserSessionStatus.CALLING,
                    RCCallReason.CALLING,
                    new RCTargetInfo(inviteUserInfo.getInviteUserId(), RCTargetType.PERSONAL)));
            // Group calls get placeholder users empty_1 to empty_(count-2) after the inviter,
            // giving count-1 entries. For example, memberCount 5 adds empty_1, empty_2 and
            // empty_3. Private calls and groups of two or fewer keep only the inviter.
            if (callType == RCCallType.GROUP.getValue() && count > 2) {
                for (int i = 1; i < count - 1; ++i) {
                    String tempUserId = "empty_" + i;
                    callUserProfileList.add(new RCCallUserImpl(tempUserId,
                            RCCallUserSessionStatus.CALLING,
                            RCCallReason.CALLING,
                            new RCTargetInfo(tempUserId, RCTargetType.PERSONAL)));
                }
            }

            // The true argument and the call status travel with the event, while the extra fields
            // are passed as empty strings.
            CallUtils.sendReceiveStartCallEvent(this,
                    jsonObject.getString("callId"),
                    inviteUserInfo,
                    callType,
                    jsonObject.getInt("mediaType"),
                    new RCSecretChat(!secretChatKey.isEmpty(), secretChatKey),
                    "",
                    callUserProfileList,
                    jsonObject.getString("inviteUserId"),
                    true,
                    callStatus,
                    "");
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "desc|exception|json", "RCRecordImpl push", e, pushBody);
        }
    }

    private boolean shouldReceiveCallPush() {
        // True when there is no session or IM is not connected. With IM connected and a call
        // already in progress, a push is dropped.
        return getCurrentCallSession() == null ||
                IMManager.getInstance().getCurrentIMConnectionStatus() != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    @Override
    public void receiveCallMissedPush(String pushBody) {
        RCRTCRongCallSession currentCallSession = getCurrentCallSession();
        if (currentCallSession == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(pushBody);
            String callId = jsonObject.getString("callId");
            if (TextUtils.equals(callId, currentCallSession.getCallId())) {
                sendMessage(CallEvent.RECEIVED_MISSED_CALL, callId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "desc|exception|json", "RCRecordImpl push", e, pushBody);
        }
    }

    @Override
    public List<RCRTCOutputStream> getPublishedStreams() {
        return RTCManager.getInstance().getStreams();
    }

    @Override
    public void sendTestMessage() {
        // Injects JOIN_RTC_ROOM_SUCCESS into the state machine without any RTC room actually being
        // joined.
        sendMessage(CallEvent.JOIN_RTC_ROOM_SUCCESS);
    }

    @Override
    public void sendCustomMessage(int what, Object... objects) {
        // The varargs arrive as one Object[], which becomes the message payload as a whole.
        sendMessage(what, objects);
    }

    @Override
    public void onReceiveMessage(io.rong.imlib.model.Message message) {
        // Only group call status messages are forwarded to the call listener wrapper. Other
        // message content is ignored.
        if (mCallListenerWrapper == null) {
            CallReportUtil.libError("onReceiveMessage","desc", "RCCallListenerWrapper is null");
            return;
        }
        if (message.getContent() instanceof RCGroupCallStatusMessageContent) {
            mCallListenerWrapper.onReceivedGroupCallStatusMessage(message);
        }
    }

    @Override
    public Context getContext() {
        return mApplicationContext;
    }

    @Override
    public void onPermissionDenied() {
        // Hangs up only while the call is incoming, passing no callback. Any exception here,
        // including one from a null current state, is caught and logged so the caller is not
        // interrupted.
        try {
            AbstractBaseState currentState = getCurrentState();
            CallReportUtil.appOperate("onPermissionDenied", "currentState", currentState.getName());
            if (currentState == mIncomingState) {
                hangUpCall(null);
            }
        } catch (Exception e) {
            CallReportUtil.appError("onPermissionDenied", "desc", "Exception:" + e.getMessage());
        }
    }

    /**
     * Maps the current state to a code and name: idle 1, incoming 2, inviting 3, connecting 4,
     * connected 5, disconnecting 6. The push states and the parent state match none of these and
     * give (0, "null"), as does having no current state.
     */
    public Pair<Integer, String> getCurrentCallStateMachine() {
        Pair<Integer, String> pair = Pair.create(0, "null");
        AbstractBaseState currentState = getCurrentState();
        if (currentState == null) {
            return pair;
        }

        if (currentState == mIdleState) {
            pair = Pair.create(1, "IdleState");
        } else if (currentState == mIncomingState) {
            pair = Pair.create(2, "IncomingState");
        } else if (currentState == mInvitingState) {
            pair = Pair.create(3, "InvitingState");
        } else if (currentState == mConnectingState) {
            pair = Pair.create(4, "ConnectingState");
        } else if (currentState == mConnectedState) {
            pair = Pair.create(5, "ConnectedState");
        } else if (currentState == mDisconnectingState) {
            pair = Pair.create(6, "DisconnectingState");
        }
        return pair;
    }

    public long getRoundTripTime() {
        // mCallTimer is final and set in the constructor, so the -1 branch is reached only if that
        // assignment did not happen.
        if (mCallTimer == null) {
            return -1;
        }
        return mCallTimer.getRoundTripTime();
    }

    public long getGlobalTimeDifference() {
        // Same guard as getRoundTripTime: -1 here is a sentinel, not a measured time difference.
        if (mCallTimer == null) {
            return -1;
        }
        return mCallTimer.getGlobalTimeDifference();
    }
}
