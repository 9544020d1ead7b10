package cn.rongcloud.callplus.api;

/**
 * 通话类型，数值与 calllib RCCallType 一致：0 单人，1 多人。
 */
public enum RCCallPlusType {
    ///    单人通话
    PRIVATE(0),

    ///    多人通话
    MULTI(1);

    /**
     * CallPlusCallRecordImpl maps calllib GROUP to MULTI and every other type to PRIVATE.
     */
    private final int value;

    RCCallPlusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
