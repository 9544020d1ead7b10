package cn.rongcloud.callplus.api;

/**
 * 结束呼叫的原因
 */
//说明：
//主动调用 setObserver 接口后，可通过观察者接口返回 reason， reason 用于标识会话终止的具体原因。
//value 值 在 RCCallPlusReason 定义的
// RCCallPlusReason.CANCELED
// RCCallPlusReason.DECLINED
// RCCallPlusReason.ENDED
// RCCallPlusReason.BUSY_LINE_RINGING
//可认为主动挂断。其他场景，会话结束都认为是异常状态退出
public enum RCCallPlusReason {
    NONE(-1),
    IDLE(0),
    CALLING(100),
    INVITED(101),
    RINGING(102),
    /**
     * 被叫响铃时，自身被其他客户端接听
     */
    BUSY_LINE_RINGING(103),
    /**
     * 呼叫中，在忙线等待中的状态
     */
    BUSY_LINE_WAIT(104),


    CONNECTING(200),
    /**
     * 通话建立
     * 观察者接口会抛出此状态节点，可认为通话正式拉起，进入会话页面
     */
    ON_CALL(300),
    ON_PHONE(301),
    ON_PHONE_ENDED(302),
    ON_DEVICE_DISABLE(303),//自身设备状态列表：关闭麦克风，关闭扬声器，关闭摄像头
    ON_DEVICE_ENABLE(304),//自身设备状态列表：开启麦克风，开启扬声器，开启摄像头

    /**
     * 999 sits between in-call states (below 1000) and end reasons (1000 and up).
     */
    BOUNDARY_ENDED(999),

    /**
     * 主动挂断
     */
    ENDED(1000),
    /**
     * 主叫呼叫超时，被叫进入响铃但是无人接听
     */
    NO_ANSWER(1001),
    /**
     * 主叫呼叫超时，被叫未进入响铃
     */
    MISSED(1002),
    /**
     * 呼叫时，对方未响应，主动取消
     */
    CANCELED(1003),
    /**
     * 被叫拒绝
     */
    DECLINED(1004),
    /**
     * 发起呼叫时，自己其他客户端接通电话
     */
    OTHER_CLIENT_CALLING(1010),
    /**
     * 接听后，被其他客户端接听，被动挂断
     */
    ACCEPT_BY_OTHER_CLIENT(1011),
    /**
     * 自己端，进入RTC房间，失败
     */
    JOIN_RTC_ERROR(1105),
    /**
     * 自己端，发布数据时错误
     */
    PUBLISH_ERROR(1106),
    /**
     * 自己端订阅数据时错误
     */
    SUBSCRIBE_ERROR(1107),
    /**
     * 服务器无响应时，自动挂断
     */
    KICKED_BY_SERVER(1109),
    /**
     * 通话中，IM链接断开
     */
    CONNECTION_ERROR(1110),
    /**
     * 通话中，IM退出登录
     */
    LOGOUT(1111),
    /**
     * 通话中，其他客户端登录
     */
    OTHER_CLIENT_LOGIN(1112),
    /**
     * 通话中，其他客户端进入RTC房间
     */
    OTHER_JOINED_RTC(1113),
    /**
     * 通话中，其他客户端在RTC房间中
     */
    OTHER_CLIENT_IN_RTC(1114),
    /**
     * 自己在通话中，其他端主动挂断
     */
    HANGUP_BY_OTHER_CLIENT(1151),


    /**
     * 远端端，进入RTC房间，失败
     */
    REMOTE_JOIN_RTC_ERROR(1205),
    /**
     * 远端端，发布数据时错误
     */
    REMOTE_PUBLISH_ERROR(1206),
    /**
     * 远端订阅数据时错误
     */
    REMOTE_SUBSCRIBE_ERROR(1207),
    /**
     * 远端服务器无响应时，自动挂断
     */
    REMOTE_KICKED_BY_SERVER(1209),
    /**
     * 远端通话中，IM链接断开
     */
    REMOTE_CONNECTION_ERROR(1210),
    /**
     * 远端通话中，IM退出登录
     */
    REMOTE_LOGOUT(1211),
    /**
     * 远端通话中，其他客户端登录
     */
    REMOTE_OTHER_CLIENT_LOGIN(1212),
    /**
     * 远端通话中，其他客户端进入RTC房间
     */
    REMOTE_OTHER_JOINED_RTC(1213),
    /**
     * 远端在通话中，其他客户端在RTC房间中
     */
    REMOTE_OTHER_CLIENT_IN_RTC(1214),

    /**
     * 该端 不支持 加密
     */
    NOT_SUPPORT_ENCRYPT(1215),
    /**
     * 加密失败
     */
    ENCRYPT_FAILED(1216),
    ;

///    属于主动挂断的原因，参考枚举值 1000/ 1003/ 1004/ 103

    public static final RCCallPlusReason[] ACTIVE_HANGUP_REASON = new RCCallPlusReason[]{
            CANCELED,
            DECLINED,
            ENDED,
            BUSY_LINE_RINGING
    };

    private int value;

    /// @exclude internal api when providing to C++
    RCCallPlusReason(int value) {
        this.value = value;
    }

    /// API
    public int getValue() {
        return value;
    }

    /// @exclude internal api when providing to C++
    public void setValue(int val) {
        value = val;
    }

    /// @exclude internal api when providing to C++
    public static RCCallPlusReason valueOf(int value) {
        for (RCCallPlusReason callReason : RCCallPlusReason.values()) {
            if (callReason.value == value) {
                return callReason;
            }
        }
        NONE.setValue(value);
        return NONE;
    }
}
