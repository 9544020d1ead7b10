/*
 * Holds the client-side state of one call. This covers the call id, the inviter, the call and
 * media type, the secret-chat info, the extra and sync strings, a cached list of call users with
 * each user's session status and end reason, and several timestamps. An instance is built either
 * from explicit values or from a MsgObjectWraper whose indexed slots follow a fixed order. The
 * user cache is changed by the two invite-success merges, by updateUserInfo, and by the two JSON
 * refresh methods. The refresh methods compare server-reported user statuses with cached ones and
 * push change events through CallUtils to an RCCallClientImpl. Lookups by user id scan the list in
 * order and stop at the first match, and the class does no locking of its own.
 */
package cn.rongcloud.calllib.impl;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCInviteUser;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.signal.GroupCallExtraManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.engine.MsgObjectWraper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallSessionImpl extends RCRTCRongCallSession {
    private final String mCallId;
    private RCInviteUser mInviteUserInfo;
    private RCCallType mCallType;
    private RCRTCMediaType mMediaType;
    private RCSecretChat mSecretChat;
    private String mExtra;
    /**
     * Cache of every known call user, local and remote. Both full constructors replace this empty
     * list with the caller's list reference, so changes made here are visible through that
     * reference. Only addInviteSuccessRemoteUser(List) checks it for null; the other methods
     * iterate it directly.
     */
    private List<RCCallUser> mCallUserArrayList = new ArrayList<>();
    private RCCallSessionStatus mCallSessionStatus = RCCallSessionStatus.NONE;
    /**
     * Only stored and returned through needCompensateHangup/setNeedCompensateHangup; nothing in
     * this class reads it.
     */
    private boolean mNeedCompensateHangup = false;
    private String mClientCallId;
    private String mCallingUserId;
    /**
     * Public field that isFromPush() simply returns, so writing it directly changes what the
     * getter reports.
     */
    public boolean isFromPush = false;
    private long mCallStartTime;// 开始通话远端时间
    private long mCallFirstFrameTime;// 第一帧到达时间
    private long mStartCallLocalTime = 0; // 本地开始 dialing 时间
    private long mActiveCallLocalTime = 0;// 本地开始 active 时间
    private long mEndCallLocalTime = 0;// end call 时间
    private boolean mIsSelfHangup =false;//是否是自己hang up
    /**
     * Kept separate from mCallStartTime; no constructor sets it, so it stays 0 until
     * setCallServerStartTime is called.
     */
    private long mCallServerStartTime=0;// 服务器开始通话的时间
    /**
     * Set only by the constructors and never changed afterwards; getSyncData returns it as is.
     */
    private String mSyncData;

    /**
     * Converts the int codes into enums through valueOf/getMediaType/getCallSessionStatus and
     * stores the user list by reference. mNeedCompensateHangup, mClientCallId and
     * mCallServerStartTime keep their field defaults.
     */
    public CallSessionImpl(String callId,
                           RCInviteUser inviteUserInfo,
                           int callType,
                           int mediaType,
                           RCSecretChat secretChat,
                           String extra,
                           List<RCCallUser> callUserArrayList,
                           String callingUserId,
                           boolean isFromPush,
                           int callStatus,
                           long callStartTime,
                           long callFirstFrameTime,
                           long startCallLocalTime,
                           long activeCallLocalTime,
                           long endCallLocalTime,
                           boolean isSelfHangup,
                           String syncData
    ) {
        mCallId = callId;
        mInviteUserInfo = inviteUserInfo;
        mCallType = RCCallType.valueOf(callType);
        mMediaType = RCRTCMediaType.getMediaType(mediaType);
        mSecretChat = secretChat;
        mExtra = extra;
        mCallUserArrayList = callUserArrayList;
        mCallingUserId = callingUserId;
        this.isFromPush = isFromPush;
        mCallSessionStatus = RCCallSessionStatus.getCallSessionStatus(callStatus);
        mCallStartTime = callStartTime;
        mCallFirstFrameTime = callFirstFrameTime;
        mStartCallLocalTime = startCallLocalTime;
        mActiveCallLocalTime = activeCallLocalTime;
        mEndCallLocalTime = endCallLocalTime;
        mIsSelfHangup = isSelfHangup;
        mSyncData = syncData;
    }

    /**
     * Only the call id is set, to an empty string. Call and media type stay null, the status stays
     * NONE and the user list stays empty.
     */
    public CallSessionImpl() {
        mCallId = "";
    }

    /**
     * Reads slots 0 to 10 of the wrapper in a fixed order: id, inviter, call type, media type,
     * secret chat, extra, users, calling user, push flag, status, sync data. A slot holding
     * another type throws ClassCastException, and a null in slots 2, 3, 8 or 9 throws
     * NullPointerException on unboxing. The timestamps come from the parameters, not from the
     * wrapper.
     */
    public CallSessionImpl(MsgObjectWraper obj, long callStartTime, long callFirstFrameTime, long startCallLocalTime,
                           long activeCallLocalTime, long endCallLocalTime, boolean isSelfHangup) {
        mCallId = (String) obj.getData(0);
        mInviteUserInfo = (RCInviteUser) obj.getData(1);
        int callType = (int) obj.getData(2);
        mCallType = RCCallType.valueOf(callType);
        int mediaType = (int) obj.getData(3);
        mMediaType = RCRTCMediaType.getMediaType(mediaType);
        mSecretChat = (RCSecretChat) obj.getData(4);
        mExtra = (String) obj.getData(5);
        mCallUserArrayList = (List<RCCallUser>) obj.getData(6);
        mCallingUserId = (String) obj.getData(7);
        isFromPush = (boolean) obj.getData(8);
        int callStatus = (int) obj.getData(9);
        mCallSessionStatus = RCCallSessionStatus.getCallSessionStatus(callStatus);
        mSyncData = (String) obj.getData(10);

        mCallStartTime = callStartTime;
        mCallFirstFrameTime = callFirstFrameTime;
        mStartCallLocalTime = startCallLocalTime;
        mActiveCallLocalTime = activeCallLocalTime;
        mEndCallLocalTime = endCallLocalTime;
        mIsSelfHangup =isSelfHangup;
    }


    @Override
    public RCInviteUser getInviteUser() {
        // When no inviter is stored, a new empty placeholder is built on every call and is not
        // kept.
        return mInviteUserInfo == null ? new InviteUserInfoImpl("", "") : mInviteUserInfo;
    }

    /**
     * 会话中用户信息的集合
     *
     * @return 会话中用户信息的集合
     */
    @Override
    public List<RCCallUser> getCallUsers() {
        // Returns a new list, so callers can add or remove entries without touching the cache. The
        // RCCallUser objects themselves are shared, so setVideoView on a returned element also
        // changes the cached user.
        return new ArrayList<>(mCallUserArrayList);
    }

    /**
     * 获取通话类型，1v1群组
     *
     * @return 通话类型
     */
    @Override
    public RCCallType getCallType() {
        return mCallType;
    }

    public void setCallType(RCCallType callType) {
        this.mCallType = callType;
    }

    /**
     * 获取媒体类型，音频|视频
     *
     * @return 媒体类型
     */
    @Override
    public RCRTCMediaType getMediaType() {
        return mMediaType;
    }

    public void setMediaType(RCRTCMediaType mediaType) {
        this.mMediaType = mediaType;
    }

    /**
     * 通话扩展信息
     *
     * @return 扩展信息
     */
    @Override
    public String getExtra() {
        return mExtra;
    }

    /**
     * 获取当前通话的密聊信息
     *
     * @return 会话的密聊信息
     */
    @Override
    public RCSecretChat getSecretChat() {
        // Falls back to a new non-secret RCSecretChat on each call when none is stored.
        return mSecretChat == null ? new RCSecretChat(false, "") : mSecretChat;
    }

    /**
     * 会话是否是从推送唤醒的
     * true:来自推送
     * false: 不是来自推送
     */
    @Override
    public boolean isFromPush() {
        return isFromPush;
    }

    /**
     * 获取通话编号
     *
     * @return callId
     */
    @Override
    public String getCallId() {
        return mCallId;
    }

    /**
     * 调用邀请接口成功后，把邀请成功的用户id缓存到cache里
     *
     * @param callUserList 邀请成功的用户列表
     */
    public void addInviteSuccessRemoteUser(List<RCCallUser> callUserList) {
        // Replaces cached users by id. Example: cache [A, B] and received [B', C] gives [A, B',
        // C]. If the cache or the received list is empty, the method returns early and nothing is
        // added.
        if (mCallUserArrayList == null || callUserList == null) {
            return;
        }
        int cacheUserListSize = mCallUserArrayList.size();
        int receivedUserListSize = callUserList.size();
        if (cacheUserListSize <= 0 || receivedUserListSize <= 0) {
            return;
        }
        // A ListIterator is used so that entries can be removed while iterating without a
        // ConcurrentModificationException.
        ListIterator<RCCallUser> iterator = mCallUserArrayList.listIterator();
        while (iterator.hasNext()) {
            RCCallUser callUser = iterator.next();
            // 缓存里面是否包含返回的用户信息
            if (containUser(callUserList, callUser.getUserId())) {
                // 包含 删除列表中的数据
                iterator.remove();
            }
        }
        // Every received entry is appended, so duplicates inside callUserList remain duplicated in
        // the cache.
        mCallUserArrayList.addAll(callUserList);
    }

    // 判断用户列表中是否含有id相同的用户
    private boolean containUser(List<RCCallUser> callUserList, String userId) {
        // Calls equals on each received user's id, unlike the TextUtils.equals used elsewhere, so
        // those ids must be non-null.
        for (RCCallUser callUser : callUserList) {
            if (callUser.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 添加邀请远端成功的用户，缓存用户的目标信息
     *
     * @param userDataList 邀请远端成功的用户列表
     */
    public void addInviteSuccessRemoteUser(ArrayList<RCUserData> userDataList) {
        // Adds only users whose id is not yet cached, as INVITED with reason INVITED and the
        // user's target info; cached entries are left untouched. Example: cache [A] and data [A,
        // C] adds only C. Duplicates within userDataList are each added, because they are checked
        // against the cache only.
        List<RCCallUser> newCallUserList = new ArrayList<>(userDataList.size());

        for (RCUserData userData : userDataList) {
            boolean contain = false;
            for (RCCallUser callUser : mCallUserArrayList) {
                if (TextUtils.equals(userData.getUserId(), callUser.getUserId())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                newCallUserList.add(new RCCallUserImpl(userData.getUserId(),
                        RCCallUserSessionStatus.INVITED,
                        RCCallReason.INVITED,
                        userData.getTargetInfo()));
            }
        }
        mCallUserArrayList.addAll(newCallUserList);
    }

    /**
     * 获取邀请者信息
     */
    @Override
    public String getCallingUserId() {
        return mCallingUserId;
    }

    @Override
    public String toString() {
        // Renders each cached user followed by " , ", so a non-empty list ends with a trailing
        // separator before " ]".
        StringBuilder stringBuilder = new StringBuilder("[ ");
        for (RCCallUser callUser : mCallUserArrayList) {
            stringBuilder.append(callUser.toString());
            stringBuilder.append(" , ");
        }
        stringBuilder.append(" ]");
        return "CallSessionImpl{" +
                "callId='" + mCallId + '\'' +
                "mCallSessionStatus='" + ((mCallSessionStatus == null) ? "null" : mCallSessionStatus.name()) + '\'' +
                ", InviteUser='" + ((mInviteUserInfo == null) ? "null" : mInviteUserInfo.toString()) + '\'' +
                ", callType=" + mCallType +
                ", mediaType=" + mMediaType +
                ", SecretChat=" + ((mSecretChat == null) ? "null" : mSecretChat.toString()) +
                ", SyncData=" + mSyncData +
                ", extra='" + mExtra + '\'' +
                ", callUserProfileList=" + stringBuilder.toString() + '\'' +
                ", callingUserId=" + mCallingUserId + '\'' +
                ", ClientCallId=" + mClientCallId +
                ", mCallStartTime=" + mCallStartTime +
                ", mCallFirstFrameTime=" + mCallFirstFrameTime +
                ", mStartCallLocalTime=" + mStartCallLocalTime +
                ", mActiveCallLocalTime=" + mActiveCallLocalTime +
                ", mEnCallLocalTime=" + mEndCallLocalTime +
                ", mIsSelfHangup=" + mIsSelfHangup + '\'' +
                '}';
    }



    /**
     * Applies a full session snapshot from JSON. It first overwrites the inviter, call type, media
     * type, secret chat, session status and calling user id. It then reconciles the
     * callSessionUsers array against the cache, reports the local user's entry, and forwards each
     * callDialogEntitys object in order. A JSONException stops processing but leaves the fields
     * already assigned in place.
     */
    public void pullKvMsgToUpdateCallSessionEvery30s(String callId,
                                                     String json,
                                                     RCCallClientImpl callClient) {
        String filterTag = "pullKvMsgToUpdateCallSessionEvery30s()";
        CallReportUtil.libStatus("CallProcessLog",
                "desc",
                filterTag);
        try {
            JSONObject jsonObject = new JSONObject(json);
            mInviteUserInfo = new InviteUserInfoImpl(jsonObject);
            int callType = jsonObject.optInt("callType");
            // Any value other than the PRIVATE code, including a missing key read as 0, becomes
            // GROUP.
            mCallType = (callType == RCCallType.PRIVATE.getValue()) ? RCCallType.PRIVATE : RCCallType.GROUP;
            int mediaType = jsonObject.optInt("mediaType");
            // Any value other than the AUDIO code becomes VIDEO.
            mMediaType = (mediaType == RCRTCMediaType.AUDIO.getValue()) ? RCRTCMediaType.AUDIO : RCRTCMediaType.VIDEO;

            mSecretChat = new RCSecretChat(jsonObject);
            // A missing callStatus is passed on as -1.
            int callStatus = jsonObject.optInt("callStatus",-1);
            mCallSessionStatus = RCCallSessionStatus.getCallSessionStatus(callStatus);
            mCallingUserId=jsonObject.optString("callingUserId");
            // The raw extra string is handed to GroupCallExtraManager with every remote status
            // change below.
            String extraJSON = jsonObject.optString("extra");

            JSONArray jsonArrayCallDialogEntity = jsonObject.optJSONArray("callDialogEntitys");
            // A missing array counts as length 0, so the dispatch loop at the end is skipped.
            int jsonArrayCallDialogEntityLength = jsonArrayCallDialogEntity != null ? jsonArrayCallDialogEntity.length() : 0;

            JSONArray jsonArray = jsonObject.optJSONArray("callSessionUsers");
            // An empty user array is only logged. Processing continues with no user events, and
            // dialog entities are still forwarded.
            if (jsonArray == null || jsonArray.length() == 0) {
                CallReportUtil.libError("CallProcessLog",
                        "callId|value|desc",
                        callId, json, filterTag + ". callSessionUsers is empty");
            }
            JSONObject jsonObjectUserInfo = null;
            String userId = "";
            RCCallUserImpl currentCallUser = null;

            int length = jsonArray != null ? jsonArray.length() : 0;
            boolean containsYourself =false;
            JSONObject containsYourselfJsonObject = null;
            // The first pass decides whether the local user is in the snapshot before any event is
            // sent, so every event in the second pass carries the same containsYourself flag.
            for (int j = 0; j < length; j++) {
                containsYourselfJsonObject = jsonArray.getJSONObject(j);
                userId = containsYourselfJsonObject.optString("userId");
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    containsYourself =true;
                    break;
                }
            }
            for (int i = 0; i < length; i++) {
                jsonObjectUserInfo = jsonArray.getJSONObject(i);
                userId = jsonObjectUserInfo.optString("userId");
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    // The local user's entry is built from its JSON but is not added to the cache;
                    // if the id appears more than once, the last entry wins.
                    currentCallUser = new RCCallUserImpl(jsonObjectUserInfo);
                } else {
                    RCCallUserSessionStatus serverUserStatus = RCCallUserSessionStatus.getCallUserSessionStatus(
                            jsonObjectUserInfo.optInt("sessionStatus",-1));
                    boolean contain = false;
                    // 刷新用户缓存状态
                    for (RCCallUser callUser : mCallUserArrayList) {
                        if (!TextUtils.equals(callUser.getUserId(), userId)) {
                            continue;
                        }
                        contain = true;
                        //当前用户前后台状态有变化，如果是状态怕不一致则根据Server返回上报
                        if (serverUserStatus != callUser.getUserSessionStatus()) {
                            CallReportUtil.libStatus("CallProcessLog",
                                    "callId|userId|serverUserStatus|endCallReason|desc",
                                    callId, userId, serverUserStatus.getValue(), callUser.getEndCallReason().name(), filterTag + ". User status is inconsistent");
                            GroupCallExtraManager.getInstance().parsePullKvRemoteUserStateChangeExtra(extraJSON,
                                    callId, userId, serverUserStatus, callUser.getEndCallReason());
                            CallUtils.sendReceiveUserStatusChangeEvent(callClient, callId, userId,
                                    serverUserStatus.getValue(), callUser.getEndCallReason(),containsYourself);
                        }
                    }
                    // 没找到用户，拉取KV给所有用户添加新用户
                    if (!contain) {
                        // The reason and target are taken from top-level keys, so every user newly
                        // found in one snapshot gets the same sysStatus reason and target info.
                        int sysStatus = jsonObject.optInt("sysStatus",-1);
                        RCCallReason endCallReason = RCCallReason.valueOf(sysStatus);
                        String targetId = jsonObject.optString("targetId");
                        int targetType = jsonObject.optInt("targetType");
                        RCCallUser userProfile = new RCCallUserImpl(userId,
                                serverUserStatus,
                                endCallReason,
                                new RCTargetInfo(targetId, RCTargetType.valueOf(targetType)));
                        // The user is added to the cache before the event is sent, so listeners
                        // already see the new entry.
                        mCallUserArrayList.add(userProfile);
                        CallReportUtil.libStatus("CallProcessLog",
                                "callId|userId|serverUserStatus|endCallReason|desc",
                                callId, userId, serverUserStatus.getValue(), endCallReason.name(), filterTag + ". user not found");
                        GroupCallExtraManager.getInstance().parsePullKvRemoteUserStateChangeExtra(extraJSON,
                                callId, userId, serverUserStatus, endCallReason);
                        CallUtils.sendReceiveUserStatusChangeEvent(callClient, callId, userId,
                                serverUserStatus.getValue(), endCallReason,containsYourself);
                    }
                }
            }

            if (currentCallUser != null) {
                // The local user's status is dispatched only after all remote users have been
                // processed.
                CallUtils.localUserStatusChange(callClient, callId, currentCallUser);
            }

            JSONObject switchMediaTypeJSONObject=null;
            // Non-object entries are skipped, and each object is forwarded as its JSON string in
            // array order.
            for (int i=0;i<jsonArrayCallDialogEntityLength;i++){
                switchMediaTypeJSONObject = jsonArrayCallDialogEntity.optJSONObject(i);
                if (switchMediaTypeJSONObject != null){
                    //逐条下发通话对话实体
                    CallUtils.dialogDownCall(callClient,switchMediaTypeJSONObject.toString());
                }
            }

        } catch (JSONException e) {
            // Reached when getJSONObject finds a non-object user entry or when the input is not
            // valid JSON.
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog",
                    "key|value|desc",
                    "pullKvMsgEvery30s", json, e);
        }
    }

    /**
     * Returns NONE if the user is not cached. Null entries are skipped.
     */
    public RCCallUserSessionStatus getUserSessionStatus(String userId) {
        // The first matching non-null entry wins, so a duplicate id later in the list is never
        // read.
        RCCallUserSessionStatus status = RCCallUserSessionStatus.NONE;
        for (RCCallUser callUser : mCallUserArrayList) {
            if (callUser == null) {
                continue;
            }
            if (TextUtils.equals(callUser.getUserId(), userId)) {
                status = callUser.getUserSessionStatus();
                break;
            }
        }
        return status;
    }


    @Override
    public RCCallReason getReason(String userId) {
        // Same scan as getUserSessionStatus: the first match gives the reason, and NONE is
        // returned when the id is not cached.
        RCCallReason reason = RCCallReason.NONE;
        for (RCCallUser callUser : mCallUserArrayList) {
            if (callUser == null) {
                continue;
            }
            if (TextUtils.equals(callUser.getUserId(), userId)) {
                reason = callUser.getEndCallReason();
                break;
            }
        }
        return reason;
    }

    /**
     * 绑定视频view到指定的远端用户
     *
     * @param userId       远端用户id
     * @param videoView    视频view
     */
    @Override
    public void setVideoView(String userId, RCRTCBaseView videoView) {
        // Binds the view to the first cached user with that id and does nothing if there is none.
        // Unlike the status lookups, this loop does not skip null entries.
        for (RCCallUser callUser : mCallUserArrayList) {
            if (TextUtils.equals(callUser.getUserId(), userId)) {
                callUser.setVideoView(videoView);
                break;
            }
        }
    }

    @Override
    public RCRTCBaseView getVideoView(String userId) {
        RCRTCBaseView videoView = null;
        for (RCCallUser callUser : mCallUserArrayList) {
            if (TextUtils.equals(callUser.getUserId(), userId)) {
                videoView = callUser.getVideoView();
                break;
            }
        }
        return videoView;
    }

    /**
     * 更新用户状态&上报后台埋点更新
     *
     * @param userId            更新userId
     * @param userSessionStatus 新的用户通话状态
     * @param endCallReason     结束通话原因
     * @return 状态或原因是否有变化
     */
    public boolean updateUserInfo(String userId, RCCallUserSessionStatus userSessionStatus, RCCallReason endCallReason) {
        // Values are compared by getValue, and both fields are overwritten when either one
        // differs. The cast requires cached entries to be RCCallUserImpl. Example: a cached A at
        // INVITED/INVITED updated with INVITED/INVITED returns false and logs nothing. An unknown
        // id is appended with null target info and also returns false, so true means only that an
        // existing user changed.
        boolean contain = false;
        boolean needNotice = false;
        for (RCCallUser callUser : mCallUserArrayList) {
            if (callUser == null) {
                continue;
            }
            if (TextUtils.equals(callUser.getUserId(), userId)) {
                RCCallUserSessionStatus currentSessionStatus = callUser.getUserSessionStatus();
                RCCallReason currentCallReason = callUser.getEndCallReason();
                if ((currentSessionStatus.getValue() != userSessionStatus.getValue())
                        || currentCallReason.getValue() != endCallReason.getValue()) {
                    ((RCCallUserImpl) callUser).setUserSessionStatus(userSessionStatus);
                    ((RCCallUserImpl) callUser).setEndCallReason(endCallReason);
                    needNotice = true;
                    CallReportUtil.libStatus("CallProcessLog",
                            "desc|userId|currentSessionStatus|currentCallReason|newSessionStatus|newCallReason",
                            "updateUserCacheStatus",
                            userId,
                            currentSessionStatus,
                            currentCallReason,
                            userSessionStatus,
                            endCallReason);
                }
                contain = true;
                break;
            }
        }
        //缓存里没有此用户刚创建user添加进去
        if (!contain) {
            RCCallUser callUser = new RCCallUserImpl(userId, userSessionStatus, endCallReason, null);
            mCallUserArrayList.add(callUser);
        }
        return needNotice;
    }

    @Override
    public RCCallSessionStatus getCallSessionStatus() {
        return mCallSessionStatus;
    }

    /**
     * The status is logged by name, so the argument must be non-null.
     */
    public void setCallSessionStatus(RCCallSessionStatus callSessionStatus) {
        this.mCallSessionStatus = callSessionStatus;
        CallReportUtil.libStatusPrint("CallProcessLog",
                "callId|desc",
                mCallId,
                "setCallSessionStatus : " + this.mCallSessionStatus.name());
    }

    public boolean needCompensateHangup() {
        return mNeedCompensateHangup;
    }

    public void setNeedCompensateHangup(boolean hangup) {
        this.mNeedCompensateHangup = hangup;
    }

    @Override
    public String getClientCallId() {
        return mClientCallId;
    }

    public void setClientCallId(String clientCallId) {
        this.mClientCallId = clientCallId;
    }

    /**
     * A lighter refresh from a compensation payload: only the session status and the users are
     * reconciled. Inviter, types, extra handling and dialog entities are not touched, and users
     * missing from the cache are reported but not added. Any exception, not only JSONException, is
     * caught and logged.
     */
    public void receiveNetworkCompensationToUpdateCallSession(String callId,
                                                              String value,
                                                              RCCallClientImpl callClient) {
        String filterTag = "receiveNetworkCompensationToUpdateCallSession()";
        try {
            JSONObject jsonObject = new JSONObject(value);
            // 缺少 callStatus 时抛出异常
            jsonObject.getInt("callStatus");
            int callStatus = jsonObject.optInt("callStatus", -1);
            mCallSessionStatus = RCCallSessionStatus.getCallSessionStatus(callStatus);

            JSONArray jsonArray = jsonObject.optJSONArray("callSessionUsers");
            if (jsonArray == null || jsonArray.length() == 0) {
                CallReportUtil.libError("networkCompensationData",
                        "callId|value|desc",
                        callId, value, "receiveNetworkCompensationMainLineProcess(). callSessionUsers is empty");
            }
            // The local-user check runs in its own pass first, for the same reason as in the pull
            // method: every event gets one consistent flag.
            boolean containsYourself =false;
            RCCallUserImpl currentCallUser = null;

            int length = jsonArray != null ? jsonArray.length() : 0;

            JSONObject containsYourselfJsonObject = null;
            for (int j = 0; j < length; j++) {
                containsYourselfJsonObject = jsonArray.getJSONObject(j);
                String userId = containsYourselfJsonObject.optString("userId");
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    containsYourself =true;
                    break;
                }
            }

            JSONObject jsonObjectUserInfo = null;

            for (int i = 0; i < length; i++) {
                jsonObjectUserInfo = jsonArray.getJSONObject(i);
                String userId = jsonObjectUserInfo.optString("userId");
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    currentCallUser = new RCCallUserImpl(jsonObjectUserInfo);
                } else {
                    RCCallUserSessionStatus serverUserStatus = RCCallUserSessionStatus.getCallUserSessionStatus(
                            jsonObjectUserInfo.optInt("sessionStatus",-1));
                    boolean contain = false;
                    // 刷新用户缓存状态
                    for (RCCallUser callUser : mCallUserArrayList) {
                        if (!TextUtils.equals(callUser.getUserId(), userId)) {
                            continue;
                        }
                        contain = true;
                        //当前用户前后台状态有变化，如果是状态怕不一致则根据Server返回上报
                        if (serverUserStatus != callUser.getUserSessionStatus()) {
                            CallReportUtil.libStatus("networkCompensationData",
                                    "callId|userId|serverUserStatus|endCallReason|desc",
                                    callId, userId, serverUserStatus.getValue(), callUser.getEndCallReason().name(), filterTag + ". User status is inconsistent");
                            CallUtils.sendReceiveUserStatusChangeEvent(callClient, callId, userId, serverUserStatus.getValue(), callUser.getEndCallReason(),containsYourself);
                        }
                    }
                    // 缓存里没有此用户，仅上报
                    if (!contain) {
                        int sysStatus = jsonObject.optInt("sysStatus",-1);
                        RCCallReason endCallReason = RCCallReason.valueOf(sysStatus);
                        CallReportUtil.libStatus("networkCompensationData",
                                "callId|userId|serverUserStatus|endCallReason|desc",
                                callId, userId, serverUserStatus.getValue(), endCallReason.name(), filterTag + ". user not found");
                    }

                }
            }
            // The local user's status is dispatched after the remote users, as in the pull method.
            if (currentCallUser != null) {
                CallUtils.localUserStatusChange(callClient, callId, currentCallUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CallReportUtil.libError("networkCompensationData",
                    "callId|json|desc",
                    callId, value, filterTag + "." + e);
        }

    }

    @Override
    public long getCallStartTime() {
        return mCallStartTime;
    }

    public void setCallStartTime(long callStartTime) {
        this.mCallStartTime = callStartTime;
    }

    @Override
    public long getCallFirstFrameTime() {
        return mCallFirstFrameTime;
    }

    public void setCallFirstFrameTime(long callFirstFrameTime) {
        this.mCallFirstFrameTime = callFirstFrameTime;
    }

    @Override
    public long getStartCallLocalTime() {
        return mStartCallLocalTime;
    }

    public void setStartCallLocalTime(long startCallLocalTime) {
        this.mStartCallLocalTime = startCallLocalTime;
    }

    @Override
    public long getActiveCallLocalTime() {
        return mActiveCallLocalTime;
    }

    public void setActiveCallLocalTime(long activeCallLocalTime) {
        this.mActiveCallLocalTime = activeCallLocalTime;
    }

    @Override
    public long getEndCallLocalTime() {
        return mEndCallLocalTime;
    }

    public void setEndCallLocalTime(long endCallLocalTime) {
        this.mEndCallLocalTime = endCallLocalTime;
    }

    @Override
    public boolean isSelfHangup() {
        return mIsSelfHangup;
    }

    public void setIsSelfHangup(boolean isSelfHangup) {
        this.mIsSelfHangup = isSelfHangup;
    }

    /**
     * Returns 0 until setCallServerStartTime is called, since no constructor sets this value.
     */
    public long getCallServerStartTime() {
        return mCallServerStartTime;
    }

    public void setCallServerStartTime(long callServerStartTime) {
        this.mCallServerStartTime = callServerStartTime;
    }

    @Override
    public String getSyncData() { return mSyncData; }
}
