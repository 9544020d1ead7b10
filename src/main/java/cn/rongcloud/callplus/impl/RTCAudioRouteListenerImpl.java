/*
 * Converts RTC audio-route callbacks into CallPlus route types through their integer values and
 * forwards them to the CallPlus listener. A null route becomes UNKNOWN rather than being dropped.
 * Both callbacks do nothing when the listener given at construction is null.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioRouteListener;
import cn.rongcloud.rtc.api.callback.IRCRTCAudioRouteListener;
import cn.rongcloud.rtc.audioroute.RCAudioRouteType;

/**
 * 音频路由相关回调接口
 */
public final class RTCAudioRouteListenerImpl implements IRCRTCAudioRouteListener {

    private final IRCCallPlusAudioRouteListener mAudioRouteListener;

    public RTCAudioRouteListenerImpl(IRCCallPlusAudioRouteListener audioRouteListener) {
        this.mAudioRouteListener = audioRouteListener;
    }

    public void onRouteChanged(RCAudioRouteType routeType) {
        if (null == mAudioRouteListener) {
            return;
        }
        // UNKNOWN is the default, so a null route type is still reported rather than skipped.
        RCCallPlusAudioRouteType type = RCCallPlusAudioRouteType.UNKNOWN;
        if (null != routeType) {
            type = RCCallPlusAudioRouteType.getAudioRouteType(routeType.getValue());
        }
        mAudioRouteListener.onRouteChanged(type);
    }

    public void onRouteSwitchFailed(
            RCAudioRouteType fromRouteType, RCAudioRouteType toRouteType) {
        if (null == mAudioRouteListener) {
            return;
        }
        // Both ends default to UNKNOWN and are converted separately, so one null side does not
        // stop the other from being mapped.
        RCCallPlusAudioRouteType from = RCCallPlusAudioRouteType.UNKNOWN;
        RCCallPlusAudioRouteType to = RCCallPlusAudioRouteType.UNKNOWN;

        if (null != fromRouteType) {
            from = RCCallPlusAudioRouteType.getAudioRouteType(fromRouteType.getValue());
        }
        if (null != toRouteType) {
            to = RCCallPlusAudioRouteType.getAudioRouteType(toRouteType.getValue());
        }

        mAudioRouteListener.onRouteSwitchFailed(from, to);
    }
}
