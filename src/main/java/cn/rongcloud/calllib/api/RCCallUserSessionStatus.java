package cn.rongcloud.calllib.api;

/**
 * 通话中用户的状态
 * <p>The numbers equal the reasons of the same name and RCCallPlusUserSessionStatus, which maps
 * from this enum by value.</p>
 */
public enum RCCallUserSessionStatus {
    NONE(-1),
    IDLE(0),
    CALLING(100),
    INVITED(101),
    RINGING(102),
    BUSY_LINE_RINGING(103),
    BUSY_LINE_WAIT(104),
    CONNECTING(200),
    ON_CALL(300),
    ENDED(1000),
    NO_ANSWER(1001),
    MISSED(1002),
    CANCELED(1003),
    DECLINED(1004),
    /**
     * ERROR is the only status with no reason of the same number. When no reason arrives with it,
     * CallBaseState therefore ends a one-to-one call with RCCallReason.NONE.
     */
    ERROR(2000),
    ;

    private final int value;

    RCCallUserSessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown numbers, and -1 for "absent", give NONE.
     */
    public static RCCallUserSessionStatus getCallUserSessionStatus(int value) {
        for (RCCallUserSessionStatus status : RCCallUserSessionStatus.values()) {
            if (status.value == value) {
                return status;
            }
        }
        return NONE;
    }
}
