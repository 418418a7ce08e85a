// Stands in for a media library's player (obfuscated outside code): loops the file on MediaPlayer
// while play-when-ready is set.
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the source's Uri on a looping MediaPlayer that prepares synchronously; volume and
 * play-when-ready values set before prepare still apply after it, and a failed prepare releases
 * the player.
 */
public class o01 {

    public MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private float volume = 1.0f;

    public static class OooO0O0 {

        public OooO0O0(Context context) {
        }

        public o01 build() {
            return new o01();
        }
    }

    public void prepare(i91 mediaSource) {
        o91 source = mediaSource.source;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(source.dataSourceFactory.context, source.uri);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            release();
            return;
        }
        setVolume(volume);
        setPlayWhenReady(playWhenReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer == null) {
            return;
        }
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
