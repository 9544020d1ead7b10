// Stand-in for the missing RTC engine SDK: the joined room. The remote users are those RTCRemotePeers has in the
// room; the room attributes are kept per room id for as long as the process runs, as a server would keep them.
// Every asynchronous call answers once, on the engine's thread; after the local user has left, calls fail with
// RongRTCCodeNotInRoom.
package cn.rongcloud.rtc.center;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCRemotePeers;
import io.rong.imlib.model.MessageContent;

public class RCRoomImpl implements RCRTCRoom {

    /** Room id to its attributes. */
    private static final Map<String, Map<String, String>> ATTRIBUTES = new HashMap<>();

    private final String roomId;
    private final RCRTCRoomConfig roomConfig;
    private final Executor executor;
    private final LocalUser localUser = new LocalUser();
    private volatile IRCRTCRoomEventsListener roomListener;
    private volatile boolean remoteAudioMuted;

    public RCRoomImpl(String roomId, RCRTCRoomConfig roomConfig, Executor executor) {
        this.roomId = roomId;
        this.roomConfig = roomConfig;
        this.executor = executor;
    }

    public RCRTCRoomConfig getRoomConfig() {
        return roomConfig;
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public RCRTCLocalUser getLocalUser() {
        return localUser;
    }

    @Override
    public RCRTCRemoteUser getRemoteUser(String userId) {
        for (RCRTCRemoteUser user : getRemoteUsers()) {
            if (user.getUserId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public List<RCRTCRemoteUser> getRemoteUsers() {
        return RTCRemotePeers.getRemoteUsers(roomId);
    }

    /** The message is for the other users in the room; the stand-in's remote users don't read it. */
    @Override
    public void setRoomAttribute(final String key, final String value, MessageContent message,
            final IRCRTCResultCallback callback) {
        // Attributes live only in this process's static map, so they are lost when the process
        // ends and no other device sees them, unlike the SDK, which stores room attributes on the
        // server.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RTCErrorCode error = key == null || key.isEmpty() || value == null
                        ? RTCErrorCode.RongRTCCodeParameterError : joinedError();
                if (error == null) {
                    synchronized (ATTRIBUTES) {
                        Map<String, String> attributes = ATTRIBUTES.get(roomId);
                        if (attributes == null) {
                            attributes = new HashMap<>();
                            ATTRIBUTES.put(roomId, attributes);
                        }
                        attributes.put(key, value);
                    }
                }
                answer(callback, error);
            }
        });
    }

    /** The attributes with the given keys that exist; all of them if keys is null or empty. */
    @Override
    public void getRoomAttributes(final List<String> keys, final IRCRTCResultDataCallback<Map<String, String>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RTCErrorCode error = joinedError();
                if (error != null) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    return;
                }
                Map<String, String> result = new HashMap<>();
                synchronized (ATTRIBUTES) {
                    Map<String, String> attributes = ATTRIBUTES.get(roomId);
                    if (attributes != null) {
                        for (Map.Entry<String, String> entry : attributes.entrySet()) {
                            if (keys == null || keys.isEmpty() || keys.contains(entry.getKey())) {
                                result.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void deleteRoomAttributes(final List<String> keys, MessageContent message, final IRCRTCResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RTCErrorCode error = keys == null || keys.isEmpty() ? RTCErrorCode.RongRTCCodeParameterError : joinedError();
                if (error == null) {
                    synchronized (ATTRIBUTES) {
                        Map<String, String> attributes = ATTRIBUTES.get(roomId);
                        if (attributes != null) {
                            attributes.keySet().removeAll(keys);
                        }
                    }
                }
                answer(callback, error);
            }
        });
    }

    @Override
    public void registerRoomListener(IRCRTCRoomEventsListener listener) {
        roomListener = listener;
    }

    @Override
    public void unregisterRoomListener() {
        roomListener = null;
    }

    public IRCRTCRoomEventsListener getRoomListener() {
        return roomListener;
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        // Only a flag is stored here and no audio is silenced, whereas the SDK stops playing the
        // audio of every remote user in the room.
        remoteAudioMuted = mute;
    }

    public boolean isMuteAllRemoteAudio() {
        return remoteAudioMuted;
    }

    private RTCErrorCode joinedError() {
        return RCRTCEngine.getInstance().getRoom() == this ? null : RTCErrorCode.RongRTCCodeNotInRoom;
    }

    private static void answer(IRCRTCResultCallback callback, RTCErrorCode error) {
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onFailed(error);
        }
    }

    /** This user in the room: the published streams and the subscribed remote streams. */
    public class LocalUser implements RCRTCLocalUser {
        private final List<RCRTCOutputStream> published = new CopyOnWriteArrayList<>();
        private final List<RCRTCInputStream> subscribed = new CopyOnWriteArrayList<>();

        @Override
        public void publishStreams(final List<? extends RCRTCOutputStream> streams, final IRCRTCResultCallback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RTCErrorCode error = streams == null || streams.isEmpty() || streams.contains(null)
                            ? RTCErrorCode.RongRTCCodeParameterError : joinedError();
                    if (error == null) {
                        // Publishing only records the stream in this list and sends no media,
                        // unlike the SDK, which sends the stream's media to the room so remote
                        // users can subscribe to it.
                        for (RCRTCOutputStream stream : streams) {
                            if (!published.contains(stream)) {
                                published.add(stream);
                            }
                        }
                    }
                    answer(callback, error);
                }
            });
        }

        @Override
        public void unpublishStream(RCRTCOutputStream stream, IRCRTCResultCallback callback) {
            unpublishStreams(Collections.singletonList(stream), callback);
        }

        @Override
        public void unpublishStreams(final List<? extends RCRTCOutputStream> streams, final IRCRTCResultCallback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RTCErrorCode error = streams == null || streams.isEmpty() || streams.contains(null)
                            ? RTCErrorCode.RongRTCCodeParameterError : joinedError();
                    if (error == null) {
                        published.removeAll(streams);
                    }
                    answer(callback, error);
                }
            });
        }

        @Override
        public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callback) {
            subscribeAndUnsubscribeStreams(streams, null, callback);
        }

        @Override
        public void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callback) {
            subscribeAndUnsubscribeStreams(null, streams, callback);
        }

        /**
         * Only streams the room's remote users publish can be subscribed. Each newly subscribed stream then
         * gives the room listener its first remote audio or video frame.
         */
        @Override
        public void subscribeAndUnsubscribeStreams(final List<? extends RCRTCInputStream> subscribeStreams,
                final List<? extends RCRTCInputStream> unsubscribeStreams, final IRCRTCResultCallback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RTCErrorCode error = subscribeStreams == null && unsubscribeStreams == null
                            ? RTCErrorCode.RongRTCCodeParameterError : joinedError();
                    if (error == null && subscribeStreams != null) {
                        List<RCRTCInputStream> available = new ArrayList<>();
                        for (RCRTCRemoteUser user : getRemoteUsers()) {
                            available.addAll(user.getStreams());
                        }
                        if (!available.containsAll(subscribeStreams)) {
                            error = RTCErrorCode.RongRTCCodeParameterError;
                        }
                    }
                    List<RCRTCInputStream> added = new ArrayList<>();
                    if (error == null) {
                        if (unsubscribeStreams != null) {
                            subscribed.removeAll(unsubscribeStreams);
                        }
                        if (subscribeStreams != null) {
                            for (RCRTCInputStream stream : subscribeStreams) {
                                if (!subscribed.contains(stream)) {
                                    subscribed.add(stream);
                                    added.add(stream);
                                }
                            }
                        }
                    }
                    answer(callback, error);
                    IRCRTCRoomEventsListener listener = roomListener;
                    for (RCRTCInputStream stream : added) {
                        if (listener == null) {
                            break;
                        }
                        if (stream.getMediaType() == RCRTCMediaType.AUDIO) {
                            listener.onFirstRemoteAudioFrame(stream.getUserId(), stream.getTag());
                        } else {
                            // The size is always 640 by 480, and the event fires as soon as the
                            // subscription succeeds, unlike the SDK, which reports the real size
                            // of the first decoded frame when that frame arrives.
                            listener.onFirstRemoteVideoFrame(stream.getUserId(), stream.getTag(), 640, 480);
                        }
                    }
                }
            });
        }

        @Override
        public List<RCRTCOutputStream> getStreams() {
            return new ArrayList<>(published);
        }

        /** The subscribed streams whose users are still in the room. */
        public List<RCRTCInputStream> getSubscribedStreams() {
            List<RCRTCInputStream> result = new ArrayList<>();
            for (RCRTCRemoteUser user : getRemoteUsers()) {
                for (RCRTCInputStream stream : user.getStreams()) {
                    if (subscribed.contains(stream)) {
                        result.add(stream);
                    }
                }
            }
            return result;
        }
    }
}
