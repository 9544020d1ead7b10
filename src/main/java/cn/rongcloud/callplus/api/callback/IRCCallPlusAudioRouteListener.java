package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.callplus.api.RCCallPlusAudioRouteType;

/**
 * 当前音频播放设备监听器
 */
public interface IRCCallPlusAudioRouteListener {

    /**
     * Reports the output device now in use after a route change.
     */
    void onRouteChanged(RCCallPlusAudioRouteType routeType);

    /**
     * 切换到指定输出类型失败,如没有连接耳机时选择 <code>RCCallPlusAudioRouteType#BLUETOOTH_HEADSET</code>
     * <p>
     * 时会失败.
     *
     * @param type    当前的输出类型
     * @param desired 想要切换到的输出类型
     */
    void onRouteSwitchFailed(RCCallPlusAudioRouteType type, RCCallPlusAudioRouteType desired);
}
