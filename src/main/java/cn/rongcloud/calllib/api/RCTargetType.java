package cn.rongcloud.calllib.api;

/**
 * <p>通话发起方或者被呼叫方的类型</p>
 * <p>PERSONAL(0),GROUP(1),DEPARTMENT(3)</p>
 */
public enum RCTargetType {
    /**
     * The numeric values skip 2, so keep ordinal() and getValue() apart.
     */
    PERSONAL(0),
    GROUP(1),
    DEPARTMENT(3);

    private final int value;

    RCTargetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks a type up by number; any unknown value, such as 2, falls back
     * to PERSONAL.
     */
    public static RCTargetType valueOf(int value) {
        for (RCTargetType type : RCTargetType.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return PERSONAL;
    }
}
