/*
 * Orders call record queries; getValue gives the number each constant was built with.
 */
package cn.rongcloud.calllib.api;

/**
 * 通话记录的排序：ASCENDING(0) 正序，DESCENDING(1) 倒序
 */
public enum RCCallPlusOrder {
    ASCENDING(0),
    DESCENDING(1);

    private final int value;

    RCCallPlusOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
