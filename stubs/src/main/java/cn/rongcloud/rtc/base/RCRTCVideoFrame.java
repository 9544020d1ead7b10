// Stand-in for the missing RTC engine SDK: a captured video frame (NV21 data and size).
package cn.rongcloud.rtc.base;

public class RCRTCVideoFrame {
    private final byte[] data;
    private final int width;
    private final int height;

    public RCRTCVideoFrame(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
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
}
