/*
 * Singleton audio route client that forwards each call to the RCRTCAudioRouteManager singleton.
 * Two places add conversion: the listener setter wraps a CallPlus route listener before
 * registering it, and getCurrentRouteType maps the RTC route type to a CallPlus one.
 */
package cn.rongcloud.callplus.impl;

import android.content.Context;

import cn.rongcloud.callplus.api.RCCallPlusAudioRouteClient;
import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioRouteListener;
import cn.rongcloud.rtc.api.RCRTCAudioRouteManager;
import cn.rongcloud.rtc.audioroute.RCAudioRouteType;

public final class CallPlusAudioRouteImpl extends RCCallPlusAudioRouteClient {

    /**
     * Holder idiom: the instance is created only when getInstance first touches this class. JVM
     * class initialization makes that creation happen once even under concurrent calls.
     */
    private static class Holder {
        static CallPlusAudioRouteImpl instance = new CallPlusAudioRouteImpl();
    }

    private CallPlusAudioRouteImpl() {
    }

    public static CallPlusAudioRouteImpl getInstance() {
        return Holder.instance;
    }

    @Override
    public void init(Context context) {
        RCRTCAudioRouteManager.getInstance().init(context);
    }

    @Override
    public void resetAudioRouteState() {
        RCRTCAudioRouteManager.getInstance().resetAudioRouteState();
    }

    @Override
    public boolean hasHeadSet() {
        return RCRTCAudioRouteManager.getInstance().hasHeadSet();
    }

    @Override
    public boolean hasBluetoothA2dpConnected() {
        return RCRTCAudioRouteManager.getInstance().hasBluetoothA2dpConnected();
    }

    /**
     * 设置音频路由变化监听，传入 null 时清除监听.
     *
     * @param listener 事件监听
     */
    @Override
    public void setOnAudioRouteChangedListener(IRCCallPlusAudioRouteListener listener) {
        // Null is passed straight through so the manager clears its listener. A non-null listener
        // is wrapped instead.
        if (listener == null) {
            RCRTCAudioRouteManager.getInstance().setOnAudioRouteChangedListener(null);
        } else {
            // A new wrapper is made on every call, and each call replaces whatever listener the
            // manager held before.
            RTCAudioRouteListenerImpl wrapListener = new RTCAudioRouteListenerImpl(listener);
            RCRTCAudioRouteManager.getInstance().setOnAudioRouteChangedListener(wrapListener);
        }
    }

    @Override
    public boolean hasInit() {
        return RCRTCAudioRouteManager.getInstance().hasInit();
    }

    @Override
    public void unInit() {
        RCRTCAudioRouteManager.getInstance().unInit();
    }

    @Override
    public RCCallPlusAudioRouteType getCurrentRouteType() {
        RCAudioRouteType audioRouteType = RCRTCAudioRouteManager.getInstance().getCurrentRouteType();
        // A null route from the manager is reported as UNKNOWN instead of returning null.
        if (audioRouteType == null) {
            return RCCallPlusAudioRouteType.UNKNOWN;
        } else {
            // Conversion goes through the RTC type's integer value, so the CallPlus type is
            // whichever one getAudioRouteType finds for that number.
            return RCCallPlusAudioRouteType.getAudioRouteType(audioRouteType.getValue());
        }
    }
}
