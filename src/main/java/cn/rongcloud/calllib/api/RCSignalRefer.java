package cn.rongcloud.calllib.api;

/**
 * rtc 通话信息拉取或发送请求的枚举
 */
public enum RCSignalRefer {
    /**
     * These constants name the kind of request: pulling key-value data or sending the invite
     * signal.
     */
    PULL_KV,// 拉取键值
    PUB_INVITE_CALL;// 呼出信令
}
