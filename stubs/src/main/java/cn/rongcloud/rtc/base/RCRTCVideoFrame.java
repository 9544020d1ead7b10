// Stand-in for the missing RTC engine SDK: a captured video frame (NV21 data, size, rotation).
package cn.rongcloud.rtc.base;

public class RCRTCVideoFrame {
    private final byte[] data;
    private int width;
    private int height;
    private int rotation;
    private final long timestampNs;

    public RCRTCVideoFrame(byte[] data, int width, int height, int rotation, long timestampNs) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
