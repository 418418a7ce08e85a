// Stands in for a media library's utilities (obfuscated outside code): the user agent.
package unnamed;

import android.content.Context;
import android.os.Build;

public class jf1 {

    public static String getUserAgent(Context context, String name) {
        return name + " (" + context.getPackageName() + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
