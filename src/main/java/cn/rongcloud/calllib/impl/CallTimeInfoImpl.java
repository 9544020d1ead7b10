/*
 * Immutable pair of a call duration and a flag saying whether the duration should be requested
 * again. Both values are fixed in the constructor and exposed only through the getters and
 * toString.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallTimeInfo;

public final class CallTimeInfoImpl extends RCCallTimeInfo {
    private final long mDuration;
    private final boolean mNeedToRequestAgain;

    public CallTimeInfoImpl(long duration, boolean needToRequestAgain) {
        this.mDuration = duration;
        this.mNeedToRequestAgain = needToRequestAgain;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public boolean getNeedToRequestAgain() {
        return mNeedToRequestAgain;
    }

    @Override
    public String toString() {
        return "CallTimeInfoImpl{" +
                "Duration=" + mDuration +
                ", NeedToRequestAgain=" + mNeedToRequestAgain +
                '}';
    }
}
