/*
 * Turns each RTC connection-stats report into call-level callbacks: per-user audio levels for the
 * event listener, and send and receive packet-loss figures for the status-report listener. Either
 * listener may stay null, and the matching part of a report is then skipped. The two maps are
 * reused across reports, cleared and refilled inside onConnectionStats, and emptied by destroy.
 * Any exception raised while a report is handled, including one thrown by a listener, is caught
 * and printed.
 */
package cn.rongcloud.callplus.impl;

import android.text.TextUtils;

import cn.rongcloud.callplus.api.RCCallPlusPacketLossStats;
import cn.rongcloud.callplus.api.callback.IRCCallPlusStatusReportListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.StatusBean;
import cn.rongcloud.rtc.api.report.StatusReport;

import java.util.HashMap;
import java.util.Map;

public final class StatusReportListenerWrapper extends IRCRTCStatusReportListener {
    /**
     * Audio level per uid, rebuilt on every report from tagged sent-audio beans and all
     * received-audio beans; this same instance is what onUserAudioLevelChanged receives.
     */
    private final HashMap<String, Integer> mUserAudioLevels = new HashMap<>();
    /**
     * Loss rate and bit rate per remote uid from the latest report; the same instance is passed to
     * onReceivePacketLoss and is cleared on the next report.
     */
    private final HashMap<String, RCCallPlusPacketLossStats>
            mReceivePacketLossMap = new HashMap<>();

    private CallPlusEventListenerImpl mEventListener;
    private IRCCallPlusStatusReportListener mStatusReportListener;

    public void setCallPlusEventListenerImpl(CallPlusEventListenerImpl listener) {
        mEventListener = listener;
    }

    public void setStatusReportListener(IRCCallPlusStatusReportListener listener) {
        mStatusReportListener = listener;
    }

    /**
     * Empties both maps but keeps both listeners, so a later report refills them.
     */
    public void destroy() {
        mUserAudioLevels.clear();
        mReceivePacketLossMap.clear();
    }

    @Override
    public void onConnectionStats(StatusReport statusReport) {
        try {
            if (statusReport == null) {
                return;
            }
            // Cleared first so that a user missing from this report is not reported with an old
            // level.
            mUserAudioLevels.clear();
            HashMap<String, StatusBean> statusSends = null;
            if (statusReport.statusAudioSends != null
                    && statusReport.statusAudioSends.size() != 0) {
                statusSends = statusReport.statusAudioSends;
                for (Map.Entry<String, StatusBean> beanEntry :
                        statusReport.statusAudioSends.entrySet()) {
                    // Only sent-audio beans tagged RongCloudRTC add their level here.
                    if (beanEntry.getValue() != null && TextUtils.equals(beanEntry.getValue().tag,
                            "RongCloudRTC")) {
                        mUserAudioLevels.put(beanEntry.getValue().uid,
                                beanEntry.getValue().audioLevel);
                    }
                }
            }
            // Video send stats win when present: with both audio and video sends non-empty, send
            // loss is taken from the video map.
            if (statusReport.statusVideoSends != null
                    && statusReport.statusVideoSends.size() != 0) {
                statusSends = statusReport.statusVideoSends;
            }

            if (statusSends != null && mStatusReportListener != null) {
                for (Map.Entry<String, StatusBean> entry : statusSends.entrySet()) {
                    if (entry.getValue() != null && TextUtils.equals(entry.getValue().tag,
                            "RongCloudRTC")) {
                        long packetLostRate = 0;
                        if (entry.getValue() != null) {
                            packetLostRate = entry.getValue().packetLostRate;
                        }
                        // The long rate is cast to int, and only the first tagged bean in HashMap
                        // order is reported before the loop stops.
                        mStatusReportListener.onSendPacketLoss(System.currentTimeMillis(), (int) packetLostRate);
                        break;
                    }
                }
            }

            HashMap<String, StatusBean> statusRcvs = null;
            if (statusReport.statusAudioRcvs != null
                    && statusReport.statusAudioRcvs.size() != 0) {
                statusRcvs = statusReport.statusAudioRcvs;

                if (mEventListener != null) {
                    String uidRcvAudioLevel = "";
                    int audioRcvAudioLevel = 0;
                    for (Map.Entry<String, StatusBean> stringStatusBeanEntry :
                            statusReport.statusAudioRcvs.entrySet()) {
                        // A null bean leaves the previous entry's uid and level in place, so the
                        // put below repeats that pair.
                        if (stringStatusBeanEntry.getValue() != null) {
                            audioRcvAudioLevel = stringStatusBeanEntry.getValue().audioLevel;
                            uidRcvAudioLevel = stringStatusBeanEntry.getValue().uid;
                        }
                        mUserAudioLevels.put(uidRcvAudioLevel, audioRcvAudioLevel);
                    }
                    // Sent levels reach the event listener only in a report that also has
                    // received-audio stats.
                    mEventListener.onUserAudioLevelChanged(mUserAudioLevels);
                }
            }
            // As with sends, video receive stats replace audio ones when both maps are non-empty.
            if (statusReport.statusVideoRcvs != null
                    && statusReport.statusVideoRcvs.size() != 0) {
                statusRcvs = statusReport.statusVideoRcvs;
            }

            if (statusRcvs != null && mStatusReportListener != null) {
                mReceivePacketLossMap.clear();

                String uidStatusRcv = "";
                for (Map.Entry<String, StatusBean> entry : statusRcvs.entrySet()) {
                    RCCallPlusPacketLossStats lossStats = new RCCallPlusPacketLossStats();
                    if (entry.getValue() != null) {
                        lossStats.packetLostRate =
                                entry.getValue().packetLostRate;
                        lossStats.bitRate =
                                entry.getValue().bitRate;
                        // A null bean yields a fresh, unfilled stats object stored under the
                        // previous entry's uid.
                        uidStatusRcv = entry.getValue().uid;
                    }
                    mReceivePacketLossMap.put(uidStatusRcv, lossStats);
                }

                mStatusReportListener.onReceivePacketLoss(mReceivePacketLossMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
