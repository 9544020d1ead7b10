/*
 * Defines noise-suppression levels numbered 0 to 4, each with its integer code. parseValue turns a
 * code back into a level through an explicit switch rather than a loop over values().
 */
package cn.rongcloud.callplus.api;

public enum RCCallPlusNSLevel {
    /**
     * 低降噪等级。
     */
    NS_LOW(0),
    /**
     * 中降噪等级。
     */
    NS_MODERATE(1),
    /**
     * 高降噪等级。
     */
    NS_HIGH(2),

    NS_VERYHIGH(3),
    /**
     * 音乐模式。
     */
    NS_MUSIC(4);

    private int value;

    /// @exclude internal api when providing to C++
    RCCallPlusNSLevel(int value) {
        this.value = value;
    }

    /// API
    public int getValue() {
        return value;
    }

    /// @exclude internal api when providing to C++
    public static RCCallPlusNSLevel parseValue(int value) {
        // The switch repeats the constructor codes case by case, so a new constant needs a
        // matching case here as well.
        RCCallPlusNSLevel nsLevel;
        switch (value) {
            case 0:
                nsLevel = RCCallPlusNSLevel.NS_LOW;
                break;
            case 1:
                nsLevel = RCCallPlusNSLevel.NS_MODERATE;
                break;
            case 2:
                nsLevel = RCCallPlusNSLevel.NS_HIGH;
                break;
            case 3:
                nsLevel = RCCallPlusNSLevel.NS_VERYHIGH;
                break;
            case 4:
                nsLevel = RCCallPlusNSLevel.NS_MUSIC;
                break;
            default:
                // Out-of-range codes such as -1 or 5 map to NS_MODERATE, not to the lowest level.
                nsLevel = RCCallPlusNSLevel.NS_MODERATE;
                break;
        }
        return nsLevel;
    }
}
