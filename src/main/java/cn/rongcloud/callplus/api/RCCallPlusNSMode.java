/*
 * Defines four noise-suppression modes with codes 0 to 3 and a switch-based lookup from code to
 * mode.
 */
package cn.rongcloud.callplus.api;

public enum RCCallPlusNSMode {
    NS_MODE0(0),
    NS_MODE1(1),
    NS_MODE2(2),
    NS_MODE3(3);
    private int value;

    RCCallPlusNSMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RCCallPlusNSMode parseValue(int value) {
        RCCallPlusNSMode mode;
        // Each case repeats a constructor code, so adding a mode needs a case here too.
        switch (value) {
            case 0:
                mode = RCCallPlusNSMode.NS_MODE0;
                break;
            case 1:
                mode = RCCallPlusNSMode.NS_MODE1;
                break;
            case 2:
                mode = RCCallPlusNSMode.NS_MODE2;
                break;
            case 3:
                mode = RCCallPlusNSMode.NS_MODE3;
                break;
            default:
                // Unknown codes, for example 9, fall back to NS_MODE0.
                mode = RCCallPlusNSMode.NS_MODE0;
                break;
        }
        return mode;
    }
}
