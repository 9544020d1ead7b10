/*
 * Reads one JSON object describing a call that has not ended into final fields, mapping numeric
 * codes to the call type, media type and session status types through their lookup methods. The
 * getters and toString only read those fields afterwards. Every field is filled once in the
 * constructor, and a missing key falls back to an empty string or zero.
 */
package cn.rongcloud.calllib.impl;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotEndedCallRecordImpl extends RCNotEndedCallRecord {

    private final String callId;
    private final RCCallType mCallType;
    private final RCRTCMediaType mMediaType;
    private final RCCallSessionStatus callSessionStatus;
    private final long syncTime;
    /**
     * Filled only by the constructor from the callUserIds array; empty entries are dropped, while
     * duplicates and their order are kept.
     */
    private final List<String> callUserIds = new ArrayList<String>();
    private final long crtTime;
    private final String callingUserId;
    private final RCCallUserSessionStatus mCurrentUserStatus;
    private final int targetType;
    private final String targetId;
    private final long firstFrameTime;
    private final long mDuration;
    private final long startTime;
    private final String mSyncData;

    public NotEndedCallRecordImpl(JSONObject object) {
        callId = object.optString("callId");
        int callTypeValue = object.optInt("callType");
        mCallType = RCCallType.valueOf(callTypeValue);
        // Unlike the other integer keys, which default to 0, a missing callStatus is passed to the
        // lookup as -1.
        int callSessionStatus = object.optInt("callStatus", -1);
        this.callSessionStatus = RCCallSessionStatus.getCallSessionStatus(callSessionStatus);
        int mediaType = object.optInt("mediaType");
        mMediaType = RCRTCMediaType.getMediaType(mediaType);
        // syncTime, crtTime, firstFrameTime, startTime and duration are stored as given with no
        // unit conversion; a missing key reads as 0.
        syncTime = object.optLong("syncTime");
        crtTime = object.optLong("crtTime");
        callingUserId = object.optString("callingUserId");
        int status = object.optInt("userSessionStatus");
        mCurrentUserStatus = RCCallUserSessionStatus.getCallUserSessionStatus(status);
        targetType = object.optInt("targetType");
        targetId = object.optString("targetId");
        firstFrameTime = object.optLong("firstFrameTime");
        startTime = object.optLong("startTime");
        mDuration = object.optLong("duration");
        // optJSONArray returns null when the key is missing or not an array, so the null check
        // leaves the list empty in that case.
        JSONArray array = object.optJSONArray("callUserIds");
        if (array != null && array.length() > 0) {
            String element = "";
            for (int i = 0; i < array.length(); i++) {
                element = array.optString(i);
                // Example: ["a", "", "b"] yields the list [a, b]; skipped empty strings mean the
                // list can be shorter than the array.
                if (!TextUtils.isEmpty(element)) {
                    this.callUserIds.add(element);
                }
            }
        }
        // The innerExtra key is what getSyncData later returns.
        mSyncData = object.optString("innerExtra");
    }

    @Override
    public RCCallType getCallType() {
        return mCallType;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return mMediaType;
    }

    /**
     * Returns the list instance held by this record, not a copy, so changes made through it show
     * up in later calls.
     */
    @Override
    public List<String> getCallUserIds() {
        return callUserIds;
    }

    /**
     * Reports the value read from the crtTime key.
     */
    @Override
    public long getSessionCreationTime() {
        return crtTime;
    }

    @Override
    public String getCallingUserId() {
        return callingUserId;
    }

    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public RCCallSessionStatus getCallSessionStatus() {
        return callSessionStatus;
    }

    @Override
    public long getSyncTime() {
        return syncTime;
    }

    @Override
    public RCCallUserSessionStatus getCurrentUserSessionStatus() {
        return mCurrentUserStatus;
    }

    @Override
    public int getTargetType() {
        return targetType;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public String getSyncData() {
        return mSyncData;
    }

    /**
     * Enum fields are printed by name with an explicit null guard; the current user's session
     * status is not included.
     */
    @Override
    public String toString() {
        return "NotEndedCallRecordImpl{" +
                "callId='" + callId + '\'' +
                "SyncData='" + mSyncData + '\'' +
                ", mCallType=" + (mCallType != null ? mCallType.name() : "null") +
                ", mMediaType=" + (mMediaType != null ? mMediaType.name() : "null") +
                ", callSessionStatus=" + (callSessionStatus != null ? callSessionStatus.name() : "null") +
                ", syncTime=" + syncTime +
                ", callUserIds=" + callUserIds.toString() +
                ", crtTime=" + crtTime +
                ", callingUserId=" + callingUserId +
                ", targetType=" + targetType +
                ", targetId=" + targetId +
                ", firstFrameTime=" + firstFrameTime +
                ", duration=" + mDuration +
                ", startTime=" + startTime +
                '}';
    }

}
