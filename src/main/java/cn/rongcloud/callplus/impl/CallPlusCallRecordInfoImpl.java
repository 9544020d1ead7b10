package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.callplus.api.RCCallPlusCallRecord;
import cn.rongcloud.callplus.api.RCCallPlusRecordInfo;

import java.util.ArrayList;

/**
 * Wraps one page of call records. The source may be null (a failed request), in which case the
 * page is empty: sync time 0, no more records, an empty list.
 */
public final class CallPlusCallRecordInfoImpl extends RCCallPlusRecordInfo {

    private final RCCallRecord mCallRecord;

    public CallPlusCallRecordInfoImpl(RCCallRecord callRecord) {
        mCallRecord = callRecord;
    }

    @Override
    public long getSyncTime() {
        return mCallRecord == null ? 0 : mCallRecord.getSyncTime();
    }

    @Override
    public boolean isHasMore() {
        return mCallRecord != null && mCallRecord.isHasMore();
    }

    @Override
    public ArrayList<RCCallPlusCallRecord> getCompletedCallRecords() {
        // A new list is built on every call, so callers may change it, and each record is wrapped
        // again each time rather than cached.
        ArrayList<RCCallPlusCallRecord> list = new ArrayList<>();
        // A page whose record list is null returns an empty list here, while the sync time and
        // hasMore still come from the page.
        if (mCallRecord == null || mCallRecord.getRecordArrayList() == null) {
            return list;
        }
        for (RCRecord record : mCallRecord.getRecordArrayList()) {
            list.add(new CallPlusCallRecordImpl(record));
        }
        return list;
    }

    @Override
    public String toString() {
        return "RCCallPlusRecordInfo{" +
                "syncTime=" + getSyncTime() +
                ", hasMore=" + isHasMore() +
                ", completedCallRecords=" + getCompletedCallRecords() +
                '}';
    }
}
