/*
 * Callback that is given an audio frame and returns a byte array for it.
 */
package cn.rongcloud.callplus.api.callback;

import cn.rongcloud.callplus.api.RCCallPlusAudioFrame;

public interface IRCCallPlusAudioFrameListener {

    byte[] onAudioFrame(RCCallPlusAudioFrame frame);

}
