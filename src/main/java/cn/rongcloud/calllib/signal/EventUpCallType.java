package cn.rongcloud.calllib.signal;

/**
 * 事件枚举
 */
public enum EventUpCallType {
    /**
     * default none value
     */
    NONE(-1),

    /**
     * 单人-上报首帧， 值为 20
     */
    REPORT_FIRST_FRAME(20);


    private final int value;

    EventUpCallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps an int to its constant and returns NONE for any
     * unknown value, never null.
     */
    public static EventUpCallType valueOf(int value) {
        EventUpCallType[] values = EventUpCallType.values();
        for (EventUpCallType type : values) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return NONE;
    }
}
