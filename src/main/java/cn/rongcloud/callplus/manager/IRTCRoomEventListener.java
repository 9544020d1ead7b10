/*
 * Listener for RTC room events: joining with a media type, a server change of the allowed media,
 * and a remote user's published input streams.
 */
package cn.rongcloud.callplus.manager;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

public interface IRTCRoomEventListener {

    void onJoinRoomSuccess(RCRTCMediaType mediaType);

    void onServerAllowMediaChange(RCRTCMediaType callbackAllowType);

    void onRemoteUserPublish(String userId, List<RCRTCInputStream> streamList);
}
