/*
 * Lists resource off and on states with codes 0 and 1 and looks a code up to its state.
 */
package cn.rongcloud.callplus.api;

public enum RCCallPlusResourceState {
    /**
     * 资源被关闭 -- 禁音
     */
    DISABLED(0),
    /**
     * 资源被打开
     */
    NORMAL(1);

    public static RCCallPlusResourceState valueOf(int value) {
        for (RCCallPlusResourceState resourceStatus : RCCallPlusResourceState.values()) {
            if (value == resourceStatus.value) {
                return resourceStatus;
            }
        }
        // Codes other than 0 or 1 are treated as NORMAL, meaning the resource is open.
        return NORMAL;
    }

    /**
     * Package-private field that the lookup above reads directly.
     */
    int value;

    RCCallPlusResourceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
