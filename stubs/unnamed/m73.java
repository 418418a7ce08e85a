// Stands in for a utility library's toast helper (obfuscated outside code): shows a string resource.
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class m73 {

    private static Context context;

    public static void init(Context context) {
        m73.context = context.getApplicationContext();
    }

    public static void showShort(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
