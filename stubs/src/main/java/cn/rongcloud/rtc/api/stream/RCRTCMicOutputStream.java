// Stand-in for the missing RTC engine SDK: the local microphone stream.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.base.RCRTCParamsType;

public interface RCRTCMicOutputStream extends RCRTCOutputStream {
    void setAudioConfig(RCRTCAudioStreamConfig config);

    void setMicrophoneDisable(boolean disable);

    boolean isMicrophoneDisable();

    void adjustRecordingVolume(int volume);

    int getRecordingVolume();

    void setRecordAudioDataListener(IRCRTCAudioDataListener listener);

    void setAudioQuality(RCRTCParamsType.AudioQuality audioQuality, RCRTCParamsType.AudioScenario audioScenario);
}
