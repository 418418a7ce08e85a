// Stands in for a media library's data spec (obfuscated outside code): the Uri of the data to read.
package unnamed;

import android.net.Uri;

public class cd1 {

    public final Uri uri;

    public cd1(Uri uri) {
        this.uri = uri;
    }
}
