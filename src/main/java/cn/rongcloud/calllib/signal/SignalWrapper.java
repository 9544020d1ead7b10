/*
 * Builds a JSON request body for each call signalling operation and sends it through one private
 * method. The operations cover dialing, answering, hanging up, inviting, status and event reports,
 * call log sync and several queries. That private method calls sendGroupCallSignalInfo on
 * RongCoreClientImpl by reflection, using a Method that the constructor looks up once and keeps in
 * a field. setCallSignalListener finds a second method the same way to register a listener for
 * incoming signals. Each response goes through one parser that checks the server "code" and passes
 * the "data" object on as a string or maps the failure to a CallErrorCode; many public methods
 * wrap that string callback to turn the data into typed records. A request is routed by the call
 * id when one is given and by the user id otherwise, and failures are reported to CallReportUtil
 * under the "GroupCallSignal" tag.
 */
package cn.rongcloud.calllib.signal;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCDeletedRecords;
import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.api.callback.IRCCallResultDataCallback;
import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.calllib.impl.CallRecordImpl;
import cn.rongcloud.calllib.impl.CallSessionImpl;
import cn.rongcloud.calllib.impl.DeletedRecordsImpl;
import cn.rongcloud.calllib.impl.InviteUserInfoImpl;
import cn.rongcloud.calllib.impl.NotEndedCallRecordImpl;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.calllib.impl.RCRecordImpl;
import cn.rongcloud.calllib.impl.RCSingleCallPreParamsImpl;
import cn.rongcloud.calllib.utils.CallExtension;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import io.rong.imlib.GroupCallListener;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongCoreClientImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信令包装类
 */
public class SignalWrapper {

    /**
     * Fully qualified name of the core client implementation class; both reflective lookups in
     * this class start from it.
     */
    private final String className = RongCoreClientImpl.class.getName();
    /**
     * Looked up once in the constructor and reused by every send. It stays null if the lookup
     * failed, and then each invoke throws and the send fails with INVALID_SERVER_RESPONSE_DATA.
     */
    private Method sendMessageMethod;
    /**
     * The object on which both reflectively found methods are invoked.
     */
    private final RongCoreClient rongCoreClient = RongCoreClient.getInstance();
    //响应成功码
    private final int RESPONSE_SUCCESS_CODE = 0;
    //响应中缺少code时的默认值
    private final int DEFAULT_RESPONSE_CODE = -1;
    /**
     * Key list for the reports made when building a request body throws: the signal name, then the
     * exception as the description.
     */
    private static final String CALL_SIGNAL_REPORT_KEY = "signalName|desc";

    private static class Holder{
        static SignalWrapper instance = new SignalWrapper();
    }

    public static SignalWrapper getInstance(){
        return Holder.instance = new SignalWrapper();
    }

    public SignalWrapper(){
        // Reports the lookup attempt. The outcome is reported below, as code 0 on success or as
        // the exception on failure.
        CallReportUtil.libTask("GroupCallSignal", "", "");
        try {
            final Class<?> clazz = Class.forName(className);
            final String sendMessageMethodName = "sendGroupCallSignalInfo";
            // The parameter types must match the method exactly: routing id, signal name, signal
            // body and a GroupCallSignalCallBack. If they differ, getDeclaredMethod throws
            // NoSuchMethodException and control goes to the catch below.
            sendMessageMethod = clazz.getDeclaredMethod(sendMessageMethodName, String.class, String.class, String.class, GroupCallListener.GroupCallSignalCallBack.class);
            // Lets invoke reach the method even if it is not public; without this, invoke would
            // throw IllegalAccessException on every send.
            sendMessageMethod.setAccessible(true);
            CallReportUtil.libResNotSplit("GroupCallSignal", "code", "0");
        } catch (Exception e) {
            // The exception is only printed and reported. The object is still built with
            // sendMessageMethod left null, so every later send goes to the exception branch of
            // sendGroupCallSignalInfo.
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "exception", e);
        }
    }

    /**
     * 发送信令
     * @param targetId  响应信令的id
     * @param currentCallId 发起信令时携带的当前的callId
     * @param signalName    信令名称
     * @param signalInfo    信令内容 json格式字符串类型
     * @param callback      回调
     */
    private void sendGroupCallSignalInfo(final String targetId, final String currentCallId, final String signalName, final String signalInfo, final IRCCallResultDataCallback<String> callback) {
        // Reports the outgoing request: routing target, call id, signal name and body. Request
        // bodies are logged for every signal, including getCallStatus.
        CallReportUtil.libTask("GroupCallSignal", "targetId|currentCallId|signalName|signalInfo", targetId, currentCallId, signalName, signalInfo);
        // Picks the routing id: the call id when it is non-empty, otherwise the target id.
        // Example: deleteCallLog passes "" as the call id, so it is routed by userId;
        // upCallLogReaded with callId "c1" is routed by "c1".
        String finalId = "";
        if (TextUtils.isEmpty(currentCallId)) {
            finalId = targetId;
        } else {
            finalId = currentCallId;
        }
        try {
            // The core client calls the anonymous callback once the result is known. It captures
            // signalName, the request body and the caller's callback, so a null callback is
            // allowed, and every branch checks for it.
            sendMessageMethod.invoke(rongCoreClient, finalId, signalName, signalInfo, new GroupCallListener.GroupCallSignalCallBack() {
                // Inside onSuccess the parameter signalInfo is the response text and hides the
                // request body of the same name. The reports on this path therefore log the
                // response, and the key argument is not used.
                @Override
                public void onSuccess(String key, final String signalInfo) {
                    //getCallStatus 的响应不上报
                    if (!TextUtils.equals(signalName, "getCallStatus")) {
                        CallReportUtil.libRes("GroupCallSignal", "signalName|signalInfo", signalName, signalInfo);
                    }
                    // An empty or null response fails with INVALID_SERVER_RESPONSE_DATA before any
                    // parsing. Even a call with nothing to return must get at least a code from
                    // the server.
                    if (TextUtils.isEmpty(signalInfo)) {
                        if (callback != null) {
                            callback.onFailed(CallErrorCode.INVALID_SERVER_RESPONSE_DATA);
                        }
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(signalInfo);
                        // A missing "code" reads as -1 and is handled like any other non-zero
                        // code. Example: {"data":{}} fails, while {"code":0} succeeds with data
                        // "".
                        int code = jsonObject.optInt("code", DEFAULT_RESPONSE_CODE);
                        if (code == RESPONSE_SUCCESS_CODE) {
                            // Only a JSON object under "data" is passed on. A missing key, an
                            // array or a plain value all give "", so wrappers that parse this
                            // string must handle the empty case. Example:
                            // {"code":0,"data":{"syncTime":5}} gives {"syncTime":5}.
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (callback != null) {
                                callback.onSuccess(data == null ? "" : data.toString());
                            }
                        } else {
                            // The server's desc is only reported. The caller always gets
                            // INVALID_SERVER_RESPONSE_DATA, whatever the non-zero code was, so the
                            // server's own code is not passed on.
                            String desc = jsonObject.optString("desc");
                            CallReportUtil.libErrorNotSplit("GroupCallSignal", "signalName|signalInfo|desc", signalName, signalInfo, desc);
                            if (callback != null) {
                                callback.onFailed(CallErrorCode.INVALID_SERVER_RESPONSE_DATA);
                            }
                        }

                    } catch (JSONException e) {
                        // A response that is not a JSON object also ends as
                        // INVALID_SERVER_RESPONSE_DATA, and the raw text goes into the report.
                        e.printStackTrace();
                        CallReportUtil.libErrorNotSplit("GroupCallSignal", "signalName|signalInfo|desc", signalName, signalInfo, e);
                        if (callback != null) {
                            callback.onFailed(CallErrorCode.INVALID_SERVER_RESPONSE_DATA);
                        }
                    }

                }

                // Failures reported by the core client before a server response arrives. The
                // request body is logged here, because the signalInfo in scope is the outer
                // parameter.
                @Override
                public void onError(IRongCoreEnum.CoreErrorCode code) {
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", "signalName|signalInfo|code", signalName, signalInfo, code.getValue());
                    if (callback != null) {
                        // The core error's numeric value is passed to CallErrorCode.valueOf, so
                        // this path keeps the specific error rather than falling back to
                        // INVALID_SERVER_RESPONSE_DATA.
                        callback.onFailed(CallErrorCode.valueOf(code.getValue()));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when invoke itself throws. Examples are a NullPointerException when
            // sendMessageMethod was never found, or an InvocationTargetException wrapping an
            // exception from the invoked method. The caller gets INVALID_SERVER_RESPONSE_DATA.
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", "signalName|signalInfo|desc", signalName, signalInfo, e);
            if (callback != null) {
                callback.onFailed(CallErrorCode.INVALID_SERVER_RESPONSE_DATA);
            }
        }


    }

    /**
     * 发起单聊-拨号
     * @param sequenceId    序列号
     * @param currentUserId 当前用户id
     * @param startCallConfig   拨号配置项
     * @param callId    当前callId
     * @param userData  对方用户
     * @param mediaType 媒体类型
     * @param secretChat 是否私密聊
     * @param callExtension 拨号扩展属性
     * @param callback  回调
     */
    public void startSingleCall(String sequenceId, String currentUserId, RCStartCallConfig startCallConfig, String callId, RCUserData userData, int mediaType,
                                RCSecretChat secretChat, CallExtension callExtension, final IRCCallResultDataCallback<String> callback) {
        // Builds the dial body for a single callee. sequenceId is not written into this body;
        // startGroupCall does send it, as cseqId.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        RCTargetInfo targetInfo = null;
        String oldVersionRoomId = "";
        // With a null startCallConfig, no target info or old room id is read, so targetId,
        // targetType and oldRoomId are all left out of the body.
        if (startCallConfig != null) {
            targetInfo = startCallConfig.getTargetInfo();
            oldVersionRoomId = startCallConfig.getOldVersionRoomId();
        }

        // callExtension and userData must not be null: both are read without a check, and this
        // read sits outside the try. The custom call id goes into the body as callId and is also
        // used as the routing id below.
        String customCallId = callExtension.getCustomCallId();
        try {
            // putOpt skips null values, so a null callId leaves out clientCallId instead of
            // throwing.
            jsonObject.putOpt("clientCallId", callId);    //设置clientCallId
            jsonObject.putOpt("toUserId", userData.getUserId());

            String orgId = userData.getOrgId();
            // The callee's organization id is sent only when it is non-empty.
            if (!TextUtils.isEmpty(orgId)) {
                jsonObject.putOpt("toOrgId", orgId);
            }
            jsonObject.putOpt("mediaType", mediaType);

            //会话信息
            if (targetInfo != null) {
                jsonObject.putOpt("targetId", targetInfo.getTargetId());
                // A target whose type is null still sends targetId but leaves out targetType.
                if(targetInfo.getTargetType() != null){
                    jsonObject.putOpt("targetType", targetInfo.getTargetType().getValue());    //会话类型
                }

            }
            if (!TextUtils.isEmpty(oldVersionRoomId)) {
                jsonObject.putOpt("oldRoomId", oldVersionRoomId);
            }
            // Adds the fields shared with startGroupCall: extra, push fields, secret chat and the
            // custom call id. It catches its own exceptions, so the request still goes out if it
            // fails partway.
            startCallRequestCommonParameters(jsonObject, customCallId, callExtension, secretChat);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            // Reached only when a put throws, for example on a non-finite double. signalInfo then
            // stays "".
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "startSingleCall", e);
        }

        // signalInfo is empty only when building failed, because JSONObject.toString gives at
        // least "{}". callback is used here without a null check.
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }

        // With an empty customCallId the request is routed by currentUserId; when one is set, it
        // is routed by that custom id.
        sendGroupCallSignalInfo(currentUserId, customCallId, "startSingleCall", signalInfo, callback);
    }

    /**
     * 发起群聊-拨号
     * @param sequenceId    序列号
     * @param currentUserId 当前用户id
     * @param startCallConfig   拨号配置项
     * @param callId    当前callId
     * @param userDataArrayList 对方用户列表
     * @param mediaType 媒体类型
     * @param callExtension 拨号扩展属性
     * @param secretChat 是否私密聊
     * @param callback  回调
     */
    public void startGroupCall(String sequenceId, String currentUserId, RCStartCallConfig startCallConfig, String callId, List<RCUserData> userDataArrayList, int mediaType, CallExtension callExtension, final RCSecretChat secretChat, final IRCCallResultDataCallback<String> callback) {
        // Same structure as startSingleCall, but the callees go into a toUsers array and the
        // sequence number is sent as cseqId.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        RCTargetInfo targetInfo = null;
        String oldVersionRoomId = "";
        if (startCallConfig != null) {
            targetInfo = startCallConfig.getTargetInfo();
            oldVersionRoomId = startCallConfig.getOldVersionRoomId();
        }
        String customCallId = callExtension.getCustomCallId();
        try {
            jsonObject.putOpt("clientCallId", callId);    //设置clientCallId
            JSONArray jsonArray = new JSONArray();
            // Users with an empty id are dropped. If all are dropped, the body still carries an
            // empty toUsers array. Each user's fields come from its own getJsonObject, so
            // RCUserData decides the per-user layout.
            for (RCUserData userData : userDataArrayList) {
                if (TextUtils.isEmpty(userData.getUserId())) {
                    continue;
                }
                jsonArray.put(userData.getJsonObject());
            }
            jsonObject.putOpt("toUsers", jsonArray);

            //会话信息
            if (targetInfo != null) {
                jsonObject.putOpt("targetId", targetInfo.getTargetId());
                // As in startSingleCall, a target with a null type sends targetId only.
                if(targetInfo.getTargetType() != null){
                    jsonObject.putOpt("targetType", targetInfo.getTargetType().getValue());    //会话类型
                }

            }
            jsonObject.putOpt("mediaType", mediaType);
            if (!TextUtils.isEmpty(oldVersionRoomId)) {
                jsonObject.putOpt("oldRoomId", oldVersionRoomId);
            }
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
            // Called after cseqId is set, so a failure inside the shared helper cannot lose the
            // sequence number or the fields above.
            startCallRequestCommonParameters(jsonObject, customCallId, callExtension, secretChat);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "startGroupCall", e);
        }

        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // Routing follows the same rule as startSingleCall: the custom call id if set, otherwise
        // currentUserId.
        sendGroupCallSignalInfo(currentUserId, customCallId, "startGroupCall", signalInfo, callback);
    }

    /**
     * 拨号上行参数
     */
    private void startCallRequestCommonParameters(JSONObject jsonObject, final String customCallId, final CallExtension callExtension, final RCSecretChat secretChat){
        // Writes the shared dial fields onto the caller's object in place; nothing is returned.
        // extra is always written through CallUtils.getExtraJSON, while pushExt and pushContent
        // are written only when non-empty.
        try {
            jsonObject.putOpt("extra", CallUtils.getExtraJSON(callExtension.getExtra()));    //个人扩展字段
            if (!TextUtils.isEmpty(callExtension.getPushExtra())) {
                jsonObject.putOpt("pushExt", callExtension.getPushExtra());    //系统或离线消息推送扩展字段
            }
            if (!TextUtils.isEmpty(callExtension.getPushContent())) {
                jsonObject.putOpt("pushContent", callExtension.getPushContent());    //系统或离线消息推送内容
            }

            // A null secretChat leaves out both secret-chat keys. Otherwise the flag is sent as 1
            // or 0, and the key only when it is non-empty.
            if (secretChat != null) {
                jsonObject.putOpt("secretChat", secretChat.isSecretChat() ? 1 : 0);
                String secretChatKey = secretChat.getSecretChatKey();
                if (!TextUtils.isEmpty(secretChatKey)) {
                    jsonObject.putOpt("secretChatKey", secretChatKey);
                }
            }
            // syncData is sent under the key innerExtra. queryCallSession reads the same key back
            // into its syncData field.
            String syncData = callExtension.getSyncData();
            if (!TextUtils.isEmpty(syncData)) {
                jsonObject.putOpt("innerExtra", syncData);
            }
            // The custom call id is sent as callId only when set. The callers also use the same
            // value as the routing id.
            if (!TextUtils.isEmpty(customCallId)) {
                jsonObject.putOpt("callId", customCallId);
            }
        }catch (Exception e){
            // Any exception, including a NullPointerException from a null callExtension, is
            // reported with its message but not rethrown. The caller then sends whatever fields
            // were written before the failure.
            CallReportUtil.libErrorNotSplit("GroupCallSignal", "desc","startCallRequestCommonParameters.exception: " + e.getMessage());
        }
    }

    /**
     * 接听
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param extra 个人扩展字段
     * @param callback  回调
     */
    public void acceptCall(String sequenceId, String callId, String extra, final IRCCallResultDataCallback<String> callback) {
        // The extra parameter is not written; the body carries only callId and cseqId. Its signal
        // name is what tells it apart from joinCall and ringCall.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            // JSONObject.put with a null value removes the key instead of throwing, so a null
            // callId gives a body without callId.
            jsonObject.put("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "acceptCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // The call id is used for both routing arguments. An empty callId therefore makes
        // sendGroupCallSignalInfo fall back to the same empty value.
        sendGroupCallSignalInfo(callId, callId, "acceptCall", signalInfo, callback);
    }

    /**
     * 挂断
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param sysStatus    系统状态
     * @param callExtension 拨号扩展字段，用到其中pushExtra、pushContent两个参数
     * @param callback  回调
     */
    public void hangupCall(String sequenceId, String callId, int sysStatus, CallExtension callExtension, final IRCCallResultDataCallback<String> callback) {
        // Hangup checks the call id before building anything: an empty or null id fails at once
        // with CALL_ID_CANNOT_BE_EMPTY and nothing is sent.
        if (TextUtils.isEmpty(callId)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.CALL_ID_CANNOT_BE_EMPTY);
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            // sysStatus is sent as the raw int the caller passed, under the same key sysStatusUp
            // uses for RCCallReason values.
            jsonObject.putOpt("sysStatus", sysStatus);
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
            // callExtension must not be null. Only its push content and push extra are used, and
            // each only when it is non-empty.
            if (!TextUtils.isEmpty(callExtension.getPushContent())) {
                jsonObject.putOpt("pushContent", callExtension.getPushContent());    //系统或离线消息推送内容
            }
            if (!TextUtils.isEmpty(callExtension.getPushExtra())) {
                jsonObject.putOpt("pushExt", callExtension.getPushExtra());    //系统或离线消息推送扩展字段
            }
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "hangupCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            }
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "hangupCall", signalInfo, callback);
    }

    /**
     * 加入
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param callback  回调
     */
    public void joinCall(String sequenceId, String callId, final IRCCallResultDataCallback<String> callback) {
        // Body identical to acceptCall and ringCall, with only callId and cseqId; the server tells
        // them apart by the signal name joinCall.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.put("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "joinCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "joinCall", signalInfo, callback);
    }

    /**
     * 振铃
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param callback  回调
     */
    public void ringCall(String sequenceId, String callId, final IRCCallResultDataCallback<String> callback) {
        // Same body as joinCall; unlike joinCall and acceptCall, this method checks the callback
        // for null before reporting a build failure.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.put("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "ringCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            }
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "ringCall", signalInfo, callback);
    }


    /**
     * 邀请
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param userDataArrayList 邀请的用户列表
     * @param callExtension 拨号扩展字段，用到其中pushExtra、pushContent、extra三个参数
     * @param callback  回调
     */
    public void inviteCall(String sequenceId, String callId, List<RCUserData> userDataArrayList, CallExtension callExtension, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            JSONArray jsonArray = new JSONArray();
            // Invitees with an empty id are skipped, as in startGroupCall. An all-empty list still
            // sends an empty toUsers array.
            for (RCUserData userData : userDataArrayList) {
                if (TextUtils.isEmpty(userData.getUserId())) {
                    continue;
                }
                jsonArray.put(userData.getJsonObject());
            }
            jsonObject.put("toUsers", jsonArray);
            jsonObject.put("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
            // extra is always written, like in the dial requests. callExtension must not be null,
            // because it is read inside the try and a NullPointerException is not caught there.
            jsonObject.putOpt("extra", CallUtils.getExtraJSON(callExtension.getExtra()));     //个人扩展字段
            if (!TextUtils.isEmpty(callExtension.getPushExtra())) {
                jsonObject.putOpt("pushExt", callExtension.getPushExtra());    //系统或离线消息推送扩展字段
            }
            if (!TextUtils.isEmpty(callExtension.getPushContent())) {
                jsonObject.putOpt("pushContent", callExtension.getPushContent());    //系统或离线消息推送内容
            }

            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "inviteCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // The object is serialized again here. Nothing changes it after signalInfo was produced,
        // so the text sent equals signalInfo.
        sendGroupCallSignalInfo(callId, callId, "inviteCall", jsonObject.toString(), callback);
    }


    /**
     * 状态上报
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param reason 原因
     * @param forward 是否为转发
     * @param callback  回调
     */
    public void sysStatusUp(String sequenceId, String callId, RCCallReason reason, boolean forward, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            // reason must not be null; its getValue is sent as sysStatus.
            jsonObject.putOpt("sysStatus", reason.getValue());
            // The boolean goes out as 1 or 0, the same encoding used for secretChat and allDevice.
            jsonObject.putOpt("forward", forward ? 1 : 0); //是否为转发系统状态
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "sysStatusUp", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            }
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "sysStatusUp", signalInfo, callback);
    }

    /**
     * 通话状态
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param userSessionStatus 用户会话状态
     * @param callback  回调
     */
    public void statusUpCall(String sequenceId, String callId, RCCallUserSessionStatus userSessionStatus, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            // userSessionStatus must not be null; its getValue is sent as sessionStatus.
            jsonObject.putOpt("sessionStatus", userSessionStatus.getValue());
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "statusUpCall", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            if (callback != null) {
                callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            }
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "statusUpCall", signalInfo, callback);
    }

    /**
     * 同步通话记录
     * @param currentUserId 当前用户id
     * @param syncTime  同步时间
     * @param pageSize  分页大小
     * @param order 标记
     * @param callback  回调
     */
    public void syncCallLog(String currentUserId, long syncTime, int pageSize, int order, final IRCCallResultDataCallback<RCCallRecord> callback) {
        // The request carries the paging cursor: syncTime, the page size as count, and order. The
        // returned record echoes order back to the caller.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("syncTime", syncTime);
            jsonObject.putOpt("count", pageSize);
            jsonObject.putOpt("order", order);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "syncCallLog", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // currentUserId fills both routing slots. The string callback is wrapped so that the
        // caller receives a parsed CallRecordImpl page.
        sendGroupCallSignalInfo(currentUserId, currentUserId, "syncCallLog", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Empty data counts as a failure here and is reported. queryUserHasCall and
                // getCurrentUserHasNotEndedCallRecords instead treat empty data as having nothing
                // to report.
                if (TextUtils.isEmpty(data)) {
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", "signalName|desc", "syncCallLog", "data is empty");
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(data);
                    // Only an explicit hasMore of 1 means more pages follow. A missing key reads
                    // as -1, which means false just like 0 does.
                    boolean hasMore = object.optInt("hasMore", -1) == 1;
                    // optLong returns 0 for a missing maxTime or minTime, and a missing
                    // lastReadedCallId gives "".
                    long maxTime = object.optLong("maxTime");
                    long minTime = object.optLong("minTime");
                    String lastReadCallId = object.optString("lastReadedCallId");
                    JSONArray jsonArrayCallLog = object.optJSONArray("callLogList");
                    ArrayList<RCRecord> recordArrayList = new ArrayList<>();
                    // Each element is passed to RCRecordImpl as its string form. A JSONException
                    // while reading the list fails the whole page with JSON_EXCEPTION, and no
                    // partial list is returned.
                    if (jsonArrayCallLog != null && jsonArrayCallLog.length() > 0) {
                        for (int i = 0; i < jsonArrayCallLog.length(); i++) {
                            RCRecord record = new RCRecordImpl(jsonArrayCallLog.getString(i));
                            recordArrayList.add(record);
                        }
                    }
                    ArrayList<RCDeletedRecords> deletedRecords = new ArrayList<>();
                    // Deleted entries come from delLogList and are parsed the same way, so one
                    // page can carry both new records and deletions.
                    JSONArray jsonArrayDeletedCallLog = object.optJSONArray("delLogList");
                    if (jsonArrayDeletedCallLog != null && jsonArrayDeletedCallLog.length() > 0) {
                        DeletedRecordsImpl deletedRecordsImpl = null;
                        for (int i = 0; i < jsonArrayDeletedCallLog.length(); i++) {
                            deletedRecordsImpl = new DeletedRecordsImpl(jsonArrayDeletedCallLog.getString(i));
                            deletedRecords.add(deletedRecordsImpl);
                        }
                    }
                    // order from the request is passed into the result together with the time
                    // range and the last read call id.
                    CallRecordImpl info = new CallRecordImpl(recordArrayList, deletedRecords, hasMore, maxTime, lastReadCallId, minTime, order);
                    callback.onSuccess(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "syncCallLog", e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // Failures from the send step are passed on unchanged, so core error codes and
                // INVALID_SERVER_RESPONSE_DATA reach the caller as they are.
                callback.onFailed(errorCode);
            }
        });
    }


    /**
     * 事件类型上报
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param eventType 事件类型
     * @param eventArgs 事件参数
     * @param eventTime 事件时间
     * @param callback  回调
     */
    public void eventUpCall(String sequenceId, String callId, int eventType, JSONObject eventArgs, long eventTime, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("eventType", eventType);
            // putOpt leaves out a null eventArgs, so the key is then missing rather than set to
            // null. eventTime is sent exactly as the caller passed it.
            jsonObject.putOpt("eventArgs", eventArgs);
            jsonObject.putOpt("eventTime", eventTime);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "eventUpCall", e);
        }
        // callback must not be null here, as in most other builders.
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "eventUpCall", signalInfo, callback);
    }

    /**
     * 删除通话记录
     * @param userId    当前用户id
     * @param callIds   删除的通话记录callId 数组
     * @param callback  回调
     */
    public void deleteCallLog(String userId, List<String> callIds, final IRCCallResultDataCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            JSONArray jsonArray = new JSONArray();
            // Empty or null ids are skipped, but callIds itself must not be null. An empty list
            // still sends {"callIds":[]}.
            for (String id : callIds) {
                if (!TextUtils.isEmpty(id)) {
                    jsonArray.put(id);
                }
            }
            jsonObject.putOpt("callIds", jsonArray);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "deleteCallLog", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // The call id slot is "", so routing falls back to userId.
        sendGroupCallSignalInfo(userId, "", "deleteCallLog", signalInfo, callback);
    }

    /**
     * 设置信令监听
     * @param listener 信令监听
     */
    public void setCallSignalListener(CallSignalListener listener) {
        CallReportUtil.libTask("GroupCallSignal", "listener", listener);
        try {
            // Unlike the send method, this lookup is repeated on every call and is not cached.
            final Class<?> clazz = Class.forName(className);
            final String setReceiverMethodName = "setGroupCallSignalListener";
            Method setReceiverMethod = clazz.getDeclaredMethod(setReceiverMethodName, GroupCallListener.GroupCallSignalListener.class);
            //取消访问权限检查
            setReceiverMethod.setAccessible(true);
            // Passes the listener to the core client. If it is not a
            // GroupCallListener.GroupCallSignalListener at runtime, invoke throws
            // IllegalArgumentException, and the catch below handles it.
            setReceiverMethod.invoke(rongCoreClient, listener);
            CallReportUtil.libRes("GroupCallSignal", "listener", listener);
        } catch (Exception e) {
            // Any failure is only printed and reported; the caller is not told that no listener
            // was registered.
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", "listener|desc", listener, e);
        }
    }

    /**
     * 切换媒体类型
     * @param sequenceId    序列号
     * @param callId    当前callId
     * @param signalInfo    信令内容
     * @param callback  回调
     */
    public void switchMediaType(String sequenceId, String callId, String signalInfo, IRCCallResultDataCallback<String> callback) {
        // Takes a body the caller has already built and only adds cseqId to it. The signal goes
        // out under the name dialogUpCall.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(signalInfo);
            jsonObject.putOpt("cseqId", sequenceId);    //序列号
        } catch (JSONException e) {
            // If signalInfo is not a JSON object, jsonObject stays null and the caller's text is
            // sent as it is, without a sequence number.
            e.printStackTrace();
             CallReportUtil.libError("GroupCallSignal", "signalName|desc", "dialogUpCall",  e.getMessage());
        }
        // There is no empty-body check here. An invalid body still reaches the server, and any
        // rejection comes back through the normal response parsing.
        sendGroupCallSignalInfo(callId, callId, "dialogUpCall", jsonObject == null ? signalInfo : jsonObject.toString(), callback);
    }

    /**
     * 查询通话session
     * @param callId    当前callId
     * @param callback  回调
     */
    public void queryCallSession(String callId, final IRCCallResultDataCallback<RCRTCRongCallSession> callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            // Only callId is sent; this request carries no sequence number.
            jsonObject.put("callId", callId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "getCallSession", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // The string callback is wrapped so that the session data is turned into a
        // CallSessionImpl.
        sendGroupCallSignalInfo(callId, callId, "getCallSession", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                String callingUserId = "";
                String callId = "";
                String extra = "";
                String syncData = "";
                int callType = -1;
                int mediaType = -1;
                int callStatus = -1;
                List<RCCallUser> callUserProfileList = new ArrayList<>();
                InviteUserInfoImpl inviteUserInfo = null;
                try {
                    // Empty data, which is what a response without a data object produces, makes
                    // this constructor throw. A session the server returns no data for therefore
                    // reaches the caller as JSON_EXCEPTION.
                    JSONObject jsonObject = new JSONObject(data);
                    // This callId is the one in the response, and it hides the method parameter of
                    // the same name.
                    callId = jsonObject.optString("callId");
                    // callStatus defaults to -1 when absent. callType and mediaType below default
                    // to 0, because optInt without a default returns 0.
                    callStatus = jsonObject.optInt("callStatus", -1);
                    // InviteUserInfoImpl and RCSecretChat each read their own fields from the
                    // whole response object.
                    inviteUserInfo = new InviteUserInfoImpl(jsonObject);

                    callType = jsonObject.optInt("callType");
                    mediaType = jsonObject.optInt("mediaType");
                    RCSecretChat secretChat = new RCSecretChat(jsonObject);
                    callingUserId = jsonObject.optString("callingUserId");
                    extra = jsonObject.optString("extra");
                    // innerExtra is read back as syncData; the dial requests write the same key.
                    syncData = jsonObject.optString("innerExtra");
                    JSONArray jsonArray = jsonObject.optJSONArray("callSessionUsers");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        RCCallUser userProfile = null;
                        JSONObject jsonObjectUserInfo = null;
                        String userId = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObjectUserInfo = jsonArray.getJSONObject(i);
                            userId = jsonObjectUserInfo.optString("userId");
                            // Entries with an empty userId and the current user's own entry are
                            // skipped. Example: with entries for A (the current user), B and one
                            // without a userId, only B ends up in the list.
                            if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, IMManager.getInstance().getCurrentUserId())) {
                                continue;
                            }

                            // A missing sessionStatus or sysStatus reads as -1 before the enum
                            // conversion, and a missing targetType reads as 0.
                            int sessionUserStatus = jsonObjectUserInfo.optInt("sessionStatus", -1);
                            int sysStatus = jsonObjectUserInfo.optInt("sysStatus", -1);
                            String targetId = jsonObjectUserInfo.optString("targetId");
                            int targetType = jsonObjectUserInfo.optInt("targetType");

                             userProfile = new RCCallUserImpl(userId, RCCallUserSessionStatus.getCallUserSessionStatus(sessionUserStatus), RCCallReason.valueOf(sysStatus), new RCTargetInfo(targetId, RCTargetType.valueOf(targetType)));
                            callUserProfileList.add(userProfile);
                        }
                    }
                    // Fields this query does not return are filled with fixed values: false for
                    // both boolean flags and 0 for the five numeric arguments.
                    CallSessionImpl callSession = new CallSessionImpl(callId, inviteUserInfo, callType, mediaType, secretChat, extra, callUserProfileList, callingUserId, false, callStatus,  0, 0, 0, 0, 0, false, syncData);
                    callback.onSuccess(callSession);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("getCallSession", "callId|desc", callId, e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 获取服务器时间戳
     * @param currentUserId 当前用户id
     * @param callback  回调
     */
    public void getServerCurrentTimeStamp(String currentUserId, final IRCCallResultDataCallback<Long> callback) {
        // The body is empty and routing uses currentUserId. callback may be null, and every path
        // checks it.
        sendGroupCallSignalInfo(currentUserId, "", "getCallSrvTimeStamp", "", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = null;
                try {
                    // Empty data makes the constructor throw, which gives JSON_EXCEPTION. A
                    // missing syncTime gives 0, which is passed on as success.
                    jsonObject = new JSONObject(data);
                    long syncTime = jsonObject.optLong("syncTime");
                    if (callback != null) {
                        callback.onSuccess(syncTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "getCallSrvTimeStamp", e);
                    if (callback != null) {
                        callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                    }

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
     * 结束用户的异常会话
     * @param userId 当前用户id
     * @param callIds   需要结束的异常通话id
     * @param allDevice 是否全部设备
     * @param callback  回调
     */
    public void endUserAbnormalCalls(String userId, List<String> callIds, boolean allDevice, final IRCCallResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            // Ids are copied without filtering, unlike deleteCallLog, so empty ids go into the
            // array as they are. callIds must not be null.
            JSONArray jsonArray = new JSONArray();
            for (String callId : callIds) {
                jsonArray.put(callId);
            }
            jsonObject.putOpt("callIds", jsonArray);
            // allDevice is sent as 1 or 0, and the request is routed by userId because the call id
            // slot is "".
            jsonObject.putOpt("allDevice", allDevice ? 1 : 0);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "endUserAbnormalCalls", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(userId, "", "endUserAbnormalCalls", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The response data is dropped; the caller only learns whether the request
                // succeeded.
                callback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 查询当前用户是否有进行中的通话
     * @param userId 当前用户id
     * @param callback  回调
     */
    public void queryUserHasCall(String userId, final IRCCallResultDataCallback<RCHasCallStatus> callback) {
        // The body is empty and the request is routed by userId.
        sendGroupCallSignalInfo(userId, "", "queryUserHasCall", "", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Empty data is read as no existing call rather than as an error.
                if (TextUtils.isEmpty(data)) {
                    callback.onSuccess(RCHasCallStatus.NO_EXISTING_CALL);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing hasCallStage reads as 0, and RCHasCallStatus.getHasCallStatus maps
                    // it to a status.
                    int hasCallStage = jsonObject.optInt("hasCallStage");
                    callback.onSuccess(RCHasCallStatus.getHasCallStatus(hasCallStage));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "queryUserHasCall", e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 查询当前用户未结束的通话记录
     * @param userId 当前用户id
     * @param callback  回调
     */
    public void getCurrentUserHasNotEndedCallRecords(String userId, final IRCCallResultDataCallback<List<RCNotEndedCallRecord>> callback) {
        // Sent as getUserCallStateList with an empty body, routed by userId.
        sendGroupCallSignalInfo(userId, "", "getUserCallStateList", "", new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                List<RCNotEndedCallRecord> notEndedCallRecordList = new ArrayList<>();
                // Empty data gives an empty list as success.
                if (TextUtils.isEmpty(data)) {
                    callback.onSuccess(notEndedCallRecordList);
                    return;
                }
                try {
                    JSONObject callStateListObject = new JSONObject(data);
                    JSONArray jsonArray = callStateListObject.optJSONArray("callStateList");
                    // A missing callStateList also gives an empty list. Entries that are not JSON
                    // objects are skipped by optJSONObject instead of failing the whole response.
                    if (jsonArray != null) {
                        JSONObject jsonObject = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                notEndedCallRecordList.add(new NotEndedCallRecordImpl(jsonObject));
                            }
                        }
                    }
                    callback.onSuccess(notEndedCallRecordList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "getUserCallStateList", e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 清空当前用户的所有通话记录
     * @param userId 当前用户id
     * @param callback  回调
     */
    public void cleanCurrentUserCallRecords(String userId, IRCCallResultDataCallback<String> callback) {
        // The body is empty, routing uses userId, and the raw response string is passed on as it
        // is.
        sendGroupCallSignalInfo(userId, "", "cleanCallLog", "", callback);
    }

    /**
     * 查询某用户是否支持通话
     * @param currentUserId 当前用户id
     * @param toUserId 某用户id
     * @param callback  回调
     */
    public void queryUserSupport(String currentUserId, String toUserId, IRCCallResultDataCallback<String> callback) {
        // The body carries only toUserId. Routing uses currentUserId, and the raw data string is
        // passed on without parsing.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("toUserId", toUserId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "queryUserSupport", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(currentUserId, "", "queryUserSupport", signalInfo, callback);
    }

    /**
     * 获取通话时长数据
     * @param callId    当前callId
     * @param callback  回调
     */
    public void getCallTimeInfo(String callId, IRCCallResultDataCallback<String> callback) {
        // Only callId is sent, and the response data string goes to the caller unparsed.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "getCallTimeInfo", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "getCallTimeInfo", signalInfo, callback);
    }

    /**
     * 查询单人通话预设参数
     * @param currentUserId 当前用户id
     * @param toUserId 对方用户id
     * @param callback  回调
     */
    public void querySingleCallPreParams(String currentUserId, String toUserId, IRCCallResultDataCallback<RCSingleCallPreParams> callback) {
        // The body carries only toUserId, and routing uses currentUserId.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("toUserId", toUserId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "querySingleCallPreParams", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(currentUserId, "", "querySingleCallPreParams", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Empty data makes this constructor throw, so a reply without a data object
                    // reaches the caller as JSON_EXCEPTION.
                    JSONObject jsonObjectResponse = new JSONObject(data);
                    RCSingleCallPreParamsImpl singleCallPreParams = new RCSingleCallPreParamsImpl(jsonObjectResponse);
                    callback.onSuccess(singleCallPreParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallReportUtil.libErrorNotSplit("GroupCallSignal", CALL_SIGNAL_REPORT_KEY, "querySingleCallPreParams", e);
                    callback.onFailed(CallErrorCode.JSON_EXCEPTION);
                }
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 通知服务器已读
     * @param sequenceId    序列号
     * @param currentUserId 当前用户id
     * @param callId    当前callId
     * @param callback  回调
     */
    public void upCallLogReaded(String sequenceId, String currentUserId, String callId, IRCCallResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            // callId and cseqId identify the record to mark as read.
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("cseqId", sequenceId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "signalName|desc", "upCallLogReaded", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        // Routed by callId when it is non-empty, otherwise by currentUserId. The response data is
        // dropped.
        sendGroupCallSignalInfo(currentUserId, callId, "upCallLogReaded", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 上报下行信令已收到
     * @param callId    当前callId
     * @param seqId 序列号
     * @param callback  回调
     */
    public void reportDownDataAck(String callId, String seqId, IRCCallResultCallback callback) {
        // Sends callId and seqId as cseqId to confirm that a server-sent signal arrived. The
        // response data is dropped.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("cseqId", seqId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "signalName|desc", "reportDownDataAck", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "reportDownDataAck", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 查询下行信令，上报服务器之后，由服务器返回数据
     * @param callId    当前callId
     * @param seqId 序列号
     * @param callback  回调
     */
    public void getDownDataBySeqId(String callId, String seqId, IRCCallResultDataCallback<String> callback) {
        // Same body as reportDownDataAck. Here the server returns the signal data for that
        // sequence number.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            jsonObject.putOpt("cseqId", seqId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "signalName|desc", "getDownDataBySeqId", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "getDownDataBySeqId", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The data string is passed on unparsed, and it may be "" when the response had no
                // data object.
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 获取通话状态
     * @param callId    当前callId
     * @param callback  回调
     */
    public void getCallStatus(String callId, IRCCallResultDataCallback<String> callback) {
        // Successful getCallStatus responses are the only ones sendGroupCallSignalInfo does not
        // report. The request and any failures are still logged.
        JSONObject jsonObject = new JSONObject();
        String signalInfo = "";
        try {
            jsonObject.putOpt("callId", callId);
            signalInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "signalName|desc", "getCallStatus", e);
        }
        if (TextUtils.isEmpty(signalInfo)) {
            callback.onFailed(CallErrorCode.JSON_EXCEPTION);
            return;
        }
        sendGroupCallSignalInfo(callId, callId, "getCallStatus", signalInfo, new IRCCallResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The data string is passed on unparsed; callback must not be null.
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }
}
