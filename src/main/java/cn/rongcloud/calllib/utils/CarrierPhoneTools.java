package cn.rongcloud.calllib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallReason;

/**
 * 运营商电话状态
 * <p>After an accept, a user who is on a carrier (phone) call is reported to the call server as
 * ON_PHONE. Without the phone-state permission nothing is reported.</p>
 */
public final class CarrierPhoneTools {

    private static class Holder {
        static CarrierPhoneTools tools = new CarrierPhoneTools();
    }

    private CarrierPhoneTools() {
    }

    public static CarrierPhoneTools getInstance() {
        return Holder.tools;
    }

    public void reportCarrierPhoneStatus(Context context, String callId) {
        if (context == null || TextUtils.isEmpty(callId)) {
            CallReportUtil.libError("CarrierPhone", "callId|desc", callId, "context or callId is empty");
            return;
        }
        int callState;
        try {
            // When the service is unavailable, nothing is reported and nothing is logged.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return;
            }
            callState = telephonyManager.getCallState();
        } catch (Exception e) {
            // No READ_PHONE_STATE permission: the carrier state is unknown.
            CallReportUtil.libError("CarrierPhone", "callId|desc", callId, e);
            return;
        }
        CallReportUtil.libStatus("CarrierPhone", "callId|callState", callId, callState);
        // Only IDLE is skipped, so a ringing or off-hook carrier call both report ON_PHONE.
        if (callState == TelephonyManager.CALL_STATE_IDLE) {
            return;
        }
        // Each report gets a fresh random id.
        CallUtils.retrySysStatusUpWork(CallUtils.randomUUID(), callId, RCCallReason.ON_PHONE, false, "CarrierPhone");
    }
}
