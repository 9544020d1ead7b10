/*
 * Maps call user states and call end reasons to fixed ints, so a number from a signal resolves
 * through valueOf. User statuses share these numbers, so CallBaseState turns a status into a
 * reason with valueOf(status.getValue()). For example, status DECLINED 1004 gives reason DECLINED.
 * ACTIVE_HANGUP_REASON is a plain array, so membership means scanning it.
 */
package cn.rongcloud.calllib.api;

/**
 * 结束呼叫的原因
 * <p>The numbers equal RCCallPlusReason's, which maps from this enum by value. Values below 1000
 * are user states, 1000 and up end reasons; 11xx are this side's, 12xx the remote side's.</p>
 */
public enum RCCallReason {
    NONE(-1),
    IDLE(0),
    CALLING(100),
    INVITED(101),
    RINGING(102),
    BUSY_LINE_RINGING(103),
    BUSY_LINE_WAIT(104),
    CONNECTING(200),
    ON_CALL(300),
    ON_PHONE(301),
    ON_PHONE_ENDED(302),
    ON_DEVICE_DISABLE(303),
    ON_DEVICE_ENABLE(304),
    /**
     * Sits just below 1000, the first end reason; CallBaseState ends a group call on the server's
     * BOUNDARY_ENDED rather than on a single user's status.
     */
    BOUNDARY_ENDED(999),
    ENDED(1000),
    NO_ANSWER(1001),
    MISSED(1002),
    CANCELED(1003),
    DECLINED(1004),
    OTHER_CLIENT_CALLING(1010),
    ACCEPT_BY_OTHER_CLIENT(1011),
    JOIN_RTC_ERROR(1105),
    PUBLISH_ERROR(1106),
    SUBSCRIBE_ERROR(1107),
    /**
     * 自己端接听了运营商电话
     */
    ACCEPT_CARRIER(1108),
    KICKED_BY_SERVER(1109),
    CONNECTION_ERROR(1110),
    LOGOUT(1111),
    OTHER_CLIENT_LOGIN(1112),
    OTHER_JOINED_RTC(1113),
    OTHER_CLIENT_IN_RTC(1114),
    HANGUP_BY_OTHER_CLIENT(1151),
    REMOTE_JOIN_RTC_ERROR(1205),
    REMOTE_PUBLISH_ERROR(1206),
    REMOTE_SUBSCRIBE_ERROR(1207),
    /**
     * 远端接听了运营商电话
     */
    REMOTE_ACCEPT_CARRIER(1208),
    REMOTE_KICKED_BY_SERVER(1209),
    REMOTE_CONNECTION_ERROR(1210),
    REMOTE_LOGOUT(1211),
    REMOTE_OTHER_CLIENT_LOGIN(1212),
    REMOTE_OTHER_JOINED_RTC(1213),
    REMOTE_OTHER_CLIENT_IN_RTC(1214),
    NOT_SUPPORT_ENCRYPT(1215),
    ENCRYPT_FAILED(1216),
    ;

    /**
     * 属于主动挂断的原因
     */
    public static final RCCallReason[] ACTIVE_HANGUP_REASON = new RCCallReason[]{
            CANCELED,
            DECLINED,
            ENDED,
            BUSY_LINE_RINGING
    };

    private final int value;

    RCCallReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown numbers, and -1 for "absent", give NONE.
     */
    public static RCCallReason valueOf(int value) {
        // Linear scan over every constant. All the numbers are distinct, so at most one matches.
        // For example, 1206 gives REMOTE_PUBLISH_ERROR, while 1150 matches nothing and gives NONE.
        for (RCCallReason callReason : RCCallReason.values()) {
            if (callReason.value == value) {
                return callReason;
            }
        }
        return NONE;
    }
}
