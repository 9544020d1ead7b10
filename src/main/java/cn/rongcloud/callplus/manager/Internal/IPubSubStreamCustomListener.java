/*
 * Callback contract receiving a remote user's id with the input streams they published.
 */
package cn.rongcloud.callplus.manager.Internal;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import java.util.List;

public interface IPubSubStreamCustomListener {

    /**
     * Implementations return a boolean result to the caller for each publish notification.
     */
    boolean onRemoteUserPublish(String userId, List<RCRTCInputStream> streams);

}
