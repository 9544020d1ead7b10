// Stand-in for the missing RTC engine SDK: a rectangle (watermark position), fractions of the frame.
package cn.rongcloud.rtc.base;

public class RCRTCRect {
    private final float x;
    private final float y;
    private final float width;

    public RCRTCRect(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }
}
