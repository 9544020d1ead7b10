/*
 * Passes each RTC audio frame to a CallPlus audio frame listener. The frame's bytes, channel
 * count, sample rate and bytes per sample are copied into a CallPlus frame, and the byte array the
 * listener returns becomes the result of the callback. With no listener, the original bytes are
 * returned unchanged.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.callplus.api.RCCallPlusAudioFrame;
import cn.rongcloud.callplus.api.callback.IRCCallPlusAudioFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;

/**
 * SDK 音频数据的监听。<br>
 *
 * <p>根据实际需要，可以对音频数据进行逻辑处理
 *
 */
public final class RTCAudioDataListenerImpl extends IRCRTCAudioDataListener {

    private IRCCallPlusAudioFrameListener mPlusAudioFrameListener = null;

    /**
     * Created on the first frame and reused afterwards, so the same object is refilled and its
     * contents change with every frame.
     */
    private RCCallPlusAudioFrame mPlusAudioFrame;

    public RTCAudioDataListenerImpl(IRCCallPlusAudioFrameListener listener) {
        this.mPlusAudioFrameListener = listener;
    }

    public byte[] onAudioFrame(RCRTCAudioFrame rcRTCAudioFrame) {
        if (null == mPlusAudioFrameListener) {
            // Without a listener the frame passes through unchanged.
            return rcRTCAudioFrame.getBytes();
        }
        if(null == mPlusAudioFrame){
            mPlusAudioFrame = new RCCallPlusAudioFrame();
        }
        mPlusAudioFrame.setBytes(rcRTCAudioFrame.getBytes());
        mPlusAudioFrame.setChannels(rcRTCAudioFrame.getChannels());
        mPlusAudioFrame.setSampleRate(rcRTCAudioFrame.getSampleRate());
        mPlusAudioFrame.setBytesPerSample(rcRTCAudioFrame.getBytesPerSample());

        return mPlusAudioFrameListener.onAudioFrame(mPlusAudioFrame);
    }
}
