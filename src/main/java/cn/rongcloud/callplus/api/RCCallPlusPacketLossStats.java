package cn.rongcloud.callplus.api;

/// @exclude
public class RCCallPlusPacketLossStats {

    /**
     * 下行丢包率，单位百分比。 以本地用户为维度，统计当前用户订阅的音频流的丢包率。 范围为 0~100。
     */
    public long packetLostRate;
    /**
     * 接收到的实际码率，单位 bps，不包含传输包头和丢包重传的包头。
     */
    public long bitRate;
}
