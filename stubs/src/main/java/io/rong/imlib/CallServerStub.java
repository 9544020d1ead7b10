// Stand-in for the missing call server, reached through the IM client stand-in's signal channel
// (RongCoreClientImpl.sendGroupCallSignalInfo). A plain in-memory server: it keeps the calls (type, media type,
// caller, users with their session states and reasons, times, open media-type changes) and, per user, the call
// records, the deleted records and the last-read call. It answers each signal with {"code":0,"data":{...}} built
// from that state (a non-zero code for an unknown signal or call, or a malformed request) and pushes to the
// logged-in user what the server would (statusDownCall, pubInviteCall, dialogDownCall, eventDownCall,
// pubCallLog, pubCallLogReaded). Replies and pushes leave in order on one daemon thread: the reply first.
// It also plays the remote users for the example and the tests (startCall, ring, accept, hangup (an invitee declines),
// invite, requestMediaType, replyMediaType), and the local user's other device (acceptOnOtherDevice); a remote
// user who is in a call is in the RTC room of that call.
package io.rong.imlib;

import android.text.TextUtils;

import cn.rongcloud.rtc.engine.RTCRemotePeers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallServerStub {

    // Reply codes.
    private static final int CODE_OK = 0;
    private static final int CODE_BAD_REQUEST = 400;
    private static final int CODE_NOT_A_MEMBER = 403;
    private static final int CODE_NOT_FOUND = 404;
    private static final int CODE_CONFLICT = 409;
    private static final int CODE_CALL_ENDED = 410;
    private static final int CODE_UNKNOWN_SIGNAL = 501;

    // User session states and reasons (the numbers of RCCallUserSessionStatus / RCCallReason), and call states
    // (RCCallSessionStatus).
    private static final int CALLING = 100;
    private static final int INVITED = 101;
    private static final int RINGING = 102;
    private static final int ON_CALL = 300;
    private static final int ENDED = 1000;
    private static final int MISSED = 1002;
    private static final int CANCELED = 1003;
    private static final int DECLINED = 1004;

    // RCCallType, RCCallDirection, RCHasCallStatus.
    private static final int CALL_TYPE_SINGLE = 0;
    private static final int CALL_TYPE_GROUP = 1;
    private static final int DIR_CALL_OUT = -1;
    private static final int DIR_GROUP = 0;
    private static final int DIR_CALL_IN = 1;
    private static final int NO_EXISTING_CALL = 0;
    private static final int EXISTING_CALL = 1;

    private static final int DIALOG_MEDIA_TYPE = 1;
    private static final int EVENT_FIRST_FRAME = 20;
    private static final int EVENT_DURATION = 10;

    private static final Set<String> CALL_SIGNALS = new HashSet<>(Arrays.asList("acceptCall", "hangupCall",
            "joinCall", "ringCall", "inviteCall", "sysStatusUp", "statusUpCall", "eventUpCall", "dialogUpCall",
            "getCallSession", "getCallTimeInfo", "reportDownDataAck", "getCallStatus", "getDownDataBySeqId"));

    private static final CallServerStub INSTANCE = new CallServerStub();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "CallServerStub");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Call> mCalls = new LinkedHashMap<>();
    private final Map<String, UserLog> mLogs = new HashMap<>();
    // What leaves after the reply of the current request, in order.
    private final List<Runnable> mOutbox = new ArrayList<>();
    private String mLocalUserId;
    private String mLocalDeviceId = "";
    // While set, status pushes come from the local user's other device (acceptOnOtherDevice).
    private boolean mOtherDevice;
    private long mLastCallId;
    private long mLastSyncTime;

    private static final class CallUser {
        final String userId;
        int status;
        int sysStatus = -1;
        String targetId = "";
        int targetType;
        // Who invited the user (null for the caller and for a user who joined).
        String inviterId;
        long connectTime;
        boolean inRoom;

        CallUser(String userId, int status) {
            this.userId = userId;
            this.status = status;
        }
    }

    private static final class Dialog {
        final String transactionId;
        final String promoterId;
        final int mediaType;
        final List<String> toUserIds;

        Dialog(String transactionId, String promoterId, int mediaType, List<String> toUserIds) {
            this.transactionId = TextUtils.isEmpty(transactionId) ? UUID.randomUUID().toString() : transactionId;
            this.promoterId = promoterId;
            this.mediaType = mediaType;
            this.toUserIds = toUserIds;
        }
    }

    private static final class Call {
        String callId;
        int callType;
        int mediaType;
        String callingUserId;
        String extra;
        String innerExtra = "";
        int secretChat;
        String secretChatKey = "";
        String targetId = "";
        int targetType;
        int status = CALLING;
        long crtTime;
        long startTime;
        long firstFrameTime;
        final Map<String, CallUser> users = new LinkedHashMap<>();
        final Map<String, Dialog> dialogs = new LinkedHashMap<>();
        // Touched by the request being handled; sent or recorded by commit().
        final Set<CallUser> changed = new LinkedHashSet<>();
        final Set<CallUser> finished = new LinkedHashSet<>();
        final List<Runnable> roomChanges = new ArrayList<>();
    }

    private static final class UserLog {
        final List<JSONObject> records = new ArrayList<>();
        final List<JSONObject> deleted = new ArrayList<>();
        String lastReadCallId = "";
    }

    public static CallServerStub getInstance() {
        return INSTANCE;
    }

    private CallServerStub() {}

    /**
     * The IM client's connect/disconnect: pushes go to this user on this device (none while null). On connect,
     * the user gets the invitation of each call in which they are still invited or ringing.
     */
    synchronized void connectUser(String userId, String deviceId) {
        mLocalUserId = TextUtils.isEmpty(userId) ? null : userId;
        mLocalDeviceId = deviceId == null ? "" : deviceId;
        for (Call call : mCalls.values()) {
            CallUser local = local(call);
            if (local != null && (local.status == INVITED || local.status == RINGING)) {
                pushInvitation(call, local);
            }
        }
        flush();
    }

    /** A signal from the connected user: handled now, answered on the server thread before its pushes. */
    synchronized void onSignal(String userId, String signalName, String signalInfo,
                               GroupCallListener.GroupCallSignalCallBack callBack) {
        String reply;
        try {
            reply = handle(userId, signalName, signalInfo).toString();
        } catch (JSONException | RuntimeException e) {
            mOutbox.clear();
            reply = error(CODE_BAD_REQUEST, "malformed request: " + e.getMessage()).toString();
        }
        final String answer = reply;
        mExecutor.execute(() -> callBack.onSuccess(signalName, answer));
        flush();
    }

    // ---- the remote users (tests and example) ----------------------------------------------------------------

    /** A remote user calls toUsers. callType 0 single, 1 group; mediaType 0 audio, 1 video. Returns the call id. */
    public synchronized String startCall(String fromUser, List<String> toUsers, int callType, int mediaType) {
        if (TextUtils.isEmpty(fromUser) || toUsers == null || toUsers.isEmpty()) {
            throw new IllegalArgumentException("fromUser and toUsers are required");
        }
        Call call = newCall(null, fromUser, callType == CALL_TYPE_SINGLE ? CALL_TYPE_SINGLE : CALL_TYPE_GROUP,
                mediaType, json("userId", fromUser, "extra", "").toString());
        List<CallUser> invited = new ArrayList<>();
        for (String userId : toUsers) {
            invited.add(invite(call, userId, null, fromUser));
        }
        announceInvite(call, fromUser, invited, true);
        commit(call);
        flush();
        return call.callId;
    }

    /** The remote user's device rings. */
    public synchronized boolean ring(String callId, String userId) {
        return remote(callId, userId, this::ringUser);
    }

    /** The remote user accepts: on the call, and in the call's RTC room. */
    public synchronized boolean accept(String callId, String userId) {
        return remote(callId, userId, (call, user) -> {
            if (user.status != INVITED && user.status != RINGING) {
                return false;
            }
            setOnCall(call, user);
            return true;
        });
    }

    /** The local user accepts on another of their devices: the push names that device and the user as changed. */
    public synchronized boolean acceptOnOtherDevice(String callId) {
        mOtherDevice = true;
        try {
            return accept(callId, mLocalUserId);
        } finally {
            mOtherDevice = false;
        }
    }

    /** Hangs up: an invitee declines, a caller nobody answered cancels, anyone else ends. */
    public synchronized boolean hangup(String callId, String userId) {
        return remote(callId, userId, (call, user) -> {
            if (!isActive(user.status)) {
                return false;
            }
            int reason = user.status == INVITED || user.status == RINGING ? DECLINED
                    : call.startTime == 0 ? CANCELED : ENDED;
            leave(call, user, reason, reason);
            return true;
        });
    }

    /** A remote user in the call invites users; a single call becomes a group call. */
    public synchronized boolean invite(String callId, String fromUser, List<String> users) {
        return remote(callId, fromUser, (call, user) -> {
            if (!isActive(user.status) || users == null || users.isEmpty()) {
                return false;
            }
            List<CallUser> invited = new ArrayList<>();
            for (String userId : users) {
                invited.add(invite(call, userId, null, fromUser));
            }
            call.callType = CALL_TYPE_GROUP;
            announceInvite(call, fromUser, invited, false);
            return true;
        });
    }

    /** A remote user asks the others to change the media type; returns the transaction id (null if refused). */
    public synchronized String requestMediaType(String callId, String userId, int mediaType) {
        Call call = mCalls.get(callId);
        CallUser user = call == null ? null : call.users.get(userId);
        if (user == null || user.status != ON_CALL) {
            return null;
        }
        List<String> others = new ArrayList<>();
        for (CallUser u : call.users.values()) {
            if (!u.userId.equals(userId) && isActive(u.status)) {
                others.add(u.userId);
            }
        }
        Dialog dialog = new Dialog(null, userId, mediaType, others);
        call.dialogs.put(dialog.transactionId, dialog);
        pushToLocal(call, "dialogDownCall", json("callId", callId, "dialogType", DIALOG_MEDIA_TYPE,
                "action", "request", "transactionId", dialog.transactionId, "promoterId", userId,
                "extraKeyVal", json("mediaType", mediaType)));
        flush();
        return dialog.transactionId;
    }

    /** A remote user answers the open media-type request addressed to them. */
    public synchronized boolean replyMediaType(String callId, String userId, boolean agree) {
        Call call = mCalls.get(callId);
        if (call == null) {
            return false;
        }
        for (Dialog dialog : call.dialogs.values()) {
            if (!dialog.promoterId.equals(userId) && dialog.toUserIds.contains(userId)) {
                closeDialog(call, dialog, agree ? "accept" : "refuse", true);
                flush();
                return true;
            }
        }
        return false;
    }

    /** The user's session state in the call (RCCallUserSessionStatus value), -1 if not in it. */
    public synchronized int getUserState(String callId, String userId) {
        Call call = mCalls.get(callId);
        CallUser user = call == null ? null : call.users.get(userId);
        return user == null ? -1 : user.status;
    }

    /** Forgets every call and every user's records (a fresh server). */
    public synchronized void reset() {
        mCalls.clear();
        mLogs.clear();
    }

    private interface RemoteAction {
        boolean run(Call call, CallUser user);
    }

    private boolean remote(String callId, String userId, RemoteAction action) {
        Call call = mCalls.get(callId);
        CallUser user = call == null ? null : call.users.get(userId);
        if (user == null || !action.run(call, user)) {
            return false;
        }
        commit(call);
        flush();
        return true;
    }

    // ---- the signals -----------------------------------------------------------------------------------------

    private JSONObject handle(String userId, String name, String info) throws JSONException {
        JSONObject req = TextUtils.isEmpty(info) ? new JSONObject() : new JSONObject(info);
        switch (name) {
            case "startSingleCall":
            case "startGroupCall":
                return startCall(userId, req, name.equals("startGroupCall"));
            case "getCallSrvTimeStamp":
                return ok(json("syncTime", System.currentTimeMillis()));
            case "queryUserHasCall":
                return activeCall(userId) == null ? ok(null) : ok(json("hasCallStage", EXISTING_CALL));
            case "querySingleCallPreParams": {
                if (TextUtils.isEmpty(req.optString("toUserId"))) {
                    return error(CODE_BAD_REQUEST, "toUserId is required");
                }
                Call call = activeCall(userId);
                return ok(json("userCallStage", call == null ? NO_EXISTING_CALL : EXISTING_CALL,
                        "oldVersionCall", 0, "toUserSupport", 1, "toUserInBlock", 0, "oldRoomId", "",
                        "onCallDeviceId", call == null ? "" : mLocalDeviceId));
            }
            case "queryUserSupport":
                if (TextUtils.isEmpty(req.optString("toUserId"))) {
                    return error(CODE_BAD_REQUEST, "toUserId is required");
                }
                return ok(json("supported", 1));
            case "getUserCallStateList":
                return ok(json("callStateList", notEndedCalls(userId)));
            case "syncCallLog":
                return syncCallLog(userId, req);
            case "deleteCallLog":
                return deleteCallLog(userId, req.getJSONArray("callIds"));
            case "cleanCallLog": {
                JSONArray all = new JSONArray();
                for (JSONObject record : log(userId).records) {
                    all.put(record.getString("callId"));
                }
                return deleteCallLog(userId, all);
            }
            case "endUserAbnormalCalls": {
                JSONArray callIds = req.getJSONArray("callIds");
                for (int i = 0; i < callIds.length(); i++) {
                    Call call = mCalls.get(callIds.optString(i));
                    CallUser user = call == null ? null : call.users.get(userId);
                    if (user != null && isActive(user.status)) {
                        leave(call, user, ENDED, ENDED);
                        commit(call);
                    }
                }
                return ok(null);
            }
            case "upCallLogReaded": {
                String callId = req.optString("callId");
                if (!mCalls.containsKey(callId)) {
                    return error(CODE_NOT_FOUND, "unknown callId");
                }
                log(userId).lastReadCallId = callId;
                push("pubCallLogReaded", json("userId", userId, "lastReadedCallId", callId));
                return ok(null);
            }
            default:
                break;
        }
        if (!CALL_SIGNALS.contains(name)) {
            return error(CODE_UNKNOWN_SIGNAL, "unknown signal " + name);
        }
        Call call = mCalls.get(req.optString("callId"));
        if (call == null) {
            return error(CODE_NOT_FOUND, "unknown callId");
        }
        CallUser user = call.users.get(userId);
        JSONObject reply = callSignal(call, user, userId, name, req);
        commit(call);
        return reply;
    }

    private JSONObject startCall(String userId, JSONObject req, boolean group) throws JSONException {
        List<JSONObject> toUsers = new ArrayList<>();
        if (group) {
            toUsers = objects(req.getJSONArray("toUsers"));
        } else if (!TextUtils.isEmpty(req.optString("toUserId"))) {
            toUsers.add(json("userId", req.getString("toUserId")));
        }
        if (toUsers.isEmpty()) {
            return error(CODE_BAD_REQUEST, "no user to call");
        }
        String customCallId = req.optString("callId");
        if (!TextUtils.isEmpty(customCallId) && mCalls.containsKey(customCallId)) {
            return error(CODE_CONFLICT, "callId is in use");
        }
        Call call = newCall(customCallId, userId, group ? CALL_TYPE_GROUP : CALL_TYPE_SINGLE,
                req.optInt("mediaType"), req.optString("extra"));
        call.innerExtra = req.optString("innerExtra");
        call.secretChat = req.optInt("secretChat");
        call.secretChatKey = req.optString("secretChatKey");
        call.targetId = req.optString("targetId");
        call.targetType = req.optInt("targetType");
        JSONArray busy = new JSONArray();
        JSONObject support = new JSONObject();
        List<CallUser> invited = inviteAll(call, userId, toUsers, busy, support);
        announceInvite(call, userId, invited, true);
        commit(call);
        return ok(json("callId", call.callId, "callStatus", call.status, "busylineUsers", busy,
                "toUsersSupport", support));
    }

    private JSONObject callSignal(Call call, CallUser user, String userId, String name, JSONObject req)
            throws JSONException {
        switch (name) {
            case "getCallSession":
                return ok(sessionJson(call, call.users.values(),
                        user != null && user.inviterId != null ? user.inviterId : call.callingUserId));
            case "getCallStatus":
                return ok(statusJson(call));
            case "getCallTimeInfo":
                return ok(json("callId", call.callId, "duration", seconds(call.startTime), "startTime",
                        call.startTime, "firstFrameTime", call.firstFrameTime, "needToRequestAgain",
                        call.startTime == 0));
            case "reportDownDataAck":
                return ok(null);
            case "getDownDataBySeqId":
                // Pushes carry no cseqId, so there is never down data to send again.
                return error(CODE_NOT_FOUND, "unknown cseqId");
            case "joinCall":
                if (call.status == ENDED) {
                    return error(CODE_CALL_ENDED, "call has ended");
                }
                if (user == null) {
                    user = invite(call, userId, null, null);
                }
                setOnCall(call, user);
                return ok(null);
            default:
                break;
        }
        if (user == null) {
            return error(CODE_NOT_A_MEMBER, "not a member of the call");
        }
        switch (name) {
            case "acceptCall":
                if (user.status == ON_CALL) {
                    return ok(null);
                }
                if (user.status != INVITED && user.status != RINGING) {
                    return error(CODE_CALL_ENDED, "no call to accept");
                }
                setOnCall(call, user);
                return ok(null);
            case "ringCall":
                ringUser(call, user);
                return ok(null);
            case "hangupCall": {
                if (isActive(user.status)) {
                    int reason = req.getInt("sysStatus");
                    leave(call, user, reason >= ENDED && reason <= DECLINED ? reason : ENDED, reason);
                }
                return ok(null);
            }
            case "inviteCall": {
                if (!isActive(user.status)) {
                    return error(CODE_CALL_ENDED, "not in the call");
                }
                JSONArray busy = new JSONArray();
                JSONObject support = new JSONObject();
                List<CallUser> invited = inviteAll(call, userId, objects(req.getJSONArray("toUsers")), busy,
                        support);
                if (invited.isEmpty()) {
                    return error(CODE_BAD_REQUEST, "no user to invite");
                }
                call.callType = CALL_TYPE_GROUP;
                announceInvite(call, userId, invited, false);
                return ok(json("callId", call.callId, "busylineUsers", busy, "toUsersSupport", support));
            }
            case "sysStatusUp":
                user.sysStatus = req.getInt("sysStatus");
                return ok(null);
            case "statusUpCall": {
                int status = req.getInt("sessionStatus");
                if (status == ON_CALL) {
                    setOnCall(call, user);
                } else if (isActive(status)) {
                    user.status = status;
                    call.changed.add(user);
                } else if (isActive(user.status)) {
                    leave(call, user, status, status);
                }
                return ok(null);
            }
            case "eventUpCall":
                if (req.optInt("eventType") == EVENT_FIRST_FRAME && call.startTime > 0) {
                    if (call.firstFrameTime == 0) {
                        call.firstFrameTime = System.currentTimeMillis();
                    }
                    // The call's duration so far, in seconds as the call SDK reads it.
                    long now = System.currentTimeMillis();
                    pushToLocal(call, "eventDownCall", json("callId", call.callId, "eventType", EVENT_DURATION,
                            "eventArgs", json("duration", seconds(call.startTime), "syncTime", now / 1000,
                                    "firstFrameTime", call.firstFrameTime / 1000)));
                }
                return ok(null);
            case "dialogUpCall":
                return dialogUp(call, userId, req);
            default:
                return error(CODE_UNKNOWN_SIGNAL, "unknown signal " + name);
        }
    }

    /** Media-type change: a request opens a dialog (the client's transactionId); an answer (reason) closes it. */
    private JSONObject dialogUp(Call call, String userId, JSONObject req) throws JSONException {
        if (req.getInt("dialogType") != DIALOG_MEDIA_TYPE) {
            return error(CODE_BAD_REQUEST, "unknown dialogType");
        }
        JSONObject extra = req.optJSONObject("extraKeyVal");
        if ("request".equals(req.optString("action"))) {
            JSONArray to = req.getJSONArray("toUserIds");
            if (to.length() == 0 || extra == null || !extra.has("mediaType")) {
                return error(CODE_BAD_REQUEST, "toUserIds and extraKeyVal.mediaType are required");
            }
            List<String> toUserIds = new ArrayList<>();
            for (int i = 0; i < to.length(); i++) {
                toUserIds.add(to.getString(i));
            }
            // The client names the transaction; its answers and cancel refer to it.
            Dialog dialog = new Dialog(req.optString("transactionId"), userId, extra.getInt("mediaType"), toUserIds);
            call.dialogs.put(dialog.transactionId, dialog);
            return ok(json("callId", call.callId, "transactionId", dialog.transactionId));
        }
        String reason = extra == null ? "" : extra.optString("reason");
        if (TextUtils.isEmpty(reason)) {
            // A plain notice (e.g. camera on/off) for the others; nothing to keep.
            return ok(json("callId", call.callId));
        }
        Dialog dialog = call.dialogs.get(req.optString("transactionId"));
        if (dialog == null) {
            return error(CODE_NOT_FOUND, "unknown transactionId");
        }
        // Of its own answer the local user is told only an accept: that is what switches its media type.
        closeDialog(call, dialog, reason, "accept".equals(reason));
        return ok(json("callId", call.callId, "transactionId", dialog.transactionId));
    }

    private void closeDialog(Call call, Dialog dialog, String reason, boolean tellLocal) {
        call.dialogs.remove(dialog.transactionId);
        if ("accept".equals(reason)) {
            call.mediaType = dialog.mediaType;
        }
        if (!tellLocal) {
            return;
        }
        pushToLocal(call, "dialogDownCall", json("callId", call.callId, "dialogType", DIALOG_MEDIA_TYPE,
                "action", "notice", "transactionId", dialog.transactionId, "promoterId", dialog.promoterId,
                "extraKeyVal", json("mediaType", dialog.mediaType, "reason", reason)));
    }

    // ---- call state ------------------------------------------------------------------------------------------

    private Call newCall(String customCallId, String caller, int callType, int mediaType, String extra) {
        Call call = new Call();
        call.callId = TextUtils.isEmpty(customCallId) ? nextCallId() : customCallId;
        call.callType = callType;
        call.mediaType = mediaType;
        call.callingUserId = caller;
        call.extra = extra;
        call.crtTime = System.currentTimeMillis();
        call.users.put(caller, new CallUser(caller, CALLING));
        mCalls.put(call.callId, call);
        return call;
    }

    /** A 19-digit id: the time in ms and a 6-digit sequence. */
    private String nextCallId() {
        mLastCallId = Math.max(mLastCallId + 1, System.currentTimeMillis() * 1000000L);
        return String.valueOf(mLastCallId);
    }

    private CallUser invite(Call call, String userId, JSONObject to, String inviterId) {
        CallUser user = call.users.get(userId);
        if (user == null || !isActive(user.status)) {
            user = new CallUser(userId, INVITED);
            user.inviterId = inviterId;
            call.users.put(userId, user);
            call.changed.add(user);
        }
        if (to != null) {
            user.targetId = to.optString("targetId", call.targetId);
            user.targetType = to.optInt("targetType", call.targetType);
        }
        return user;
    }

    /** Invites each of toUsers ({userId, targetId, targetType}); those in another call go into busy. */
    private List<CallUser> inviteAll(Call call, String inviterId, List<JSONObject> toUsers, JSONArray busy,
                                     JSONObject support)
            throws JSONException {
        List<CallUser> invited = new ArrayList<>();
        for (JSONObject to : toUsers) {
            String toUserId = to.optString("userId");
            boolean isBusy = activeCall(toUserId) != null;
            CallUser user = invite(call, toUserId, to, inviterId);
            invited.add(user);
            if (isBusy) {
                busy.put(userJson(user, true));
            }
            support.put(toUserId, 1);
        }
        return invited;
    }

    /**
     * Tells the local user of an invitation: the whole call if they are invited (an incoming call), or only
     * the new invitees if they are already in the call and did not invite them.
     */
    private void announceInvite(Call call, String inviterId, List<CallUser> invited, boolean start) {
        CallUser local = local(call);
        if (local == null || inviterId.equals(mLocalUserId) || !isActive(local.status)) {
            return;
        }
        if (invited.contains(local)) {
            pushInvitation(call, local);
        } else if (!start) {
            push("pubInviteCall", sessionJson(call, invited, inviterId));
        }
    }

    /** The whole call to the local user, who is invited to it. */
    private void pushInvitation(Call call, CallUser local) {
        push("pubInviteCall", sessionJson(call, call.users.values(), local.inviterId));
    }

    private boolean ringUser(Call call, CallUser user) {
        if (user.status != INVITED) {
            return false;
        }
        user.status = RINGING;
        call.changed.add(user);
        return true;
    }

    /** The user is on the call; the first one to answer connects the call and its caller. */
    private void setOnCall(Call call, CallUser user) {
        user.status = ON_CALL;
        user.connectTime = System.currentTimeMillis();
        call.changed.add(user);
        if (!user.userId.equals(mLocalUserId) && !user.inRoom) {
            user.inRoom = true;
            call.roomChanges.add(() -> RTCRemotePeers.join(call.callId, user.userId));
        }
        if (call.status == CALLING) {
            call.status = ON_CALL;
            call.startTime = user.connectTime;
            CallUser caller = call.users.get(call.callingUserId);
            if (caller != null && caller.status == CALLING) {
                setOnCall(call, caller);
            }
        }
    }

    /** The user's part of the call ends; the call ends when nobody is left to talk to. */
    private void leave(Call call, CallUser user, int status, int reason) {
        finish(call, user, status, reason);
        int active = 0;
        int inCall = 0;
        for (CallUser u : call.users.values()) {
            if (isActive(u.status)) {
                active++;
                if (u.status == CALLING || u.status >= 200) {
                    inCall++;
                }
            }
        }
        if (active > 1 && inCall > 0) {
            return;
        }
        // The user's change goes out first, so the others learn why before they learn the call has ended.
        pushStatus(call);
        call.status = ENDED;
        call.dialogs.clear();
        for (CallUser u : call.users.values()) {
            if (isActive(u.status)) {
                finish(call, u, u.status == INVITED || u.status == RINGING ? MISSED : ENDED, reason);
            }
        }
    }

    private void finish(Call call, CallUser user, int status, int reason) {
        user.status = status;
        user.sysStatus = reason;
        call.changed.add(user);
        call.finished.add(user);
        if (user.inRoom) {
            user.inRoom = false;
            call.roomChanges.add(() -> RTCRemotePeers.leave(call.callId, user.userId));
        }
    }

    /** The changed users to the local user, if they are in the call or just left it. */
    private void pushStatus(Call call) {
        CallUser local = local(call);
        if (!call.changed.isEmpty() && local != null && (isActive(local.status) || call.changed.contains(local))) {
            push("statusDownCall", statusJson(call));
        }
        call.changed.clear();
    }

    /** After a change: the status push to the local user, the records of whoever finished, the RTC room. */
    private void commit(Call call) {
        CallUser local = local(call);
        pushStatus(call);
        for (CallUser user : call.finished) {
            JSONObject record = recordJson(call, user);
            log(user.userId).records.add(record);
            if (user == local) {
                push("pubCallLog", record);
            }
        }
        for (Runnable change : call.roomChanges) {
            mOutbox.add(change);
        }
        call.finished.clear();
        call.roomChanges.clear();
    }

    /** The logged-in user's entry in the call, or null. */
    private CallUser local(Call call) {
        return mLocalUserId == null ? null : call.users.get(mLocalUserId);
    }

    private Call activeCall(String userId) {
        for (Call call : mCalls.values()) {
            CallUser user = call.users.get(userId);
            if (user != null && isActive(user.status)) {
                return call;
            }
        }
        return null;
    }

    private static boolean isActive(int status) {
        return status >= CALLING && status < ENDED;
    }

    private static long seconds(long since) {
        return since == 0 ? 0 : (System.currentTimeMillis() - since) / 1000;
    }

    // ---- call records ----------------------------------------------------------------------------------------

    private UserLog log(String userId) {
        UserLog log = mLogs.get(userId);
        if (log == null) {
            log = new UserLog();
            mLogs.put(userId, log);
        }
        return log;
    }

    private long nextSyncTime() {
        mLastSyncTime = Math.max(mLastSyncTime + 1, System.currentTimeMillis());
        return mLastSyncTime;
    }

    /** order 0: records after syncTime, oldest first; otherwise records before syncTime (0 = now), newest first. */
    private JSONObject syncCallLog(String userId, JSONObject req) throws JSONException {
        long syncTime = req.getLong("syncTime");
        int count = req.getInt("count");
        int order = req.optInt("order");
        if (count <= 0) {
            return error(CODE_BAD_REQUEST, "count must be positive");
        }
        UserLog log = log(userId);
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject record : log.records) {
            long time = record.getLong("syncTime");
            if (order == 0 ? time > syncTime : (syncTime <= 0 || time < syncTime)) {
                matching.add(record);
            }
        }
        if (order != 0) {
            Collections.reverse(matching);
        }
        JSONArray page = new JSONArray();
        long maxTime = syncTime;
        long minTime = syncTime;
        for (int i = 0; i < matching.size() && i < count; i++) {
            long time = matching.get(i).getLong("syncTime");
            maxTime = i == 0 ? time : Math.max(maxTime, time);
            minTime = i == 0 ? time : Math.min(minTime, time);
            page.put(matching.get(i).toString());
        }
        JSONArray deleted = new JSONArray();
        for (JSONObject entry : log.deleted) {
            deleted.put(entry.toString());
        }
        return ok(json("hasMore", matching.size() > count ? 1 : 0, "maxTime", maxTime, "minTime", minTime,
                "lastReadedCallId", log.lastReadCallId, "callLogList", page, "delLogList", deleted));
    }

    private JSONObject deleteCallLog(String userId, JSONArray callIds) {
        UserLog log = log(userId);
        for (int i = 0; i < callIds.length(); i++) {
            String callId = callIds.optString(i);
            for (Iterator<JSONObject> it = log.records.iterator(); it.hasNext(); ) {
                if (callId.equals(it.next().optString("callId"))) {
                    it.remove();
                    log.deleted.add(json("callId", callId, "userId", userId));
                }
            }
        }
        return ok(null);
    }

    private JSONArray notEndedCalls(String userId) {
        JSONArray list = new JSONArray();
        for (Call call : mCalls.values()) {
            CallUser user = call.users.get(userId);
            if (user != null && isActive(user.status)) {
                list.put(json("callId", call.callId, "callType", call.callType, "callStatus", call.status,
                        "mediaType", call.mediaType, "syncTime", System.currentTimeMillis(), "crtTime", call.crtTime,
                        "callingUserId", call.callingUserId, "userSessionStatus", user.status,
                        "targetType", call.targetType, "targetId", call.targetId,
                        "firstFrameTime", call.firstFrameTime, "startTime", call.startTime,
                        "duration", seconds(call.startTime), "callUserIds", userIds(call),
                        "innerExtra", call.innerExtra));
            }
        }
        return list;
    }

    private JSONObject recordJson(Call call, CallUser user) {
        int callDir = call.callType == CALL_TYPE_GROUP ? DIR_GROUP
                : user.userId.equals(call.callingUserId) ? DIR_CALL_OUT : DIR_CALL_IN;
        return json("callId", call.callId, "userId", user.userId, "targetId", call.targetId,
                "callType", call.callType, "mediaType", call.mediaType, "secretChat", call.secretChat,
                "secretChatKey", call.secretChatKey, "innerExtra", call.innerExtra,
                "callingUserId", call.callingUserId, "startTime", call.startTime,
                "endTime", System.currentTimeMillis(), "sysStatus", user.sysStatus,
                "duration", seconds(user.connectTime), "callStatus", call.status, "sessionStatus", user.status,
                "crtTime", call.crtTime, "syncTime", nextSyncTime(), "callDir", callDir,
                "firstFrameTime", call.firstFrameTime, "delTag", 0, "callUserIds", userIds(call));
    }

    // ---- JSON shapes -----------------------------------------------------------------------------------------

    private static JSONArray userIds(Call call) {
        JSONArray ids = new JSONArray();
        for (String userId : call.users.keySet()) {
            ids.put(userId);
        }
        return ids;
    }

    /** A call user; the local user's own entry is always unchanged (its client knows its own state). */
    private JSONObject userJson(CallUser user, boolean changed) {
        return json("userId", user.userId, "sessionStatus", user.status, "sysStatus", user.sysStatus,
                "changed", changed && (mOtherDevice || !user.userId.equals(mLocalUserId)) ? 1 : 0,
                "targetId", user.targetId, "targetType", user.targetType);
    }

    /** A call with the users; inviteUserId names who invited (the caller for a new call). */
    private JSONObject sessionJson(Call call, Iterable<CallUser> users, String inviterId) {
        JSONArray array = new JSONArray();
        for (CallUser user : users) {
            array.put(userJson(user, true));
        }
        return json("toDeviceId", mLocalDeviceId, "callId", call.callId, "callType", call.callType,
                "mediaType", call.mediaType, "secretChat", call.secretChat, "secretChatKey", call.secretChatKey,
                "callStatus", call.status, "callingUserId", call.callingUserId, "extra", call.extra,
                "innerExtra", call.innerExtra, "inviteUserId", inviterId, "inviteUserNickName", "",
                "targetId", call.targetId, "targetType", call.targetType, "callSessionUsers", array);
    }

    private JSONObject statusJson(Call call) {
        JSONArray array = new JSONArray();
        for (CallUser user : call.users.values()) {
            array.put(userJson(user, call.changed.contains(user)));
        }
        return json("toDeviceId", mOtherDevice ? "other-device" : mLocalDeviceId, "callId", call.callId, "callStatus", call.status,
                "startTime", call.startTime, "extra", call.extra, "callSessionUsers", array);
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject ok(JSONObject data) {
        return json("code", CODE_OK, "data", data, "desc", "success");
    }

    private static JSONObject error(int code, String desc) {
        return json("code", code, "desc", desc);
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    // ---- delivery --------------------------------------------------------------------------------------------

    private void pushToLocal(Call call, String key, JSONObject value) {
        CallUser local = local(call);
        if (local != null && isActive(local.status)) {
            push(key, value);
        }
    }

    /** Queues a push to the logged-in user's device. */
    private void push(String key, JSONObject value) {
        if (mLocalUserId == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(key, value.toString());
        mOutbox.add(() -> RongCoreClientImpl.INSTANCE.onCallSignalPushed(map));
    }

    private void flush() {
        for (Runnable task : mOutbox) {
            mExecutor.execute(task);
        }
        mOutbox.clear();
    }
}
