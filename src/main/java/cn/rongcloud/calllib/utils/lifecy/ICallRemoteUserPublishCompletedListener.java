package cn.rongcloud.calllib.utils.lifecy;

/**
 * 远端用户发布资源（处理）完成
 */
public interface ICallRemoteUserPublishCompletedListener {

    /**
     * @param callId 通话 id
     */
    void onRemoteUserPublishCompleted(String callId);
}
