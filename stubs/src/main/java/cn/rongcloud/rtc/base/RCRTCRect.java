// Stand-in for the missing RTC engine SDK: a rectangle (watermark position); only named in signatures here.
package cn.rongcloud.rtc.base;

public class RCRTCRect {
}
