/*
 * Reads and writes single string or int values in a per-name preferences file private to the app.
 * Every call looks the file up again by name, so a reader and a writer only need to agree on
 * fileName and key.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings, one private preferences file per name.
 */
public class PreferencesUtil {

    private static SharedPreferences file(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** The stored string, or null when there is none. */
    public static String get(Context context, String fileName, String key) {
        return file(context, fileName).getString(key, null);
    }

    public static void save(Context context, String fileName, String key, String value) {
        // commit() writes to storage synchronously before returning, so a get right after sees the
        // value. Its success flag is ignored.
        file(context, fileName).edit().putString(key, value).commit();
    }

    /** The stored int, or 0 when there is none. */
    public static int getInt(Context context, String fileName, String key) {
        // A missing key and a stored 0 both read as 0. Reading a key that was saved as a string
        // throws ClassCastException.
        return file(context, fileName).getInt(key, 0);
    }

    public static void save(Context context, String fileName, String key, int value) {
        file(context, fileName).edit().putInt(key, value).commit();
    }
}
