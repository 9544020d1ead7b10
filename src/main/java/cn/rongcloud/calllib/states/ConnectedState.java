/*
 * Runs an established call as a state object: handleMessage receives CallEvent messages, passes
 * remote-user and media events to the call listener, and turns stream and invite requests into
 * retried background jobs. Each job (subscribe, unsubscribe, subscribe-and-unsubscribe, publish,
 * invite) wraps a Work object in a TimeIntervalStrategy and is queued by RetryClient on
 * "rtcCallInvokeThread". Stream jobs post their outcome back as *_SUCCESS or *_FAILED events, so
 * the caller's callback fires from handleMessage, while invite failures reach the callback
 * straight from the job. The startTime field is set from outside through setStartTime, is the base
 * for first-remote-frame timing, and is cleared by exit.
 */
package cn.rongcloud.calllib.states;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;
import cn.rongcloud.calllib.api.callback.IRCCallFailedCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.api.callback.IRCInviteCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.api.callback.IRetryListener;
import cn.rongcloud.calllib.retry.work.InviteCallWork;
import cn.rongcloud.calllib.retry.work.PublishStreamWork;
import cn.rongcloud.calllib.retry.work.SubscribeAndUnSubscribeWork;
import cn.rongcloud.calllib.retry.work.SubscribeWork;
import cn.rongcloud.calllib.retry.work.UnsubscribeWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallDurationManager;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallStatisticsUtils;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.calllib.utils.lifecy.CallEventLifecycleUtils;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles events only while the session is in the connected state; enter and exit
 * bracket that period, and handleMessage is only expected to run between them.
 */
public class ConnectedState extends CallBaseState {
    private static final String TAG = "ConnectedState";
    /**
     * Wall-clock milliseconds supplied by setStartTime and subtracted from the current time in
     * uploadRemoteFirstFrameSt; it is 0 at construction and again after every exit.
     */
    private long startTime;

    public ConnectedState(RCCallClientImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        // After the base entry, three steps run once per entry: group calls start duration
        // counting, the parent state's start-call session is cleared, and the call timer's
        // first-frame record is released, so that record is clear when this state's first-frame
        // events are handled.
        super.enter();
        // In a group call, duration counting starts on entry. In a one-to-one call it starts only
        // when message REPORT_FIRST_FRAME_COMPLETE arrives after the first frame report, so starting here for both would
        // count the setup time.
        if (!isPrivateChat()) {
            // 群聊进入时即开始通话时长统计。单聊在首帧上报完成后开始统计。
            CallDurationManager.getInstance().start(mCallClientImpl.mCallSession.getCallId());
        }

        // 进入后置空 StartCallSession
        mCallClientImpl.mParentState.setStartCallSession(null);

        // 清除首帧时间对象
        mCallClientImpl.mCallTimer.releaseFirstFrame();
    }

    @Override
    public void exit() {
        super.exit();
        // Clearing startTime means a later entry needs a fresh setStartTime before first-frame
        // timing is uploaded; otherwise dur in uploadRemoteFirstFrameSt is measured from 0.
        startTime = 0;
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        // Every event reaching this state is logged with the state name and the event's readable
        // name before dispatch, including events that end up in the default branch.
        CallReportUtil.libStatus("CallProcessLog", "state|event", getName(), CallEvent.eventToString(msg.what));
        // Each case reads payload slots from obj by index, and the index order must match the
        // argument order of the sendMessage call that posted the event, or the casts fail at run
        // time.
        switch (msg.what) {
            case CallEvent.RTC_USER_JOIN:
                receivedRtcUserJoin((String) obj.getData(0));
                break;
            // A user leaving and a user going offline are handled the same way: both go through
            // rtcUserLeft with the user id taken from slot 0.
            case CallEvent.RTC_USER_LEFT:
            case CallEvent.RTC_USER_OFFLINE:
                rtcUserLeft((String) obj.getData(0));
                break;
            case CallEvent.RECEIVED_CALL_RECORDS:
                receivedCallRecords((RCRecord) obj.getData(0));
                break;
            case CallEvent.RECEIVE_ATTRIBUTE_MESSAGE:
                // Slot 0 holds an IM message, not an android.os.Message, which is why the type is
                // fully qualified; it is handed to the listener unchanged.
                mCallClientImpl.getCallListenerWrapper().onReceiveMessage((io.rong.imlib.model.Message) obj.getData(0));
                break;
            case CallEvent.RECEIVED_REMOTE_USER_STATUS_CHANGE:
                // Five slots in a fixed order: two Strings, an Integer, an RCCallReason and a
                // Boolean, matching the order used by whoever posts this event.
                receivedRemoteUserStatusChange((String) obj.getData(0), (String) obj.getData(1), (Integer) obj.getData(2), (RCCallReason) obj.getData(3), (Boolean) obj.getData(4));
                break;
            case CallEvent.INVITE_CALL:
                // The older invite path. Its result comes back as INVITE_CALL_SUCCESS with slots (userIds,
                // busyLineUsers, callback).
                inviteCall(mCallClientImpl.mCallSession.getCallId(), (ArrayList<RCUserData>) obj.getData(0), (CallExtension) obj.getData(1), (IRCCallResultDataCallback<List<RCCallUser>>) obj.getData(2));
                break;
            case CallEvent.INVITE_CALL2:
                // The newer invite path. Its result comes back as INVITE_CALL_SUCCESS2 with slots (callId,
                // userIds, busyLineUsers, versionInfo, callback).
                inviteCall2(mCallClientImpl.mCallSession.getCallId(), (ArrayList<RCUserData>) obj.getData(0), (CallExtension) obj.getData(1), (IRCInviteCallResultDataCallback) obj.getData(2));
                break;
            case CallEvent.INVITE_CALL_SUCCESS:
                // The invited users are recorded on the session first. In this older path the
                // callback from slot 2 receives slot 1, the busy-line list, before
                // upgradeToGroupCallIfPrivate runs, whereas INVITE_CALL_SUCCESS2 runs the upgrade
                // before its callback.
                mCallClientImpl.mCallSession.addInviteSuccessRemoteUser((ArrayList<RCUserData>) obj.getData(0));
                onSuccessCallback(obj.getData(1), (IRCCallResultDataCallback<List<RCCallUser>>) obj.getData(2));
                // 单聊升级成群聊成功后，会进入 ConnectState 状态，将进行设置通话模式为群聊，并且通知到 C 端
                upgradeToGroupCallIfPrivate();
                break;
            case CallEvent.INVITE_CALL_SUCCESS2:
                // Slot 0 is the call id and slot 1 the invited users. Here
                // upgradeToGroupCallIfPrivate runs before onSuccessCallback, so the caller is
                // notified only after the upgrade step.
                mCallClientImpl.mCallSession.addInviteSuccessRemoteUser((ArrayList<RCUserData>) obj.getData(1));
                List<RCCallUser> busyLineUsers = (List<RCCallUser>) obj.getData(2);
                List<RCUserVersionSupportInfo> userVersionSupportInfoList = (List<RCUserVersionSupportInfo>) obj.getData(3);
                IRCInviteCallResultDataCallback inviteCallResultDataCallback = (IRCInviteCallResultDataCallback) obj.getData(4);
                // 单聊升级成群聊成功后，会进入 ConnectState 状态，将进行设置通话模式为群聊，并且通知到 C 端
                upgradeToGroupCallIfPrivate();
                onSuccessCallback((String) obj.getData(0), busyLineUsers, userVersionSupportInfoList, inviteCallResultDataCallback);
                break;
            case CallEvent.TIMEOUT:
                // TIMEOUT carries a single String payload, read with the index-free getData().
                timeOut((String) obj.getData());
                break;
            case CallEvent.PUBLISH_STREAMS:
                // Slot 0 is the list of output streams to publish and slot 1 the caller's
                // callback.
                publishStream((List<RCRTCOutputStream>) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            case CallEvent.PUBLISH_STREAMS_SUCCESS:
                // Success events for stream jobs carry only the caller's callback as their single
                // payload.
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                break;
            case CallEvent.PUBLISH_STREAMS_FAILED:
                // PUBLISH_STREAMS_FAILED puts the default-stream flag in slot 1 and the callback
                // in slot 2, unlike the subscribe events. The caller is told of the failure before
                // any hang-up is triggered.
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(2));
                boolean isPublishDefaultStream = (boolean) obj.getData(1);
                // Failing to publish a microphone or camera stream ends the call in both
                // one-to-one and group calls; failing to publish any other stream only fails the
                // callback.
                if (isPublishDefaultStream) {
                    endCallVia(CallEvent.HANGUP_DUE_TO_PUBLISH_FAILED);
                }
                break;
            case CallEvent.SUBSCRIBE_STREAMS:
                subscribeStream((List<RCRTCInputStream>) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            case CallEvent.SUBSCRIBE_STREAMS_SUCCESS:
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                // Only a plain subscribe success notifies the lifecycle tracker; a
                // subscribe-and-unsubscribe success does not.
                CallEventLifecycleUtils.getInstance().onSubCompleted(mCallClientImpl.mCallSession.getCallId());
                break;
            case CallEvent.SUBSCRIBE_STREAMS_FAILED:
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                // For subscribe failures the flag is in slot 2 and is read only in one-to-one
                // calls, so a group call keeps running even when a DEFAULT stream could not be
                // subscribed.
                if (isPrivateChat()) {
                    boolean isDefaultStream = (boolean) obj.getData(2);
                    if (isDefaultStream) {
                        endCallVia(CallEvent.HANGUP_DUE_TO_SUBSCRIBE_FAILED);
                    }
                }
                break;
            case CallEvent.SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS:
                // Slot 0 is the list to subscribe, slot 1 the list to unsubscribe and slot 2 the
                // callback.
                subscribeAndUnSubscribeWork((List<RCRTCInputStream>) obj.getData(0), (List<RCRTCInputStream>) obj.getData(1), (IRCCallResultCallback) obj.getData(2));
                break;
            case CallEvent.SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_SUCCESS:
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                break;
            case CallEvent.SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_FAILED:
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                // This failure only reaches the callback; no hang-up follows, whatever streams
                // were involved.
                break;
            case CallEvent.UNSUBSCRIBE_STREAMS:
                unsubscribeStream((List<RCRTCInputStream>) obj.getData(0), (IRCCallResultCallback) obj.getData(1));
                break;
            case CallEvent.UNSUBSCRIBE_STREAMS_SUCCESS:
                onSuccessCallback((IRCCallResultCallback) obj.getData());
                break;
            case CallEvent.UNSUBSCRIBE_STREAMS_FAILED:
                // The unsubscribe job also posts a default-stream flag in slot 2, but this handler
                // reads only slots 0 and 1, so an unsubscribe failure does not end the call.
                onFailedCallback((CallErrorCode) obj.getData(0), (IRCCallFailedCallback) obj.getData(1));
                break;
            case CallEvent.REMOTE_USER_MUTE_AUDIO:
                boolean isMute = (boolean) obj.getData(2);
                mCallClientImpl.getCallListenerWrapper().onRemoteUserMuteAudio(
                        (String) obj.getData(0),
                        (RCRTCInputStream) obj.getData(1),
                        isMute);
                break;
            case CallEvent.REMOTE_USER_MUTE_VIDEO:
                // isMute is the local declared in the REMOTE_USER_MUTE_AUDIO case. All cases of
                // one switch share a single block scope, so here it is assigned, not redeclared.
                isMute = (boolean) obj.getData(2);
                mCallClientImpl.getCallListenerWrapper().onRemoteUserMuteVideo(
                        (String) obj.getData(0),
                        (RCRTCInputStream) obj.getData(1),
                        isMute);
                break;

            case CallEvent.REMOTE_PUB_STREAM:
                mCallClientImpl.getCallListenerWrapper().onRemoteUserPublishResource(
                        (String) obj.getData(0),
                        (List<RCRTCInputStream>) obj.getData(1));
                // Each remote publish event also reports completion to the lifecycle tracker for
                // the current call id, after the listener has been notified.
                CallEventLifecycleUtils.getInstance().onRemoteUserPublishCompleted(mCallClientImpl.mCallSession.getCallId());
                break;
            case CallEvent.REMOTE_UN_PUB_STREAM:
                mCallClientImpl.getCallListenerWrapper().onRemoteUserUnpublishResource(
                        (String) obj.getData(0),
                        (List<RCRTCInputStream>) obj.getData(1));
                break;
            case CallEvent.FIRST_LOCAL_VIDEO_FRAME:
                mCallClientImpl.getCallListenerWrapper().onFirstLocalVideoFrame(
                        (String) obj.getData(0),
                        (int) obj.getData(1),
                        (int) obj.getData(2));
                break;
            case CallEvent.FIRST_REMOTE_VIDEO_FRAME:
                // The first-frame timing is uploaded before the listener runs, and the first-frame
                // report starts after it. The report's completion posts
                // REPORT_FIRST_FRAME_COMPLETE. Audio and video each take this path, so a call with
                // both media types triggers two uploads and two reports.
                uploadRemoteFirstFrameSt(RCRTCMediaType.VIDEO.getValue());
                mCallClientImpl.getCallListenerWrapper().onFirstRemoteVideoFrame(
                        (String) obj.getData(0),
                        (String) obj.getData(1),
                        (int) obj.getData(2),
                        (int) obj.getData(3));
                reportFirstFrame(mCallClientImpl.mCallSession.getCallId(), isPrivateChat());
                break;
            case CallEvent.FIRST_REMOTE_AUDIO_FRAME:
                uploadRemoteFirstFrameSt(RCRTCMediaType.AUDIO.getValue());
                mCallClientImpl.getCallListenerWrapper().onFirstRemoteAudioFrame(
                        (String) obj.getData(0),
                        (String) obj.getData(1));
                reportFirstFrame(mCallClientImpl.mCallSession.getCallId(), isPrivateChat());
                break;
            case CallEvent.CALL_DURATION:
                // Both CALL_DURATION and REPORT_FIRST_FRAME_COMPLETE start duration counting. CallDurationManager is expected to
                // ignore a second start for the same callId, because a group call has already
                // started it on entry.
                CallDurationManager.getInstance().start(mCallClientImpl.mCallSession.getCallId());
                break;
            case CallEvent.REPORT_FIRST_FRAME_COMPLETE:
                CallDurationManager.getInstance().start(mCallClientImpl.mCallSession.getCallId());
                break;
            default:
                // Unhandled events return false so the caller of handleMessage sees them as not
                // consumed by this state; every handled case falls through to return true below.
                return false;
        }

        return true;
    }

    private void uploadRemoteFirstFrameSt(int mediaType) {
        // Elapsed milliseconds since startTime. For example, a startTime of 10000 and a current
        // time of 12500 give a dur of 2500. While startTime is still 0, dur equals the current
        // wall-clock time itself.
        long dur = System.currentTimeMillis() - startTime;
        CallSessionImpl callSession = mCallClientImpl.mCallSession;
        String paramsKey;
        // The caller or callee key is chosen by comparing the session's calling user with the
        // logged-in IM user. When they match, this device placed the call and CALLER_FIRST_FRAME
        // is used. Any mismatch selects CALLEE_FIRST_FRAME. TextUtils.equals treats two nulls as
        // equal.
        if (TextUtils.equals(callSession.getCallingUserId(), IMManager.getInstance().getCurrentUserId())) {
            paramsKey = CallStatisticsUtils.CALLER_FIRST_FRAME;
        } else {
            paramsKey = CallStatisticsUtils.CALLEE_FIRST_FRAME;
        }
        CallStatisticsUtils.uploadDurationFirstFrame(paramsKey, 0, dur, mediaType, callSession.getCallType().getValue(), callSession.getCallId());
    }

    @Override
    public String getName() {
        // This is the name logged with every event in handleMessage.
        return "ConnectedState";
    }

    /**
     * Subscribes and unsubscribes in one retried job. The result returns as SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_SUCCESS or SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_FAILED so the
     * callback runs on the state thread. When retries run out, the error is reported as UNKNOWN.
     */
    private void subscribeAndUnSubscribeWork(List<? extends RCRTCInputStream> subscribeList, List<? extends RCRTCInputStream> unSubscribeList, IRCCallResultCallback callback) {
        // The room and its local user are checked before the job is built. If either is missing,
        // the callback fails at once with CALL_NOT_ESTABLISHED on the calling thread and no job is
        // queued.
        RCRTCRoom rcrtcRoom = RTCManager.getInstance().getRoom();
        if (rcrtcRoom == null) {
            CallReportUtil.libError("CallSubscribeAndUnsubscribeStreams", "desc", "RCRTCRoom is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        RCRTCLocalUser rcrtcLocalUser = rcrtcRoom.getLocalUser();
        if (rcrtcLocalUser == null) {
            CallReportUtil.libError("CallSubscribeAndUnsubscribeStreams", "desc", "RCRTCLocalUser is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }

        // No default-stream flag is computed here, and the matching failure handler reads only an
        // error code and the callback.
        SubscribeAndUnSubscribeWork subscribeAndUnSubscribeWork = new SubscribeAndUnSubscribeWork(rcrtcLocalUser, subscribeList, unSubscribeList, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(CallEvent.SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_SUCCESS, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(CallEvent.SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_FAILED, errorCode, callback);
            }
        });
        TimeIntervalStrategy timeIntervalStrategy = TimeIntervalStrategy.Builder.create(subscribeAndUnSubscribeWork)
                .setTag("subscribeAndUnSubscribeWork")
                .setTimeInterval(CallUtils.retryTimeInterval())
                .setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        sendMessage(CallEvent.SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_FAILED, CallErrorCode.UNKNOWN, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        // An interrupted job is reported as EXECUTION_METHOD_INTERRUPTED rather
                        // than UNKNOWN, so the caller can tell an interruption from exhausted
                        // retries.
                        sendMessage(CallEvent.SUBSCRIBE_AND_UNSUBSCRIBE_STREAMS_FAILED, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback);
                    }
                }).build();
        // The job is queued on a thread named rtcCallInvokeThread, and results come back
        // asynchronously as events. Every job in this class uses the same thread name.
        RetryClient.getInstance().enqueueOnNewThread(timeIntervalStrategy, "rtcCallInvokeThread", false);
    }

    private void unsubscribeStream(List<? extends RCRTCInputStream> unsubscribeList, IRCCallResultCallback callback) {
        // Only the room is checked here; unlike the other stream jobs, UnsubscribeWork is built
        // without the local user.
        RCRTCRoom rcrtcRoom = RTCManager.getInstance().getRoom();
        if (rcrtcRoom == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        boolean unsubscribeDefaultStream = false;
        // The scan stops at the first non-null stream whose type is DEFAULT and skips null
        // entries. For example, [null, a non-DEFAULT stream, a DEFAULT stream] sets the flag at
        // the third element, and an empty list leaves it false.
        for (RCRTCInputStream stream : unsubscribeList) {
            if (stream != null && stream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
                unsubscribeDefaultStream = true;
                break;
            }
        }
        // The flag is copied into an effectively final local so the anonymous callbacks below can
        // capture it.
        boolean finalUnsubscribeDefaultStream = unsubscribeDefaultStream;

        UnsubscribeWork unsubscribeWork = new UnsubscribeWork(unsubscribeList, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(CallEvent.UNSUBSCRIBE_STREAMS_SUCCESS, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(CallEvent.UNSUBSCRIBE_STREAMS_FAILED, errorCode, callback, finalUnsubscribeDefaultStream);
            }
        });
        TimeIntervalStrategy timeIntervalStrategy = TimeIntervalStrategy.Builder.create(unsubscribeWork)
                .setTag("unsubscribeWork")
                .setTimeInterval(new int[]{0}).setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        sendMessage(CallEvent.UNSUBSCRIBE_STREAMS_FAILED, CallErrorCode.UNKNOWN, callback, finalUnsubscribeDefaultStream);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(CallEvent.UNSUBSCRIBE_STREAMS_FAILED, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback, finalUnsubscribeDefaultStream);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(timeIntervalStrategy, "rtcCallInvokeThread", false);
    }

    /**
     * Subscribes to remote streams with retries. On failure, SUBSCRIBE_STREAMS_FAILED carries a flag saying whether a
     * DEFAULT stream was requested, so the handler can end a one-to-one call.
     */
    private void subscribeStream(List<? extends RCRTCInputStream> subscribeList, IRCCallResultCallback callback) {
        // Same precondition checks as the other stream jobs: a missing room or local user fails
        // the callback immediately with CALL_NOT_ESTABLISHED, logged under rtcEnvException.
        RCRTCRoom rcrtcRoom = RTCManager.getInstance().getRoom();
        if (rcrtcRoom == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        RCRTCLocalUser rcrtcLocalUser = rcrtcRoom.getLocalUser();
        if (rcrtcLocalUser == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCLocalUser is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        boolean subscribeDefaultStream = false;
        // Same DEFAULT scan as in unsubscribeStream. A list without a DEFAULT stream leaves the
        // flag false, so its failure can never end the call.
        for (RCRTCInputStream stream : subscribeList) {
            if (stream != null && stream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
                subscribeDefaultStream = true;
                break;
            }
        }
        boolean finalSubscribeDefaultStream = subscribeDefaultStream;

        SubscribeWork subscribeWork = new SubscribeWork(rcrtcLocalUser, subscribeList, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(CallEvent.SUBSCRIBE_STREAMS_SUCCESS, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // The slot order (errorCode, callback, flag) matches the reads in the
                // SUBSCRIBE_STREAMS_FAILED handler.
                sendMessage(CallEvent.SUBSCRIBE_STREAMS_FAILED, errorCode, callback, finalSubscribeDefaultStream);
            }
        });
        TimeIntervalStrategy timeIntervalStrategy = TimeIntervalStrategy.Builder.create(subscribeWork)
                .setTag("SubscribeWork")
                .setTimeInterval(CallUtils.retryTimeInterval()).setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        sendMessage(CallEvent.SUBSCRIBE_STREAMS_FAILED, CallErrorCode.UNKNOWN, callback, finalSubscribeDefaultStream);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(CallEvent.SUBSCRIBE_STREAMS_FAILED, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback, finalSubscribeDefaultStream);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(timeIntervalStrategy, "rtcCallInvokeThread", false);
    }

    /**
     * Invites users into the running call through a retried InviteCallWork. On success it parses
     * the JSON reply into busy-line users and per-user version support before posting
     * INVITE_CALL_SUCCESS2. callExtension must be non-null because it is written to first.
     */
    public void inviteCall2(String callId, final List<RCUserData> userIds, CallExtension callExtension, final IRCInviteCallResultDataCallback callback) {
        // The session's client call id is attached to the extension together with callId before
        // the work is built; inviteCall skips this step.
        callExtension.setClientCallId(mCallClientImpl.mCallSession.getClientCallId(), callId);
        InviteCallWork inviteCallWork = new InviteCallWork(callId, userIds, callExtension, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                List<RCCallUser> busyLineUsers = new ArrayList<>();
                List<RCUserVersionSupportInfo> userVersionSupportInfoList = new ArrayList<>();
                try {
                    // On a JSONException the lists keep whatever was added before it, which means
                    // they stay empty if the text itself cannot be parsed, and success is still
                    // posted afterwards.
                    JSONObject jsonObject = new JSONObject(data);
                    busyLineUsers.addAll(parseBusyUserListData(jsonObject.optJSONArray("busylineUsers")));
                    userVersionSupportInfoList.addAll(parseUserSupportListData(jsonObject.optJSONObject("toUsersSupport")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libError("inviteCall", "code", CallErrorCode.JSON_EXCEPTION.getValue());
                }

                sendMessage(CallEvent.INVITE_CALL_SUCCESS2, callId, userIds, busyLineUsers, userVersionSupportInfoList, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Failures bypass the event queue: the callback is invoked directly from the
                // work's callback rather than through handleMessage.
                onFailedCallback(errorCode, callback);
            }
        });

        TimeIntervalStrategy inviteCallStrategy = TimeIntervalStrategy.Builder.create(inviteCallWork)
                .setTag("InviteCallWork2")
                .setTimeInterval(CallUtils.retryTimeInterval()).setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        // The retry strategy's final object is cast to CallErrorCode, so the
                        // strategy must hand over the last error here. The stream jobs ignore this
                        // object and report UNKNOWN instead.
                        onFailedCallback((CallErrorCode) obj, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        onFailedCallback(CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(inviteCallStrategy, "rtcCallInvokeThread", false);

    }

    /**
     * The older invite path uses the same retry and parsing scheme as inviteCall2, but it does not
     * set the client call id, does not read toUsersSupport, and posts INVITE_CALL_SUCCESS with
     * three slots.
     */
    public void inviteCall(String callId, final List<RCUserData> userIds, CallExtension callExtension, final IRCCallResultDataCallback<List<RCCallUser>> callback) {
        InviteCallWork inviteCallWork = new InviteCallWork(callId, userIds, callExtension, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                List<RCCallUser> busyLineUsers = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    busyLineUsers.addAll(parseBusyUserListData(jsonObject.optJSONArray("busylineUsers")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libError("inviteCall", "code", CallErrorCode.JSON_EXCEPTION.getValue());
                }

                sendMessage(CallEvent.INVITE_CALL_SUCCESS, userIds, busyLineUsers, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        });

        TimeIntervalStrategy inviteCallStrategy = TimeIntervalStrategy.Builder.create(inviteCallWork)
                .setTag("InviteCallWork")
                .setTimeInterval(CallUtils.retryTimeInterval()).setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        onFailedCallback((CallErrorCode) obj, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        onFailedCallback(CallErrorCode.EXECUTION_METHOD_INTERRUPTED, callback);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(inviteCallStrategy, "rtcCallInvokeThread", false);
    }

    private void publishStream(List<RCRTCOutputStream> list, IRCCallResultCallback callback) {
        // The room and local user are required. Without them the callback fails at once with
        // CALL_NOT_ESTABLISHED and no job is queued.
        RCRTCRoom rcrtcRoom = RTCManager.getInstance().getRoom();
        if (rcrtcRoom == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCRoom is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        RCRTCLocalUser rcrtcLocalUser = rcrtcRoom.getLocalUser();
        if (rcrtcLocalUser == null) {
            CallReportUtil.libError("rtcEnvException", "desc", "RCRTCLocalUser is empty");
            onFailedCallback(CallErrorCode.CALL_NOT_ESTABLISHED, callback);
            return;
        }
        boolean publishDefaultStream = false;
        // A list counts as carrying a default stream when any element is a microphone or camera
        // output stream. The loop has no break and so checks every element, and a null element
        // fails instanceof and is ignored. For example, [some other output stream, a mic stream]
        // sets the flag.
        for (RCRTCOutputStream stream : list) {
            if (stream instanceof RCRTCMicOutputStream || stream instanceof RCRTCCameraOutputStream) {
                publishDefaultStream = true;
            }
        }
        boolean finalPublishDefaultStream = publishDefaultStream;
        PublishStreamWork publishStreamWork = new PublishStreamWork(rcrtcLocalUser, list, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                sendMessage(CallEvent.PUBLISH_STREAMS_SUCCESS, callback);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Slot order is (errorCode, flag, callback), which the PUBLISH_STREAMS_FAILED handler depends on.
                sendMessage(CallEvent.PUBLISH_STREAMS_FAILED, errorCode, finalPublishDefaultStream, callback);
            }
        });

        TimeIntervalStrategy timeIntervalStrategy = TimeIntervalStrategy.Builder.create(publishStreamWork)
                .setTag("PublishStreamWork")
                .setTimeInterval(CallUtils.retryTimeInterval()).setRetryListener(new IRetryListener() {
                    @Override
                    public void onComplete(Object obj) {
                        // Exhausted retries and interruption use the same slot order as onFailed,
                        // so the handler can still decide whether to hang up.
                        sendMessage(CallEvent.PUBLISH_STREAMS_FAILED, CallErrorCode.UNKNOWN, finalPublishDefaultStream, callback);
                    }

                    @Override
                    public void onInterrupt() {
                        sendMessage(CallEvent.PUBLISH_STREAMS_FAILED, CallErrorCode.EXECUTION_METHOD_INTERRUPTED, finalPublishDefaultStream, callback);
                    }
                }).build();
        RetryClient.getInstance().enqueueOnNewThread(timeIntervalStrategy, "rtcCallInvokeThread", false);
    }

    /**
     * Called from both first-remote-frame cases, so it can run more than once per call; each
     * completion posts its own REPORT_FIRST_FRAME_COMPLETE.
     */
    private void reportFirstFrame(String callId, boolean isPrivateChat) {
        // Success and failure of the report are handled the same way. Either one posts REPORT_FIRST_FRAME_COMPLETE, so
        // duration counting always starts once the report finishes.
        mCallClientImpl.mCallTimer.reportFirstFrame(callId, isPrivateChat, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                // An empty Object array is passed so the event carries no payload slots.
                sendMessage(CallEvent.REPORT_FIRST_FRAME_COMPLETE, new Object[0]);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                sendMessage(CallEvent.REPORT_FIRST_FRAME_COMPLETE, new Object[0]);
            }
        });
    }

    /**
     * Sets the base for first-frame timing. It has to be called before the first remote frame
     * event of this connection for the uploaded duration to be measured from it, because exit
     * clears the value.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the stored value as is: 0 before any setStartTime call and after exit.
     */
    public long getStartTime() {
        return startTime;
    }
}
