/*
 * Exposes call-layer user data (id, session status, camera and microphone state) through the
 * CallPlus user type by reading the wrapped RCCallUser on each call.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.impl.RCCallUserImpl;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.api.RCCallPlusUserSessionStatus;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;

/**
 * Adapts an RCCallUser to the RCCallPlusUser API. The wrapped user may be null; the methods then
 * report empty values.
 */
public final class CallPlusUserImpl extends RCCallPlusUser {

    private final RCCallUser mCallUser;

    public CallPlusUserImpl(RCCallUser callUser) {
        mCallUser = callUser;
    }

    @Override
    public String getUserId() {
        // A null wrapped user yields the empty string. Otherwise the call layer's value is
        // returned as it is.
        String userId = "";
        if (mCallUser != null) {
            userId = mCallUser.getUserId();
        }
        return userId;
    }

    @Override
    public RCCallPlusUserSessionStatus getUserSessionStatus() {
        // NONE is the fallback both when there is no user and when the user has no session status.
        // Otherwise the status is mapped through its integer value.
        RCCallPlusUserSessionStatus sessionStatus = RCCallPlusUserSessionStatus.NONE;
        if (mCallUser != null && mCallUser.getUserSessionStatus() != null) {
            sessionStatus = RCCallPlusUserSessionStatus.getCallUserSessionStatus(mCallUser.getUserSessionStatus().getValue());
        }
        return sessionStatus;
    }

    @Override
    public boolean cameraEnable() {
        // A null user has no stream. Only the "RongCloudRTC" video stream is consulted, and it
        // counts only when its state is NORMAL.
        RCRTCInputStream inputStream = mCallUser == null ? null : mCallUser.getStream("RongCloudRTC", RCRTCMediaType.VIDEO);
        if (inputStream == null || inputStream.getResourceState() == null) {
            return false;
        } else {
            return inputStream.getResourceState() == RCRTCResourceState.NORMAL;
        }
    }

    @Override
    public boolean microphoneEnable() {
        // Uses the same rule as cameraEnable: only the "RongCloudRTC" audio stream counts, and
        // only while its resource state is NORMAL.
        RCRTCInputStream inputStream = mCallUser == null ? null : mCallUser.getStream("RongCloudRTC", RCRTCMediaType.AUDIO);
        if (inputStream == null || inputStream.getResourceState() == null) {
            return false;
        } else {
            return inputStream.getResourceState() == RCRTCResourceState.NORMAL;
        }
    }

    @Override
    public String toString() {
        // The cast assumes the wrapped user is an RCCallUserImpl; any other RCCallUser
        // implementation would throw ClassCastException here.
        return mCallUser == null ? "null" : ((RCCallUserImpl) mCallUser).toString();
    }

    public RCCallUser getCallUser() {
        return mCallUser;
    }

    public RCCallReason getEndCallReason() {
        // Returns null, not a default reason, when no user is wrapped.
        return mCallUser == null ? null : mCallUser.getEndCallReason();
    }
}
