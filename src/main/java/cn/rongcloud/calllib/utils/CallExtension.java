package cn.rongcloud.calllib.utils;

import cn.rongcloud.callplus.api.RCCallPlusOption;
import cn.rongcloud.callplus.api.RCCallPlusPushConfig;
import cn.rongcloud.callplus.impl.CallPlusOptionImpl;
import cn.rongcloud.callplus.impl.CallPlusPushConfigImpl;

import org.json.JSONObject;

/**
 * What a call signal carries besides its own fields: the app's extra, the push config (sent as
 * "pushContent" and "pushExt") and the facade's option. Push config and option may be null.
 */
public class CallExtension {
    private final RCCallPlusPushConfig mPushConfig;
    private final String mExtra;
    private RCCallPlusOption mCallPlusOption;
    private String mClientCallId;
    private String mCallId;

    public CallExtension(RCCallPlusPushConfig pushConfig, String extra) {
        mPushConfig = pushConfig;
        mExtra = extra;
    }

    /**
     * The option's push config and extra are used.
     */
    public CallExtension(RCCallPlusOption option) {
        // A null option gives no push config and no extra. Any RCCallPlusOption other than
        // CallPlusOptionImpl throws ClassCastException here.
        this(option == null ? null : ((CallPlusOptionImpl) option).getPushConfig(),
                option == null ? null : ((CallPlusOptionImpl) option).getExtra());
        mCallPlusOption = option;
    }

    /**
     * Ids for logs only.
     */
    public void setClientCallId(String clientCallId, String callId) {
        mClientCallId = clientCallId;
        mCallId = callId;
    }

    public RCCallPlusOption getCallPlusOption() {
        return mCallPlusOption;
    }

    public String getExtra() {
        return mExtra;
    }

    public String getPushContent() {
        if (mPushConfig == null) {
            return null;
        }
        // Any RCCallPlusPushConfig other than CallPlusPushConfigImpl throws ClassCastException.
        return ((CallPlusPushConfigImpl) mPushConfig).getPushContent();
    }

    /**
     * The push config except its content, as JSON; null without a push config.
     */
    public String getPushExtra() {
        if (mPushConfig == null) {
            return null;
        }
        CallPlusPushConfigImpl config = (CallPlusPushConfigImpl) mPushConfig;
        JSONObject object = new JSONObject();
        try {
            // putOpt skips null values, so absent fields are left out of the JSON rather than
            // written as null.
            object.putOpt("templateId", config.getTemplateId());
            object.putOpt("pushTitle", config.getPushTitle());
            // Always present, since a boolean is never null.
            object.put("disablePushTitle", config.isDisablePushTitle());
            // Both platform configs are stored as the string their toString gives, not as nested
            // objects.
            object.putOpt("androidConfig", config.getAndroidConfig() == null ? null : config.getAndroidConfig().toString());
            object.putOpt("iOSConfig", config.getIOSConfig() == null ? null : config.getIOSConfig().toString());
        } catch (Exception e) {
            CallReportUtil.libError("CallExtension", "desc", "getPushExtra()", e);
        }
        // After an exception, the fields put before it are still returned.
        return object.toString();
    }

    /**
     * Sent as "innerExtra" when set; no caller provides one, so there is none.
     */
    public String getSyncData() {
        return null;
    }

    /**
     * Routes a start signal and is sent as "callId" when set; no caller provides one, so there is
     * none and start signals route by user id.
     */
    public String getCustomCallId() {
        return null;
    }

    @Override
    public String toString() {
        return "CallExtension{" +
                "clientCallId='" + mClientCallId + '\'' +
                ", callId='" + mCallId + '\'' +
                ", extra='" + mExtra + '\'' +
                ", pushConfig=" + mPushConfig +
                ", callPlusOption=" + mCallPlusOption +
                '}';
    }
}
