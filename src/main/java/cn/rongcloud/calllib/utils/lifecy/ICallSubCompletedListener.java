package cn.rongcloud.calllib.utils.lifecy;

/**
 * 订阅远端资源完成
 */
public interface ICallSubCompletedListener {

    /**
     * @param callId 通话 id
     */
    void onSubCompleted(String callId);
}
