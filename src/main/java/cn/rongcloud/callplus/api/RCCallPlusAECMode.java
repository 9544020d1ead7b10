/*
 * Four echo-cancellation modes, each with the int that getValue returns, equal to its ordinal.
 */
package cn.rongcloud.callplus.api;

/**
 * 回声消除模式，数值与 RTC 的 AECMode 一致。
 */
public enum RCCallPlusAECMode {
    AEC_MODE0(0),
    AEC_MODE1(1),
    AEC_MODE2(2),
    AEC_MODE3(3);

    private final int value;

    RCCallPlusAECMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
