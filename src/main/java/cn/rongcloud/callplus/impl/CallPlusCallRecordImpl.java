/*
 * Converts a calllib record into the CallPlus record type. The two public constructors read the
 * same getters from RCRecord or RCNotEndedCallRecord, differing only in which user-status getter
 * they use. Both hand the values to one private constructor, which maps the calllib enums to
 * CallPlus enums by value and stores the results in final fields. The getters return those fields,
 * and toString prints them all.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCNotEndedCallRecord;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusSessionStatus;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * A call record copied from an ended record (RCRecord) or from a call that has not ended yet
 * (RCNotEndedCallRecord). The values are copied at construction.
 */
public final class CallPlusCallRecordImpl extends RCCallPlusCallRecord {

    private final String mCallId;
    private final RCCallPlusType mCallType;
    private final RCCallPlusMediaType mMediaType;
    private final String mCallerUserId;
    private final List<String> mCallUserIds;
    private final long mStartTime;
    private final long mDuration;
    private final long mSyncTime;
    private final RCCallPlusSessionStatus mSessionStatus;
    private final RCCallPlusUserSessionStatus mUserSessionStatus;
    private final String mSyncData;

    /**
     * The record must be non-null, since its getters are called directly; for an ended record the
     * user status comes from getCallUserSessionStatus.
     */
    public CallPlusCallRecordImpl(RCRecord record) {
        this(record.getCallId(), record.getCallType(), record.getMediaType(), record.getCallingUserId(),
                record.getCallUserIds(), record.getStartTime(), record.getDuration(), record.getSyncTime(),
                record.getCallSessionStatus(), record.getCallUserSessionStatus(), record.getSyncData());
    }

    /**
     * Same mapping for an unfinished call, but the user status comes from
     * getCurrentUserSessionStatus.
     */
    public CallPlusCallRecordImpl(RCNotEndedCallRecord record) {
        this(record.getCallId(), record.getCallType(), record.getMediaType(), record.getCallingUserId(),
                record.getCallUserIds(), record.getStartTime(), record.getDuration(), record.getSyncTime(),
                record.getCallSessionStatus(), record.getCurrentUserSessionStatus(), record.getSyncData());
    }

    private CallPlusCallRecordImpl(String callId, RCCallType callType, RCRTCMediaType mediaType, String callerUserId,
                                   List<String> callUserIds, long startTime, long duration, long syncTime,
                                   RCCallSessionStatus sessionStatus, RCCallUserSessionStatus userSessionStatus,
                                   String syncData) {
        mCallId = callId;
        // Only GROUP maps to MULTI; every other value, null included, becomes PRIVATE.
        mCallType = callType == RCCallType.GROUP ? RCCallPlusType.MULTI : RCCallPlusType.PRIVATE;
        // A null media type stays null here, unlike the statuses below, which fall back to NONE; a
        // non-null type maps through its int value.
        mMediaType = mediaType == null ? null : RCCallPlusMediaType.getMediaType(mediaType.getValue());
        mCallerUserId = callerUserId;
        // Copies into a new list so later changes to the source list do not reach this record;
        // null becomes an empty list, and [a, b] is stored as its own [a, b].
        mCallUserIds = callUserIds == null ? new ArrayList<>(0) : new ArrayList<>(callUserIds);
        mStartTime = startTime;
        mDuration = duration;
        mSyncTime = syncTime;
        // A null status becomes NONE; otherwise the lookup is by int value.
        mSessionStatus = sessionStatus == null ? RCCallPlusSessionStatus.NONE
                : RCCallPlusSessionStatus.getCallSessionStatus(sessionStatus.getValue());
        // A null status becomes NONE, and an int value no constant carries also becomes NONE
        // through getCallUserSessionStatus; 1002, for example, maps to MISSED.
        mUserSessionStatus = userSessionStatus == null ? RCCallPlusUserSessionStatus.NONE
                : RCCallPlusUserSessionStatus.getCallUserSessionStatus(userSessionStatus.getValue());
        mSyncData = syncData;
    }

    @Override
    public String getCallId() {
        return mCallId;
    }

    @Override
    public RCCallPlusType getCallType() {
        return mCallType;
    }

    @Override
    public RCCallPlusMediaType getMediaType() {
        return mMediaType;
    }

    @Override
    public String getCallerUserId() {
        return mCallerUserId;
    }

    @Override
    public List<String> getCallUserIds() {
        return mCallUserIds;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public long getSyncTime() {
        return mSyncTime;
    }

    @Override
    public RCCallPlusSessionStatus getCallSessionStatus() {
        return mSessionStatus;
    }

    @Override
    public RCCallPlusUserSessionStatus getUserSessionStatus() {
        return mUserSessionStatus;
    }

    @Override
    public String getSyncData() {
        return mSyncData;
    }

    @Override
    public String toString() {
        // Null strings print as 'null' inside the quotes.
        return "RCCallPlusCallRecord{" +
                "callId='" + mCallId + '\'' +
                ", callType=" + mCallType +
                ", mediaType=" + mMediaType +
                ", callerUserId='" + mCallerUserId + '\'' +
                ", callUserIds=" + mCallUserIds +
                ", startTime=" + mStartTime +
                ", duration=" + mDuration +
                ", syncTime=" + mSyncTime +
                ", sessionStatus=" + mSessionStatus +
                ", userSessionStatus=" + mUserSessionStatus +
                ", syncData='" + mSyncData + '\'' +
                '}';
    }
}
