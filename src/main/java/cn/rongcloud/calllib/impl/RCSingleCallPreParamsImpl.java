/*
 * Decodes the server's pre-check for a one-to-one call from a JSON object into read-only values.
 * These cover the current user's call status and whether they use the old call version, whether
 * the invitee supports the new version or is blacklisted, and the old room id and on-call device
 * id. Every value is read once in the constructor into a final field.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCHasCallStatus;
import cn.rongcloud.calllib.api.RCSingleCallPreParams;

import org.json.JSONObject;

public final class RCSingleCallPreParamsImpl extends RCSingleCallPreParams {

    private final RCHasCallStatus mCurrentUserHasCallStatus;
    private final boolean mCurrentUserIsUsingOldCall;
    private final boolean mInvitedUserSupportsNewCall;
    private final boolean mInvitedUserOnTheBlacklist;
    private final String mRoomIdOfOldCall;
    private final String mOnCallDeviceId;

    public RCSingleCallPreParamsImpl(JSONObject jsonObject) {

        // A missing stage reads as -1 and is mapped by RCHasCallStatus.getHasCallStatus like any
        // other code.
        int userCallStage = jsonObject.optInt("userCallStage", -1);
        mCurrentUserHasCallStatus = RCHasCallStatus.getHasCallStatus(userCallStage);

        int oldVersionCall = jsonObject.optInt("oldVersionCall", -1);
        // This flag and the two below are true only for exactly 1; 0, any other number, or a
        // missing key (read as -1) all give false.
        mCurrentUserIsUsingOldCall = (oldVersionCall == 1);

        int toUserSupport = jsonObject.optInt("toUserSupport", -1);
        mInvitedUserSupportsNewCall = (toUserSupport == 1);

        int toUserInBlock = jsonObject.optInt("toUserInBlock", -1);
        mInvitedUserOnTheBlacklist = (toUserInBlock == 1);

        // Missing keys give empty strings here, not null.
        mRoomIdOfOldCall = jsonObject.optString("oldRoomId");
        mOnCallDeviceId = jsonObject.optString("onCallDeviceId");
    }

    @Override
    public RCHasCallStatus getCurrentUserHasCallStatus() {
        return mCurrentUserHasCallStatus;
    }

    @Override
    public boolean currentUserIsUsingOldCall() {
        return mCurrentUserIsUsingOldCall;
    }

    @Override
    public boolean invitedUserSupportsNewCall() {
        return mInvitedUserSupportsNewCall;
    }

    @Override
    public boolean invitedUserOnTheBlacklist() {
        return mInvitedUserOnTheBlacklist;
    }

    @Override
    public String getRoomIdOfOldCall() {
        return mRoomIdOfOldCall;
    }

    @Override
    public String getOnCallDeviceId() {
        return mOnCallDeviceId;
    }

    @Override
    public String toString() {
        return "RCSingleCallPreParamsImpl{" +
                "currentUserHasCallStatus=" + ((mCurrentUserHasCallStatus == null) ? "null" : mCurrentUserHasCallStatus.name()) +
                ", currentUserIsUsingOldCall=" + mCurrentUserIsUsingOldCall +
                ", invitedUserSupportsNewCall=" + mInvitedUserSupportsNewCall +
                ", invitedUserOnTheBlacklist=" + mInvitedUserOnTheBlacklist +
                ", roomIdOfOldCall=" + mRoomIdOfOldCall +
                ", onCallDeviceId=" + mOnCallDeviceId +
                '}';
    }
}
