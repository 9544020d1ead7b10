/*
 * Callback contract for the outcome of starting a call, with separate paths for success with a
 * call id, busy callees, a plain failure code, and a blacklist failure that carries a
 * CallErrorCode and the call id.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusUser;

import java.util.List;

public interface CallPlusStartListener {
    void onSuccess(String callId);

    void onBusyLineUsers(String callId, List<RCCallPlusUser> busyUserList);

    void onFailed(RCCallPlusCode errorCode);

    void onBlacklisted(CallErrorCode e, String callId);

}
