/*
 * Gives Robolectric tests a stored work and a running engine: static helpers seed preferences,
 * shadow audio and temporary effect folders and put works in ObjectBox; start writes the work id
 * and a 1080 by 1920 screen, builds the service and engine and calls onCreate; broadcast sends
 * change_wall and idles the main looper. The engine is destroyed after each test.
 */
package com.gardarix.fdwall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gardarix.fdwall.core.service.FDwallEffectService;
import com.gardarix.fdwall.db.work.WorkDB;
import com.gardarix.fdwall.db.work.WorkItemDB;

import org.json.JSONArray;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import unnamed.ObjectBoxStore;
import unnamed.PrefStore;

/**
 * Stores works and drives the service as the wallpaper host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {

    protected FDwallEffectService service;
    protected FDwallEffectService.EffectEngine engine;

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences.Editor prefs() {
        return app().getSharedPreferences(PrefStore.FILE_NAME, 0).edit();
    }

    protected static void addAudio(String path) {
        // Registers a 1000 ms clip that prepares with no delay under this path, so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected static String effect(String audio, boolean parallax) {
        // The buffer is always 720 by 1440; an empty audio means the item has no sound.
        return "{\"file\":\"effect.json\",\"audio\":\"" + audio + "\",\"img\":\"720,1440\",\"parallax\":" + parallax + "}";
    }

    protected static File folder(String... files) throws IOException {
        File folder = Files.createTempDirectory("effect").toFile();
        // Every folder gets the same effect file, so tests tell works apart by folder path, not
        // content.
        Files.write(new File(folder, "effect.json").toPath(), "{\"shader\":\"wave\"}".getBytes());
        for (String file : files) {
            Files.write(new File(folder, file).toPath(), new byte[16]);
        }
        return folder;
    }

    protected static long storeWork(File folder, String... resources) {
        // Skips the test instead of failing it elsewhere, because ObjectBoxStore.get loads the
        // native library.
        assumeTrue("ObjectBox's native library is served for x86-64 only",
                "amd64".equals(System.getProperty("os.arch")));
        WorkDB work = new WorkDB();
        JSONArray stack = new JSONArray();
        for (String resource : resources) {
            WorkItemDB item = new WorkItemDB();
            item.itemType = "Effect";
            item.effectPath = folder.getPath();
            item.effectResource = resource;
            // Items are put one by one so their ids exist for the stack, which follows the
            // argument order.
            stack.put(ObjectBoxStore.get().boxFor(WorkItemDB.class).put(item));
            work.workItemDBS.add(item);
        }
        work.viewStack = stack.toString();
        return ObjectBoxStore.get().boxFor(WorkDB.class).put(work);
    }

    protected void createService() {
        service = Robolectric.buildService(FDwallEffectService.class).create().get();
    }

    protected void start(long id) {
        prefs().putLong("id", id).putInt("width", 1080).putInt("height", 1920).commit();
        createService();
        engine = (FDwallEffectService.EffectEngine) service.onCreateEngine();
        // The host calls onCreate with the engine's own holder; the first test checks that the
        // view adopts it.
        engine.onCreate(engine.getSurfaceHolder());
    }

    protected void broadcast(String extra) {
        Intent intent = new Intent("change_wall");
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        service.sendBroadcast(intent);
        // Idling delivers the broadcast, so its effects are visible once this returns.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void destroyEngine() {
        if (engine != null) {
            engine.onDestroy();
        }
    }
}
