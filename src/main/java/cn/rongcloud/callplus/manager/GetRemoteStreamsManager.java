/*
 * Looks up the remote streams of the current call and wraps each one in CPStreamImpl. The three
 * per-user queries read the call session's user list and take the first user whose id matches.
 * They return all, audio-only or video-only streams, and report the task, any early exit and the
 * result through CallReportUtil. The all-users query instead reads the RTC engine's room, and goes
 * on only when the room id equals the session's call id. Every method returns a new list, which is
 * empty rather than null on any failed check.
 */
package cn.rongcloud.callplus.manager;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

public final class GetRemoteStreamsManager {

    /**
     * Needs a non-empty userId and an active call session; if either is missing the result is an
     * empty list.
     */
    public List<IRCCallPlusStream> getRemoteStreams(String userId) {
        CallReportUtil.appTask("(CallPlus)getRemoteStreams",
                "userId", userId);
        // The list is created before validation so every early return hands back an empty list,
        // never null.
        List<IRCCallPlusStream> retList = new ArrayList<IRCCallPlusStream>();

        if (TextUtils.isEmpty(userId)) {
            CallReportUtil.appError("(CallPlus)getRemoteStreams",
                    "userId|desc", userId, "userId is empty");
            return retList;
        }

        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session == null) {
            CallReportUtil.appError("(CallPlus)getRemoteStreams",
                    "userId|desc", userId, "getCurrentCallSession is empty");
            return retList;
        }

        List<RCCallUser> userList = session.getCallUsers();

        // Collects each wrapped stream's toString for the result report. Two streams give "[{...},
        // {...}, ]".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (RCCallUser user : userList) {
            // Entries with another id are skipped. Because userId is non-empty, an entry with a
            // null id never matches.
            if (!TextUtils.equals(user.getUserId(), userId)) continue;
            for (RCRTCInputStream inputStream : user.getStreams()) {
                IRCCallPlusStream stream = new CPStreamImpl(inputStream);
                retList.add(stream);
                stringBuilder.append(stream.toString()).append(", ");
            }
            // Stops at the first matching user, so any later entry with the same id contributes
            // nothing.
            break;
        }
        stringBuilder.append("]");

        // The result is reported even when no user matched; the streams text is then "[]".
        CallReportUtil.appRes("(CallPlus)getRemoteStreams",
                "userId|streams", userId, stringBuilder.toString());

        return retList;
    }

    /**
     * Same validation and user lookup as getRemoteStreams, but keeps only audio streams.
     */
    public List<IRCCallPlusStream> getRemoteAudioStreams(String userId) {
        CallReportUtil.appTask("(CallPlus)getRemoteAudioStreams",
                "userId", userId);

        List<IRCCallPlusStream> retList = new ArrayList<IRCCallPlusStream>();

        if (TextUtils.isEmpty(userId)) {
            CallReportUtil.appError("(CallPlus)getRemoteAudioStreams",
                    "userId|desc", userId, "userId is empty");
            return retList;
        }
        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session == null) {
            CallReportUtil.appError("(CallPlus)getRemoteAudioStreams",
                    "userId|desc", userId, "getCurrentCallSession is empty");
            return retList;
        }
        List<RCCallUser> userList = session.getCallUsers();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (RCCallUser user : userList) {
            if (!TextUtils.equals(user.getUserId(), userId)) continue;
            for (RCRTCInputStream inputStream : user.getStreams()) {
                // Filters by media type. A user with one audio and one video stream yields a list
                // of one.
                if (inputStream.getMediaType() != RCRTCMediaType.AUDIO) continue;
                IRCCallPlusStream stream = new CPStreamImpl(inputStream);
                retList.add(stream);
                stringBuilder.append(stream.toString()).append(", ");
            }
            break;
        }
        stringBuilder.append("]");

        CallReportUtil.appRes("(CallPlus)getRemoteAudioStreams",
                "userId|streams", userId, stringBuilder.toString());
        return retList;
    }

    /**
     * Video counterpart of getRemoteAudioStreams, with the same checks and the same reporting.
     */
    public List<IRCCallPlusStream> getRemoteVideoStreams(String userId) {
        CallReportUtil.appTask("(CallPlus)getRemoteVideoStreams",
                "userId", userId);
        List<IRCCallPlusStream> retList = new ArrayList<IRCCallPlusStream>();

        if (TextUtils.isEmpty(userId)) {
            CallReportUtil.appError("(CallPlus)getRemoteVideoStreams",
                    "userId|desc", userId, "userId is empty");
            return retList;
        }
        RCRTCRongCallSession session = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (session == null) {
            CallReportUtil.appError("(CallPlus)getRemoteVideoStreams",
                    "userId|desc", userId, "getCurrentCallSession is empty");
            return retList;
        }
        List<RCCallUser> userList = session.getCallUsers();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (RCCallUser user : userList) {
            if (!TextUtils.equals(user.getUserId(), userId)) continue;
            for (RCRTCInputStream inputStream : user.getStreams()) {
                // Keeps only VIDEO streams; audio entries of the matched user are dropped.
                if (inputStream.getMediaType() != RCRTCMediaType.VIDEO) continue;
                IRCCallPlusStream stream = new CPStreamImpl(inputStream);
                retList.add(stream);
                stringBuilder.append(stream.toString()).append(", ");
            }
            break;
        }
        stringBuilder.append("]");

        CallReportUtil.appRes("(CallPlus)getRemoteVideoStreams",
                "userId|streams", userId, stringBuilder.toString());
        return retList;
    }

    /**
     * Unlike the per-user queries, streams come from the RTC room's remote users rather than the
     * call session's user list, and all remote users are included.
     */
    public List<IRCCallPlusStream> getAllRemoteUserStreams() {
        CallReportUtil.appTask("(CallPlus)getAllRemoteUserStreams",
                "", "");
        List<IRCCallPlusStream> retList = new ArrayList<IRCCallPlusStream>();

        RCRTCRongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession == null) {
            CallReportUtil.appError("(CallPlus)getAllRemoteUserStreams",
                    "desc", "getCurrentCallSession is empty");
            return retList;
        }

        // Without an engine room there are no remote users to read, so an empty list is returned.
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();
        if (rcrtcRoom == null) {
            CallReportUtil.appError("(CallPlus)getAllRemoteUserStreams",
                    "desc", "RCRTCRoom is empty");
            return retList;
        }
        String roomId = rcrtcRoom.getRoomId();
        String callId = callSession.getCallId();
        // Proceeds only when the engine room belongs to the current call, matched by comparing the
        // room id with the call id.
        if (!TextUtils.equals(roomId, callId)) {
            CallReportUtil.appError("(CallPlus)getAllRemoteUserStreams",
                    "roomId|callId|desc", roomId, callId, "roomId and callId are inconsistent");
            return retList;
        }

        List<RCRTCRemoteUser> remoteUsers = rcrtcRoom.getRemoteUsers();
        // A null or empty remote user list is reported as an error and yields an empty list.
        if (remoteUsers == null || remoteUsers.isEmpty()) {
            CallReportUtil.appError("(CallPlus)getAllRemoteUserStreams",
                    "desc", "rcrtcRoom.getRemoteUsers() is pemty");
            return retList;
        }

        // Streams are added in the room's user order, and each user's streams keep their own
        // order.
        for (RCRTCRemoteUser remoteUser : remoteUsers) {
            List<RCRTCInputStream> streamList = remoteUser.getStreams();
            for (RCRTCInputStream rtcInputStream : streamList) {
                retList.add(new CPStreamImpl(rtcInputStream));
            }
        }
        // Unlike the per-user queries, this result report carries no stream descriptions.
        CallReportUtil.appRes("(CallPlus)getAllRemoteUserStreams", "", "");
        return retList;
    }

}
