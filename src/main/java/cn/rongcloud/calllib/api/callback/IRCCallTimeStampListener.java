package cn.rongcloud.calllib.api.callback;

/**
 * 服务器时间戳监听, set through CallTimeStampManager.setCallTimeStampListener
 */
public abstract class IRCCallTimeStampListener {

    /**
     * 服务器返回的通话开始时间（本地时钟）
     */
    public void onCallStartTimeFromServer(long callStartTime) {
    }

    /**
     * 服务器返回的首帧时间（本地时钟）
     */
    public void onCallFirstFrameTimeFromServer(long callFirstFrameTime) {
    }
}
