package cn.rongcloud.calllib.api;

/**
 * 通话方向, the same numbers as RCCallPlusDirection
 */
public enum RCCallDirection {
    CALL_OUT(-1),
    GROUP(0),
    CALL_IN(1);

    private final int value;

    RCCallDirection(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown code falls back to CALL_OUT, never null.
     */
    public static RCCallDirection getCallDirection(int code) {
        for (RCCallDirection c : RCCallDirection.values()) {
            if (code == c.getValue()) {
                return c;
            }
        }
        // An unknown code such as 2 reads as CALL_OUT, so it cannot be told apart from a real
        // outgoing call.
        return CALL_OUT;
    }
}
