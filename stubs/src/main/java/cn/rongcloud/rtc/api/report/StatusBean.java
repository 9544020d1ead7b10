// Stand-in for the missing RTC engine SDK: the statistics of one stream.
package cn.rongcloud.rtc.api.report;

public class StatusBean {
    public String id;
    public String uid;
    public String tag;
    public String mediaType;
    public boolean isSend;
    public int audioLevel;
    public long packetLostRate;
    public long bitRate;

    @Override
    public String toString() {
        return "StatusBean{id='" + id + "', uid='" + uid + "', tag='" + tag + "', mediaType=" + mediaType + ", isSend="
                + isSend + ", audioLevel=" + audioLevel + ", packetLostRate=" + packetLostRate + ", bitRate=" + bitRate + "}";
    }
}
