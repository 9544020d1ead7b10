/*
 * Describes one callee: a user id, the target (person, group or department) the call goes through,
 * and an org id. The values are fixed at construction, and getJsonObject turns them into a
 * JSONObject.
 */
package cn.rongcloud.calllib.api;

import android.text.TextUtils;

import cn.rongcloud.calllib.utils.CallReportUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫时带入参数
 */
public class RCUserData {
    private final String mUserId;
    // 可以是个人，可以是群组，也可以是部门
    private final RCTargetInfo mTargetInfo;
    private final String mOrgId;

    public RCUserData(String userId, RCTargetInfo targetInfo, String orgId) {
        this.mUserId = userId;
        this.mTargetInfo = targetInfo;
        this.mOrgId = orgId;
    }

    public String getUserId() {
        return mUserId;
    }

    public RCTargetInfo getTargetInfo() {
        return mTargetInfo;
    }

    public String getOrgId() {
        return mOrgId;
    }

    /**
     * Keys are written only for values that are present. putOpt skips null values, and targetType
     * is written as its number from getValue. orgId is added only when it is non-empty and a
     * target info exists. For example, a null target gives just the userId key, or an empty object
     * if userId is also null.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("userId", mUserId);
            if (mTargetInfo != null) {
                jsonObject.putOpt("targetId", mTargetInfo.getTargetId());
                if (mTargetInfo.getTargetType() != null) {
                    jsonObject.putOpt("targetType", mTargetInfo.getTargetType().getValue());
                }
                if(!TextUtils.isEmpty(mOrgId))
                {
                    jsonObject.putOpt("orgId", mOrgId);
                }
            }
        } catch (JSONException e) {
            // On a JSONException the error is printed and reported, and the partly built object is
            // still returned rather than null.
            e.printStackTrace();
            CallReportUtil.libError("CallProcessLog", "desc|exception", "RCUserData", e);
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // The org id is left out of this text.
        return "RCUserData{" +
                "UserId='" + mUserId + '\'' +
                ", TargetInfo=" + (mTargetInfo == null ? "null" : mTargetInfo.toString()) +
                '}';
    }
}
