/*
 * Lists session states with integer codes, from NONE at -1 through ON_CALL at 300 to ENDED and
 * ERROR, and looks a code up to its state.
 */
package cn.rongcloud.callplus.api;

/**
 * 会话状态
 */
public enum RCCallPlusSessionStatus {

    ///    未知状态/无会话状态
    NONE(-1),

    ///    初始化
    IDLE(0),

    ///    发起呼叫 | 邀请用户中 | 振铃中
    CALLING(100),

    ///    建立通话，流程过度阶段
    CONNECTING(200),

    ///    进入通话
    ON_CALL(300),

    ///    通话结束
    ENDED(1000),

    ERROR(2000),
    ;

    RCCallPlusSessionStatus(int value) {
        this.value = value;
    }

    private final int value;

    public int getValue() {
        return value;
    }

    public static RCCallPlusSessionStatus getCallSessionStatus(int code) {
        for (RCCallPlusSessionStatus status : RCCallPlusSessionStatus.values()) {
            if (code == status.getValue()) {
                return status;
            }
        }
        // An unmatched code, such as 500, yields NONE rather than null.
        return NONE;
    }
}
