package cn.rongcloud.callplus.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallTimeStampManager;
import cn.rongcloud.callplus.api.IRCCallPlusRemoteVideoView;
import cn.rongcloud.callplus.api.callback.IRCCallPlusEventListener;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.callplus.impl.CallPlusClientImpl;
import cn.rongcloud.callplus.impl.CallPlusEventListenerImpl;
import cn.rongcloud.callplus.impl.GroupCallListenerImpl;
import cn.rongcloud.callplus.impl.GroupCallReceivedListenerImpl;
import cn.rongcloud.callplus.impl.IRCCallUserExceptionStateListener;
import cn.rongcloud.callplus.impl.StatusReportListenerWrapper;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton created lazily by the holder class on first getInstance call. It holds
 * the call listeners, the remote video views and the status report wrapper, and subscribes to
 * remote users' streams as they publish. Room events are handled on the CallPlus worker thread.
 */
public final class GroupCallEventManager implements IRTCRoomEventListener {

    /**
     * Created once by setVoIPCallListener and never cleared, not even by unInit.
     */
    private GroupCallListenerImpl mGroupCallListener;

    private GroupCallReceivedListenerImpl mGroupCallReceivedListener;

    private CallPlusEventListenerImpl mCallPlusEventListenerImpl;

    /**
     * Cached here so a listener set before setVoIPCallListener is handed on when the VoIP listener
     * is created.
     */
    private IRCCallUserExceptionStateListener mUserExceptionStateListener;

    /**
     * One wrapper for the manager's lifetime. unInit calls destroy() on it, but the same instance
     * is registered again later.
     */
    private final StatusReportListenerWrapper mStatusReportListenerWrapper = new StatusReportListenerWrapper();

    /**
     * Remote views by user id.
     */
    private final Map<String, IRCCallPlusRemoteVideoView> mRemoteVideoViews = new ConcurrentHashMap<>();

    /**
     * Mute state of all remote audio whose request failed; applied again after joining the room.
     */
    private Boolean mMuteAllRemoteAudioCache;

    private static class Holder {
        /**
         * The JVM initializes Holder on the first getInstance call, which makes creation lazy and
         * thread-safe without locking.
         */
        static GroupCallEventManager manager = new GroupCallEventManager();
    }

    public static GroupCallEventManager getInstance() {
        return Holder.manager;
    }

    /**
     * 设置 GroupCallListener 监听
     */
    public void setVoIPCallListener() {
        // Registers only once; later calls keep the first listener.
        if (mGroupCallListener != null) return;
        mGroupCallListener = new GroupCallListenerImpl();
        mGroupCallListener.setRoomEventListener(this);
        // Passes the listener cached by setUserExceptionStateListener, which may have been set
        // before this call.
        mGroupCallListener.setUserExceptionStateListener(mUserExceptionStateListener);
        RCRTCCallClient.getInstance().setVoIPCallListener(mGroupCallListener);
    }

    /**
     * 事件监听
     *
     * @param listener 如果需要移除监听，传 null
     */
    @SuppressLint("LongLogTag")
    public void setCallEventListener(IRCCallPlusEventListener listener) {
        // setVoIPCallListener must have run first, as mGroupCallListener is dereferenced in both
        // branches.
        // Any previous wrapper is released, whether it is removed or replaced.
        if (mCallPlusEventListenerImpl != null) {
            mCallPlusEventListenerImpl.release();
        }
        if (listener == null) {
            // The status report wrapper stays registered with the client; only its reference to
            // the event wrapper is cleared.
            RCRTCCallClient.getInstance().setReceivedCallListener(null);
            mGroupCallListener.setCallPlusEventListenerImpl(null);
            mCallPlusEventListenerImpl = null;
            mGroupCallReceivedListener = null;
            mStatusReportListenerWrapper.setCallPlusEventListenerImpl(null);
            CallTimeStampManager.getInstance().setCallTimeStampListener(null);
        } else {
            // The received-call listener is replaced along with the wrapper.
            mCallPlusEventListenerImpl = new CallPlusEventListenerImpl(listener);
            // The VoIP listener, the received-call listener, the status report wrapper and the
            // timestamp manager all get the same wrapper instance.
            mGroupCallListener.setCallPlusEventListenerImpl(mCallPlusEventListenerImpl);
            mGroupCallReceivedListener = new GroupCallReceivedListenerImpl(mCallPlusEventListenerImpl);
            RCRTCCallClient.getInstance().setReceivedCallListener(mGroupCallReceivedListener);
            mStatusReportListenerWrapper.setCallPlusEventListenerImpl(mCallPlusEventListenerImpl);
            RCRTCCallClient.getInstance().registerStatusReportListener(mStatusReportListenerWrapper);
            CallTimeStampManager.getInstance().setCallTimeStampListener(mCallPlusEventListenerImpl);
        }
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = RongCoreClient.getInstance().getCurrentConnectionStatus();
        // Reports through CallReportUtil only while connected; otherwise it only writes a local
        // debug log.
        if (connectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            CallReportUtil.appStatus("(CallPlus)setCallEventListener",
                    "listener", listener);
        } else {
            Log.d("(CallPlus)setCallEventListener", "listener: " +
                    listener +
                    " ,connectionStatus : " + connectionStatus.name());
        }
    }


    /**
     * Drops the event wrapper, the remote views and the cached reports. The VoIP listener stays
     * registered with RCRTCCallClient and is reused, so its exception-state listener is kept (the
     * client clears that itself).
     */
    public void unInit() {
        if (mCallPlusEventListenerImpl != null) {
            mCallPlusEventListenerImpl.release();
        }
        mCallPlusEventListenerImpl = null;
        // The listener stays registered with RCRTCCallClient; only its reference to the event
        // wrapper is cleared.
        if (mGroupCallListener != null) {
            mGroupCallListener.setCallPlusEventListenerImpl(null);
        }
        mGroupCallReceivedListener = null;
        // Cleared on the client as well as locally, so no received-call listener remains.
        RCRTCCallClient.getInstance().setReceivedCallListener(null);
        CallTimeStampManager.getInstance().setCallTimeStampListener(null);
        mStatusReportListenerWrapper.setCallPlusEventListenerImpl(null);
        mStatusReportListenerWrapper.destroy();
        // Views are dropped from the cache without being unbound from the current session, unlike
        // removeVideoView.
        mRemoteVideoViews.clear();
        // A pending mute request is discarded and is not applied on the next join.
        mMuteAllRemoteAudioCache = null;
    }

    public void setUserExceptionStateListener(IRCCallUserExceptionStateListener listener) {
        mUserExceptionStateListener = listener;
        // If the VoIP listener does not exist yet, the value is only cached and is applied in
        // setVoIPCallListener.
        if (mGroupCallListener != null) {
            mGroupCallListener.setUserExceptionStateListener(listener);
        }
    }

    /**
     * Packet loss reports go to the listener (null stops them); the wrapper stays registered so
     * audio levels keep reaching the event listener.
     */
    public void setCallPlusStatusReportListener(IRCCallPlusStatusReportListener listener) {
        mStatusReportListenerWrapper.setStatusReportListener(listener);
        // Registers on every call, so a report listener is registered even if no event listener
        // was ever set.
        RCRTCCallClient.getInstance().registerStatusReportListener(mStatusReportListenerWrapper);
    }

    /**
     * Caches each view by its user id and binds it to that user in the current call. The stream
     * type (tiny or normal) is applied when the user's streams are subscribed.
     */
    public void setRemoteVideoView(List<IRCCallPlusRemoteVideoView> remoteVideoViewList) {
        if (remoteVideoViewList == null) {
            return;
        }
        for (IRCCallPlusRemoteVideoView view : remoteVideoViewList) {
            // A view without a user id cannot be keyed and is skipped; a later view for the same
            // user replaces the earlier one.
            if (view == null || view.getUserId() == null) {
                continue;
            }
            mRemoteVideoViews.put(view.getUserId(), view);
            // Binding needs a current call. Without one the view is only cached, and it is bound
            // when the user's streams are subscribed.
            bindVideoView(view.getUserId(), view);
        }
    }

    public void removeVideoView(List<String> userIds) {
        if (userIds == null) {
            return;
        }
        for (String userId : userIds) {
            // Only users that had a cached view are unbound; unknown ids are ignored.
            if (userId != null && mRemoteVideoViews.remove(userId) != null) {
                bindVideoView(userId, null);
            }
        }
    }

    public void clearRemoteVideoView() {
        // Works on a snapshot of the keys, so views added during the loop are kept.
        removeVideoView(new ArrayList<>(mRemoteVideoViews.keySet()));
    }

    public IRCCallPlusRemoteVideoView getRemoteUserVideoView(String userId) {
        return userId == null ? null : mRemoteVideoViews.get(userId);
    }

    /**
     * Switches the user's subscribed video streams to the tiny (enable) or normal stream by
     * subscribing them again with the new type.
     */
    public void enableTinyStream(String userId, boolean enable) {
        // Only video streams are subscribed again; audio streams are left alone. A user with no
        // streams, or not in the current call, causes no subscription.
        List<RCRTCInputStream> videoStreams = new ArrayList<>();
        for (RCRTCInputStream stream : getRemoteStreams(userId)) {
            if (stream instanceof RCRTCVideoInputStream) {
                ((RCRTCVideoInputStream) stream).setStreamType(enable ? RCRTCStreamType.TINY : RCRTCStreamType.NORMAL);
                videoStreams.add(stream);
            }
        }
        CallReportUtil.libStatus("(CallPlus)enableTinyStream", "userId|enable|videoStreams", userId, enable, videoStreams.size());
        if (!videoStreams.isEmpty()) {
            subscribe("(CallPlus)enableTinyStream", userId, videoStreams);
        }
    }

    public void cacheMuteAllRemoteAudio(boolean mute) {
        mMuteAllRemoteAudioCache = mute;
    }

    @Override
    public void onJoinRoomSuccess(RCRTCMediaType mediaType) {
        // Posted to the CallPlus handler so room events are handled one at a time on the same
        // thread as onRemoteUserPublish.
        CallPlusClientImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Users who published before the local user joined raise no publish event, so
                // their streams are subscribed here.
                RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
                if (session != null && session.getCallUsers() != null) {
                    String currentUserId = IMManager.getInstance().getCurrentUserId();
                    for (RCCallUser callUser : session.getCallUsers()) {
                        // Skips the local user, who has no remote streams to subscribe.
                        if (callUser == null || TextUtils.equals(callUser.getUserId(), currentUserId)) {
                            continue;
                        }
                        subscribeRemoteUser(callUser.getUserId(), callUser.getStreams());
                    }
                }
                // Runs after the subscriptions are requested, and also when there is no session.
                applyMuteAllRemoteAudioCache();
            }
        });
    }

    @Override
    public void onServerAllowMediaChange(RCRTCMediaType callbackAllowType) {
        // Streams published after the change arrive through onRemoteUserPublish.
        CallReportUtil.libStatus("(CallPlus)onServerAllowMediaChange", "mediaType", callbackAllowType);
    }

    @Override
    public void onRemoteUserPublish(String userId, List<RCRTCInputStream> streamList) {
        CallPlusClientImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                subscribeRemoteUser(userId, streamList);
            }
        });
    }

    /**
     * Subscribes the user's streams (the video ones as tiny or normal, as the user's view asks)
     * and binds the cached view to the user.
     */
    private void subscribeRemoteUser(String userId, List<RCRTCInputStream> streamList) {
        // A publish with no streams changes nothing, not even the view binding.
        if (streamList == null || streamList.isEmpty()) {
            return;
        }
        IRCCallPlusRemoteVideoView view = mRemoteVideoViews.get(userId);
        for (RCRTCInputStream stream : streamList) {
            if (stream instanceof RCRTCVideoInputStream) {
                ((RCRTCVideoInputStream) stream).setStreamType(view != null && view.isTiny() ? RCRTCStreamType.TINY : RCRTCStreamType.NORMAL);
            }
        }
        // Reports under the onRemoteUserPublish tag even when called from onJoinRoomSuccess.
        subscribe("(CallPlus)onRemoteUserPublish", userId, streamList);
        if (view != null) {
            // Bound once the subscription is requested, not after it succeeds.
            bindVideoView(userId, view);
        }
    }

    private void subscribe(String tag, String userId, List<RCRTCInputStream> streamList) {
        RCRTCCallClient.getInstance().subscribeStreams(streamList, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                CallReportUtil.libRes(tag, "userId|streams", userId, streamList.size());
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError(tag, "userId|errorCode", userId, errorCode.getValue());
            }
        });
    }

    private void bindVideoView(String userId, IRCCallPlusRemoteVideoView view) {
        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session != null) {
            // Passing null unbinds the user's view. The cast requires every remote view to be an
            // RCRTCBaseView; any other implementation throws ClassCastException.
            session.setVideoView(userId, (RCRTCBaseView) view);
        }
    }

    private List<RCRTCInputStream> getRemoteStreams(String userId) {
        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session != null && session.getCallUsers() != null) {
            for (RCCallUser callUser : session.getCallUsers()) {
                if (callUser != null && TextUtils.equals(callUser.getUserId(), userId) && callUser.getStreams() != null) {
                    return callUser.getStreams();
                }
            }
        }
        // Returns an empty list, never null, so callers can loop without a check.
        return new ArrayList<>(0);
    }

    private void applyMuteAllRemoteAudioCache() {
        // Read once, so the failure report carries the value that was sent.
        Boolean mute = mMuteAllRemoteAudioCache;
        if (mute == null) {
            return;
        }
        RCRTCCallClient.getInstance().muteAllRemoteAudio(mute, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // Cleared only on success. On failure the value stays cached and is sent again at
                // the next join.
                mMuteAllRemoteAudioCache = null;
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                CallReportUtil.libError("(CallPlus)muteAllRemoteAudio", "errorCode|mute", errorCode.getValue(), mute);
            }
        });
    }
}
