/*
 * Validates a call request and starts a one-to-one or group call through the RCRTCCallClient
 * singleton, reporting the outcome to two sinks. The result listener given to the constructor is
 * shared by every call, while the CallPlusStartListener belongs to one request; either may be
 * null. Each early-failure path first notifies the result listener, or logs an app error through
 * CallReportUtil when it is null, and then the per-call listener. Target id and encryption come
 * from the CallPlusOptionImpl held in the CallExtension, and both call kinds join with
 * RCRTCJoinType.KICK.
 */
package cn.rongcloud.callplus.manager;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusEncryption;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusOption;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.impl.CallPlusOptionImpl;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;
import cn.rongcloud.callplus.impl.CallPlusStartListener;
import cn.rongcloud.callplus.impl.CallPlusUserImpl;
import cn.rongcloud.callplus.utils.CallPlusUtils;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动通话类
 */
public final class StartCallManager {

    /**
     * Shared result sink; when it is null, the outcomes it would get are logged with
     * CallReportUtil.appError instead.
     */
    private final CallPlusResultListenerImpl mResultListener;

    /**
     * Keeps the given listener for every call started by this manager; null is accepted.
     */
    public StartCallManager(CallPlusResultListenerImpl plusResultListener) {
        this.mResultListener = plusResultListener;
    }


    /**
     * 创建音视频通话
     */
    public void startCall(List<String> userIds, RCCallPlusType callType,
                          RCCallPlusMediaType mediaType, RCRTCAudioStreamConfig audioStreamConfig,
                          CallExtension callExtension, CallPlusStartListener listener) {
        // The service check runs before any argument check, so with the service off every request
        // fails with RTC_SERVICE_UNAVAILABLE, even one with null types.
        if (!CallPlusUtils.checkCallServiceEnabled()) {
            if (null != mResultListener) {
                // Failure results carry no call id and an empty user list.
                mResultListener.onStartCall(RCCallPlusCode.RTC_SERVICE_UNAVAILABLE, "",
                        new ArrayList<>(0));
            } else {
                CallReportUtil.appError(
                        "(CallPlus)startCall",
                        "desc", "RCCallPlusStartConfig is empty");
            }
            // The per-call listener is told after the result listener on every early-failure path.
            if (null != listener) {
                listener.onFailed(RCCallPlusCode.RTC_SERVICE_UNAVAILABLE);
            }
            return;
        }
        if (null != callType && null != mediaType) {
            // The call-plus media type is mapped to the RTC type by its integer value.
            final RCRTCMediaType rcrtcMediaType =
                    RCRTCMediaType.getMediaType(mediaType.getValue());
            switch (callType) {
                case PRIVATE:
                    startSingleCall(userIds, rcrtcMediaType, audioStreamConfig,
                            callExtension, listener);
                    break;
                case MULTI:
                    startMultiCall(userIds, rcrtcMediaType, audioStreamConfig,
                            callExtension, listener);
                    break;
                // A call type other than PRIVATE or MULTI falls through here and notifies neither
                // listener.
                default:
                    break;
            }
        } else {
            // A null call type or media type is reported as INTERNAL_ERROR.
            if (null != mResultListener) {
                mResultListener.onStartCall(RCCallPlusCode.INTERNAL_ERROR, "",
                        new ArrayList<>(0));
            } else {
                CallReportUtil.appError(
                        "(CallPlus)startCall",
                        "desc", "RCCallPlusStartConfig is empty");
            }
            if (null != listener) {
                listener.onFailed(RCCallPlusCode.INTERNAL_ERROR);
            }
        }
    }

    /**
     * 创建二人音视频通话
     *
     * @param userIds 被邀请人的用户数据
     */
    private void startSingleCall(List<String> userIds, RCRTCMediaType mediaType,
                                 RCRTCAudioStreamConfig audioStreamConfig,
                                 CallExtension callExtension, CallPlusStartListener listener) {
        // A one-to-one call needs exactly one id: null, an empty list or a list of two ids all
        // fail with SINGLE_CALL_NOT_SUPPORT_MULTI_PERSON.
        if (null == userIds || userIds.isEmpty()
                || userIds.size() > 1) {
            if (null != mResultListener) {
                mResultListener.onStartCall(RCCallPlusCode.SINGLE_CALL_NOT_SUPPORT_MULTI_PERSON,
                        "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError(
                        "(CallPlus)startCall",
                        "desc", "startSingleCall()->callPlusUserDataList is empty");
            }
            if (null != listener) {
                listener.onFailed(RCCallPlusCode.SINGLE_CALL_NOT_SUPPORT_MULTI_PERSON);
            }
            return;
        }

        final String userId = userIds.get(0);
        // A null or empty id gives USER_ID_INVALID.
        if (TextUtils.isEmpty(userId)) {
            if (null != mResultListener) {
                mResultListener.onStartCall(RCCallPlusCode.USER_ID_INVALID, "",
                        new ArrayList<>(0));
            } else {
                CallReportUtil.appError(
                        "(CallPlus)startCall",
                        "desc", "startSingleCall()->userId is empty");
            }
            if (null != listener) {
                listener.onFailed(RCCallPlusCode.USER_ID_INVALID);
            }
            return;
        }

        RCTargetInfo targetInfo = new RCTargetInfo("", RCTargetType.PERSONAL);
        // userData keeps the target built on the line above; the reassignment below changes only
        // the targetInfo passed to startSingleCall.
        RCUserData userData = new RCUserData(userId, targetInfo, "");
        // callExtension is dereferenced without a null check, so it must be non-null; the option
        // inside it may be null.
        final RCCallPlusOption callPlusOption = callExtension.getCallPlusOption();
        if (null != callPlusOption) {
            // The option is cast to CallPlusOptionImpl, so any other RCCallPlusOption type throws
            // ClassCastException.
            CallPlusOptionImpl optionImpl = (CallPlusOptionImpl) callPlusOption;
            targetInfo = new RCTargetInfo(optionImpl.getTargetId(), RCTargetType.PERSONAL);
        }

        RCCallPlusEncryption callPlusEncryption = null;
        if (null != callPlusOption) {
            callPlusEncryption =
                    ((CallPlusOptionImpl) callPlusOption).getCallPlusEncryption();
        }

        RCSecretChat secretChat;
        boolean enableAudioVideoEncryption = false;
        // One flag drives the secret chat and both audio and video encryption: no encryption
        // object turns all three off, otherwise all three follow isEncrypted.
        if (callPlusEncryption == null) {
            secretChat = new RCSecretChat(false, "");
        } else {
            secretChat = new RCSecretChat(callPlusEncryption.isEncrypted(),
                    callPlusEncryption.getEncryptedMessage());
            enableAudioVideoEncryption = callPlusEncryption.isEncrypted();
        }

        RCCallConfig callConfig = RCCallConfig.Builder.create()
                .setAudioConfig(audioStreamConfig)
                .setMediaType(mediaType)
                .setJoinType(RCRTCJoinType.KICK)
                .enableAudioEncryption(enableAudioVideoEncryption)
                .enableVideoEncryption(enableAudioVideoEncryption)
                .build();

        // The secret chat and call extension go with the request, and every callback below
        // notifies the per-call listener before the result listener.
        RCRTCCallClient.getInstance().startSingleCall(targetInfo, userData, callConfig,
                secretChat, callExtension,
                new IRCStartCallResultDataCallback() {
                    @Override
                    public void onSuccess(RCRTCRongCallSession session) {
                        // A success reaches only the per-call listener; the result listener hears
                        // about the call only through onBusyLineUsers or onFailed.
                        if (null != listener) {
                            listener.onSuccess(session.getCallId());
                        }
                    }

                    @Override
                    public void onBusyLineUsers(String callId, List<RCCallUser> userList) {
                        // Each RCCallUser is wrapped in a CallPlusUserImpl, and the same list goes
                        // to both listeners.
                        List<RCCallPlusUser> callPlusUserArrayList =
                                new ArrayList<>(userList.size());
                        for (RCCallUser user : userList) {
                            callPlusUserArrayList.add(new CallPlusUserImpl(user));
                        }

                        if (null != listener) {
                            listener.onBusyLineUsers(callId, callPlusUserArrayList);
                        }

                        if (null == mResultListener) {
                            CallReportUtil.appError(
                                    "(CallPlus)startCall",
                                    "desc",
                                    "startSingleCall()->OnBusyLineUsers->" +
                                            "IRCCallPlusResultListener is empty");
                        } else {
                            // The result listener gets SUCCESS with the call id and the busy
                            // users, so a busy line is reported as a started call with those users
                            // listed.
                            mResultListener.onStartCall(RCCallPlusCode.SUCCESS, callId,
                                    callPlusUserArrayList);
                        }
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // The call-lib error code is translated once, and the same RCCallPlusCode
                        // goes to both listeners.
                        RCCallPlusCode plusCode =
                                CallPlusUtils.getPlusCode(errorCode);
                        if (null != listener) {
                            listener.onFailed(plusCode);
                        }
                        if (null == mResultListener) {
                            CallReportUtil.appError(
                                    "(CallPlus)startCall",
                                    "desc", "startSingleCall()->onFailed->" +
                                            "IRCCallPlusResultListener is empty");
                        } else {
                            mResultListener.onStartCall(plusCode, "", new ArrayList<>(0));
                        }
                    }

                    @Override
                    public void onBlacklisted(CallErrorCode errorCode, String clientCallId) {
                        // Blacklisting reaches only the per-call listener, after the base handler
                        // runs; the result listener is not told.
                        super.onBlacklisted(errorCode, clientCallId);
                        if (null != listener) {
                            listener.onBlacklisted(errorCode, clientCallId);
                        }
                    }
                });
    }


    /**
     * 创建多人音视频通话
     *
     * @param userIds 被邀请人的用户数据
     */
    private void startMultiCall(List<String> userIds, RCRTCMediaType mediaType,
                                RCRTCAudioStreamConfig audioStreamConfig,
                                CallExtension callExtension, CallPlusStartListener listener) {
        // A group call only needs a non-empty list; the ids themselves are not checked, so empty
        // strings pass on to the call client.
        if (null == userIds || userIds.isEmpty()) {
            if (null != mResultListener) {
                mResultListener.onStartCall(RCCallPlusCode.SINGLE_CALL_NOT_SUPPORT_MULTI_PERSON,
                        "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError(
                        "(CallPlus)startCall",
                        "desc", "startMultiCall()->callPlusUserDataList is empty");
            }
            if (null != listener) {
                listener.onFailed(RCCallPlusCode.SINGLE_CALL_NOT_SUPPORT_MULTI_PERSON);
            }
            return;
        }

        // Group members carry no target info of their own; the group target goes on the start
        // config instead.
        List<RCUserData> userDataList = new ArrayList<>(userIds.size());
        for (String userId : userIds) {
            userDataList.add(new RCUserData(userId, null, ""));
        }

        final RCCallPlusOption callPlusOption = callExtension.getCallPlusOption();

        RCStartCallConfig.Builder callConfigBuilder = RCStartCallConfig.Builder.create();
        // Without an option, the start config is built with no target info set.
        if (null != callPlusOption) {
            CallPlusOptionImpl optionImpl = (CallPlusOptionImpl) callPlusOption;
            callConfigBuilder.setTargetInfo(new RCTargetInfo(optionImpl.getTargetId(),
                    RCTargetType.GROUP));
        }

        RCCallPlusEncryption callPlusEncryption = null;
        if (null != callPlusOption) {
            callPlusEncryption =
                    ((CallPlusOptionImpl) callPlusOption).getCallPlusEncryption();
        }

        RCSecretChat secretChat;
        boolean enableAudioVideoEncryption = false;
        // Same encryption rule as the one-to-one path: one flag for audio and video alike.
        if (callPlusEncryption == null) {
            secretChat = new RCSecretChat(false, "");
        } else {
            secretChat = new RCSecretChat(callPlusEncryption.isEncrypted(),
                    callPlusEncryption.getEncryptedMessage());
            enableAudioVideoEncryption = callPlusEncryption.isEncrypted();
        }

        RCCallConfig callConfig = RCCallConfig.Builder.create()
                .setAudioConfig(audioStreamConfig)
                .setMediaType(mediaType)
                .setJoinType(RCRTCJoinType.KICK)
                .enableVideoEncryption(enableAudioVideoEncryption)
                .enableAudioEncryption(enableAudioVideoEncryption)
                .build();

        // Unlike startSingleCall, no onBlacklisted override is given, so this code does not invoke
        // the per-call listener's onBlacklisted for a group start.
        RCRTCCallClient.getInstance().startMultiCall(callConfigBuilder.build(), userDataList,
                callConfig, callExtension, new IRCStartCallResultDataCallback() {
                    @Override
                    public void onSuccess(RCRTCRongCallSession session) {
                        if (null != listener) {
                            // A group start's success likewise reaches only the per-call listener.
                            listener.onSuccess(session.getCallId());
                        }
                    }

                    @Override
                    public void onBusyLineUsers(String callId, List<RCCallUser> userList) {
                        // Busy users are wrapped and delivered exactly as on the one-to-one path.
                        List<RCCallPlusUser> callPlusUserArrayList =
                                new ArrayList<>(userList.size());
                        for (RCCallUser user : userList) {
                            callPlusUserArrayList.add(new CallPlusUserImpl(user));
                        }

                        if (null != listener) {
                            listener.onBusyLineUsers(callId, callPlusUserArrayList);
                        }
                        if (null == mResultListener) {
                            CallReportUtil.appError(
                                    "(CallPlus)startCall",
                                    "desc",
                                    "startMultiCall()->OnBusyLineUsers->" +
                                            "IRCCallPlusResultListener is empty");
                        } else {
                            mResultListener.onStartCall(RCCallPlusCode.SUCCESS, callId,
                                    callPlusUserArrayList);
                        }
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // Errors map through CallPlusUtils.getPlusCode as on the one-to-one path,
                        // and the result listener gets an empty call id and user list.
                        RCCallPlusCode plusCode =
                                CallPlusUtils.getPlusCode(errorCode);
                        if (null != listener) {
                            listener.onFailed(plusCode);
                        }
                        if (null == mResultListener) {
                            CallReportUtil.appError(
                                    "(CallPlus)startCall",
                                    "desc", "startMultiCall()->onFailed->" +
                                            "IRCCallPlusResultListener is empty");
                        } else {
                            mResultListener.onStartCall(plusCode, "", new ArrayList<>(0));
                        }
                    }
                });
    }
}
