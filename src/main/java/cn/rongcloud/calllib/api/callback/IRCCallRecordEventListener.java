package cn.rongcloud.calllib.api.callback;

/**
 * 通话记录事件监听
 */
public abstract class IRCCallRecordEventListener {

    /**
     * 通话记录的已读状态（其他端上报了已读）
     */
    public abstract void onCallRecordReadStatus(String userId, String callId);
}
