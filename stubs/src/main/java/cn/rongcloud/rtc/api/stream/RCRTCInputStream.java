// Stand-in for the missing RTC engine SDK: a stream a remote user sends and this user may subscribe to.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStream;

public interface RCRTCInputStream extends RCRTCStream {
}
