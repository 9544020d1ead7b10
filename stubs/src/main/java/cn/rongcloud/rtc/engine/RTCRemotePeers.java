// Stand-in for the missing RTC engine SDK: the other users in the RTC rooms, played by the call-server stand-in
// (io.rong.imlib.CallServerStub) and by tests. A remote user in a room publishes its default audio and video
// streams (tag "RongCloudRTC"). While the local user is in the same room, the room listener hears of joins,
// publications, leaves and mute changes, on the engine's thread; a user already in the room when the local user
// joins is among the room's remote users when joinRoom answers.
package cn.rongcloud.rtc.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

public final class RTCRemotePeers {

    /** Room id to its remote users, in join order. */
    private static final Map<String, Map<String, RemoteUser>> ROOMS = new HashMap<>();
    private static volatile int packetLostRate;

    private RTCRemotePeers() {}

    /** A remote user and its default audio and video streams. */
    static final class RemoteUser implements RCRTCRemoteUser {
        private final String userId;
        final RTCStreams.Input audio;
        final RTCStreams.VideoInput video;

        RemoteUser(String userId) {
            this.userId = userId;
            this.audio = new RTCStreams.Input(userId, RTCStreams.DEFAULT_TAG, RCRTCMediaType.AUDIO);
            this.video = new RTCStreams.VideoInput(userId, RTCStreams.DEFAULT_TAG);
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public List<RCRTCInputStream> getStreams() {
            return new ArrayList<RCRTCInputStream>(Arrays.asList(audio, video));
        }

        @Override
        public RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType) {
            for (RCRTCInputStream stream : getStreams()) {
                if (stream.getTag().equals(tag) && stream.getMediaType() == mediaType) {
                    return stream;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "RemoteUser{" + userId + "}";
        }
    }

    /** The user is in room roomId (the call id), publishing its default streams. Joining twice changes nothing. */
    public static void join(String roomId, String userId) {
        final RemoteUser user;
        synchronized (ROOMS) {
            Map<String, RemoteUser> users = ROOMS.get(roomId);
            if (users == null) {
                users = new LinkedHashMap<>();
                ROOMS.put(roomId, users);
            }
            if (users.containsKey(userId)) {
                return;
            }
            user = new RemoteUser(userId);
            users.put(userId, user);
        }
        RTCEngineImpl.getInstance().dispatchRoomEvent(roomId, new RTCEngineImpl.RoomEvent() {
            @Override
            public void deliver(IRCRTCRoomEventsListener listener) {
                listener.onUserJoined(user);
                listener.onRemoteUserPublishResource(user, user.getStreams());
            }
        });
    }

    /** The user leaves room roomId. */
    public static void leave(String roomId, String userId) {
        final RemoteUser user;
        synchronized (ROOMS) {
            Map<String, RemoteUser> users = ROOMS.get(roomId);
            user = users == null ? null : users.remove(userId);
            if (users != null && users.isEmpty()) {
                ROOMS.remove(roomId);
            }
        }
        if (user == null) {
            return;
        }
        RTCEngineImpl.getInstance().dispatchRoomEvent(roomId, new RTCEngineImpl.RoomEvent() {
            @Override
            public void deliver(IRCRTCRoomEventsListener listener) {
                listener.onUserLeft(user);
            }
        });
    }

    /** The user turns its microphone off (muted) or on. */
    public static void setAudioMuted(String roomId, String userId, final boolean muted) {
        final RemoteUser user = findUser(roomId, userId);
        if (user == null) {
            return;
        }
        user.audio.mute(muted);
        RTCEngineImpl.getInstance().dispatchRoomEvent(roomId, new RTCEngineImpl.RoomEvent() {
            @Override
            public void deliver(IRCRTCRoomEventsListener listener) {
                listener.onRemoteUserMuteAudio(user, user.audio, muted);
            }
        });
    }

    /** The user turns its camera off (muted) or on. */
    public static void setVideoMuted(String roomId, String userId, final boolean muted) {
        final RemoteUser user = findUser(roomId, userId);
        if (user == null) {
            return;
        }
        user.video.mute(muted);
        RTCEngineImpl.getInstance().dispatchRoomEvent(roomId, new RTCEngineImpl.RoomEvent() {
            @Override
            public void deliver(IRCRTCRoomEventsListener listener) {
                listener.onRemoteUserMuteVideo(user, user.video, muted);
            }
        });
    }

    /** The remote users now in room roomId, in join order (empty if none). */
    public static List<RCRTCRemoteUser> getRemoteUsers(String roomId) {
        synchronized (ROOMS) {
            Map<String, RemoteUser> users = ROOMS.get(roomId);
            return users == null ? Collections.<RCRTCRemoteUser>emptyList() : new ArrayList<RCRTCRemoteUser>(users.values());
        }
    }

    /** The packet loss (percent) the status reports show for every stream, sent and received; 0 by default. */
    public static void setPacketLostRate(int percent) {
        packetLostRate = percent;
    }

    static int getPacketLostRate() {
        return packetLostRate;
    }

    private static RemoteUser findUser(String roomId, String userId) {
        synchronized (ROOMS) {
            Map<String, RemoteUser> users = ROOMS.get(roomId);
            return users == null ? null : users.get(userId);
        }
    }
}
