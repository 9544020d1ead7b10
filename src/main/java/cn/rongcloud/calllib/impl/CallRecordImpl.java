/*
 * Holds one immutable result page of call-record sync: the records, the deleted records, whether
 * more remain, the last read call ID, and the time bounds and order of the page. The constructor
 * derives syncTime from the order and the two bounds. Everything else is stored as given and
 * returned unchanged by the getters.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallPlusOrder;
import cn.rongcloud.calllib.api.RCCallRecord;
import cn.rongcloud.calllib.api.RCDeletedRecords;
import cn.rongcloud.calllib.api.RCRecord;

import java.util.ArrayList;

public class CallRecordImpl extends RCCallRecord {
    private final ArrayList<RCRecord> recordArrayList;
    private final ArrayList<RCDeletedRecords> deletedRecords;
    // 是否还有更多记录
    private final boolean hasMore;
    // 本次同步时间戳
    private final long syncTime;
    private final String mLastReadCallId;

    private final long mMaxTime;
    private final long mMinTime;
    private final int mOrder;

    public CallRecordImpl(ArrayList<RCRecord> recordArrayList, ArrayList<RCDeletedRecords> deletedRecords, boolean hasMore,
                        long maxTime, String lastReadCallId, long minTime,int order) {
        // Both lists are kept by reference rather than copied, and the getters return the same
        // instances, so changes made by the caller show up here.
        this.recordArrayList = recordArrayList;
        this.deletedRecords = deletedRecords;
        this.hasMore = hasMore;
        // syncTime takes the bound on the side the order moves toward. Ascending takes maxTime,
        // and any other order value takes minTime. For example, maxTime 5000 and minTime 1000 give
        // 5000 when ascending and 1000 when descending.
        if (order == RCCallPlusOrder.ASCENDING.getValue()) {
            this.syncTime = maxTime;
        }else {
            this.syncTime = minTime;
        }
        this.mLastReadCallId = lastReadCallId;
        this.mMaxTime = maxTime;
        this.mMinTime = minTime;
        this.mOrder = order;
    }

    @Override
    public ArrayList<RCRecord> getRecordArrayList() {
        return recordArrayList;
    }


    @Override
    public ArrayList<RCDeletedRecords> getDeletedRecords() {
        return deletedRecords;
    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    public long getSyncTime() {
        return syncTime;
    }

    @Override
    public String getLastReadCallId() {
        return mLastReadCallId;
    }

    public long getMaxTime() {
        return mMaxTime;
    }

    public long getMinTime() {
        return mMinTime;
    }

    public int getOrder() {
        return mOrder;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("recordArrayList {");
        // A null record list prints as empty braces, and null entries print as "null" instead of
        // throwing.
        if (recordArrayList != null) {
            for (RCRecord record : recordArrayList) {
                if (record == null) {
                    stringBuilder.append("null").append(" , ");
                    continue;
                }
                stringBuilder.append(record.toString()).append(" , ");
            }
        }
        stringBuilder.append(" }");

        // Deleted records are shown only as a count, which is 0 when the list is null.
        return "CallRecordImpl{" +
                "recordArrayList=" + stringBuilder.toString() +
                ", deletedRecords=" + (deletedRecords==null?0:deletedRecords.size()) +
                ", hasMore=" + hasMore +
                ", syncTime=" + syncTime +
                ", maxTime=" + mMaxTime +
                ", minTime=" + mMinTime +
                ", order=" + mOrder +
                ", mLastReadCallId='" + mLastReadCallId + '\'' +
                '}';
    }
}
