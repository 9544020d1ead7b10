package cn.rongcloud.calllib.utils.lifecy;

/**
 * 每 30 秒一次的拉取 KV 消息完成
 */
public interface ICallPullKvMsgEvery30sCompletedListener {

    /**
     * @param callId 通话 id
     */
    void onPullKvMsgEvery30sCompleted(String callId);
}
