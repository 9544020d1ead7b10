// Stand-in for the missing IM client SDK: its statistics log. There is no upload: each entry is written to
// android.util.Log as "keys: values" under the given tag.
package io.rong.common.fwlog;

import android.util.Log;

import java.util.Arrays;

public class FwLog {

    public static void write(int level, int type, String tag, String keys, Object... values) {
        Log.i(tag, "[" + level + "/" + type + "] " + keys + ": " + Arrays.toString(values));
    }
}
