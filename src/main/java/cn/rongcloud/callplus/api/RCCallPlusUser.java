/*
 * Abstract view of one call participant: user id, session status, and whether the camera and
 * microphone are usable, with toString left to subclasses.
 */
package cn.rongcloud.callplus.api;

/**
 * 通话中的用户。
 */
public abstract class RCCallPlusUser {

    ///API
    public abstract String getUserId();

    ///API
    public abstract RCCallPlusUserSessionStatus getUserSessionStatus();

    ///API 摄像头是否可用
    public abstract boolean cameraEnable();

    ///API 麦克风是否可用
    public abstract boolean microphoneEnable();

    @Override
    public abstract String toString();
}
