/*
 * Maps call directions to the integer codes -1, 0 and 1 and looks a code back up to its constant.
 */
package cn.rongcloud.callplus.api;

public enum RCCallPlusDirection {
    CALL_OUT(-1),
    GROUP(0),
    CALL_IN(1);

    private final int value;

    /// @exclude internal api when providing to C++
    RCCallPlusDirection(int value) {
        this.value = value;
    }

    /// API
    public int getValue() {
        return value;
    }

    /// API
    public static RCCallPlusDirection getCallDirection(int code) {
        for (RCCallPlusDirection direction : RCCallPlusDirection.values()) {
            if (code == direction.getValue()) {
                return direction;
            }
        }
        // Unknown codes fall back to CALL_OUT, so getCallDirection(5) returns CALL_OUT rather than
        // null.
        return CALL_OUT;
    }
}
