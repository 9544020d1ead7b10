// Stand-in for the missing IM client SDK: Parcel helpers for message contents. Each reader matches its writer:
// strings go through Parcel.writeString/readString (null kept), numbers are written as a presence flag and the
// value, and read back as 0 when they were null.
package io.rong.common;

import android.os.Parcel;

public final class ParcelUtils {

    private ParcelUtils() {}

    public static void writeToParcel(Parcel out, String s) {
        out.writeString(s);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    public static void writeToParcel(Parcel out, Integer i) {
        out.writeInt(i == null ? 0 : 1);
        if (i != null) {
            out.writeInt(i);
        }
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readInt() : 0;
    }

    public static void writeToParcel(Parcel out, Long l) {
        out.writeInt(l == null ? 0 : 1);
        if (l != null) {
            out.writeLong(l);
        }
    }

    public static long readLongFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readLong() : 0L;
    }
}
