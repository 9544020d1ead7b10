package cn.rongcloud.calllib.im;

/**
 * One user of the call summary message: the user id and that user's session status
 * (RCCallUserSessionStatus value).
 */
public class CallPlusMissCallMessageUser {
    private final String userId;
    /**
     * Kept as the raw int. RCCallUserSessionStatus.getCallUserSessionStatus turns it into the enum
     * and gives NONE for unknown numbers.
     */
    private final int userSessionStatus;

    public CallPlusMissCallMessageUser(String userId, int userSessionStatus) {
        this.userId = userId;
        this.userSessionStatus = userSessionStatus;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserSessionStatus() {
        return userSessionStatus;
    }

    @Override
    public String toString() {
        return "CallPlusMissCallMessageUser{" +
                "userId='" + userId + '\'' +
                ", userSessionStatus=" + userSessionStatus +
                '}';
    }
}
