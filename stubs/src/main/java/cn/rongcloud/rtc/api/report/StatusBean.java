// Stand-in for the missing RTC engine SDK: the statistics of one stream.
package cn.rongcloud.rtc.api.report;

public class StatusBean {
    public String uid;
    public String tag;
    public int audioLevel;
    public long packetLostRate;
    public long bitRate;
}
