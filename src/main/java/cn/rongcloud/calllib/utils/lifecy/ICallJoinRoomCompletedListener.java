package cn.rongcloud.calllib.utils.lifecy;

/**
 * 加入 RTC 房间完成
 */
public interface ICallJoinRoomCompletedListener {

    /**
     * @param callId 通话 id
     */
    void onJoinRoomCompleted(String callId);
}
