/*
 * Holds an inviting user's id and nickname, filled either directly or from a JSON object, and
 * exposes them through read-only getters and a debug string.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCInviteUser;

import org.json.JSONObject;

/**
 * 邀请人信息
 */
public final class InviteUserInfoImpl extends RCInviteUser {
    private final String mInviteUserId;
    private final String mInviteUserNickName;

    public InviteUserInfoImpl(String userId, String nickName) {
        this.mInviteUserId = userId;
        this.mInviteUserNickName = nickName;
    }

    /**
     * A missing key becomes an empty string, so unlike the two-argument constructor this one never
     * stores null; a null object throws.
     */
    public InviteUserInfoImpl(JSONObject object) {
        this.mInviteUserId = object.optString("inviteUserId");
        this.mInviteUserNickName = object.optString("inviteUserNickName");
    }

    @Override
    public String getInviteUserId() {
        return mInviteUserId;
    }

    @Override
    public String getInviteUserNickName() {
        return mInviteUserNickName;
    }

    @Override
    public String toString() {
        return "InviteUserInfoImpl{" +
                "InviteUserId='" + mInviteUserId + '\'' +
                ", InviteUserNickName='" + mInviteUserNickName + '\'' +
                '}';
    }
}
