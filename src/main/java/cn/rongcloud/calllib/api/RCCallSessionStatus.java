/*
 * Whole-call status codes; CallBaseState.onCallDisconnected puts a session into ENDED before
 * telling the listener.
 */
package cn.rongcloud.calllib.api;

/**
 * 会话状态, the same numbers as RCCallPlusSessionStatus
 */
public enum RCCallSessionStatus {
    NONE(-1),
    IDLE(0),
    CALLING(100),
    CONNECTING(200),
    ON_CALL(300),
    ENDED(1000),
    ERROR(2000),
    ;

    private final int value;

    RCCallSessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown numbers, and -1 for "absent", give NONE.
     */
    public static RCCallSessionStatus getCallSessionStatus(int code) {
        for (RCCallSessionStatus status : RCCallSessionStatus.values()) {
            if (code == status.getValue()) {
                return status;
            }
        }
        return NONE;
    }
}
