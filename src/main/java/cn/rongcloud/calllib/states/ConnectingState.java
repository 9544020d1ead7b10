/*
 * Runs the connecting step of a call. enter marks the session CONNECTING, applies the secret-chat
 * config and the speaker setting, and queues a retried room join on its own thread. The join and
 * retry callbacks only post events back, so handleMessage decides what happens next. A successful
 * join connects at once in a group call; a private call waits until the other user is in the room
 * or sends RTC_USER_JOIN. A failed join ends the call. Media and room events are deferred to
 * ConnectedState, and unknown events go to the parent state.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.JoinRTCRoomWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.rtc.RoomEventsListenerWrapper;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallTimeStampManager;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.lifecy.CallEventLifecycleUtils;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

/**
 * 连接中状态: 加入 RTC 房间, 然后通话接通. Also the super of CallPushConnectingState, whose enter
 * does not call this enter, so the room join starts only here.
 */
public class ConnectingState extends CallBaseState {
    private static final String TAG = "ConnectingState";

    public ConnectingState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        CallSessionImpl session = mCallClientImpl.mCallSession;
        // The status stays CONNECTING for the whole join; only connect() moves it to ON_CALL.
        session.setCallSessionStatus(RCCallSessionStatus.CONNECTING);
        // 加密配置和扬声器都必须在加入房间之前设置
        CallUtils.updateRCConfigSecretChat(session, mCallClientImpl.getCallConfig(), TAG);
        CallUtils.speakerPreControl(session.getMediaType());
        CallTimeStampManager.getInstance().init();

        // Neither callback acts on the result directly. Each posts an event so the outcome is
        // handled by handleMessage, not on the retry thread.
        JoinRTCRoomWork work = new JoinRTCRoomWork(session.getCallId(), mCallClientImpl.getCallConfig(), new IRCCallResultDataCallback<RCRTCRoom>() {
            @Override
            public void onSuccess(RCRTCRoom room) {
                sendMessage(CallEvent.JOIN_RTC_ROOM_SUCCESS, room);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(CallEvent.JOIN_RTC_ROOM_FAILED, errorCode);
            }
        });
        // onComplete and onInterrupt both post RETRY_JOIN_RTC_ROOM_WORK_COMPLETE, which
        // handleMessage treats like JOIN_RTC_ROOM_FAILED; an interrupt carries
        // EXECUTION_METHOD_INTERRUPTED as its data.
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder.create(work)
                .setTag("JoinRTCRoomWork")
                .setTimeInterval(CallUtils.retryTimeInterval()).setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        sendMessage(CallEvent.RETRY_JOIN_RTC_ROOM_WORK_COMPLETE, obj);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(CallEvent.RETRY_JOIN_RTC_ROOM_WORK_COMPLETE, CallErrorCode.EXECUTION_METHOD_INTERRUPTED);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(strategy, "rtcCallInvokeThread", false);
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        // Every event is logged with this state's name before it is handled, including events
        // passed on to the parent.
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        switch (msg.what) {
            case CallEvent.JOIN_RTC_ROOM_SUCCESS: {
                // Only this state joins; sendTestMessage sends JOIN_RTC_ROOM_SUCCESS without a room.
                RCRTCRoom room = RTCManager.getInstance().getRoom();
                // The event still counts as handled, but the state does not change. This applies
                // when another instance runs this method, such as a subclass, or when RTCManager
                // holds no room.
                if (this != mCallClientImpl.mConnectingState || room == null) {
                    break;
                }
                // The room listener is registered only after the join, so events such as
                // RTC_USER_JOIN can reach this state only from this point on.
                RTCManager.getInstance().registerRoomListener(new RoomEventsListenerWrapper(mCallClientImpl));
                CallEventLifecycleUtils.getInstance().onJoinRoomCompleted(mCallClientImpl.mCallSession.getCallId());
                // 群聊加入房间即接通; 单聊需对方也在房间中, otherwise RTC_USER_JOIN connects.
                if (!isPrivateChat() || (room.getRemoteUsers() != null && !room.getRemoteUsers().isEmpty())) {
                    connect();
                }
                break;
            }
            case CallEvent.JOIN_RTC_ROOM_FAILED:
            case CallEvent.RETRY_JOIN_RTC_ROOM_WORK_COMPLETE:
                // 加入房间失败
                endCallVia(CallEvent.HANG_UP_DUE_TO_FAILURE_TO_JOIN_ROOM, RCCallReason.JOIN_RTC_ERROR, mCallClientImpl.mCallSession.getCallId(), mCallClientImpl.mCallSession.getClientCallId());
                break;
            case CallEvent.RTC_USER_JOIN:
                // Room events come only after the local join registered the listener.
                receivedRtcUserJoin((String) obj.getData(0));
                connect();
                break;
            case CallEvent.REMOTE_USER_MUTE_AUDIO:
            case CallEvent.REMOTE_USER_MUTE_VIDEO:
            case CallEvent.RECEIVE_ATTRIBUTE_MESSAGE:
            case CallEvent.REMOTE_PUB_STREAM:
            case CallEvent.REMOTE_UN_PUB_STREAM:
            case CallEvent.FIRST_LOCAL_VIDEO_FRAME:
            case CallEvent.FIRST_REMOTE_AUDIO_FRAME:
            case CallEvent.FIRST_REMOTE_VIDEO_FRAME:
            case CallEvent.RTC_USER_LEFT:
            case CallEvent.RTC_USER_OFFLINE: {
                // 交给接通状态处理. A copy, because the handled message is recycled.
                Message message = mCallClientImpl.obtainMessage();
                message.copyFrom(msg);
                mCallClientImpl.deferMessage(message);
                break;
            }
            case CallEvent.ACCEPT_CALL_FAILED:
            case CallEvent.INCOMING_JOIN_CALL_FAILED:
                // Only a push accept or join replayed by CallPushConnectingState gets here. Its
                // callback was answered already, so the call just ends.
                CallReportUtil.libError("CallProcessLog", "code|desc", obj.getData(0), "push accept failed");
                // The error code from data(0) is only logged. The call then ends with reason
                // DECLINED and a fresh extension.
                endCallVia(CallEvent.HANGUP_CALL_INTERNAL, mCallClientImpl.mCallSession.getCallId(), null, RCCallReason.DECLINED, newExtension());
                break;
            default:
                // 在父状态中处理
                return false;
        }
        return true;
    }

    /**
     * 通话接通. The listener publishes the default streams (PUBLISH_STREAMS), which ConnectedState handles.
     */
    private void connect() {
        // The status and the local active time are set before onCallConnected, so the listener
        // already sees an ON_CALL session. The transition comes last.
        CallSessionImpl session = mCallClientImpl.mCallSession;
        session.setCallSessionStatus(RCCallSessionStatus.ON_CALL);
        session.setActiveCallLocalTime(System.currentTimeMillis());
        mCallClientImpl.getCallListenerWrapper().onCallConnected(session);
        transitionTo(mCallClientImpl.mConnectedState);
    }

    @Override
    public String getName() {
        return TAG;
    }
}
