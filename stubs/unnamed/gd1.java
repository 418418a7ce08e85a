// Stands in for a media library's data-source factory (obfuscated outside code): the context that
// the player opens its sources with. The user agent would matter only for network sources.
package unnamed;

import android.content.Context;

public class gd1 {

    public final Context context;

    public gd1(Context context, String userAgent) {
        this.context = context;
    }
}
