/*
 * Lists video stream sizes, TINY as 2 and NORMAL as 1, with a lookup from code to size.
 */
package cn.rongcloud.callplus.api;

/**
 * 流类型
 */
public enum RCCallPlusStreamType {
    TINY(2),
    NORMAL(1);

    private int value;


    public int getValue() {
        return value;
    }

    public static RCCallPlusStreamType valueOf(int value) {
        switch (value) {
            case 1:
                return NORMAL;
            case 2:
                return TINY;
        }
        // Any code other than 1 or 2 yields TINY, so valueOf(0) returns TINY.
        return TINY;
    }

    RCCallPlusStreamType(int value) {
        this.value = value;
    }
}
