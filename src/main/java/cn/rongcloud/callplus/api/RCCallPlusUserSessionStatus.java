/*
 * Per-user call states numbered by phase: -1 none, 0 idle, the 100s for calling and ringing, 200
 * connecting, 300 on call, the 1000s for the ways a call ends, and 2000 error.
 */
package cn.rongcloud.callplus.api;

/**
 * 用户在通话中的状态，数值与 calllib RCCallUserSessionStatus 一致。
 */
public enum RCCallPlusUserSessionStatus {
    NONE(-1),
    ///    空闲
    IDLE(0),
    ///    正在呼叫
    CALLING(100),
    ///    被邀请
    INVITED(101),
    ///    振铃
    RINGING(102),
    BUSY_LINE_RINGING(103),
    BUSY_LINE_WAIT(104),
    ///    连接中
    CONNECTING(200),
    ///    通话中
    ON_CALL(300),
    ///    已结束
    ENDED(1000),
    NO_ANSWER(1001),
    MISSED(1002),
    CANCELED(1003),
    DECLINED(1004),
    ERROR(2000);

    private final int value;

    RCCallPlusUserSessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /// 未知数值返回 NONE
    public static RCCallPlusUserSessionStatus getCallUserSessionStatus(int value) {
        // Linear scan: 1002 returns MISSED, and any unlisted number returns NONE.
        for (RCCallPlusUserSessionStatus status : RCCallPlusUserSessionStatus.values()) {
            if (status.value == value) {
                return status;
            }
        }
        return NONE;
    }
}
