// Stand-in for the missing RTC engine SDK: the helper that owns a capture texture (none exists here).
package cn.rongcloud.rtc.api.stream;

public class RCRTCSurfaceTextureHelper {
}
