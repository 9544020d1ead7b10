// Stand-in for the missing IM client SDK: its logger, written to android.util.Log.
package io.rong.common;

import android.util.Log;

public final class RLog {

    private RLog() {}

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
