// Stand-in for the missing RTC engine SDK: the audio route. No headset is ever attached here, so the
// route is the speaker when the engine's speakerphone is on, else the earpiece; null before init.
package cn.rongcloud.rtc.api;

import android.content.Context;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioRouteListener;
import cn.rongcloud.rtc.audioroute.RCAudioRouteType;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

public class RCRTCAudioRouteManager {
    private static final RCRTCAudioRouteManager INSTANCE = new RCRTCAudioRouteManager();

    private volatile boolean initialized;
    private volatile IRCRTCAudioRouteListener listener;

    public static RCRTCAudioRouteManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        initialized = true;
    }

    /** Back to the default route: the speakerphone is switched off. */
    public void resetAudioRouteState() {
        RTCEngineImpl.getInstance().enableSpeaker(false);
    }

    public boolean hasHeadSet() {
        return false;
    }

    public boolean hasBluetoothA2dpConnected() {
        return false;
    }

    public void setOnAudioRouteChangedListener(IRCRTCAudioRouteListener listener) {
        this.listener = listener;
    }

    public boolean hasInit() {
        return initialized;
    }

    public void unInit() {
        initialized = false;
        listener = null;
    }

    public RCAudioRouteType getCurrentRouteType() {
        if (!initialized) {
            return null;
        }
        return RTCEngineImpl.getInstance().isSpeakerphoneEnabled() ? RCAudioRouteType.SPEAKER_PHONE : RCAudioRouteType.EARPIECE;
    }

    /** Called by the engine when the speakerphone changes while the manager is initialised. */
    void onSpeakerChanged() {
        IRCRTCAudioRouteListener l = listener;
        if (initialized && l != null) {
            l.onRouteChanged(getCurrentRouteType());
        }
    }
}
