// Stand-in for the missing RTC engine SDK: one statistics report: per-stream entries by stream id.
package cn.rongcloud.rtc.api.report;

import java.util.HashMap;

public class StatusReport {
    public HashMap<String, StatusBean> statusAudioSends = new HashMap<>();
    public HashMap<String, StatusBean> statusVideoSends = new HashMap<>();
    public HashMap<String, StatusBean> statusAudioRcvs = new HashMap<>();
    public HashMap<String, StatusBean> statusVideoRcvs = new HashMap<>();
}
