// Stands in for a media library's progressive media source (obfuscated outside code): a Uri and
// its data-source factory.
package unnamed;

import android.net.Uri;

public class o91 {

    public final gd1 dataSourceFactory;
    public final Uri uri;

    public o91(gd1 dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public static class OooO00o {

        private final gd1 dataSourceFactory;

        public OooO00o(gd1 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public o91 createMediaSource(Uri uri) {
            return new o91(dataSourceFactory, uri);
        }
    }
}
