/*
 * Holds the summary of one ended call as IM message content: ids, media type, stop reason,
 * timestamps, encryption flag and key, sync data, and per-user session states. encode writes the
 * fields into one JSON object with a users array. The byte[] constructor and the Parcel path both
 * go through the private decode, and writeToParcel stores the same encode output as a string, so
 * the Parcel and wire formats stay identical. toString also reuses encode.
 */
package cn.rongcloud.callplus.api;

import android.os.Parcel;

import cn.rongcloud.calllib.im.CallPlusMissCallMessageUser;
import cn.rongcloud.calllib.utils.CallReportUtil;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话结束后的本地总结消息，消息类型 "RC:CallPlusSummary"。以 UTF-8 JSON 编码，Parcel 中也写同一段 JSON。
 */
@MessageTag(value = "RC:CallPlusSummary", flag = MessageTag.NONE)
public class RCCallPlusSummaryMessageContent extends MessageContent {
    private String callId;
    private String callerUserId;
    private String targetUserId;
    private int mediaType;
    private int stopReason;
    private long startTime;
    private long answerTime;
    private long endTime;
    /** 1 加密，0 不加密 */
    private int isSecretChat;
    private String syncData;
    private String secretChatKey;
    /**
     * Starts as an empty list so encode can iterate it even when no users were given; decode
     * appends to this list.
     */
    private List<CallPlusMissCallMessageUser> users = new ArrayList<>();

    public RCCallPlusSummaryMessageContent(String callId, String callerUserId, String targetUserId, int mediaType,
                                           int stopReason, long startTime, long answerTime, long endTime,
                                           int isSecretChat, String syncData, String secretChatKey,
                                           List<CallPlusMissCallMessageUser> users) {
        this.callId = callId;
        this.callerUserId = callerUserId;
        this.targetUserId = targetUserId;
        this.mediaType = mediaType;
        this.stopReason = stopReason;
        this.startTime = startTime;
        this.answerTime = answerTime;
        this.endTime = endTime;
        this.isSecretChat = isSecretChat;
        this.syncData = syncData;
        this.secretChatKey = secretChatKey;
        // A null users list keeps the empty default; a non-null list is stored as is, not copied,
        // so later changes by the caller appear in encode.
        if (users != null) {
            this.users = users;
        }
    }

    /**
     * A decode failure is only logged; the fields keep their defaults.
     */
    public RCCallPlusSummaryMessageContent(byte[] data) {
        // Null bytes pass null on to decode instead of failing here; the UTF-8 charset matches
        // what encode writes.
        decode(data == null ? null : new String(data, StandardCharsets.UTF_8));
    }

    public RCCallPlusSummaryMessageContent(Parcel in) {
        decode(ParcelUtils.readFromParcel(in));
    }

    /**
     * Fields are assigned one after another, so an exception partway leaves the earlier fields set
     * and, inside the users loop, keeps the users already added. Missing numeric keys read as 0
     * through optInt and optLong.
     */
    private void decode(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optString never yields null, so a field that encode left out because it was null
            // comes back as an empty string after a round trip.
            callId = jsonObj.optString("callId");
            callerUserId = jsonObj.optString("callerUserId");
            targetUserId = jsonObj.optString("targetUserId");
            mediaType = jsonObj.optInt("mediaType");
            stopReason = jsonObj.optInt("stopReason");
            startTime = jsonObj.optLong("startTime");
            answerTime = jsonObj.optLong("answerTime");
            endTime = jsonObj.optLong("endTime");
            isSecretChat = jsonObj.optInt("isSecretChat");
            syncData = jsonObj.optString("syncData");
            secretChatKey = jsonObj.optString("secretChatKey");
            JSONArray array = jsonObj.optJSONArray("users");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws JSONException when an element is not an object, and the
                    // catch below logs it.
                    JSONObject user = array.getJSONObject(i);
                    users.add(new CallPlusMissCallMessageUser(user.optString("userId"), user.optInt("userSessionStatus")));
                }
            }
        } catch (JSONException | NullPointerException e) {
            CallReportUtil.libError("CallProcessLog", "desc", "RCCallPlusSummaryMessageContent->decode: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt skips null values, so null ids, sync data or key are left out of the JSON
            // rather than written as null.
            jsonObj.putOpt("callId", callId);
            jsonObj.putOpt("callerUserId", callerUserId);
            jsonObj.putOpt("targetUserId", targetUserId);
            jsonObj.put("mediaType", mediaType);
            jsonObj.put("stopReason", stopReason);
            jsonObj.put("startTime", startTime);
            jsonObj.put("answerTime", answerTime);
            jsonObj.put("endTime", endTime);
            jsonObj.put("isSecretChat", isSecretChat);
            jsonObj.putOpt("syncData", syncData);
            jsonObj.putOpt("secretChatKey", secretChatKey);
            JSONArray array = new JSONArray();
            for (CallPlusMissCallMessageUser user : users) {
                JSONObject userJson = new JSONObject();
                userJson.putOpt("userId", user.getUserId());
                userJson.put("userSessionStatus", user.getUserSessionStatus());
                array.put(userJson);
            }
            jsonObj.put("users", array);
        } catch (JSONException e) {
            CallReportUtil.libError("CallProcessLog", "desc", "RCCallPlusSummaryMessageContent->encode: " + e.getMessage());
        }
        // Returns whatever was built even after a JSONException, so a failed put yields a shorter
        // object instead of null.
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the JSON text rather than each field, and the Parcel constructor decodes it back,
        // keeping the two paths in step.
        ParcelUtils.writeToParcel(dest, new String(encode(), StandardCharsets.UTF_8));
    }

    public static final Creator<RCCallPlusSummaryMessageContent> CREATOR = new Creator<RCCallPlusSummaryMessageContent>() {
        @Override
        public RCCallPlusSummaryMessageContent createFromParcel(Parcel in) {
            return new RCCallPlusSummaryMessageContent(in);
        }

        @Override
        public RCCallPlusSummaryMessageContent[] newArray(int size) {
            return new RCCallPlusSummaryMessageContent[size];
        }
    };

    @Override
    public String toString() {
        // Re-encodes the fields on each call, so the text shows the same JSON that encode
        // produces.
        return "RCCallPlusSummaryMessageContent{" + new String(encode(), StandardCharsets.UTF_8) + '}';
    }
}
