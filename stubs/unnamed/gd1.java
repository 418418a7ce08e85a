// Stands in for a media library's data-source factory (obfuscated outside code): the context that
// the player opens its sources with.
package unnamed;

import android.content.Context;

public class gd1 {

    public final Context context;

    public gd1(Context context, String userAgent) {
        this.context = context;
    }
}
