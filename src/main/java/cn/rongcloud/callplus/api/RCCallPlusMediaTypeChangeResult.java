package cn.rongcloud.callplus.api;

public enum RCCallPlusMediaTypeChangeResult {
    /**
     * NONE (-1) is not a real outcome; valueOf returns it for any code outside 0 to 3.
     */
    NONE(-1),
    /**
     * 取消修改通话的媒体类型
     */
    CANCEL_CHANGE_MEDIA_TYPE(0),
    /**
     * 拒绝修改通话的媒体类型
     */
    REFUSE_CHANGE_MEDIA_TYPE(1),
    /**
     * 服务器允许切换媒体类型
     * server allow change media type
     */
    SERVER_ALLOW_MEDIA_TYPE(2),
    /**
     * 请求修改通话媒体类型，超时
     * request change media type, timeout
     */
    REQUEST_CHANGE_MEDIA_TYPE_TIMEOUT(3);

    private final int value;


    /// @exclude internal api when providing to C++
    RCCallPlusMediaTypeChangeResult(int value) {
        this.value = value;
    }

    /// API
    public int getValue() {
        return value;
    }

    /// @exclude internal api when providing to C++
    public static RCCallPlusMediaTypeChangeResult valueOf(int value) {
        for (RCCallPlusMediaTypeChangeResult callMediaTypeChangeResult : RCCallPlusMediaTypeChangeResult.values()) {
            if (callMediaTypeChangeResult.value == value) {
                return callMediaTypeChangeResult;
            }
        }
        return NONE;
    }
}
