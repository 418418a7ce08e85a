/*
 * Runs as a test to show a real work: it reads the folder's resource.json, registers its audio if
 * any, stores and starts the work, makes it visible, advances the main looper one second and
 * prints what the engine and service hold.
 */
package com.gardarix.fdwall;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Stores the work in the -Dwork folder, shows it for a second and prints what the engine loaded.
 */
public class WallpaperHost extends Fixture {

    @Test
    public void run() throws Exception {
        // basedir must be set; work, relative to it, defaults to stubs/sample.
        File folder = Paths.get(System.getProperty("basedir")).resolve(System.getProperty("work", "stubs/sample")).toFile();
        String resource = new String(Files.readAllBytes(new File(folder, "resource.json").toPath()));
        String audio = new JSONObject(resource).optString("audio");
        if (!audio.isEmpty()) {
            addAudio(folder + "/" + audio);
        }
        start(storeWork(folder, resource));
        engine.onVisibilityChanged(true);
        // One second of main-looper tasks, such as frame callbacks, runs on Robolectric's clock,
        // not in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.printf("effect folder: %s%nrender buffer: %.0f x %.0f%nframe interval: %d ms%naudio file: %s%nvolume: %s%n",
                engine.effectPath, engine.imageConfig.imgWidth, engine.imageConfig.imgHeight, service.frameInterval,
                engine.audioFilePath, engine.audioPlayer == null ? "no player" : shadowOf(engine.audioPlayer.mediaPlayer).getLeftVolume());
    }
}
