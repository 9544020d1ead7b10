package cn.rongcloud.calllib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.calllib.im.IMManager;
import cn.rongcloud.rtc.utils.NetUtils;

import io.rong.common.fwlog.FwLog;

import java.util.Arrays;

/**
 * 上传打点相关数据
 */
public class CallStatisticsUtils {


    /**
     * Stays null until setContext is called. Every upload passes it to NetUtils for the carrier
     * and network values.
     */
    private static Context context;
    //自定义的上传信息的等级
    private final static int LEVEL = -2;
    //自定义的上传信息的类型
    private final static int TYPE = 1;

    /**
     * 呼叫
     */
    public final static String START = "Call-start-S";

    /**
     * 挂断
     */
    public final static String HANGUP = "Call-hangup-S";

    /**
     * 收到呼叫
     */
    public final static String RECEIVE = "Call-recv-S";

    /**
     * 接听收到首帧
     */
    public final static String ACCEPT = "Call-accept-S";

    /**
     * 被呼收到首帧
     */
    public final static String CALLEE_FIRST_FRAME = "Call-calleeFirstFrame-S";

    /**
     * 主呼收到首帧
     */
    public final static String CALLER_FIRST_FRAME = "Call-callerFirstFrame-S";

    /**
     * 中断离开房间
     */
    public final static String INTERRUPT = "Call-interrupt-S";

    /**
     * Must be called before any upload, because addCommonParams reads the stored context on every
     * event.
     */
    public static void setContext(Context context) {
        CallStatisticsUtils.context = context;
    }

    /**
     * 构造上传的参数
     *
     * @param tag              事件的 tag
     * @param errorCode        错误码，cod，int
     * @param media            当前媒体形式，audio\audio&video，int
     * @param conversationType 会话类型，单聊\群组，int
     * @param callId           呼叫id，string
     * @param clientCallId     客户端呼叫标识，ccid，（该参数value值可以为空）
     */
    public static void uploadPoint(String tag, int errorCode, int media, int conversationType, String callId, String clientCallId) {
        // A null ccid is replaced with an empty string so the value still sits in the last
        // position and lines up with the "ccid" key.
        if (clientCallId == null) {
            clientCallId = "";
        }
        // The values must follow the key order cod, mtp, ctp, cid, ccid. Adding or moving a key
        // without moving its value shifts every later field.
        CallStatisticsUtils.uploadCommonParams(tag, "cod|mtp|ctp|cid|ccid", errorCode, media, conversationType, callId, clientCallId);
    }

    /**
     * 上传时长 dur
     *
     * @param tag              事件的 tag
     * @param errorCode        错误码，cod，int
     * @param dur              时长，dur，long
     * @param media            当前媒体形式，audio\audio&video，int
     * @param conversationType 会话类型，单聊\群组，int
     * @param callId           呼叫id，string
     * @param clientCallId     客户端呼叫标识，ccid，（该参数value值可以为空）
     */
    public static void uploadDuration(String tag, int errorCode, long dur, int media, int conversationType, String callId, String clientCallId) {
        if (clientCallId == null) {
            clientCallId = "";
        }
        // Same keys as uploadPoint plus dur, which must stay second, right after cod.
        CallStatisticsUtils.uploadCommonParams(tag, "cod|dur|mtp|ctp|cid|ccid", errorCode, dur, media, conversationType, callId, clientCallId);
    }


    /**
     * 呼叫收到首帧 dur（START）
     *
     * @param tag              事件的 tag
     * @param errorCode        错误码，cod，int
     * @param dur              时长，dur，long
     * @param media            当前媒体形式，audio\audio&video，int
     * @param conversationType 会话类型，单聊\群组，int
     * @param callId           呼叫id，string
     * @param clientCallId     客户端呼叫标识，ccid，（该参数value值可以为空）
     */
    public static void uploadDurationStart(String tag, int errorCode, long dur, int media, int conversationType, String callId, String clientCallId) {
        if (clientCallId == null) {
            clientCallId = "";
        }
        CallStatisticsUtils.uploadCommonParams(tag, "cod|dur|mtp|ctp|cid|ccid", errorCode, dur, media, conversationType, callId, clientCallId);
    }

    /**
     * 接听收到首帧 dur（ACCEPT）
     *
     * @param tag              事件的 tag
     * @param errorCode        错误码，cod，int
     * @param dur              时长，dur，long
     * @param media            当前媒体形式，audio\audio&video，int
     * @param conversationType 会话类型，单聊\群组，int
     * @param callId           呼叫id，string
     */
    public static void uploadDurationAcceptCall(String tag, int errorCode, long dur, int media, int conversationType, String callId) {
        // This event has no ccid, so the key string ends at cid and only five values are passed.
        CallStatisticsUtils.uploadCommonParams(tag, "cod|dur|mtp|ctp|cid", errorCode, dur, media, conversationType, callId);
    }

    /**
     * 收到首帧 dur（CALLEE_FIRST_FRAME） 被呼收到首帧，（CALLER_FIRST_FRAME） 主呼收到首帧
     *
     * @param tag              事件的 tag
     * @param errorCode        错误码，cod，int
     * @param dur              时长，dur，long
     * @param media            当前媒体形式，audio\audio&video，int
     * @param conversationType 会话类型，单聊\群组，int
     * @param clientCallId     呼叫id，string
     */
    public static void uploadDurationFirstFrame(String tag, int errorCode, long dur, int media, int conversationType, String clientCallId) {
        // The value passed under the "cid" key here is the clientCallId argument.
        CallStatisticsUtils.uploadCommonParams(tag, "cod|dur|mtp|ctp|cid", errorCode, dur, media, conversationType, clientCallId);
    }

    /**
     * 中断打点上报（INTERRUPT）
     *
     * @param tag              事件的 tag
     * @param errorCode        错误码，cod，int
     * @param media            当前媒体形式，audio\audio&video，int
     * @param conversationType 会话类型，单聊\群组，int
     * @param clientCallId     呼叫id，string
     */
    public static void uploadPointInterrupt(String tag, int errorCode, int media, int conversationType, String clientCallId) {
        // Like uploadPoint but without ccid, so four keys and four values.
        CallStatisticsUtils.uploadCommonParams(tag, "cod|mtp|ctp|cid", errorCode, media, conversationType, clientCallId);
    }


    /**
     * upload parameters
     *
     * @param tag  事件的 tag
     * @param keys 参数的key
     * @param vals 参数的value
     */
    public static void uploadCommonParams(String tag, String keys, Object... vals) {
        // The caller's keys and values are extended with time, cr, net and uid before being
        // written. The caller must not pass these four itself.
        Pair<String, Object[]> commonParams = CallStatisticsUtils.addCommonParams(keys, vals);
        // write in queue
        CallStatisticsUtils.write(LEVEL, TYPE, tag, commonParams.first, commonParams.second);

    }

    /**
     * 上报接收的参数
     *
     * @param tag  事件的 tag
     * @param keys 参数的key
     * @param vals 参数的value
     */
    public static void uploadCommonParamsReceive(String tag, String keys, Object... vals) {
        //add common parameters
        Pair<String, Object[]> commonParams = CallStatisticsUtils.addCommonParams(keys, vals);
        // write in queue
        CallStatisticsUtils.write(LEVEL, TYPE, tag, commonParams.first, commonParams.second);

    }

    /**
     * add common params
     */
    public static Pair<String, Object[]> addCommonParams(String keys, Object... vals) {

        // add key(keys)
        if (TextUtils.isEmpty(keys)) {
            // When no keys are given, the common keys become the whole key string, with no leading
            // separator.
            keys += "time|cr|net|uid";
        } else {
            // A separator is added only if one is not already there. For example "cod|mtp" becomes
            // "cod|mtp|time|cr|net|uid", and "cod|" becomes "cod|time|cr|net|uid".
            keys += keys.endsWith("|") ? "time|cr|net|uid" : "|time|cr|net|uid";
        }

        // index
        int index = 0;
        // This count must equal the number of keys appended above and the number of slots filled
        // below.
        int cmnLen = 4; // four common parameters
        Object[] allVals;
        // vals is null only when a caller passes an explicit null array. The common values then
        // start at slot 0.
        if (vals == null) {
            allVals = new Object[cmnLen];
        } else {
            index = vals.length;
            // The copy is padded with four empty slots after the caller's values. For example, 5
            // values give an array of 9, with the common values in slots 5 to 8.
            allVals = Arrays.copyOf(vals, vals.length + cmnLen);
        }

        // add values
        allVals[index] = System.currentTimeMillis();
        allVals[index + 1] = NetUtils.getOperatorNames(context);
        allVals[index + 2] = NetUtils.getNetworkStrState(context);
        // The user id is read at the moment of the upload, so it is whoever is logged in at that
        // time.
        allVals[index + 3] = IMManager.getInstance().getCurrentUserId();
        return Pair.create(keys, allVals);
    }

    /**
     * write data
     */
    public static void write(int level, int type, String tag, String key, Object... content) {
        // LEVEL and TYPE reach this point unchanged from every upload method in this class.
        FwLog.write(level, type, tag, key, content);
    }
}
