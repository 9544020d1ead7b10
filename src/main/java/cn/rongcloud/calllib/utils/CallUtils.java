/*
 * Static helpers that sit between incoming call signaling and the call engine: they copy call
 * sessions, parse signaling payloads and forward the results to an AbstractCallEngineImpl through
 * sendMessage with a CallEvent code. A JSON array of call IDs is kept in shared preferences under
 * a per-user key: saveCallId adds an ID and deleteCallId removes it, so any ID still present
 * belongs to a call that did not end normally. Retry helpers build a TimeIntervalStrategy from a
 * work object and an interval array and hand it to RetryClient, but skip this whenever
 * ignoreIMStatus reports a terminal IM connection state.
 */
package cn.rongcloud.calllib.utils;

import cn.rongcloud.calllib.states.CallEvent;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallConfigImpl;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.retry.api.TimeIntervalStrategy;
import cn.rongcloud.calllib.retry.work.HangupCallWork;
import cn.rongcloud.calllib.retry.work.SwitchMediaTypeWork;
import cn.rongcloud.calllib.retry.work.SysStatusUpWork;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.states.AbstractCallEngineImpl;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallUtils {
    public static final long MILLISECONDS_MIN = 200;
    public static final long MAX_LEGAL_ROUND_TRIP_TIME = 500;
    public static final long MILLISECONDS_MAX = 1000;
    /**
     * Retry schedule shared by the sys-status, hangup and switch-media retries; retryTimeInterval
     * returns this same array object, so callers must not modify it or every later retry schedule
     * changes.
     */
    private static final int[] TIME_INTERVAL_ARRAY = {0, 2, 2, 2, 2, 2, 2, 2, 2, 15, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Shorter schedule handed out by retryGetServerTimeStampTimeInterval; it is also returned by
     * reference and must not be modified.
     */
    private static final int[] TIME_INTERVAL_ARRAY_GET_SERVER_CURRENT_TIME_STAMP = {0, 2, 2, 2, 2, 2, 2, 2, 2};

    /**
     * A null session is reported and answered with an empty CallSessionImpl rather than null, so
     * callers never receive null. For a non-null session, call type and media type must be
     * non-null because their values are read directly.
     */
    public static RCRTCRongCallSession copyCallSession(RCRTCRongCallSession session) {
        if (session == null) {
            CallReportUtil.libError("getCallSession", "desc", "copyCallSession().session is empty");
            return new CallSessionImpl();
        }
        List<RCCallUser> callUserList = new ArrayList<>();
        RCCallUser callUser = null;
        if (session.getCallUsers() != null) {
            // Each user is rebuilt as a new RCCallUserImpl, so the copy's user list is separate
            // from the source list; a null source list yields an empty list.
            for (RCCallUser user : session.getCallUsers()) {
                callUser = new RCCallUserImpl(user.getUserId(), user.getUserSessionStatus(),
                    user.getEndCallReason(), user.getTargetInfo());
                callUserList.add(callUser);
            }
        }
        // Falls back to -1 when the session has no status, so the constructor always receives an
        // int.
        int callStatus = -1;
        if (session.getCallSessionStatus() != null) {
            callStatus = session.getCallSessionStatus().getValue();
        }
        return new CallSessionImpl(session.getCallId(), session.getInviteUser(),
            session.getCallType().getValue(), session.getMediaType().getValue(),
            session.getSecretChat(), session.getExtra(), callUserList,
            session.getCallingUserId(), session.isFromPush(), callStatus,
            session.getCallStartTime(), session.getCallFirstFrameTime(),
            session.getStartCallLocalTime(), session.getActiveCallLocalTime(),
            session.getEndCallLocalTime(), session.isSelfHangup(), session.getSyncData());
    }

    /**
     * Produces a fresh random UUID string on each call, so two calls never share an ID generated
     * here.
     */
    public static String makeCallId() {
        return CallUtils.randomUUID();
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 发送被叫事件
     *
     * @param abstractCallEngine
     * @param callId
     * @param inviteUserInfo
     * @param callType
     * @param mediaType
     * @param secretChat
     * @param extra
     * @param callUserProfileList
     * @param callingUserId
     * @param isFromPush
     * @param callStatus
     * @param syncData
     */
    public static void sendReceiveStartCallEvent(
        AbstractCallEngineImpl abstractCallEngine,
        String callId, InviteUserInfoImpl inviteUserInfo, int callType, int mediaType,
        RCSecretChat secretChat,
        String extra, List<RCCallUser> callUserProfileList, String callingUserId,
        boolean isFromPush, int callStatus, String syncData) {
        // Without an engine there is nowhere to deliver the event, so it is reported and dropped.
        if (abstractCallEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "sendReceiveStartCallEvent().AbstractCallEngineImpl is empty");
            return;
        }
        // Invitations that arrive by push may be suppressed. Real-time invitations always pass
        // this check.
        boolean shouldNotifyCallSession = shouldNotifyCallSession(abstractCallEngine, isFromPush);
        if (shouldNotifyCallSession) {
            abstractCallEngine.sendMessage(CallEvent.RECEIVED_START_CALL, callId, inviteUserInfo, callType, mediaType, secretChat, extra, callUserProfileList, callingUserId, isFromPush, callStatus, syncData);
        }
    }

    /**
     * 判断当前是否可以向上层发送onCallIncoming回调
     *
     * @param isFromPush true:是从push进来的邀请，需要判断一下IM是否连接或者当前EngineImpl是否是Idle状态
     *                   false:实时消息，不需要判断
     * @return true: 可以回调给应用层，false:忽略这次事件不回调给应用层
     */
    private static boolean shouldNotifyCallSession(AbstractCallEngineImpl abstractCallEngine, boolean isFromPush) {
        // Starts as true, so non-push invitations are always delivered.
        boolean shouldNotifyCallSession = true;
        if (isFromPush) {
            // IM未连接时，只有engine当前没有通话的时候，push来的事件才回调给应用层
            IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = IMManager.getInstance().getCurrentIMConnectionStatus();

            // While IM is connected, a push invitation is delivered regardless of engine state.
            if ((connectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                shouldNotifyCallSession = true;
            } else {
                // While IM is not connected, a push invitation is delivered only if the engine has
                // no current session. Example: a push arrives while disconnected during an ongoing
                // call, so the result is false and the invitation is ignored.
                shouldNotifyCallSession = abstractCallEngine.getCurrentCallSession() == null;
            }

        }
        return shouldNotifyCallSession;
    }

    /**
     * 发送接收到用户本地事件状态改变，要用呼叫者信息进行拼装
     * 当主叫操作(挂断等)时，主叫会通过这个接口告知自己改变消息状态
     *
     * @param callId
     * @param userId
     * @param userSessionStatus
     * @param endCallReason
     * @param containsYourself
     */
    public static void sendReceiveUserStatusChangeEvent(AbstractCallEngineImpl abstractCallEngine,
                                                        String callId, String userId, int userSessionStatus, RCCallReason endCallReason, boolean containsYourself) {
        // A null engine is reported and the status change is dropped.
        if (abstractCallEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "sendReceiveUserStatusChangeEvent().mCallClient is empty");
            return;
        }

        // All arguments are forwarded unchanged; the engine interprets userSessionStatus as the
        // enum's int value.
        abstractCallEngine.sendMessage(CallEvent.RECEIVED_REMOTE_USER_STATUS_CHANGE, callId, userId, userSessionStatus, endCallReason, containsYourself);
    }

    /**
     * 可能因为应用程序被杀死等一些非正常退出而产生的异常挂断状态
     * 将callId保存起来，等到这个callId被删除的时候才代表不是异常挂断
     *
     * @param callId
     */
    public static void saveCallId(final String callId) {
        CallReportUtil.libTask("endUserAbnormalCalls", "callId|desc", callId, "saveCallId");
        // An empty ID is reported and nothing is stored.
        if (TextUtils.isEmpty(callId)) {
            CallReportUtil.libError("endUserAbnormalCalls", "desc", "saveCallId().callId is empty");
            return;
        }
        String value;
        final String key = getDidNotEndTheCallNormallyKey();
        // Stored value is the JSON array text written by this method or by deleteCallId; it may be
        // "[]" after the last deletion.
        String didNotEndNormally = SharedPreferencesUtils.getInstance().getString(key);
        CallReportUtil.libStatus("endUserAbnormalCalls", "key|didNotEndNormally|desc", key, didNotEndNormally, "saveCallId");
        // With no stored value yet, the list starts with just this ID, e.g. saving "a" stores
        // ["a"].
        if (TextUtils.isEmpty(didNotEndNormally)) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(callId);
            value = jsonArray.toString();
        } else {
            try {
                int index = -1;
                // Existing list is parsed and scanned linearly for the ID; e.g. stored ["a"] plus
                // "b" becomes ["a","b"].
                JSONArray jsonArray = new JSONArray(didNotEndNormally);
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    String storedCallId = jsonArray.getString(i);
                    if (TextUtils.equals(storedCallId, callId)) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    jsonArray.put(callId);
                    value = jsonArray.toString();
                } else {
                    // The ID is already stored, so the empty value causes the write below to be
                    // skipped and the list keeps a single copy.
                    value = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                CallReportUtil.libError("endUserAbnormalCalls", "desc", "saveCallId()" + e);
                // Unparseable stored text is not overwritten: the empty value skips the write, so
                // this ID is not recorded.
                value = "";
            }
        }
        CallReportUtil.libRes("endUserAbnormalCalls", "key|value|desc", key, value, "saveCallId");
        // An empty value is the signal for "nothing to write", used by both the duplicate and the
        // parse-failure paths.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferencesUtils.getInstance().put(key, value);
    }


    /**
     * 可能因为应用程序被杀死等一些非正常退出而产生的异常挂断状态
     * 通话正常结束时将保存的callId删除，剩下的callId代表异常挂断
     *
     * @param callId
     */
    public static void deleteCallId(String callId) {
        CallReportUtil.libTask("endUserAbnormalCalls", "callId|desc", callId, "deleteCallId");
        // An empty ID is reported and the stored list is left untouched.
        if (TextUtils.isEmpty(callId)) {
            CallReportUtil.libError("endUserAbnormalCalls", "desc", "deleteCallId().callId is empty");
            return;
        }
        final String key = getDidNotEndTheCallNormallyKey();
        String didNotEndNormally = SharedPreferencesUtils.getInstance().getString(key);
        CallReportUtil.libStatus("endUserAbnormalCalls", "didNotEndNormally|key|desc", didNotEndNormally, key, "deleteCallId");
        // Nothing stored means nothing to delete.
        if (TextUtils.isEmpty(didNotEndNormally)) {
            CallReportUtil.libError("endUserAbnormalCalls", "desc", "deleteCallId().didNotEndNormally is empty");
            return;
        }
        try {
            int index = -1;
            JSONArray jsonArray = new JSONArray(didNotEndNormally);
            // Only the first matching entry is found and removed; saveCallId keeps IDs unique, so
            // one removal is enough.
            for (int i = 0; i < jsonArray.length(); i++) {
                String storedCallId = jsonArray.getString(i);
                if (TextUtils.equals(storedCallId, callId)) {
                    index = i;
                    break;
                }
            }
            String value = "";
            // An ID not in the list leaves value empty and skips the write. Removing the last
            // entry gives "[]", which is not empty and is written, e.g. ["a"] minus "a" stores
            // "[]".
            if (index != -1) {
                jsonArray.remove(index);
                value = jsonArray.toString();
            }
            CallReportUtil.libRes("endUserAbnormalCalls", "key|value|desc", key, value, "deleteCallId");
            if (TextUtils.isEmpty(value)) {
                return;
            }
            SharedPreferencesUtils.getInstance().put(key, value);

        } catch (JSONException e) {
            // A parse failure leaves the stored text unchanged.
            e.printStackTrace();
            CallReportUtil.libError("endUserAbnormalCalls", "desc", "deleteCallId()" + e);
        }
    }

    /**
     * 获取存储didNotEndTheCallNormally变量的key("didNotEndTheCallNormally_"+userId)
     *
     * @return
     */
    public static String getDidNotEndTheCallNormallyKey() {
        // The key includes the current user ID so each account keeps its own list. If that ID is
        // null, Java string concatenation appends "null", and all such calls share one key.
        return "didNotEndTheCallNormally_" + IMManager.getInstance().getCurrentUserId();
    }

    /**
     * 获取重试使用的TIME_INTERVAL_ARRAY时间间隔
     *
     * @return
     */
    public static int[] retryTimeInterval() {
        return TIME_INTERVAL_ARRAY;
    }

    /**
     * 获取重试使用的TIME_INTERVAL_ARRAY_GET_SERVER_CURRENT_TIME_STAMP时间间隔
     * @return
     */
    public static int[] retryGetServerTimeStampTimeInterval(){
        return TIME_INTERVAL_ARRAY_GET_SERVER_CURRENT_TIME_STAMP;
    }

    /**
     * 重试次数控制，一共三次，最后一次等待6s
     *
     * @return
     */
    public static int[] retryTimeIntervalThreeTimes() {
        // A new array on each call, so callers may modify it; the first entry of 0 means the first
        // attempt is not delayed.
        return new int[]{0, 2, 4, 6};
    }

    /**
     * 根据错误码进行重试
     *
     * @param errorCode
     * @return
     */
    public static boolean needRetry(int errorCode) {
        // isn't connected to the network
        // im
        return (errorCode == IRongCoreEnum.CoreErrorCode.RC_NET_CHANNEL_INVALID.getValue() ||
                errorCode == IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE.getValue() ||
                errorCode == IRongCoreEnum.CoreErrorCode.RC_MSG_RESP_TIMEOUT.getValue() ||
                errorCode == IRongCoreEnum.CoreErrorCode.RC_SOCKET_DISCONNECTED.getValue() ||
                errorCode == IRongCoreEnum.CoreErrorCode.RC_MSG_SEND_FAIL.getValue() ||
                errorCode == IRongCoreEnum.CoreErrorCode.RC_NETWORK_IS_DOWN_OR_UNREACHABLE.getValue()) ||
                // rtc
                errorCode == RTCErrorCode.RongRTCCodeHttpError.getValue() ||
                errorCode == RTCErrorCode.RongRTCCodeNetworkUnavailable.getValue() ||
                errorCode == RTCErrorCode.RongRTCCodeSignalServerNotConnect.getValue() ||
                errorCode == RTCErrorCode.RongRTCCodeIMError.getValue() ||
                errorCode == RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue() ||
                // 这里特殊处理用于重试挂断的情况，用于进行hangup的重试
                errorCode == CallErrorCode.HANGUP_NEED_RETRY.getValue();

        // 如果不是上面的操作，则直接返回false
    }

    /**
     * @param callId
     * @param callUser
     */
    public static void localUserStatusChange(AbstractCallEngineImpl abstractCallEngine, String callId,
                                             RCCallUserImpl callUser) {

        // The user is checked and logged before the engine, so a null user is reported even when
        // the engine is also null.
        if (callUser == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "localUserStatusChange(). currentCallUser is empty");
            return;
        }

        CallReportUtil.libStatus("CallProcessLog", "currentCallUser|desc", callUser.toString(), "localUserStatusChange()");

        if (abstractCallEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "localUserStatusChange().AbstractCallEngineImpl is empty");
            return;
        }

        //系统状态的变更
        boolean systemState = true;
        // The end reason is checked before the session status; it must be non-null, because
        // switching on a null enum throws NullPointerException.
        switch (callUser.getEndCallReason()) {
            case OTHER_CLIENT_CALLING: {
                //其他呼叫中
                abstractCallEngine.sendMessage(CallEvent.RECEIVE_OTHER_CLIENT_CALLING, callId);
                break;
            }
            case ACCEPT_BY_OTHER_CLIENT: {
                //其他客户端已接听
                sendReceiveOtherClientAcceptEvent(abstractCallEngine, callId, callUser.getUserId());
                break;
            }
            case BOUNDARY_ENDED: {
                //所有用户边界通话结束
                abstractCallEngine.sendMessage(CallEvent.BOUNDARY_ENDED, callId);
                break;
            }
            default:
                systemState = false;
        }
        // A system-level reason is fully handled by its own event, so the user-status event below
        // is not sent as well.
        if (systemState) {
            CallReportUtil.libStatus("CallProcessLog", "desc", "the system status is processed");
            return;
        }

        //用户的状态变更
        RCCallUserSessionStatus userSessionStatus = callUser.getUserSessionStatus();
        //用户需要处理的状态，其他状态在engine内部处理
        switch (userSessionStatus) {
            case NONE:
            case IDLE:
            case BUSY_LINE_RINGING:
            case BUSY_LINE_WAIT:
            case ENDED:
            case NO_ANSWER:
            case MISSED:
            case CANCELED:
            case DECLINED:
            case ERROR:
                // Sends the status as its int value together with the end reason, the same shape
                // as the remote status-change event.
                abstractCallEngine.sendMessage(
                        CallEvent.RECEIVED_LOCAL_USER_STATUS_CHANGE,
                        callId, callUser.getUserSessionStatus().getValue(), callUser.getEndCallReason());
                break;
            default:

        }
    }

    /**
     * 检查通话结束
     *
     * @param currentStatus
     * @return
     */
    public static boolean callEnded(RCCallSessionStatus currentStatus) {

        boolean callEnd = false;
        // Status must be non-null; switching on a null enum throws NullPointerException.
        switch (currentStatus) {
            // 以下情况，均为通话结束
            case NONE:
            case IDLE:
            case ENDED:
            case ERROR:
                // Every one of these statuses counts as a finished call; any other status returns
                // false.
                callEnd = true;
                break;
            default:
                // 如果是其他情况
                break;
        }

        return callEnd;

    }

    /**
     * 多端时另一端应答后，发送多端应答通话信令事件
     * 只需要发送 callId、本端用户 ID 到上层即可
     *
     * @param callId
     * @param userId
     */
    public static void sendReceiveOtherClientAcceptEvent(AbstractCallEngineImpl abstractCallEngine, String callId,
                                                         String userId) {
        // A null engine is reported and the acceptance event is dropped.
        if (abstractCallEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "sendReceiveOtherClientAcceptEvent().mCallClient is empty");
            return;
        }
        // 另一端已接听，需要告知本端
        abstractCallEngine.sendMessage(CallEvent.RECEIVED_OTHER_CLIENT_ACCEPT, callId, userId);
    }

    /**
     * 处理媒体类型变更流程
     *
     * @param jsonObject
     */
    private static void receivedSwitchMediaType(AbstractCallEngineImpl abstractCallEngine, JSONObject jsonObject) {
        if (abstractCallEngine == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "receivedSwitchMediaType().mCallClient is empty");
            return;
        }
        int dialogType = -1;
        String action = "";
        String callId = "";
        String transactionId = "";
        String promoterId = "";

        int mediaType = -1;
        String reason = "";

        // optString and optInt never throw: a missing callId gives "" and a missing dialogType
        // gives 0, which fails the check below.
        callId = jsonObject.optString("callId");
        dialogType = jsonObject.optInt("dialogType");
        action = jsonObject.optString("action");
        transactionId = jsonObject.optString("transactionId");
        promoterId = jsonObject.optString("promoterId");

        // When extraKeyVal is absent, mediaType stays -1 and reason stays "". When it is present
        // but a key is missing, mediaType becomes 0 and reason "".
        JSONObject extraKeyObject = jsonObject.optJSONObject("extraKeyVal");
        if (extraKeyObject != null) {
            mediaType = extraKeyObject.optInt("mediaType");
            reason = extraKeyObject.optString("reason");
        }

        // Repeats the dialogType check made by dialogDownCall, so this method also rejects
        // non-media-switch payloads when called on its own.
        if (1 != dialogType) {
            CallReportUtil.libError("CallProcessLog", "desc", "dialogDownCall(). dialogType is not a media switch");
            return;
        }
        // A request is forwarded before the promoter and reason checks, so requests are never
        // filtered by them.
        if (TextUtils.equals("request", action)) {
            /**
             * 收到媒体通道切换请求-提醒上层弹框
             */
            abstractCallEngine.sendMessage(CallEvent.RECEIVED_MEDIA_CHANGE_REQUEST_MSG, promoterId, transactionId, mediaType, callId);
            return;
        }

        String userId = IMManager.getInstance().getCurrentUserId();
        // A cancel notice for a switch started by this user is dropped, because the local side
        // already knows about its own cancel.
        if (TextUtils.equals(userId, promoterId) && TextUtils.equals("cancel", reason)) {
            CallReportUtil.libError("CallProcessLog", "desc", "dialogDownCall(). the local cancel action is not processed");
            return;//忽略
        }

        if (!TextUtils.equals("notice", action)) {
            CallReportUtil.libError("CallProcessLog", "desc", "dialogDownCall(). action is not notice");
            return;//忽略
        }
        // With no extraKeyVal the reason is "", which also falls to the default branch. Example:
        // action "notice", reason "refuse" from another user sends
        // RECEIVED_MEDIA_CHANGE_REFUSE_MSG.
        switch (reason) {
            case "accept":
                /**
                 * 收到媒体通道切换请求接受回应
                 */
                abstractCallEngine.sendMessage(CallEvent.RECEIVED_SERVER_ALLOW_MEDIA_CHANGE_MSG, promoterId, transactionId, mediaType, callId);
                break;
            case "refuse":
                /**
                 * 收到媒体通道切换请求拒绝回应
                 */
                abstractCallEngine.sendMessage(CallEvent.RECEIVED_MEDIA_CHANGE_REFUSE_MSG, promoterId, transactionId, mediaType, callId);
                break;
            case "cancel":
                /**
                 * 收到媒体通道切换取消回应
                 */
                abstractCallEngine.sendMessage(CallEvent.RECEIVED_MEDIA_CHANGE_CANCEL_MSG, promoterId, transactionId, mediaType, callId);
                break;
            case "timeout":
                /**
                 * 收到媒体通道切换请求超时
                 */
                abstractCallEngine.sendMessage(CallEvent.RECEIVED_MEDIA_CHANGE_TIMEOUT_MSG, promoterId, transactionId, mediaType, callId);
                break;
            // An unknown reason in a notice is treated the same as accept (RECEIVED_SERVER_ALLOW_MEDIA_CHANGE_MSG).
            default:
                /**
                 * 收到媒体通道切换响应
                 */
                abstractCallEngine.sendMessage(CallEvent.RECEIVED_SERVER_ALLOW_MEDIA_CHANGE_MSG, promoterId, transactionId, mediaType, callId);
        }
    }

    /**
     * 收到切换媒体类型的信令
     */
    public static void dialogDownCall(AbstractCallEngineImpl abstractCallEngine, String jsonExtra) {
        // Starts at -1 so a parse failure leaves a value that fails the check below, and the null
        // jsonObject is never passed on.
        int dialogType = -1;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonExtra);
            dialogType = jsonObject.optInt("dialogType");
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc", "dialogDownCall()." + e);
        }
        if (1 != dialogType) {
            CallReportUtil.libError("CallProcessLog", "desc", "dialogDownCall(). dialogType is not a media switch");
            return;
        }
        receivedSwitchMediaType(abstractCallEngine, jsonObject);

    }

    /**
     * 默认的stream与RongRTCEngine使用的不一致，在将list传到SDK之前进行替换
     *
     * @param outputStreamList
     * @return
     */
    public static List<RCRTCOutputStream> defaultStreamClassCast(List<? extends RCRTCOutputStream> outputStreamList) {
        // Order and size are kept: each RCCallCameraOutputStream is replaced by the RTC default
        // video stream and all other streams pass through. Example: [camera, custom] becomes
        // [defaultVideo, custom]. A null list throws.
        List<RCRTCOutputStream> tempStreamList = new ArrayList<>(outputStreamList.size());
        for (RCRTCOutputStream outputStream : outputStreamList) {
            if (outputStream instanceof RCCallCameraOutputStream) {
                tempStreamList.add(RTCManager.getInstance().getDefaultVideoStream());
                continue;
            }
            tempStreamList.add(outputStream);
        }
        return tempStreamList;
    }


    /**
     * 呼叫理由变更
     * 被叫rtc相关错误对主叫上报码进行调整
     *
     * @param endCallReason
     * @return
     */
    public static RCCallReason convertCallReason(RCCallReason endCallReason) {
        RCCallReason callReason = endCallReason;
        // Maps a local failure reason to its REMOTE_ counterpart so the peer sees it as the other
        // side's error. Unlisted reasons are returned as is. A null reason throws on the switch.
        switch (endCallReason) {
            //rtc相关
            case JOIN_RTC_ERROR:
                callReason = RCCallReason.REMOTE_JOIN_RTC_ERROR;
                break;
            case PUBLISH_ERROR:
                callReason = RCCallReason.REMOTE_PUBLISH_ERROR;
                break;
            case SUBSCRIBE_ERROR:
                callReason = RCCallReason.REMOTE_SUBSCRIBE_ERROR;
                break;
            case ACCEPT_CARRIER:
                callReason = RCCallReason.REMOTE_ACCEPT_CARRIER;
                break;
            case KICKED_BY_SERVER:
                callReason = RCCallReason.REMOTE_KICKED_BY_SERVER;
                break;
            case CONNECTION_ERROR:
                callReason = RCCallReason.REMOTE_CONNECTION_ERROR;
                break;
            case LOGOUT:
                callReason = RCCallReason.REMOTE_LOGOUT;
                break;
            case OTHER_CLIENT_LOGIN:
                callReason = RCCallReason.REMOTE_OTHER_CLIENT_LOGIN;
                break;
            case OTHER_JOINED_RTC:
                callReason = RCCallReason.REMOTE_OTHER_JOINED_RTC;
                break;
            case OTHER_CLIENT_IN_RTC:
                callReason = RCCallReason.REMOTE_OTHER_CLIENT_IN_RTC;
                break;
            default:
                break;
        }

        return callReason;
    }

    /**
     * 重试更新C端用户状态
     *
     * @param callId
     */
    public static void retrySysStatusUpWork(String sequenceId, String callId, RCCallReason reason, boolean busyLine, String tag) {
        // In a terminal IM state the retry is not queued at all.
        if (ignoreIMStatus()) {
            return;
        }
        SysStatusUpWork work = new SysStatusUpWork(sequenceId, callId, reason, busyLine, tag);
        // The tag is passed to the strategy and the interval schedule comes from
        // TIME_INTERVAL_ARRAY.
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder.create(work).setTag(tag).setTimeInterval(retryTimeInterval()).build();
        RetryClient.getInstance().enqueue(strategy);

    }

    /**
     * 单独挂断重试，需要新开一个线程且不能移除
     *
     * @param callId
     * @param hangupReason 挂断原因
     */
    public static void retryHangupWork(String sequenceId, String callId, RCCallReason hangupReason, String tag, CallExtension extra) {
        if (ignoreIMStatus()) {
            return;
        }
        HangupCallWork work = new HangupCallWork(sequenceId, callId, hangupReason, tag, extra);
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder.create(work).setTag(tag).setTimeInterval(retryTimeInterval()).build();
        // Unlike the other two retries, this one is queued through enqueueOnNewThread with the
        // thread name "callEndTaskThread".
        RetryClient.getInstance().enqueueOnNewThread(strategy, "callEndTaskThread", true);
    }

    /**
     * 发起切换媒体类型信令的时候，仍然使用sequenceId作为loopKey唯一标识下，在CallLibSignalListener已经设置
     * @param callId
     * @param outgoingMediaType
     * @param tag
     * @param requestCallback
     */
    public static void retrySwitchMediaType(String sequenceId, String callId,
                                            String outgoingMediaType, String tag, IRCCallResultDataCallback<String> requestCallback) {
        // Same gate as the other retries; in a terminal IM state requestCallback is not invoked
        // here.
        if (ignoreIMStatus()) {
            return;
        }
        SwitchMediaTypeWork work = new SwitchMediaTypeWork(sequenceId, callId, outgoingMediaType, tag, requestCallback);
        TimeIntervalStrategy strategy = TimeIntervalStrategy.Builder.create(work).setTag(tag).setTimeInterval(retryTimeInterval()).build();
        RetryClient.getInstance().enqueue(strategy);

    }

    /**
     * IM处于登出、封禁、被踢等状态时不再进行重试
     *
     * @return
     */
    public static boolean ignoreIMStatus() {
        boolean ignore = false;
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus status = RongCoreClient.getInstance().getCurrentConnectionStatus();
        // An unknown connection status does not block retries.
        if (status == null) {
            return ignore;
        }
        // Only the listed states stop retries; any other state, for example CONNECTED, returns
        // false.
        switch (status) {
            case SIGN_OUT:
            case CONN_USER_BLOCKED:
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
            case TIMEOUT:
            case CONNECTION_STATUS_PROXY_UNAVAILABLE:
            case USER_ABANDON:
                ignore = true;
        }
        // Every non-null status is logged at error level, including ones that allow retries.
        CallReportUtil.libError("CallProcessLog", "desc", "ignoreIMStatus().getCurrentConnectionStatus : " + status.name());
        return ignore;
    }

    /**
     * 设置默认是否打开扬声器，必须在频道上行之前调用
     *
     * @param mediaType
     */
    public static void speakerPreControl(RCRTCMediaType mediaType) {
        // A null media type is treated like audio, so the speaker is off.
        if (mediaType == null) {
            RTCManager.getInstance().enableSpeaker(false);
            return;
        }
        // Video turns the speaker on and audio turns it off; any other media type leaves the
        // speaker setting as it was.
        switch (mediaType) {
            case AUDIO:
                RTCManager.getInstance().enableSpeaker(false);
                break;
            case VIDEO:
                RTCManager.getInstance().enableSpeaker(true);
                break;
        }
    }

    /**
     * 就是userId+extra
     *
     * @param extra 应用传入的extra
     * @return
     */
    public static String getExtraJSON(String extra) {
        // Without a current user the result is "{}" with neither key present.
        JSONObject extraObject = new JSONObject();
        String userId = RongCoreClient.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            CallReportUtil.libError("GroupCallSignal", "desc", "getExtraJSON().currentUserId is empty");
            return extraObject.toString();
        }
        try {
            // A null extra is stored as "", e.g. user "u1" and null extra give
            // {"userId":"u1","extra":""}.
            extraObject.putOpt("userId", userId);
            extraObject.putOpt("extra", (extra == null ? "" : extra));
        } catch (Exception e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "desc", "getExtraJSON().Exception: " + e.getMessage());
        }
        return extraObject.toString();
    }


    /**
     * 解析出提供使用的Extra字段
     *
     * @param extraKeyVal
     * @return
     */
    public static String parseExtra(String extraKeyVal) {
        // Null, malformed or key-less input all yield "", so callers never receive null.
        String extra = "";
        try {
            JSONObject object = new JSONObject(extraKeyVal);
            extra = object.optString("extra");
        } catch (Exception e) {
            CallReportUtil.libError("CallProcessLog", "desc", "parseExtra()->exception: " + e.getMessage());
        }
        return extra;
    }

    /**
     * 更新callConfig中的encrypt字段
     *
     * @param callSession
     * @param callConfig
     * @param methodName
     */
    public static void updateRCConfigSecretChat(CallSessionImpl callSession, RCCallConfig callConfig, String methodName) {
        // Without a session or its secret-chat info there is no flag to apply, so the config is
        // left unchanged.
        if (callSession == null) {
            CallReportUtil.libError("groupCallInnerError", "methodName|desc", methodName, "CallSessionImpl is empty");
            return;
        }
        RCSecretChat rcSecretChat = callSession.getSecretChat();
        if (rcSecretChat == null) {
            CallReportUtil.libError("groupCallInnerError", "methodName|desc", methodName, "RCSecretChat is empty");
            return;
        }
        // One flag drives both audio and video encryption.
        boolean enableAudioVideoEncryption = rcSecretChat.isSecretChat();
        if (callConfig == null) {
            //没有用户自定义的config
            callConfig = RCCallConfig.Builder.create().build();
        }
        // The cast requires a CallConfigImpl; any other RCCallConfig implementation throws
        // ClassCastException.
        CallConfigImpl callConfigImpl = (CallConfigImpl) callConfig;
        callConfigImpl.enableAudioEncryption(enableAudioVideoEncryption);
        callConfigImpl.enableVideoEncryption(enableAudioVideoEncryption);

    }
}
