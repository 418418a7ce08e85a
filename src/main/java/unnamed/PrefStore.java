/*
 * Wraps one private preferences file behind a process-wide instance that each init replaces;
 * getInstance returns null until init has run. A missing key gives the passed default, zero for
 * getInt(key) and an empty string for getString.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class PrefStore {

    /**
     * The tests open the same file by this name to seed settings.
     */
    public static final String FILE_NAME = "fdwall";
    private static PrefStore instance;
    private final SharedPreferences preferences;

    private PrefStore(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PrefStore(context);
    }

    public static PrefStore getInstance() {
        return instance;
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
