package cn.rongcloud.calllib.utils.lifecy;

/**
 * 进入来电状态
 */
public interface ICallIncomingEnterListener {

    /**
     * @param callId 通话 id
     */
    void onIncomingEnter(String callId);
}
