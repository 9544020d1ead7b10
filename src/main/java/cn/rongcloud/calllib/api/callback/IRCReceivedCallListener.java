package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCRongCallSession;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSignalRefer;

import java.util.Map;

/**
 * 来电与通话外事件的监听
 */
public abstract class IRCReceivedCallListener {

    /**
     * 收到来电
     */
    public abstract void onReceivedCall(RCRTCRongCallSession callSession, String extra);

    /**
     * 收到通话记录
     */
    public abstract void onReceivedCallRecords(RCRecord record);

    /**
     * 当前用户的其他端通话状态变化
     */
    public abstract void onReceivedOtherClientCallChange(String callId, RCCallSessionStatus callStatus, RCCallUser user);

    /**
     * 被拦截的信令；content 的 key: callId, callingUserId, reason(CallErrorCode), mediaType, callType, extra
     */
    public abstract void onInterceptSignal(RCSignalRefer refer, Map<String, Object> content);

    /**
     * 直接收到的信令；content 的 key: callId, extra
     */
    public abstract void onDirectReceivedSignal(RCSignalRefer refer, Map<String, Object> content);

    /**
     * 通话信息更新
     */
    public abstract void onUpdateCallSession(RCRTCRongCallSession callSession);
}
