/*
 * Wraps an RCRTCRongCallSession and answers each RCCallPlusSession getter from it, turning calllib
 * types into CallPlus ones. The call type, media type and session status enums are mapped, users
 * become CallPlusUserImpl wrappers, and the secret-chat info becomes an RCCallPlusEncryption.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallType;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.callplus.api.RCCallPlusEncryption;
import cn.rongcloud.callplus.api.RCCallPlusMediaType;
import cn.rongcloud.callplus.api.RCCallPlusSession;
import cn.rongcloud.callplus.api.RCCallPlusSessionStatus;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts an RCRTCRongCallSession to the RCCallPlusSession API. Every getter reads the wrapped
 * session at call time; enums are mapped by their numeric values.
 */
public final class CallPlusCallSessionImpl extends RCCallPlusSession {

    /**
     * Must be non-null: the constructor does not check it, and every getter dereferences it.
     */
    private final RCRTCRongCallSession mSession;

    public CallPlusCallSessionImpl(RCRTCRongCallSession session) {
        mSession = session;
    }

    @Override
    public String getCallId() {
        return mSession.getCallId();
    }

    @Override
    public RCCallPlusSessionStatus getState() {
        // A null status gives NONE; the status getter is read twice, once for the check and once
        // for the value.
        return mSession.getCallSessionStatus() == null ? RCCallPlusSessionStatus.NONE
                : RCCallPlusSessionStatus.getCallSessionStatus(mSession.getCallSessionStatus().getValue());
    }

    @Override
    public RCCallPlusType getCallType() {
        // Only GROUP gives MULTI; any other type, null included, gives PRIVATE.
        return mSession.getCallType() == RCCallType.GROUP ? RCCallPlusType.MULTI : RCCallPlusType.PRIVATE;
    }

    @Override
    public RCCallPlusMediaType getMediaType() {
        return mSession.getMediaType() == null ? null : RCCallPlusMediaType.getMediaType(mSession.getMediaType().getValue());
    }

    @Override
    public String getCallerUserId() {
        return mSession.getCallingUserId();
    }

    @Override
    public String getInvitorUserId() {
        // Returns null when there is no invite user.
        return mSession.getInviteUser() == null ? null : mSession.getInviteUser().getInviteUserId();
    }

    @Override
    public List<RCCallPlusUser> getRemoteUserList() {
        // Builds a fresh list on each call, wrapping every user that getCallUsers returns without
        // filtering; a null source gives an empty list.
        List<RCCallUser> callUsers = mSession.getCallUsers();
        List<RCCallPlusUser> userList = new ArrayList<>(callUsers == null ? 0 : callUsers.size());
        if (callUsers != null) {
            for (RCCallUser callUser : callUsers) {
                userList.add(new CallPlusUserImpl(callUser));
            }
        }
        return userList;
    }

    @Override
    public String getSyncData() {
        return mSession.getSyncData();
    }

    @Override
    public RCCallPlusEncryption getEncryption() {
        RCSecretChat secretChat = mSession.getSecretChat();
        // With no secret-chat info the call is reported as not encrypted, through the one-argument
        // constructor without a key.
        if (secretChat == null) {
            return new RCCallPlusEncryption(false);
        }
        return new RCCallPlusEncryption(secretChat.isSecretChat(), secretChat.getSecretChatKey());
    }

    @Override
    public String toString() {
        // Calls every getter, so each toString re-reads the session and rebuilds the user list.
        return "RCCallPlusSession{" +
                "callId='" + getCallId() + '\'' +
                ", state=" + getState() +
                ", callType=" + getCallType() +
                ", mediaType=" + getMediaType() +
                ", callerUserId='" + getCallerUserId() + '\'' +
                ", invitorUserId='" + getInvitorUserId() + '\'' +
                ", remoteUserList=" + getRemoteUserList() +
                ", syncData='" + getSyncData() + '\'' +
                ", encryption=" + getEncryption() +
                '}';
    }
}
