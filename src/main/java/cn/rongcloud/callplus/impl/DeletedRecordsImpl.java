/*
 * Adapts a call-layer RCDeletedRecords to the CallPlus deleted-record type. Both getters return an
 * empty string when no source record was given.
 */
package cn.rongcloud.callplus.impl;

import cn.rongcloud.calllib.api.RCDeletedRecords;
import cn.rongcloud.callplus.api.RCCallPlusDeletedRecords;

public class DeletedRecordsImpl extends RCCallPlusDeletedRecords {

    private RCDeletedRecords rcDeletedRecords;

    public DeletedRecordsImpl(RCDeletedRecords source){
        rcDeletedRecords = source;
    }

    @Override
    public String getCallId() {
       // Only a null source is replaced by ""; a non-null source's call id is returned as it is.
       return rcDeletedRecords == null? "" : rcDeletedRecords.getCallId();
    }

    @Override
    public String getUserId() {
        return rcDeletedRecords == null? "" : rcDeletedRecords.getUserId();
    }
}
