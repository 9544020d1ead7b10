package cn.rongcloud.calllib.api;

/**
 * 当前用户是否有进行中的通话 (the server's "hasCallStage" / "userCallStage")
 */
public enum RCHasCallStatus {
    /**
     * 未知, also -1 for an absent stage
     */
    NONE(-1),
    /**
     * 没有进行中的通话
     */
    NO_EXISTING_CALL(0),
    /**
     * 有进行中的通话
     */
    EXISTING_CALL(1);

    private final int value;

    RCHasCallStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown stages give NONE, never null.
     */
    public static RCHasCallStatus getHasCallStatus(int stage) {
        // Stage 2, or any other number outside -1 to 1, reads as NONE, the same as an absent
        // stage.
        for (RCHasCallStatus status : RCHasCallStatus.values()) {
            if (stage == status.getValue()) {
                return status;
            }
        }
        return NONE;
    }
}
