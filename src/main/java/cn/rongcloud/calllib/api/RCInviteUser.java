/*
 * The inviting user, given by id and nickname.
 */
package cn.rongcloud.calllib.api;

/**
 * 邀请者
 */
public abstract class RCInviteUser {

    public abstract String getInviteUserId();

    public abstract String getInviteUserNickName();
}
