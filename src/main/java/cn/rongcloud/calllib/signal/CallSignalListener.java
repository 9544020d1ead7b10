/*
 * Receives call signalling maps from the IM layer and parses each entry's JSON. It turns each
 * entry into CallEvent messages posted to the owning RCCallClientImpl, or into intercept notices
 * when an invite or KV pull is rejected. Live status, event and dialog signals are acknowledged by
 * their cseqId through one shared NetworkCompensation instance. A later pubNACKSeqId names a
 * missed sequence id, which is checked against that instance and refetched. The refetched data is
 * then fed back through the same status, event or dialog parser with the compensation flag set, so
 * it is not acknowledged a second time. Device ids in the payloads decide whether a signal is for
 * this device or reports what another device of the same user did.
 */
package cn.rongcloud.calllib.signal;

import cn.rongcloud.calllib.states.CallEvent;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.impl.RCRecordImpl;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallStatisticsUtils;
import cn.rongcloud.calllib.utils.CallUtils;

import io.rong.imlib.GroupCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallSignalListener implements GroupCallListener.GroupCallSignalListener {

    /**
     * Owning client: every parsed signal ends up as a message on it, and its listener wrappers
     * receive raw signals and intercept notices.
     */
    private final RCCallClientImpl mCallClient;
    /**
     * value == 0，无需更改
     */
    private static final int THERE_IS_NO_CHANGE = 0;

    /**
     * Line identifiers matched against the 28th character of a compensation cseqId: "0" refetches
     * the call status, while "1" and "2" refetch stored down data.
     */
    private static final String MAIN_LINE_PROCESS = "0";
    private static final String EVENT_LINE_PROCESS = "1";
    private static final String DIALOG_LINE_PROCESS = "2";

    /**
     * Shared between the live path, which acknowledges each received cseqId, and the compensation
     * path, which asks whether a NACKed cseqId is known before refetching it.
     */
    private final NetworkCompensation mNetworkCompensation;

    public CallSignalListener(RCCallClientImpl callClient) {
        mCallClient = callClient;
        mNetworkCompensation = new NetworkCompensation();
    }

    /**
     * 消息发送到所属的CallClient管理
     */
    private void sendMessage(int what, Object... obj) {
        // Messages are only posted while a client exists; otherwise the event is dropped and only
        // an error is reported.
        if (mCallClient != null) {
            mCallClient.sendMessage(what, obj);
        } else {
            CallReportUtil.libError("CallProcessLog", "desc", "mCallClient is empty");
        }
    }

    //临时开关
    private boolean BEEM_TEST = false;

    @Override
    public void onCallSignalReceived(Map<String, String> map) {
        // The whole map is logged and handed to the client's listener wrapper before any entry is
        // parsed, so listeners see even keys that are later rejected.
        if (map != null && map.size() != 0) {
            CallReportUtil.libStatusNotSplit("CallProcessLog", "callSignalInfo", map.toString());
            mCallClient.getCallListenerWrapper().onCallSignalReceived(map);
            // Each entry is handled on its own, so one map can carry several signals and a failure
            // in one entry does not stop the others.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                switch (entry.getKey()) {
                    case "pubInviteCall": {//邀请通知
                        pubInviteCall(entry.getKey(), entry.getValue());
                        break;
                    }
                    case "statusDownCall": {//状态通知
                        if (!BEEM_TEST) {
                            statusDownCall(entry.getValue(), false);
                        }
                        break;
                    }
                    case "dialogDownCall": { //对话消息
                        if (!BEEM_TEST) {
                            dialogDownCall(entry.getValue(), false);
                        }
                        break;
                    }
                    case "pubCallLog": {//收到记录
                        receivedCallRecords(entry.getValue());
                        break;
                    }
                    case "eventDownCall": {//事件通知
                        if (!BEEM_TEST) {
                            eventDownKey(entry.getValue(), false);
                        }
                        break;
                    }
                    case "pubCallLogReaded": {
                        pubCallLogReaded(entry.getValue());
                        break;
                    }
                    case "pubNACKSeqId": {//补偿消息
                        pubNACKSeqId(entry.getValue());
                        break;
                    }
                    default:
                        // Any unrecognised key is taken to be a callId whose value is the periodic
                        // KV snapshot for that call.
                        pullKvMsgEvery30s(entry.getKey(), entry.getValue());
                        break;
                }
            }
        } else {
            CallReportUtil.libError("CallProcessLog", "desc", "onCallSignalReceived().map is empty");
        }
    }

    private void pubCallLogReaded(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String lastReadedCallId = jsonObject.optString("lastReadedCallId");
            String userId = jsonObject.optString("userId");
            // Both fields must be present; an empty userId or lastReadedCallId only logs and posts
            // nothing.
            if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(lastReadedCallId)){
                CallReportUtil.libError("CallProcessLog", "desc", "pubCallLogReaded().userId or lastReadedCallId is empty");
            }else{
                sendMessage(CallEvent.PUB_CALL_LOG_READ, userId, lastReadedCallId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc|exception", "pubCallLogReaded()", e);
        }
    }

    /**
     * 事件消息通知
     *
     * @param value      服务器下发的值
     * @param compensation 本次下行通知是否属于补偿接口
     */
    private void eventDownKey(String value, boolean compensation) {
        // Replayed data is logged separately so compensation traffic can be told apart from live
        // signals.
        if(compensation){
            CallReportUtil.libStatus("networkCompensationData", "methodKey|value", "eventDownCall", value);
        }
        String callId = "";
        String eventArgs = "";
        int eventType = -1;
        try {
            JSONObject jsonObject = new JSONObject(value);
            // optInt yields 0 when eventType is missing, so such payloads also fall into the early
            // return below.
            eventType = jsonObject.optInt("eventType");
            if (eventType != 10) {
                CallReportUtil.libError("CallProcessLog", "desc", "eventDownKey().unable to process eventType");
                return;
            }
            eventArgs = jsonObject.optString("eventArgs");
            callId = jsonObject.optString("callId");
            // Only live signals are acknowledged; compensation replays were fetched by seqId and
            // must not add a new acknowledgement.
            if (!compensation) {
                String seqId = jsonObject.optString("cseqId");
                mNetworkCompensation.reportDownDataAck(callId, seqId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc|exception", "eventDownKey()", e);
        }
        // Repeated after the try block because a JSON failure leaves eventType at -1, and the
        // duration must then not be posted.
        if (eventType == 10) {//通知通话时长
            receivedCallDuration(callId, eventArgs);
        }
    }

    /**
     * 通知通话时长
     *
     * @param eventArgs : {"duration":12,"syncTime":1616044270,"firstFrameTime":1616044251}
     */
    private void receivedCallDuration(String callId, String eventArgs) {
        // The local send time is captured before parsing and posted with the server values. For
        // example, duration 12 posts callId, 12, syncTime, this local millisecond value and
        // firstFrameTime in that order. Missing fields read as 0 through optLong.
        long sendMessageTime = System.currentTimeMillis();
        try {
            JSONObject jsonObject = new JSONObject(eventArgs);
            long duration = jsonObject.optLong("duration");
            long syncTime = jsonObject.optLong("syncTime");
            long firstFrameTime = jsonObject.optLong("firstFrameTime");
            sendMessage(CallEvent.RECEIVED_CALL_DURATION, callId, duration, syncTime, sendMessageTime, firstFrameTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到通话记录
     *
     * @param value 通话记录json string
     */
    private void receivedCallRecords(String value) {
        // The raw record JSON is wrapped without checks here; parsing is left to RCRecordImpl.
        sendMessage(CallEvent.RECEIVED_CALL_RECORDS, new RCRecordImpl(value));
    }

    /**
     * 被邀请方在这里收到邀请消息和自己是否是被邀请用户的信息
     */
    private void pubInviteCall(String key, String value) {
        String callingUserId = "";
        String callId = "";
        String extra = "";
        String toDeviceId = "";
        String syncData = "";
        int callType = -1;
        int mediaType = -1;
        int callStatus = -1;
        // 邀请者的信息
        InviteUserInfoImpl inviteUserProfile;
        List<RCCallUser> callUserProfileList = new ArrayList<>();
        RCSecretChat secretChat;
        try {
            JSONObject jsonObject = new JSONObject(value);
            toDeviceId = jsonObject.optString("toDeviceId");
            callId = jsonObject.optString("callId");
            callType = jsonObject.optInt("callType");
            mediaType = jsonObject.optInt("mediaType");
            secretChat = new RCSecretChat(jsonObject);
            // Defaults to -1 when the invite carries no callStatus, and that value is passed on to
            // the start-call event.
            callStatus = jsonObject.optInt("callStatus",-1);
            callingUserId = jsonObject.optString("callingUserId");
            // extra is only decoded when the key exists, so a missing key leaves it empty rather
            // than passing the raw text to CallUtils.parseExtra.
            if(jsonObject.has("extra")){
                String extraJSON = jsonObject.optString("extra");
                extra = CallUtils.parseExtra(extraJSON);
            }
            if (jsonObject.has("innerExtra")) {
                syncData = jsonObject.optString("innerExtra");
            }
            // An empty toDeviceId counts as addressed to every device; only a different non-empty
            // id blocks the invite with DEVICE_ID_NOT_EQUALS.
            if (!isLocalDevice(toDeviceId)) {
                onBlockedSignal(callId, CallErrorCode.DEVICE_ID_NOT_EQUALS, callingUserId, mediaType, callType, value);
                CallReportUtil.libError("CallProcessLog", "desc", "pubInviteCall().not the local device");
                return;
            }
            inviteUserProfile = new InviteUserInfoImpl(jsonObject);
            JSONArray jsonArray = jsonObject.optJSONArray("callSessionUsers");
            // An invite without session users cannot be delivered, so it is intercepted with
            // CALL_SESSION_USERS_IS_EMPTY before any event is posted.
            if (jsonArray == null || jsonArray.length() == 0) {
                onBlockedSignal(callId, CallErrorCode.CALL_SESSION_USERS_IS_EMPTY, callingUserId, mediaType, callType, value);
                CallReportUtil.libError("CallProcessLog", "key|value|desc", key, value, "pubInviteCall().callSessionUsers is empty");
                return;
            }
            RCCallUser callUser = null;
            JSONObject callUserJson = null;
            String userId = "";
            boolean contain = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                callUserJson = jsonArray.getJSONObject(i);
                userId = callUserJson.optString("userId");
                // The current user is never added to callUserProfileList; the list carries only
                // the other participants, and contain records whether the current user was among
                // them.
                if (TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                    contain = true;
                } else {
                    callUser = new RCCallUserImpl(callUserJson);
                    callUserProfileList.add(callUser);
                }
            }

            // When this user is among the invitees, the invite is delivered as a new incoming
            // call. Otherwise, when the user is not invited, only the session user update (RECEIVED_INVITE_CALL)
            // is posted.
            if (contain) {
                // The statistics upload, the direct-received notice and the start-call event run
                // in this order before any server time refresh is requested.
                CallStatisticsUtils.uploadCommonParamsReceive(CallStatisticsUtils.RECEIVE,"cod|mtp|ctp|cid|rf",0,mediaType,callType,callId,0);
                HashMap<String, Object> params = new HashMap<>();
                params.put("callId", callId);
                params.put("extra", value);
                mCallClient.getReceivedCallListenerWrapper().onDirectReceivedSignal(RCSignalRefer.PUB_INVITE_CALL, params);
                CallUtils.sendReceiveStartCallEvent(mCallClient, callId, inviteUserProfile, callType, mediaType, secretChat, extra, callUserProfileList, callingUserId,false, callStatus, syncData);
                // A fresh server timestamp is requested after the incoming call is set up; the
                // method then returns so RECEIVED_INVITE_CALL is not posted as well.
                sendMessage(CallEvent.GET_SERVER_CURRENT_TIME_STAMP_AGAIN);
                return;
            }

            sendMessage(CallEvent.RECEIVED_INVITE_CALL, callId, inviteUserProfile, callUserProfileList);
        } catch (JSONException e) {
            // Fields parsed before the failure are passed on, while the rest keep their defaults.
            // A malformed element inside callSessionUsers, for example, is reported with the real
            // callId but still as PARSE_INVITE_CALL_SIGNAL_FAILED.
            onBlockedSignal(callId, CallErrorCode.PARSE_INVITE_CALL_SIGNAL_FAILED, callingUserId, mediaType, callType, value);
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "key|value|desc", key, value, "pubInviteCall()." + e);
        }
    }

    /**
     * 状态通知消息
     *
     * @param value      服务器下发的值
     * @param compensation 本次下行通知是否属于补偿接口
     */
    private void statusDownCall(String value, boolean compensation) {
        // GroupCallExtraManager parses the raw value first, before the compensation log and before
        // the device checks below.
        GroupCallExtraManager.getInstance().parseStatusDownCall(value);
        if(compensation){
            CallReportUtil.libStatus("networkCompensationData", "methodKey|value", "statusDownCall", value);
        }
        String callId = "";
        String toDeviceId = "";
        int callStatus = -1;
        long startTime = 0;
        ArrayList<RCCallUserImpl> callSessionUserArrayList = new ArrayList<>();

        String currentUserId = IMManager.getInstance().getCurrentUserId();
        boolean containsYourself = false;
        int currentUserSessionStatus = -1;
        try {
            JSONObject jsonObject = new JSONObject(value);
            toDeviceId = jsonObject.optString("toDeviceId");
            callStatus = jsonObject.optInt("callStatus", -1);
            callId = jsonObject.optString("callId");
            startTime = jsonObject.optLong("startTime");
            // As in eventDownKey, only live status signals are acknowledged; the compensation path
            // reaches this method with compensation true.
            if (!compensation) {
                String seqId = jsonObject.optString("cseqId");
                mNetworkCompensation.reportDownDataAck(callId, seqId);
            }
            JSONArray jsonArray = jsonObject.optJSONArray("callSessionUsers");
            // A missing or empty user array leaves the list empty. containsYourself then stays
            // false and currentUserSessionStatus stays -1.
            if (jsonArray != null && jsonArray.length() > 0) {
                RCCallUserImpl userProfile = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    userProfile = new RCCallUserImpl(jsonArray.getJSONObject(i));
                    callSessionUserArrayList.add(userProfile);
                    // If the current user appears more than once, the last entry's status wins.
                    if (TextUtils.equals(userProfile.getUserId(), currentUserId)){
                        containsYourself = true;
                        currentUserSessionStatus = userProfile.getUserSessionStatus().getValue();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc", "statusDownCall()." + e);
        }

        //非自己的上报的信息
        String localDeviceId = IMManager.getInstance().getDeviceId();
        // The comparison is logged before branching so that the choice between the other-device
        // path and the local path can be traced.
        CallReportUtil.libStatus("CallProcessLog", "desc|localDeviceId|toDeviceId", "Compare DeviceId", localDeviceId, toDeviceId);
        // When the status targets another device, only users whose changed flag is set are
        // forwarded. For the current user, a connected state on the other device means the call
        // was answered elsewhere, and an idle or terminal state closes it locally (RECEIVED_OTHER_CLIENT_HANGUP).
        if (!TextUtils.equals(localDeviceId, toDeviceId)) {
            for (RCCallUserImpl userProfile : callSessionUserArrayList) {
                // On the other-device path, users whose changed flag is 0 are skipped, while the
                // value -1 counts as changed here too.
                if (userProfile.getChanged() == THERE_IS_NO_CHANGE) {
                    CallReportUtil.libError("CallProcessLog", "desc|userId|userStatus", "not local device.user has not changed", userProfile.getUserId(), userProfile.getUserSessionStatus().name());
                    continue;
                }

                // Only the current user's own entry is mapped to accept or hang-up; other statuses
                // of the enum fall through the switch with no action.
                if (TextUtils.equals(userProfile.getUserId(), currentUserId)) {
                    switch (userProfile.getUserSessionStatus()) {
                        case ON_CALL:
                        case CONNECTING:
                            //在其他端接通后发通知给本端
                            CallUtils.sendReceiveOtherClientAcceptEvent(mCallClient, callId, userProfile.getUserId());
                            break;
                        case IDLE:
                        case NO_ANSWER:
                        case CANCELED:
                        case DECLINED:
                        case ERROR:
                        case ENDED:
                            sendMessage(CallEvent.RECEIVED_OTHER_CLIENT_HANGUP, callId);
                            break;
                    }
                }
                // Every changed user, including the current user, is also reported as an
                // other-client change with the overall callStatus.
                sendMessage(CallEvent.RECEIVED_OTHER_CLIENT_CALL_CHANGE, callId, callStatus, userProfile);
            }
            // A non-empty toDeviceId for another device ends processing here. An empty toDeviceId
            // while the local id is set runs both the other-device loop and the local update
            // below.
            if (!TextUtils.isEmpty(toDeviceId)) {
                return;
            }
        }

        // The overall call status is posted before the per-user changes, and startTime defaults to
        // 0 when absent.
        sendMessage(CallEvent.RECEIVED_CALL_STATUS_CHANGE, callId, callStatus, startTime, currentUserSessionStatus);
        userStatusChanges(callId, currentUserId, callSessionUserArrayList, containsYourself);
    }

    private void userStatusChanges(String callId, String currentUserId,ArrayList<RCCallUserImpl> callSessionUserArrayList, boolean containsYourself) {
        String userId = "";
        int userSessionStatus = -1;
        RCCallUserImpl self = null;
        for (RCCallUserImpl userProfile : callSessionUserArrayList) {
            userId = userProfile.getUserId();
            userSessionStatus = userProfile.getUserSessionStatus().getValue();
            // A changed value of -1 is not treated as unchanged, so such users are still
            // forwarded; only 0 skips a user.
            if (userProfile.getChanged() != -1) {
                if (userProfile.getChanged() == THERE_IS_NO_CHANGE) {
                    CallReportUtil.libError("CallProcessLog", "desc|userId|userStatus", "user has not changed", userId, userSessionStatus);
                    continue;
                }
            }

            // The current user's entry is held back from the per-user events and handled once
            // after the loop.
            if (TextUtils.equals(userId, currentUserId)) {
                self = userProfile;
                continue;
            }
            CallUtils.sendReceiveUserStatusChangeEvent(mCallClient, callId, userId, userSessionStatus, userProfile.getEndCallReason(), containsYourself);
        }
        // Called even when self is null, which happens when the current user is absent or
        // unchanged; the handling of null is left to CallUtils.
        CallUtils.localUserStatusChange(mCallClient, callId, self);
    }

    private boolean isLocalDevice(String toDeviceId) {
        String localDeviceId = IMManager.getInstance().getDeviceId();
        // An empty target means every device of the user, so true is returned; a mismatch is
        // logged with both ids.
        if (!TextUtils.isEmpty(toDeviceId)) {//多端，指定设备
            if (!TextUtils.equals(toDeviceId, localDeviceId)) {//非本地设备id
                CallReportUtil.libError("CallProcessLog", "toDeviceId|currentDeviceId", toDeviceId, localDeviceId);
                return false;
            }
        }
        return true;
    }

    /**
     * 对话消息（意向等）
     *
     * @param value 服务器下发的json string
     */
    private void dialogDownCall(String value, boolean compensation) {
        if(compensation){
            CallReportUtil.libStatus("networkCompensationData", "methodKey|value", "statusDownCall", value);
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            String callId = jsonObject.optString("callId");
            // The ack needs only callId and cseqId; dialog content is parsed by CallUtils
            // afterwards.
            if(!compensation) {
                String seqId = jsonObject.optString("cseqId");
                mNetworkCompensation.reportDownDataAck(callId, seqId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc", "dialogDownCall().reportDownDataAck(): exception :" + e.getMessage());
        }
        // Runs even when acknowledging failed, so a JSON error in the ack step does not drop the
        // dialog message.
        CallUtils.dialogDownCall(mCallClient, value);
    }

    /**
     * 定时器30s轮询所有kv值
     *
     * @param callId 		相当于key，即 callId
     * @param jsonValue 	json string
     */
    private void pullKvMsgEvery30s(String callId, String jsonValue) {
        JSONObject jsonObject = null ;
        try {
            jsonObject = new JSONObject(jsonValue);
            String callIdFromValue = jsonObject.optString("callId");
            // The map key must match the callId inside its JSON. For example, key "A" with
            // {"callId":"A"} posts PULL_KV_MSG_EVERY_30S, while key "A" with {"callId":"B"} is
            // intercepted as PULL_KV_SIGNAL_ILLEGAL.
            if (!TextUtils.equals(callIdFromValue, callId)) {
                onBlockedSignalForKV(callId, jsonValue, CallErrorCode.PULL_KV_SIGNAL_ILLEGAL);
                CallReportUtil.libError("CallProcessLog", "desc", "pullKvMsgEvery30s. key is not callId");
            } else {
                sendMessage(CallEvent.PULL_KV_MSG_EVERY_30S, callIdFromValue, jsonValue);
            }
        } catch (JSONException e) {
            onBlockedSignalForKV(callId, jsonValue, CallErrorCode.PARSE_PULL_KV_SIGNAL_FAILED);
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc", "pullKvMsgEvery30s()." + e);
        }
    }

    /**
     * Intercept notice for rejected KV pulls, carrying the reason code, the map key as callId and
     * the raw value.
     */
    private void onBlockedSignalForKV(String callId, String value, CallErrorCode errorCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("reason", errorCode);
        params.put("callId", callId);
        params.put("extra", value);
        mCallClient.getReceivedCallListenerWrapper().onInterceptSignal(RCSignalRefer.PULL_KV, params);
    }

    /**
     * Intercept notice for rejected invites, with the fields known at the time of rejection and
     * the raw value as extra.
     */
    private void onBlockedSignal(String callId, CallErrorCode reason, String callingUserId, int mediaType, int callType, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("callId", callId);
        params.put("callingUserId", callingUserId);
        params.put("reason", reason);
        params.put("mediaType", mediaType);
        params.put("callType", callType);
        params.put("extra", value);
        mCallClient.getReceivedCallListenerWrapper().onInterceptSignal(RCSignalRefer.PUB_INVITE_CALL, params);
    }

    /**
     * 服务器补偿消息
     *
     * @param value：服务器下发的值
     */
    private void pubNACKSeqId(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String seqId = jsonObject.optString("cseqId");
            String toDeviceId = jsonObject.optString("toDeviceId");
            String localDeviceId = IMManager.getInstance().getDeviceId();
            // As with status signals, an empty toDeviceId addresses every device; a NACK for
            // another device is ignored with a warning.
            if (!TextUtils.isEmpty(toDeviceId)) {
                if (!TextUtils.equals(localDeviceId, toDeviceId)) {
                    CallReportUtil.libWarn("CallProcessLog", "desc|localDeviceId|toDeviceId", "pubNACKSeqId->CompareDeviceId", localDeviceId, toDeviceId);
                    return;
                }
            }
            // An empty cseqId cannot be split into call id and line, so only an error is logged.
            if (TextUtils.isEmpty(seqId)) {
                CallReportUtil.libError("networkCompensationData", "desc", "pubNACKSeqId(). seqId is empty");
            } else {
                parseSequenceId(seqId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("networkCompensationData", "desc", "pubNACKSeqId(): exception :" + e.getMessage());
        }
    }

    private void parseSequenceId(String seqId) {
        char[] chars = seqId.toCharArray();
        String callId = "";
        String identifier = "";
        try {
            // The first 19 characters form the callId. A 30-character seqId, for example, gives
            // callId from characters 0 to 18.
            if (chars.length >= 19) {
                char[] callIdChars = new char[19];//本次音视频id
                System.arraycopy(chars, 0, callIdChars, 0, 19);
                callId = String.valueOf(callIdChars);
            }
            // A seqId of 19 to 27 characters yields a callId but no identifier, and is rejected by
            // the emptiness check below.
            if (chars.length >= 28) {
                // 第28位为处理线路标识
                char[] identifierChars = new char[1];
                System.arraycopy(chars, 27, identifierChars, 0, 1);
                identifier = String.valueOf(identifierChars);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CallReportUtil.libError("networkCompensationData", "desc", "parseSequenceId.Exception:" + e.getMessage());
        }
        // Both parts are required; a seqId shorter than 19 characters leaves both empty.
        if (TextUtils.isEmpty(callId) || TextUtils.isEmpty(identifier)) {
            CallReportUtil.libError("networkCompensationData", "desc", "parseSequenceId.callId or Identifier is empty");
            return;
        }

        // Only sequence ids that the compensation instance already holds are refetched; unknown
        // ids are logged and dropped.
        if(!BEEM_TEST && !mNetworkCompensation.contains(seqId)) {
            CallReportUtil.libError("networkCompensationData", "seqId|desc", seqId, "seqId does not exist in the cache");
            return;
        }

        // Status gaps are refilled with a call status query; event and dialog gaps share the
        // down-data query. Any other identifier is only warned about.
        if(TextUtils.equals(identifier, MAIN_LINE_PROCESS)){
            getCallStatus(callId, seqId);
        }else if(TextUtils.equals(identifier, EVENT_LINE_PROCESS)){
            getDownDataBySeqId(callId, seqId);
        }else if(TextUtils.equals(identifier, DIALOG_LINE_PROCESS)){
            getDownDataBySeqId(callId, seqId);
        }else {
            CallReportUtil.libWarn("networkCompensationData", "seqId|desc|identifier", seqId, "parseSequenceId()", identifier);
        }
    }

    private void getDownDataBySeqId(final String callId, String seqId){
        // The fetch is asynchronous; callId is final so the failure callback can post it.
        mNetworkCompensation.getDownDataBySeqId(callId, seqId, new IRCCallResultDataCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // The fetched data is an envelope with methodKey and payload, which are unpacked
                // and routed by parseCompensationData.
                parseCompensationData(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Error 41010 is the only failure that triggers a follow-up message (GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010 here,
                // GET_CALL_STATUS_FATAL_41010 for status). Every other failure is dropped silently.
                if(errorCode.getValue() == CallErrorCode.CALL_DATA_FATAL_ERROR.getValue()){
                    sendMessage(CallEvent.GET_DOWN_DATA_BY_SEQ_ID_FATAL_41010, callId);
                }
            }
        });
    }

    private void parseCompensationData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String methodKey = jsonObject.optString("methodKey");
            String payload = jsonObject.optString("payload");
            if (TextUtils.isEmpty(methodKey) || TextUtils.isEmpty(payload)) {
                CallReportUtil.libError("networkCompensationData", "methodKey|payload|desc", methodKey, payload, "data is empty");
                return;
            }
            // Only event and dialog payloads are replayed here, with compensation true; any other
            // methodKey is ignored without logging.
            if(TextUtils.equals(methodKey, "eventDownCall")){
                eventDownKey(payload, true);
            }else if(TextUtils.equals(methodKey, "dialogDownCall")){
                dialogDownCall(payload, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("networkCompensationData", "desc", "parseCompensationDataException:" + e.getMessage());
        }
    }
    
    private void getCallStatus(final String callId, String seqId){
        // The status line has its own query whose result is the raw status JSON, replayed through
        // statusDownCall without a new acknowledgement.
        mNetworkCompensation.getCallStatus(callId, seqId, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                statusDownCall(data, true);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Matching is done on the numeric value of CALL_DATA_FATAL_ERROR.
                if(errorCode.getValue() == CallErrorCode.CALL_DATA_FATAL_ERROR.getValue()){
                    sendMessage(CallEvent.GET_CALL_STATUS_FATAL_41010, callId);
                }
            }
        });
    }
}
