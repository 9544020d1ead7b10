// Stand-in for the missing RTC engine SDK: a media track handle (no media here, so it carries only an id).
package cn.rongcloud.rtc.core;

public class MediaStreamTrack {
    private final String id;

    public MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
