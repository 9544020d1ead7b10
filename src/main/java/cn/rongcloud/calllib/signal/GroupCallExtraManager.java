/*
 * Caches a per-user extra string for group calls in a two-level map, callId to userId to
 * CallExtraInfo, held by the single instance so that all parsers and getExtra share it.
 * parseStatusDownCall and parsePubInviteCall read a signal whose extra field is itself JSON text
 * naming a userId and an extra. They store that extra for the matching callSessionUsers entry,
 * along with a status and reason derived from that entry. parsePullKvRemoteUserStateChangeExtra
 * stores an extra from values the caller supplies. getExtra returns a cached extra only when the
 * caller's status and reason match, then removes it. The parse methods catch every Exception and
 * report it.
 */
package cn.rongcloud.calllib.signal;

import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.calllib.api.RCCallReason;
import cn.rongcloud.calllib.api.RCCallUserSessionStatus;
import cn.rongcloud.calllib.signal.bean.CallExtraInfo;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.calllib.utils.CallUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final public class GroupCallExtraManager {
    /**
     * Holder gives lazy, one-time creation, and the private constructor rules out any other
     * instance.
     */
    private static class Holder {
        static GroupCallExtraManager manager = new GroupCallExtraManager();
    }

    private GroupCallExtraManager() {
    }

    public static GroupCallExtraManager getInstance() {
        return Holder.manager;
    }

    /**
     * The outer key is callId and the inner key is userId. Both levels are ConcurrentHashMap, so
     * parsers and getExtra may run on different threads. Inner entries are removed only by a
     * successful getExtra.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, CallExtraInfo>> mExtraInfoByCallId =
            new ConcurrentHashMap<>(5);

    /**
     * Example: an extra of {userId:u2, extra:x}, with u2 listed in callSessionUsers, caches x
     * under the signal's callId and u2, together with that entry's mapped status and converted
     * reason.
     */
    public void parseStatusDownCall(String signalInfo) {
        try {
            JSONObject jsonObject = new JSONObject(signalInfo);
            String callId = jsonObject.optString("callId");
            JSONObject callExtraJSONObject = null ;
            // The extra field holds JSON text that is parsed a second time. Invalid text throws
            // and is reported by the catch below.
            if (jsonObject.has("extra")){
                String extra = jsonObject.optString("extra");
                callExtraJSONObject = new JSONObject(extra);
            }
            // A signal with no extra field returns silently, unlike the empty userId or empty
            // extra cases below, which are reported.
            if (callExtraJSONObject == null){
                return;
            }
            String extraUserId = callExtraJSONObject.optString("userId");
            String extra = callExtraJSONObject.optString("extra");
            if (TextUtils.isEmpty(extraUserId)) {
                CallReportUtil.libError("CallProcessLog", "desc", "parseStatusDownCall()-->extraUserId is empty");
                return;
            }

            if (TextUtils.isEmpty(extra)) {
                CallReportUtil.libError("CallProcessLog", "desc", "parseStatusDownCall()-->extra is empty");
                return;
            }
            // With no session users there is no entry to attach the extra to, so nothing is
            // cached.
            JSONArray callSessionUsersJSONArray = jsonObject.optJSONArray("callSessionUsers");
            if (callSessionUsersJSONArray == null || callSessionUsersJSONArray.length() <= 0) {
                CallReportUtil.libError("CallProcessLog", "desc", "parseStatusDownCall()-->callSessionUsers is empty");
                return;
            }
            // 找出 extra 所属用户并缓存
            for (int i = 0; i < callSessionUsersJSONArray.length(); i++) {
                JSONObject userJSONObject = callSessionUsersJSONArray.getJSONObject(i);
                String userId = userJSONObject.optString("userId");
                // Every matching entry is cached. If the array lists the same user twice, the
                // later put replaces the earlier one.
                if (TextUtils.equals(extraUserId, userId)) {
                    int sessionStatus = userJSONObject.optInt("sessionStatus");
                    RCCallUserSessionStatus userSessionStatus = RCCallUserSessionStatus.getCallUserSessionStatus(sessionStatus);
                    // A missing sessionStatus reads as 0 and a missing sysStatus as -1, and both
                    // are mapped before being stored.
                    int sysStatus = userJSONObject.optInt("sysStatus", -1);
                    RCCallReason sysStatusReason = RCCallReason.valueOf(sysStatus);
                    // The cached reason is the converted value, so a getExtra caller must pass a
                    // reason equal to it.
                    RCCallReason endCallReason = CallUtils.convertCallReason(sysStatusReason);
                    CallExtraInfo callExtraInfo = new CallExtraInfo(callId, userId, extra, userSessionStatus, endCallReason);

                    Log.d("GroupCallExtraManager", "parseStatusDownCall-->callExtraInfo： " + callExtraInfo.toString());

                    // computeIfAbsent makes one inner map per callId, also when two threads first
                    // see the same callId.
                    mExtraInfoByCallId.computeIfAbsent(callId, id -> new ConcurrentHashMap<String, CallExtraInfo>(16)).put(userId, callExtraInfo);
                }
            }

        } catch (Exception e) {
            // Reports the exception message. Entries stored before the failure remain in the
            // cache.
            CallReportUtil.libError("CallProcessLog", "desc", "parseStatusDownCall()-->exception: " + e.getMessage());
        }
    }

    /**
     * Returns the extra only when an entry exists and its callId, status and reason all equal the
     * arguments, and then removes it, so an identical second call returns an empty string. Every
     * miss or mismatch also returns an empty string, so the caller cannot tell the two apart.
     */
    public String getExtra(String callId, String userId, RCCallUserSessionStatus userSessionStatus, RCCallReason endCallReason) {
        Log.d("GroupCallExtraManager", "getExtra-->callId: " + callId
                + " ,userId: " + userId
                + " ,status: " + (userSessionStatus == null ? "null" : userSessionStatus.name())
                + ", reason: " + (endCallReason == null ? "null" : endCallReason.name()));
        ConcurrentHashMap<String, CallExtraInfo> userExtraInfos = mExtraInfoByCallId.get(callId);

        if (userExtraInfos == null) {
            Log.e("GroupCallExtraManager", "getExtra()->callId is not in the cache");
            return "";
        }
        CallExtraInfo callExtraInfo = userExtraInfos.get(userId);
        if (callExtraInfo == null) {
            Log.e("GroupCallExtraManager", "getExtra()->callExtraInfo is empty");
            return "";
        }
        //判断一下callId是否相同
        if (!TextUtils.equals(callId, callExtraInfo.getCallId())) {
            CallReportUtil.libError("CallProcessLog", "callId|extraCallId|desc",
                    callId, callExtraInfo.getCallId(), "parseStatusDownCall()-->callId error");
            return "";
        }

        //判断一下RCCallUserSessionStatus是否相同
        if (userSessionStatus != callExtraInfo.getUserSessionStatus()) {
            CallReportUtil.libError("CallProcessLog", "status|extraUserSessionStatus|desc",
                    userSessionStatus == null ? "null" : userSessionStatus.name(),
                            callExtraInfo.getUserSessionStatus() == null ? "null" : callExtraInfo.getUserSessionStatus().name(),
                            "parseStatusDownCall()-->RCCallUserSessionStatus error");
            return "";
        }
        //判断一下endCallReason 是否相同
        if (endCallReason != callExtraInfo.getEndCallReason()) {
            Log.e("GroupCallExtraManager", "getExtra()->RCCallReason error");
            CallReportUtil.libError("CallProcessLog", "reason|extraEndCallReason|desc",
                    endCallReason == null ? "null" : endCallReason.name(),
                            callExtraInfo.getEndCallReason() == null ? "null" : callExtraInfo.getEndCallReason().name(),
                            "parseStatusDownCall()-->RCCallReason error");
            return "";
        }
        // Removal happens only after every check passes, so a mismatching call leaves the entry in
        // place for a later matching one.
        userExtraInfos.remove(userId);
        return callExtraInfo.getExtra();
    }

    /**
     * Takes the same input shape as parseStatusDownCall, but caches the extra only for a matching
     * user whose sessionStatus maps to INVITED, and writes no debug log.
     */
    public void parsePubInviteCall(String signalInfo) {
        try {
            JSONObject jsonObject = new JSONObject(signalInfo);
            String callId = jsonObject.optString("callId");
            JSONObject callExtraJSONObject = null ;
            if (jsonObject.has("extra")){
                String extra = jsonObject.optString("extra");
                callExtraJSONObject = new JSONObject(extra);
            }
            if (callExtraJSONObject == null){
                return;
            }
            String extraUserId = callExtraJSONObject.optString("userId");
            String extra = callExtraJSONObject.optString("extra");
            if (TextUtils.isEmpty(extraUserId)) {
                CallReportUtil.libError("CallProcessLog", "desc", "parsePubInviteCall()-->extraUserId is empty");
                return;
            }

            if (TextUtils.isEmpty(extra)) {
                CallReportUtil.libError("CallProcessLog", "desc", "parsePubInviteCall()-->extra is empty");
                return;
            }

            JSONArray callSessionUsersJSONArray = jsonObject.optJSONArray("callSessionUsers");
            if (callSessionUsersJSONArray == null || callSessionUsersJSONArray.length() <= 0) {
                CallReportUtil.libError("CallProcessLog", "desc", "parsePubInviteCall()-->callSessionUsers is empty");
                return;
            }
            // 找出 extra 所属且处于被邀请状态的用户并缓存
            for (int i = 0; i < callSessionUsersJSONArray.length(); i++) {
                JSONObject userJSONObject = callSessionUsersJSONArray.getJSONObject(i);
                String userId = userJSONObject.optString("userId");
                if (TextUtils.equals(extraUserId, userId)) {
                    int sessionStatus = userJSONObject.optInt("sessionStatus");
                    RCCallUserSessionStatus userSessionStatus = RCCallUserSessionStatus.getCallUserSessionStatus(sessionStatus);

                    // A matching user in any other state is skipped without a report, and the
                    // cache is unchanged.
                    if (userSessionStatus == RCCallUserSessionStatus.INVITED) {
                        int sysStatus = userJSONObject.optInt("sysStatus", -1);
                        RCCallReason sysStatusReason = RCCallReason.valueOf(sysStatus);
                        RCCallReason endCallReason = CallUtils.convertCallReason(sysStatusReason);
                        CallExtraInfo callExtraInfo = new CallExtraInfo(callId, userId, extra, userSessionStatus, endCallReason);

                        // Replaces any extra already cached for this user under this callId, such
                        // as one stored earlier by parseStatusDownCall.
                        mExtraInfoByCallId.computeIfAbsent(callId, id -> new ConcurrentHashMap<String, CallExtraInfo>(16)).put(userId, callExtraInfo);
                    }

                }
            }

        } catch (Exception e) {
            CallReportUtil.libError("CallProcessLog", "desc", "parsePubInviteCall()-->exception: " + e.getMessage());
        }
    }

    /**
     * Here extra is the inner JSON itself ({userId, extra}), and the status and reason are stored
     * exactly as passed, with no conversion.
     */
    public void parsePullKvRemoteUserStateChangeExtra(String extra, String callId, String userId, RCCallUserSessionStatus callUserSessionStatus, RCCallReason rcCallReason) {
        try {
            JSONObject callExtraJSONObject = new JSONObject(extra);
            String extraUserId = callExtraJSONObject.optString("userId");
            String extraUserExtra = callExtraJSONObject.optString("extra");
            // The extra must name the same user as userId; otherwise it is reported and dropped
            // rather than filed under another user.
            if (!TextUtils.equals(extraUserId, userId)) {
                CallReportUtil.libError("CallProcessLog", "extraUserId|targetUserId|desc",
                        extraUserId, userId, "parsePUllKvRemoteUserStateChangeExtra()-->userid are different");
                return;
            }

            if (TextUtils.isEmpty(extraUserExtra)) {
                CallReportUtil.libError("CallProcessLog", "desc", "parsePUllKvRemoteUserStateChangeExtra()-->extra is empty");
                return;
            }

            // callId comes from the caller, not from the JSON, and is used as the key without any
            // check.
            CallExtraInfo callExtraInfo = new CallExtraInfo(callId, userId, extraUserExtra, callUserSessionStatus, rcCallReason);
            Log.d("GroupCallExtraManager", "parsePUllKvRemoteUserStateChangeExtra-->callExtraInfo： " + callExtraInfo.toString());

            mExtraInfoByCallId.computeIfAbsent(callId, id -> new ConcurrentHashMap<String, CallExtraInfo>(16)).put(userId, callExtraInfo);
        } catch (Exception e) {
            // A malformed extra fails in the JSONObject constructor, is reported here, and nothing
            // is cached.
            CallReportUtil.libError("CallProcessLog", "desc", "parsePUllKvRemoteUserStateChangeExtra()-->exception: " + e.getMessage());
        }
    }
}
