/*
 * Parses one call record from a JSON string into fields that the RCRecord getters expose. All
 * parsing happens once, in the constructor, and afterwards the object only reads back stored
 * values. The exception is getEndCallReason, which converts the stored numeric sysStatus on every
 * call. Absent keys fall back to per-field defaults instead of failing, and a string that is not
 * valid JSON is logged and leaves every field at its initial value.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallDirection;
import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RCRecordImpl extends RCRecord {

    private String callId;// 会话ID
    private String userId;// 当前用户 ID
    private String targetId;// 目标 ID
    private RCCallType callType; // 通话类型
    private RCRTCMediaType mediaType; // 媒体类型
    private RCSecretChat secretChat;
    private String callingUserId; // 发起者 ID
    private long startTime; // 开始时间
    private long endTime;// 结束时间
    private int duration;// 持续时长
    private String mSyncData;

    private RCCallSessionStatus callSessionStatus;// 通话状态
    private RCCallUserSessionStatus callUserSessionStatus; // 当前用户在通话中的状态
    private long crtTime; // 创建时间

    private long syncTime;
    private RCCallDirection callDir; // 方向
    /**
     * Filled from the "callUserIds" array and left empty when that key is missing or not an array.
     * It is final and never replaced, so getCallUserIds hands out this same list.
     */
    private final List<String> callUserIds = new ArrayList<>();
    private int delTag;
    /**
     * The -1 initializer survives only when parsing fails: a parsed record without "sysStatus"
     * gets 0, because that key is read with no fallback.
     */
    private int sysStatus = -1; // 结束原因
    private long firstFrameTime = 0L;

    public RCRecordImpl(String record) {
        try {
            // Invalid JSON throws here, before any field is assigned; the opt* reads that follow
            // return defaults instead of throwing.
            JSONObject jsonObject = new JSONObject(record);
            callId = jsonObject.optString("callId");
            userId = jsonObject.optString("userId");
            targetId = jsonObject.optString("targetId");
            // Missing enum codes read as -1 and are still passed to the lookup methods (valueOf,
            // getMediaType and the status and direction lookups), whose answer for -1 decides the
            // field.
            int callTypeValue = jsonObject.optInt("callType", -1);
            int mediaTypeValue = jsonObject.optInt("mediaType", -1);
            // RCSecretChat is built from the whole JSON object rather than from a single key.
            secretChat = new RCSecretChat(jsonObject);
            // Stored under the "innerExtra" key and returned by getSyncData; an absent key gives
            // an empty string.
            mSyncData = jsonObject.optString("innerExtra");

            callType = RCCallType.valueOf(callTypeValue);
            mediaType = RCRTCMediaType.getMediaType(mediaTypeValue);
            callingUserId = jsonObject.optString("callingUserId");
            // Timestamps read as 0 when absent, while duration and delTag default to -1, so a
            // missing duration can be told apart from a zero-length call.
            startTime = jsonObject.optLong("startTime");
            endTime = jsonObject.optLong("endTime");
            sysStatus = jsonObject.optInt("sysStatus");
            duration = jsonObject.optInt("duration", -1);

            int callSessionStatusValue = jsonObject.optInt("callStatus", -1);
            callSessionStatus = RCCallSessionStatus.getCallSessionStatus(callSessionStatusValue);

            int callUserSessionStatusValue = jsonObject.optInt("sessionStatus", -1);
            callUserSessionStatus = RCCallUserSessionStatus.getCallUserSessionStatus(callUserSessionStatusValue);

            crtTime = jsonObject.optLong("crtTime");
            syncTime = jsonObject.optLong("syncTime");

            int callDirValue = jsonObject.optInt("callDir", -1);
            callDir = RCCallDirection.getCallDirection(callDirValue);
            firstFrameTime = jsonObject.optLong("firstFrameTime");
            delTag = jsonObject.optInt("delTag", -1);
            // optJSONArray returns null for a missing or non-array value, hence the check.
            // Elements are read in order with optString, so each entry is stored as text.
            JSONArray ids = jsonObject.optJSONArray("callUserIds");
            if (ids != null) {
                final int length = ids.length();
                for (int i = 0; i < length; i++) {
                    callUserIds.add(ids.optString(i));
                }
            }

        } catch (JSONException e) {
            // The record is still constructed after a failure: strings and enums stay null,
            // numbers stay 0, sysStatus stays -1, and callUserIds stays empty.
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "desc|exception|json", "RCRecordImpl", e, record);
        }
    }

    @Override
    public String getCallId() {
        return this.callId;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public RCCallType getCallType() {
        return this.callType;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return this.mediaType;
    }

    @Override
    public RCSecretChat getSecretChat() {
        return this.secretChat;
    }

    @Override
    public String getCallingUserId() {
        return this.callingUserId;
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public long getEndTime() {
        return this.endTime;
    }

    @Override
    public int getDuration() {
        return this.duration;
    }

    @Override
    public RCCallSessionStatus getCallSessionStatus() {
        return this.callSessionStatus;
    }

    @Override
    public RCCallUserSessionStatus getCallUserSessionStatus() {
        return this.callUserSessionStatus;
    }

    @Override
    public long getSessionCreationTime() {
        return this.crtTime;
    }

    @Override
    public RCCallReason getEndCallReason() {
        // Recomputed from sysStatus on every call; for a record parsed without "sysStatus", this
        // converts code 0.
        return CallUtils.convertCallReason(RCCallReason.valueOf(sysStatus));
    }

    @Override
    public long getSyncTime() {
        return this.syncTime;
    }

    @Override
    public RCCallDirection getCallDir() {
        return this.callDir;
    }

    @Override
    public List<String> getCallUserIds() {
        // Returns the internal list, not a copy, so changes made by the caller alter this record.
        return this.callUserIds;
    }

    /**
     * Raw value from "delTag", or -1 when that key was missing.
     */
    public int getDelTag() {
        return delTag;
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public String getSyncData() {
        return this.mSyncData;
    }

    @Override
    public String toString() {
        // Enum fields are null-checked before name() or toString(). The end reason printed here
        // comes from the raw RCCallReason value, not from the converted one that getEndCallReason
        // returns.
        return "RCRecordImpl{" +
                "callId='" + callId + '\'' +
                "SyncData='" + mSyncData + '\'' +
                ", userId='" + userId + '\'' +
                ", callType=" + ((callType == null) ? "null" : callType.name()) +
                ", mediaType=" + ((mediaType == null) ? "null" : mediaType.name()) +
                ", secretChat=" + secretChat +
                ", callingUserId='" + callingUserId + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                ", callSessionStatus=" + ((callSessionStatus == null) ? "null" : callSessionStatus.toString()) +
                ", callUserSessionStatus=" + ((callUserSessionStatus == null) ? "null" : callUserSessionStatus.toString()) +
                ", crtTime=" + crtTime +
                ", syncTime=" + syncTime +
                ", callDir=" + ((callDir == null) ? "null" : callDir.toString()) +
                ", callUserIds=" + callUserIds.toString() +
                ", delTag=" + delTag +
                ", targetId=" + targetId +
                ", RCEndCallReason=" + (RCCallReason.valueOf(sysStatus).name()) +
                ", firstFrameTime=" + firstFrameTime +
                '}';
    }

    @Override
    public long getFirstFrameTime() {
        return firstFrameTime;
    }
}
