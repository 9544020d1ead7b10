/*
 * Parses a JSON message into a call id and user id, which the two getters return unchanged.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCDeletedRecords;
import cn.rongcloud.calllib.utils.CallReportUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经删除的callid和userid
 */
public final class DeletedRecordsImpl extends RCDeletedRecords {

    private String callId;
    private String userId;

    /**
     * Invalid JSON leaves both fields null and hands the exception and raw message to
     * CallReportUtil.libError; a missing key yields an empty string instead.
     */
    public DeletedRecordsImpl(String message) {
        try {
            JSONObject object = new JSONObject(message);
            callId = object.optString("callId");
            userId = object.optString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
            CallReportUtil.libError("GroupCallSignal", "desc|desc|json", "DeletedRecordsImpl", e ,message);
        }
    }

    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
