/*
 * Immutable value holder: the constructor fixes every timing value and the request-again flag
 * once, and the getters only read them back.
 */
package cn.rongcloud.calllib.impl;

/*
    该对象用于存储接通和首帧时，对时信息的一些中间值
 */
public final class RCCallTimeStampInfo {
    private final long mStartTime;
    private final long mFirstFrameTime;
    private final boolean mNeedToRequestAgain;
    private final long mTimeDifference;

    public RCCallTimeStampInfo(long startTime, long firstFrameTime, boolean needToRequestAgain, long timeDifference) {
        this.mStartTime = startTime;
        this.mFirstFrameTime = firstFrameTime;
        this.mNeedToRequestAgain = needToRequestAgain;
        this.mTimeDifference = timeDifference;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getFirstFrameTime() {
        return mFirstFrameTime;
    }

    /**
     * Returns the flag exactly as constructed; nothing in this class changes it later.
     */
    public boolean getNeedToRequestAgain() {
        return mNeedToRequestAgain;
    }

    public long getTimeDifference() {
        return mTimeDifference;
    }
}
