/*
 * Describes one page of call-record sync results: the records fetched, the timestamp to pass back
 * for the next incremental sync, and whether more remain.
 */
package cn.rongcloud.callplus.api;

import java.util.ArrayList;

/**
 * 通话记录相关一堆信息
 */
public abstract class RCCallPlusRecordInfo {
    /**
     * 获取本次同步后的同步值，再次同步时，将此值带回即可实现增量同步
     *
     * @return 同步标识，为时间戳
     */
    public abstract long getSyncTime();

    /**
     * 获取本次同步之后，是否还有数据
     *
     * @return true：本次同步后，还有更多数据可供同步。
     * false：本次同步后，本地数据与服务端是同步的
     */
    public abstract boolean isHasMore();

    /**
     * 获取本次同步获取的通话记录列表
     *
     * @return 通话记录列表，为空说明没有通话记录需要同步
     */
    public abstract ArrayList<RCCallPlusCallRecord> getCompletedCallRecords();

    /**
     * toString is redeclared abstract, so each concrete subclass must supply its own text.
     */
    @Override
    public abstract String toString();
}
