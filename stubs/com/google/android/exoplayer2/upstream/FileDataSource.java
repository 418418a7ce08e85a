// Stands in for ExoPlayer's FileDataSource, whose open() takes its own final DataSpec, not cd1:
// opens a local file.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.cd1;

public class FileDataSource {

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private Uri uri;
    private RandomAccessFile file;

    // Opens the spec's file until close; throws when it can't be read.
    public long open(cd1 dataSpec) throws FileDataSourceException {
        try {
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            uri = dataSpec.uri;
            // Returns the whole length; ExoPlayer's open seeks to the spec's position and returns
            // only the bytes left.
            return file.length();
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    public Uri getUri() {
        return uri;
    }

    public void close() throws FileDataSourceException {
        try {
            file.close();
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }
}
