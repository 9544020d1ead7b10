// Stand-in for the missing RTC engine SDK: this user in the joined room: what it publishes and subscribes to.
package cn.rongcloud.rtc.api;

import java.util.List;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;

public interface RCRTCLocalUser {
    void publishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callback);

    void unpublishStream(RCRTCOutputStream stream, IRCRTCResultCallback callback);

    void unpublishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callback);

    void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callback);

    void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callback);

    /** Either list may be null. */
    void subscribeAndUnsubscribeStreams(List<? extends RCRTCInputStream> subscribeStreams,
            List<? extends RCRTCInputStream> unsubscribeStreams, IRCRTCResultCallback callback);

    /** The published streams. */
    List<RCRTCOutputStream> getStreams();
}
