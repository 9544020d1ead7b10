/*
 * Holds one call participant's state: their id, session status, end reason, target and the view
 * that renders them. Instances are built either from explicit values or from a JSON object, where
 * missing keys fall back to defaults. Status and end reason can be replaced later through setters.
 * Media streams are not stored here; each request looks them up from the client singleton by this
 * user's id.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.utils.CallUtils;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

import org.json.JSONObject;

public class RCCallUserImpl extends RCCallUser {

    private final String userId;
    private RCCallUserSessionStatus userSessionStatus; // 成员状态
    /**
     * Stays -1 unless the JSON constructor finds a "changed" key; a present but non-numeric value
     * reads as 0 through optInt.
     */
    private int changed = -1; // 是否是刚改变的状态
    private RCCallReason mEndCallReason;
    private final RCTargetInfo mTargetInfo;
    private RCRTCBaseView mVideoView;

    public RCCallUserImpl(String userId, RCCallUserSessionStatus userSessionStatus, RCCallReason reason, RCTargetInfo targetInfo) {
        this.userId = userId;
        this.userSessionStatus = userSessionStatus;
        // Both constructors pass the reason through CallUtils.convertCallReason before storing it,
        // whereas setEndCallReason below stores its argument as given.
        this.mEndCallReason = CallUtils.convertCallReason(reason);
        this.mTargetInfo = targetInfo;
    }

    public RCCallUserImpl(JSONObject jsonObject) {
        // optString yields an empty string when "userId" is absent, so userId is not null on this
        // path; "sessionStatus" likewise reads as 0 when missing.
        this.userId = jsonObject.optString("userId");
        int sessionStatus = jsonObject.optInt("sessionStatus");
        this.userSessionStatus = RCCallUserSessionStatus.getCallUserSessionStatus(sessionStatus);

        if (jsonObject.has("changed")) {
            this.changed = jsonObject.optInt("changed");
        } else {
            changed = -1;
        }

        // A missing "sysStatus" reads as -1 and is handed to RCCallReason.valueOf like any other
        // code.
        int sysStatus = jsonObject.optInt("sysStatus", -1);
        mEndCallReason = CallUtils.convertCallReason(RCCallReason.valueOf(sysStatus));
        String targetId = jsonObject.optString("targetId");
        int targetType = jsonObject.optInt("targetType");
        // A new RCTargetInfo is built even when "targetId" and "targetType" are absent, in which
        // case they read as "" and 0.
        mTargetInfo = new RCTargetInfo(targetId, RCTargetType.valueOf(targetType));
    }

    public void setUserSessionStatus(RCCallUserSessionStatus sessionStatus) {
        this.userSessionStatus = sessionStatus;
    }

    public void setEndCallReason(RCCallReason endCallReason) {
        this.mEndCallReason = endCallReason;
    }

    @Override
    public RCCallUserSessionStatus getUserSessionStatus() {
        return this.userSessionStatus;
    }

    @Override
    public RCCallReason getEndCallReason() {
        return this.mEndCallReason;
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public RCRTCInputStream getStream(String tag, RCRTCMediaType type) {
        // Nothing is cached: each call asks the RCCallClientImpl singleton for the stream matching
        // this user's id, the tag and the media type.
        return RCCallClientImpl.getInstance().getStream(userId, tag, type);
    }

    @Override
    public List<RCRTCInputStream> getStreams() {
        return RCCallClientImpl.getInstance().getStreams(getUserId());
    }

    public int getChanged() {
        return this.changed;
    }

    @Override
    public String toString() {
        return "{" +
                "userId='" + userId + '\'' +
                ", userSessionStatus=" + ((userSessionStatus == null) ? "null" : userSessionStatus.name()) +
                ", changed=" + changed +
                ", RCEndCallReason='" + ((mEndCallReason == null) ? "null" : mEndCallReason.name()) +
                ", RCTargetInfo='" + ((mTargetInfo == null) ? "null" : mTargetInfo.toString()) +
                '\'' +
                '}';
    }

    @Override
    public RCTargetInfo getTargetInfo() {
        return mTargetInfo;
    }

    @Override
    public void setVideoView(RCRTCBaseView videoView) {
        // The view is only kept so that callers can read it back through getVideoView.
        mVideoView = videoView;
    }

    @Override
    public RCRTCBaseView getVideoView() {
        return mVideoView;
    }
}
