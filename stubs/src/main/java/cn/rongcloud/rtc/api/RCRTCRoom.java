// Stand-in for the missing RTC engine SDK: the joined room.
package cn.rongcloud.rtc.api;

import java.util.List;
import java.util.Map;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import io.rong.imlib.model.MessageContent;

public interface RCRTCRoom {
    String getRoomId();

    RCRTCLocalUser getLocalUser();

    /** Null if the user is not in the room. */
    RCRTCRemoteUser getRemoteUser(String userId);

    List<RCRTCRemoteUser> getRemoteUsers();

    void setRoomAttribute(String key, String value, MessageContent message, IRCRTCResultCallback callback);

    void getRoomAttributes(List<String> keys, IRCRTCResultDataCallback<Map<String, String>> callback);

    void deleteRoomAttributes(List<String> keys, MessageContent message, IRCRTCResultCallback callback);

    void registerRoomListener(IRCRTCRoomEventsListener listener);

    void unregisterRoomListener();

    void muteAllRemoteAudio(boolean mute);
}
