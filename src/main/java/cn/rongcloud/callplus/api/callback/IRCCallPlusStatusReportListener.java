package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.callplus.api.RCCallPlusPacketLossStats;

import java.util.HashMap;

/**
 * Both methods are abstract, so every implementer must handle the send-side and the receive-side
 * packet loss reports.
 */
public interface IRCCallPlusStatusReportListener {
    /**
     * 本端上行丢包率信息
     *
     * @param timestamp 当前时间戳
     * @param rate      丢包率
     */
    void onSendPacketLoss(long timestamp, int rate);

    /**
     * 本端下行丢包率信息
     *
     * @param receivePacketsMap 丢包详情信息
     */
    void onReceivePacketLoss(HashMap<String, RCCallPlusPacketLossStats> receivePacketsMap);
}
