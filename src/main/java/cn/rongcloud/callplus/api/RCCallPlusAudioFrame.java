/*
 * Mutable holder of one captured audio frame: raw bytes plus the channel count, sample rate and
 * sample width needed to read them. Fields stay null or 0 until set.
 */
package cn.rongcloud.callplus.api;

/**
 * 麦克风采集的一帧音频数据。
 */
public class RCCallPlusAudioFrame {
    private byte[] bytes;
    private int channels;
    private int sampleRate;
    private int bytesPerSample;

    /**
     * Returns the stored array itself, so changes made through it show in the frame.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }
}
