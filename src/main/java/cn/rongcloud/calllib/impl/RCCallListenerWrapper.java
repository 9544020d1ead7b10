/*
 * Relays call events from the call engine to an application-supplied IRCCallListener, and moves
 * each delivery onto the thread of the Handler given at construction. Most overrides first write a
 * status log through CallReportUtil and then give a Runnable to postCallback. postCallback queues
 * the Runnable only when both the handler and a listener are present, and the Runnable reads
 * mCallListener again when it runs. Connect and disconnect also stamp local times on the session,
 * which must be a CallSessionImpl. When a one-to-one call disconnects, the class also builds a
 * local summary Message and reports it at most once per call id, using a shared-preferences entry
 * to suppress repeats.
 */
package cn.rongcloud.calllib.impl;

import android.os.Handler;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.callback.IRCCallListener;
import cn.rongcloud.calllib.im.CallPlusMissCallMessageUser;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.SharedPreferencesUtils;
import cn.rongcloud.callplus.api.RCCallPlusSummaryMessageContent;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCConnectionState;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RCCallListenerWrapper extends IRCCallListener {
    /**
     * Thread for every forwarded callback, fixed at construction. If it is null, postCallback
     * discards every event and only logs that it did.
     */
    private final Handler mCallBackHandler;

    /**
     * Application listener, which can be replaced or set to null at any time through
     * setRCCallListener. For that reason each queued Runnable checks the field again instead of
     * relying on the check made when it was posted.
     */
    private IRCCallListener mCallListener;

    /**
     * Events that arrive before setRCCallListener is first called are lost, because postCallback
     * also needs a listener.
     */
    public RCCallListenerWrapper(Handler handler) {
        mCallBackHandler = handler;
    }

    public void setRCCallListener(IRCCallListener listener) {
        // Runnables already in the queue read this field only when they run, so they also go to
        // the new listener. Setting null makes later events stop at postCallback, and makes queued
        // ones log through callListenerError.
        mCallListener = listener;
        CallReportUtil
            .libStatus("CallProcessLog", "desc", "setRCCallListener : " + mCallListener);
    }


    /**
     * Gate for every forwarded event. A missing handler or listener means the Runnable is
     * discarded, not queued, so the event is gone for good and only a status log records it. The
     * check here covers the moment of posting, and the check inside each Runnable covers the
     * moment it runs.
     */
    private void postCallback(final Runnable runnable) {
        if (mCallBackHandler != null && mCallListener != null) {
            mCallBackHandler.post(runnable);
        } else {
            CallReportUtil
                .libStatus("IRCCallListener", "callBackHandler|mCallListener|desc", mCallBackHandler, mCallListener,
                    "callBackHandler or IRCCallListener is empty");
        }
    }

    @Override
    public void onCallConnected(final RCRTCRongCallSession callSession) {
        // The session must be a CallSessionImpl, or this cast throws before anything is logged or
        // posted.
        CallSessionImpl session = ((CallSessionImpl) callSession);
        // Stamped on the calling thread before posting, so the listener's callback already sees
        // the connect time set.
        session.setActiveCallLocalTime(System.currentTimeMillis());
        CallReportUtil.libStatus("onCallConnected", "callSession", callSession.toString());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onCallConnected");
                    return;
                }
                mCallListener.onCallConnected(callSession);
            }
        });
    }

    @Override
    public void onReceivedCallDuration(final String callId, final long callDuration) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onReceivedCallDuration");
                    return;
                }
                mCallListener.onReceivedCallDuration(callId, callDuration);
            }
        });
    }

    @Override
    public void onUserInvited(final String callId, final String inviteUserId, final List<RCCallUser> callUserList) {
        CallReportUtil.libStatus("onUserInvited", "callId|inviteUserId", callId, inviteUserId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onUserInvited");
                    return;
                }
                mCallListener.onUserInvited(callId, inviteUserId, callUserList);
            }
        });
    }

    @Override
    public void onRemoteUserStatusChange(final String callId, final String userId, final RCCallUserSessionStatus status,
        final RCCallReason reason, final String extra) {
        // name() is called on status and reason for the log, so both must be non-null; a null
        // throws here and the event is never posted. The same holds for the enum arguments of the
        // audio, video, media-type and connection events below.
        CallReportUtil.libStatus("onRemoteUserStatusChange", "callId|userId|status|reason|extra", callId, userId,
            status.name(),
            reason.name(), extra);

        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onRemoteUserStatusChange");
                    return;
                }
                mCallListener.onRemoteUserStatusChange(callId, userId, status, reason, extra);
            }
        });
    }

    @Override
    public void onRemoteUserMuteAudio(final String userId, final RCRTCInputStream inputStream, final boolean isMuted) {
        CallReportUtil.libStatus("onRemoteUserMuteAudio", "userId|mute", userId, isMuted);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onRemoteUserMuteAudio");
                    return;
                }
                mCallListener.onRemoteUserMuteAudio(userId, inputStream, isMuted);
            }
        });
    }

    @Override
    public void onRemoteUserMuteVideo(final String userId, final RCRTCInputStream inputStream, final boolean isMuted) {
        CallReportUtil.libStatus("onRemoteUserMuteVideo", "userId|mute", userId, isMuted);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onRemoteUserMuteVideo");
                    return;
                }
                mCallListener.onRemoteUserMuteVideo(userId, inputStream, isMuted);
            }
        });
    }

    @Override
    public void onCallDisconnected(final RCRTCRongCallSession callSession, final RCCallReason reason) {
        // Same CallSessionImpl precondition as onCallConnected; reason must also be non-null
        // because of reason.name() in the log.
        CallSessionImpl session = ((CallSessionImpl) callSession);
        // The end time is stamped before the callback is queued, so the listener reads it as
        // already set.
        session.setEndCallLocalTime(System.currentTimeMillis());
        CallReportUtil.libStatusNotSplit("onCallDisconnected", "reason|session", reason.name(), callSession.toString());
        // The disconnect callback is queued before the summary raised further down, and one
        // Handler runs its posts in order. The listener therefore gets onCallDisconnected for a
        // call before its onReceivedCallPlusSummaryMessage.
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onCallDisconnected");
                    return;
                }
                mCallListener.onCallDisconnected(callSession, reason);
            }
        });
        String callId = callSession.getCallId();
        // The slot holds only the last call id a summary was raised for. For example, the first
        // disconnect of call "A" while the slot holds "B" builds the summary and writes "A"; a
        // second disconnect of "A" takes the else branch and only logs.
        String sharedPreferencesCallId = SharedPreferencesUtils.getInstance().getString("notifyCallPlusSummaryMessage");
        // TextUtils.equals treats two nulls as equal, so if the call id and the stored value are
        // both null, no summary is built.
        if (!TextUtils.equals(callId, sharedPreferencesCallId)) {
            Message onlineSummaryMessage = createOnlineSummaryMessage(callSession, reason.getValue());
            // Null comes from a group call or from an exception before the message was obtained.
            // The slot is then left unchanged, so a later disconnect with the same id tries again.
            if (onlineSummaryMessage != null) {
                // Written before notifying, so the id counts as notified even if postCallback
                // later drops the delivery.
                SharedPreferencesUtils.getInstance().putString("notifyCallPlusSummaryMessage",  callId);
                // Goes through this class's own override, so the summary is logged and posted like
                // any other summary event.
                onReceivedCallPlusSummaryMessage(onlineSummaryMessage, callId);
            }
        } else {
            CallReportUtil.libStatus("onReceivedCallPlusSummaryMessage", "callId|desc", callId, "onCallDisconnected()->already notified");
        }
    }

    @Override
    public void onRemoteUserPublishResource(final String userId, final List<RCRTCInputStream> inputStreamList) {
        CallReportUtil.libStatus("onRemoteUserPublishResource", "userId", userId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onRemoteUserPublishResource");
                    return;
                }
                mCallListener.onRemoteUserPublishResource(userId, inputStreamList);
            }
        });
    }

    @Override
    public void onRemoteUserUnpublishResource(final String userId, final List<RCRTCInputStream> inputStreamList) {
        CallReportUtil.libStatus("onRemoteUserUnpublishResource", "userId", userId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onRemoteUserUnpublishResource");
                    return;
                }
                mCallListener.onRemoteUserUnpublishResource(userId, inputStreamList);
            }
        });
    }

    @Override
    public void onLocalAudioEventNotify(final RCRTCAudioEventCode eventCode) {
        super.onLocalAudioEventNotify(eventCode);
        CallReportUtil.libStatus("onLocalAudioEventNotify", "event", eventCode.name());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onLocalAudioEventNotify");
                    return;
                }
                mCallListener.onLocalAudioEventNotify(eventCode);
            }
        });
    }

    @Override
    public void onLocalVideoEventNotify(final RCRTCVideoEventCode eventCode) {
        super.onLocalVideoEventNotify(eventCode);
        CallReportUtil.libStatus("onLocalVideoEventNotify", "event", eventCode.name());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onLocalVideoEventNotify");
                    return;
                }
                mCallListener.onLocalVideoEventNotify(eventCode);
            }
        });
    }

    @Override
    public void onRequestChangeMediaType(final String requestId, final String inviterUserId, final RCRTCMediaType type) {
        super.onRequestChangeMediaType(requestId, inviterUserId, type);
        CallReportUtil.libStatus("onRequestChangeMediaType", "transactionId|promoterId|mediaType", requestId, inviterUserId, type.name());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onRequestChangeMediaType");
                    return;
                }
                mCallListener.onRequestChangeMediaType(requestId, inviterUserId, type);
            }
        });
    }

    @Override
    public void onRefuseChangeMediaType(final String requestId, final String inviterUserId,
        final RCRTCMediaType type) {
        super.onRefuseChangeMediaType(requestId, inviterUserId, type);
        CallReportUtil.libStatus("onRefuseChangeMediaType", "transactionId|promoterId|mediaType", requestId, inviterUserId, type.name());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onRefuseChangeMediaType");
                    return;
                }
                mCallListener.onRefuseChangeMediaType(requestId, inviterUserId, type);
            }
        });
    }

    @Override
    public void onCancelChangeMediaType(final String transactionId, final String inviterUserId, final RCRTCMediaType mediaType) {
        super.onCancelChangeMediaType(transactionId, inviterUserId, mediaType);
        CallReportUtil.libStatus("onCancelChangeMediaType", "transactionId|promoterId|mediaType", transactionId, inviterUserId, mediaType.name());

        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onCancelChangeMediaType");
                    return;
                }
                mCallListener.onCancelChangeMediaType(transactionId, inviterUserId, mediaType);
            }
        });
    }

    @Override
    public void onChangeMediaTypeTimeout(final String transactionId, final String userId, final RCRTCMediaType mediaType) {
        super.onChangeMediaTypeTimeout(transactionId, userId, mediaType);
        CallReportUtil.libStatus("onChangeMediaTypeTimeout", "transactionId|promoterId|mediaType", transactionId, userId, mediaType.name());

        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onChangeMediaTypeTimeout");
                    return;
                }
                mCallListener.onChangeMediaTypeTimeout(transactionId, userId, mediaType);
            }
        });
    }

    @Override
    public void onServerAllowMediaChange(final String transactionId, final String userId, final RCRTCMediaType mediaType) {
        super.onServerAllowMediaChange(transactionId, userId, mediaType);
        CallReportUtil.libStatus("onServerAllowMediaChange", "transactionId|promoterId|mediaType", transactionId, userId, mediaType.name());

        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onServerAllowMediaChange");
                    return;
                }
                mCallListener.onServerAllowMediaChange(transactionId, userId, mediaType);
            }
        });
    }

    @Override
    public void onReceiveMessage(final Message message) {
        super.onReceiveMessage(message);
        CallReportUtil.libStatus("onReceiveMessage", "", "");
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onReceiveMessage");
                    return;
                }
                mCallListener.onReceiveMessage(message);
            }
        });
    }

    /**
     * Error-level log for a Runnable that found the listener cleared between being posted and
     * running; name is the event that was dropped.
     */
    private void callListenerError(String name) {
        CallReportUtil.libError(name, "desc", "mCallListener is empty");
    }

    @Override
    public void onUpgradeGroupCall() {
        super.onUpgradeGroupCall();
        // Both onUpgradeGroupCall overloads log under the same event name; only the callId variant
        // records the id, and each forwards to its matching overload.
        CallReportUtil.libStatus("onUpgradeGroupCall", "", "");
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onUpgradeGroupCall");
                    return;
                }
                mCallListener.onUpgradeGroupCall();
            }
        });
    }

    @Override
    public void onUpgradeGroupCall(final String callId) {
        super.onUpgradeGroupCall(callId);
        CallReportUtil.libStatus("onUpgradeGroupCall", "callId", callId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onUpgradeGroupCall");
                    return;
                }
                mCallListener.onUpgradeGroupCall(callId);
            }
        });
    }

    @Override
    public void onFirstLocalVideoFrame(final String tag, final int width, final int height) {
        super.onFirstLocalVideoFrame(tag, width, height);
        CallReportUtil.libStatus("onFirstLocalVideoFrame", "tag|width|height", tag, width, height);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onFirstLocalVideoFrame");
                    return;
                }
                mCallListener.onFirstLocalVideoFrame(tag, width, height);
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(final String userId, final String tag, final int width, final int height) {
        super.onFirstRemoteVideoFrame(userId, tag, width, height);
        CallReportUtil.libStatus("onFirstRemoteVideoFrame", "userId|tag|width|height", userId, tag, width, height);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onFirstRemoteVideoFrame");
                    return;
                }
                mCallListener.onFirstRemoteVideoFrame(userId, tag, width, height);
            }
        });
    }

    @Override
    public void onFirstRemoteAudioFrame(final String userId, final String tag) {
        super.onFirstRemoteAudioFrame(userId, tag);
        CallReportUtil.libStatus("onFirstRemoteAudioFrame", "userId|tag", userId, tag);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onFirstRemoteAudioFrame");
                    return;
                }
                mCallListener.onFirstRemoteAudioFrame(userId, tag);
            }
        });
    }

    @Override
    public void onConnectionStateChanged(final RCRTCConnectionState state) {
        super.onConnectionStateChanged(state);
        CallReportUtil.libStatus("onConnectionStateChanged", "state", state.name());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onConnectionStateChanged");
                    return;
                }
                mCallListener.onConnectionStateChanged(state);
            }
        });
    }

    @Override
    public void onCallSignalSent(final int state, final String name, final String text, final String json, final CallErrorCode code) {
        // The signal callbacks, like onReceivedCallDuration, forward without any status log of
        // their own.
        super.onCallSignalSent(state, name, text, json, code);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onCallSignalSent");
                    return;
                }
                mCallListener.onCallSignalSent(state, name, text, json, code);
            }
        });

    }

    @Override
    public void onCallSignalReceived(final Map<String, String> map) {
        super.onCallSignalReceived(map);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onCallSignalReceived");
                    return;
                }
                mCallListener.onCallSignalReceived(map);
            }
        });
    }


    @Override
    public void onError(final RTCErrorCode errorCode) {
        super.onError(errorCode);
        // A null errorCode is logged as the text "null" and then dropped without reaching the
        // listener; any other code is posted.
        CallReportUtil.libStatus("onError", "errorCode", errorCode == null ? "null" : errorCode.name());
        if (errorCode == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onError");
                    return;
                }
                mCallListener.onError(errorCode);
            }
        });

    }

    @Override
    public void onReceivedCallPlusSummaryMessage(final Message message, final String callId) {
        super.onReceivedCallPlusSummaryMessage(message, callId);
        // message may be null; the log prints "null" instead of its UId, and the null is passed on
        // to the listener as it is.
        CallReportUtil.libStatus("onReceivedCallPlusSummaryMessage", "msgUid|callId", message == null ? "null" : message.getUId(), callId);
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onReceivedCallPlusSummaryMessage");
                    return;
                }
                mCallListener.onReceivedCallPlusSummaryMessage(message, callId);
            }
        });
    }

    @Override
    public void onReceivedGroupCallStatusMessage(final Message message) {
        CallReportUtil.libStatus("onReceivedGroupCallStatusMessage", "msg", message == null ? "null" : message.toString());
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mCallListener == null) {
                    callListenerError("onReceivedGroupCallStatusMessage");
                    return;
                }
                mCallListener.onReceivedGroupCallStatusMessage(message);
            }
        });
    }

    /**
     * Builds a locally created summary Message for a finished one-to-one call, and returns null
     * for group calls. Any exception inside the try is logged and swallowed. If it happens before
     * Message.obtain, the result stays null and onCallDisconnected skips the notification.
     */
    private Message createOnlineSummaryMessage(RCRTCRongCallSession callSession, int stopReason) {
        if (callSession.getCallType() == RCCallType.GROUP) {
            return null;
        }
        Message message = null;
        String callId = callSession.getCallId();
        String callerUserId = callSession.getCallingUserId();
        String targetUserId = "";
        try {
            // Sized to the user count. Each call user becomes one entry with its id and numeric
            // session status.
            List<CallPlusMissCallMessageUser> messageUsers = new ArrayList<>(callSession.getCallUsers().size());
            CallPlusMissCallMessageUser messageUser = null;
            for (RCCallUser callUser : callSession.getCallUsers()) {
                // Overwritten on each pass, so targetUserId ends as the id of the last user in
                // iteration order, or stays empty when the list is empty.
                targetUserId = callUser.getUserId();
                messageUser = new CallPlusMissCallMessageUser(callUser.getUserId(), callUser.getUserSessionStatus().getValue());
                messageUsers.add(messageUser);
            }

            int mediaType = callSession.getMediaType().getValue();
            long startTime = callSession.getCallStartTime();
            long answerTime = callSession.getCallFirstFrameTime();
            // The current time is used if the call ever started or produced a first frame,
            // otherwise 0. For example, startTime 0 and answerTime 0 give endTime 0, while
            // startTime 5000 with answerTime 0 gives the current clock.
            long endTime = (startTime > 0 || answerTime > 0) ? System.currentTimeMillis() : 0;

            boolean isSecretChat = false;
            RCSecretChat secretChat = callSession.getSecretChat();
            String secretChatKey = "";
            // Without a secret-chat object, the flag passed on is 0 and the key is an empty
            // string.
            if (secretChat != null) {
                isSecretChat = secretChat.isSecretChat();
                secretChatKey = secretChat.getSecretChatKey();
            }
            String syncData = callSession.getSyncData();
            RCCallPlusSummaryMessageContent messageContent = new RCCallPlusSummaryMessageContent(
                callId, callerUserId, targetUserId,mediaType,stopReason,startTime,answerTime,endTime,isSecretChat?1:0,syncData,secretChatKey,messageUsers);
            // Addressed to the target user in a private conversation and attributed to the caller;
            // the sent time is the moment of building.
            message = Message.obtain(targetUserId, Conversation.ConversationType.PRIVATE, messageContent);
            message.setSenderUserId(callerUserId);
            message.setSentTime(System.currentTimeMillis());
            // Direction follows who placed the call. If the current user is the caller, the
            // message is outgoing and already sent. Otherwise it is incoming, and its received
            // time is endTime, which is 0 for a call that never started.
            if (TextUtils.equals(callerUserId, RongCoreClient.getInstance().getCurrentUserId())) {
                message.setSentStatus(Message.SentStatus.SENT);
                message.setMessageDirection(Message.MessageDirection.SEND);
            } else {
                message.setReceivedStatus(new Message.ReceivedStatus(1));
                message.setReceivedTime(endTime);
                message.setMessageDirection(Message.MessageDirection.RECEIVE);
            }

            // 消息类型标识，固定字段
            message.setObjectName("RC:CallPlusSummary");
            message.setConversationType(Conversation.ConversationType.PRIVATE);
            message.setOffline(false);

        } catch (Exception e) {
            CallReportUtil.libError("onReceivedCallPlusSummaryMessage", "desc",
                "createOnlineSummaryMessageException: " + e.getMessage());
        }
        return message;
    }
}
