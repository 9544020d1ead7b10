// Stand-in for the missing RTC engine SDK: periodic statistics of the streams while in a room.
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.report.StatusReport;

public abstract class IRCRTCStatusReportListener {
    public void onConnectionStats(StatusReport statusReport) {}
}
