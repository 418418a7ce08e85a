/*
 * Saves the application context in init, then builds the store on the first get and returns that
 * same store afterwards; get is synchronized so concurrent first calls build only one.
 */
package unnamed;

import android.content.Context;

import com.gardarix.fdwall.db.work.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * The app's one BoxStore, built on first use.
 */
public class ObjectBoxStore {

    private static Context context;
    private static BoxStore boxStore;

    public static void init(Context context) {
        ObjectBoxStore.context = context.getApplicationContext();
    }

    public static synchronized BoxStore get() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(context).build();
        }
        return boxStore;
    }
}
