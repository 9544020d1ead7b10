// Stand-in for the missing RTC engine SDK: a stream this user sends.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStream;

public interface RCRTCOutputStream extends RCRTCStream {
}
