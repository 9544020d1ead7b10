/*
 * A synced page: records, deleted entries, a more-pages flag, sync time and the last read call id.
 */
package cn.rongcloud.calllib.api;

import java.util.ArrayList;

/**
 * 一页通话记录
 */
public abstract class RCCallRecord {

    public abstract ArrayList<RCRecord> getRecordArrayList();

    public abstract ArrayList<RCDeletedRecords> getDeletedRecords();

    public abstract boolean isHasMore();

    public abstract long getSyncTime();

    public abstract String getLastReadCallId();
}
