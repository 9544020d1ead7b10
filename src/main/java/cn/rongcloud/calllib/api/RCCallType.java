package cn.rongcloud.calllib.api;

/**
 * 通话类型：单人 PRIVATE(0)，多人 GROUP(1)
 */
public enum RCCallType {
    PRIVATE(0),
    GROUP(1);

    private final int value;

    RCCallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks a type up by number; an unknown value falls back to PRIVATE.
     */
    public static RCCallType valueOf(int value) {
        for (RCCallType type : RCCallType.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        // An unknown number such as 2 reads as a one-to-one call; the result is never null.
        return PRIVATE;
    }
}
