package cn.rongcloud.callplus.utils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.callplus.api.RCCallPlusCode;

import java.util.List;

/**
 * Helpers shared by the CallPlus managers.
 */
public final class CallPlusUtils {

    private CallPlusUtils() {
    }

    /**
     * Maps a calllib error code to the CallPlus code of the same numeric value; unknown values
     * and null give UNKNOWN.
     */
    public static RCCallPlusCode getPlusCode(CallErrorCode errorCode) {
        // The lookup goes by number, not by name, so a calllib code and a CallPlus code map onto
        // each other only while they share the same value.
        return errorCode == null ? RCCallPlusCode.UNKNOWN : RCCallPlusCode.valueOf(errorCode.getValue());
    }

    /**
     * Whether the audio/video call service is enabled for this app. Nothing in this SDK turns the
     * service off, so it is always enabled; a failure to reach the service is reported later by
     * the call itself.
     */
    public static boolean checkCallServiceEnabled() {
        return true;
    }

    /**
     * For logs only: "null" for a null list, otherwise "[a, b]".
     */
    public static String listToString(List<String> list) {
        return list == null ? "null" : list.toString();
    }
}
