package cn.rongcloud.calllib.utils;

import android.util.Log;

import io.rong.common.fwlog.FwLog;

/**
 * Trace of the call library. Every method takes a tag, a "|"-separated list of keys and the
 * values those keys name, in order, and writes them through FwLog like CallStatisticsUtils.
 * "app" methods trace the public API, "lib" methods the library's own work; the suffix gives the
 * category. The plain variants cut long values, the NotSplit ones write them whole, the Print one
 * also prints to logcat. None of them ever throws.
 */
public final class CallReportUtil {

    /**
     * Passed unchanged to FwLog.write as its level and type arguments.
     */
    private static final int LEVEL_ERROR = 1;
    private static final int LEVEL_WARN = 2;
    private static final int LEVEL_INFO = 3;
    private static final int TYPE_APP = 2;
    private static final int TYPE_LIB = 3;
    /**
     * Longest value, in characters, the plain variants write.
     */
    private static final int MAX_VALUE_LENGTH = 1024;

    private CallReportUtil() {
    }

    public static void appTask(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_APP, "appTask", tag, keys, true, values);
    }

    public static void appTaskNotSplit(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_APP, "appTask", tag, keys, false, values);
    }

    public static void appRes(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_APP, "appRes", tag, keys, true, values);
    }

    public static void appStatus(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_APP, "appStatus", tag, keys, true, values);
    }

    public static void appError(String tag, String keys, Object... values) {
        write(LEVEL_ERROR, TYPE_APP, "appError", tag, keys, true, values);
    }

    public static void appOperate(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_APP, "appOperate", tag, keys, true, values);
    }

    public static void libTask(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_LIB, "libTask", tag, keys, true, values);
    }

    public static void libRes(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_LIB, "libRes", tag, keys, true, values);
    }

    public static void libResNotSplit(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_LIB, "libRes", tag, keys, false, values);
    }

    public static void libStatus(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_LIB, "libStatus", tag, keys, true, values);
    }

    public static void libStatusNotSplit(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_LIB, "libStatus", tag, keys, false, values);
    }

    /**
     * The values go out twice: cut through FwLog and whole to logcat.
     */
    public static void libStatusPrint(String tag, String keys, Object... values) {
        write(LEVEL_INFO, TYPE_LIB, "libStatus", tag, keys, true, values);
        try {
            // Each value is followed by "|", so values a and b print as "a|b|".
            Log.d(tag, keys + ": " + join(values));
        } catch (Throwable ignored) {
        }
    }

    public static void libWarn(String tag, String keys, Object... values) {
        write(LEVEL_WARN, TYPE_LIB, "libWarn", tag, keys, true, values);
    }

    public static void libError(String tag, String keys, Object... values) {
        write(LEVEL_ERROR, TYPE_LIB, "libError", tag, keys, true, values);
    }

    public static void libErrorNotSplit(String tag, String keys, Object... values) {
        write(LEVEL_ERROR, TYPE_LIB, "libError", tag, keys, false, values);
    }

    /**
     * Writes "category|tag" with the keys and the values; a cut value keeps its first
     * MAX_VALUE_LENGTH characters.
     */
    private static void write(int level, int type, String category, String tag, String keys, boolean cut, Object... values) {
        try {
            // A caller passing (Object[]) null gets an empty array, so FwLog sees no values rather
            // than null.
            Object[] content = values == null ? new Object[0] : values;
            if (cut) {
                // A new array is filled, so the caller's array is left unchanged.
                content = new Object[content.length];
                for (int i = 0; i < content.length; i++) {
                    // String.valueOf turns null into "null", so cut values are never null. The
                    // NotSplit variants pass values as given.
                    String value = String.valueOf(values[i]);
                    // A 1,500-character value is written as its first 1,024.
                    content[i] = value.length() > MAX_VALUE_LENGTH ? value.substring(0, MAX_VALUE_LENGTH) : value;
                }
            }
            // The category and tag are joined, e.g. "libStatus|CallDuration".
            FwLog.write(level, type, category + "|" + tag, keys, content);
        } catch (Throwable ignored) {
            // Tracing must never break the caller.
        }
    }

    /**
     * Null values give an empty string.
     */
    private static String join(Object... values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                builder.append(value).append('|');
            }
        }
        return builder.toString();
    }
}
