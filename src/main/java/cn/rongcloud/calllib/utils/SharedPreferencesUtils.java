/*
 * A singleton created on the first getInstance call wraps one private preferences file. init must
 * open it before put, putString, getString or getLong do anything, and a null context only logs an
 * error and leaves it unopened. Every write goes through its own editor committed with apply.
 */
package cn.rongcloud.calllib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The call library's one preferences file. Reads before init give null or 0; writes before init
 * are dropped.
 */
public final class SharedPreferencesUtils {

    private static final String NAME = "RCCallLibSharedPreferences";

    private static class Holder {
        static SharedPreferencesUtils utils = new SharedPreferencesUtils();
    }

    private SharedPreferencesUtils() {
    }

    public static SharedPreferencesUtils getInstance() {
        return Holder.utils;
    }

    private SharedPreferences mSharedPreferences;

    public void init(Context context) {
        if (context == null) {
            CallReportUtil.libError("SharedPreferences", "desc", "init().context is empty");
            return;
        }
        // MODE_PRIVATE keeps the file to this app; a second init opens the same file again.
        mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes a Long as a long; any other value is written as its text.
     */
    public void put(String key, Object value) {
        if (mSharedPreferences == null) {
            CallReportUtil.libError("SharedPreferences", "key|desc", key, "put().not init");
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only a Long is stored as a long; an Integer such as 5 is stored as the string "5" and
        // must be read back with getString.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // On the Android editor, putString with null acts like remove, so a null value deletes
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply changes the in-memory values at once and writes to disk later, without reporting a
        // failure.
        editor.apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public String getString(String key) {
        if (mSharedPreferences == null) {
            return null;
        }
        return mSharedPreferences.getString(key, null);
    }

    /**
     * 0 when absent.
     */
    public long getLong(String key) {
        if (mSharedPreferences == null) {
            return 0;
        }
        // A stored 0 and a missing key both read as 0.
        return mSharedPreferences.getLong(key, 0);
    }
}
