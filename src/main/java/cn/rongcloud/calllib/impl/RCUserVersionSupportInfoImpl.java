/*
 * Pairs a user id with whether that user's version is supported, decoded from an integer flag.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCUserVersionSupportInfo;

public class RCUserVersionSupportInfoImpl extends RCUserVersionSupportInfo {

    private final String mUserId;
    private final boolean mSupport;

    public RCUserVersionSupportInfoImpl(String userId, int support) {
        mUserId = userId;
        // Only 1 means supported; 0, -1 or any other value gives false.
        mSupport = (support == 1);
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public boolean isSupport() {
        return mSupport;
    }

    @Override
    public String toString() {
        return "RCUserVersionSupportInfo{" +
                "UserId='" + mUserId + '\'' +
                ", Support=" + mSupport +
                '}';
    }
}
