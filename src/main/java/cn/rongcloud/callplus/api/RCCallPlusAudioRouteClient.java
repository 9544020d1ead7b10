/*
 * Abstract entry point for audio output routing whose getInstance returns the
 * CallPlusAudioRouteImpl instance. It declares setup and teardown with a Context, queries for
 * headset, Bluetooth A2DP and the current route type, a reset of route state, and a single
 * route-change listener slot.
 */
package cn.rongcloud.callplus.api;

import android.content.Context;

import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioRouteListener;
import cn.rongcloud.callplus.impl.CallPlusAudioRouteImpl;

/**
 * 音频输出设备管理入口。
 */
public abstract class RCCallPlusAudioRouteClient {

    ///API
    public static RCCallPlusAudioRouteClient getInstance() {
        return CallPlusAudioRouteImpl.getInstance();
    }

    public abstract void init(Context context);

    public abstract void unInit();

    public abstract boolean hasInit();

    public abstract void resetAudioRouteState();

    public abstract boolean hasHeadSet();

    public abstract boolean hasBluetoothA2dpConnected();

    /// 传 null 移除监听
    public abstract void setOnAudioRouteChangedListener(IRCCallPlusAudioRouteListener listener);

    /// 不返回 null
    public abstract RCCallPlusAudioRouteType getCurrentRouteType();
}
