/*
 * Drives FDwallEffectService through Robolectric as a wallpaper host would and checks loading,
 * frames, touch, broadcasts, audio and parallax. Each test stores a work, starts the engine, then
 * acts on it through visibility changes, broadcasts, shadow audio focus or faked sensor events.
 * Every test instance adds a shadow rotation-vector sensor to the shared sensor manager.
 */
package com.gardarix.fdwall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.gardarix.fdwall.core.fdview.FDwallGLSurfaceView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager.AudioFocusRequest;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.EffectRenderer;
import unnamed.RotationSensor;

public class WallpaperServiceTest extends Fixture {

    private static final String EFFECT = effect("", false);
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    private final ShadowSensorManager sensorManager = shadowOf((SensorManager)
            app().getSystemService(Context.SENSOR_SERVICE));

    {
        // Without this sensor getDefaultSensor finds none, and RotationSensor.register would have
        // nothing to listen to.
        sensorManager.addSensor(sensor);
    }

    @Test
    public void showsFirstLoadableEffectOfChosenWork() throws Exception {
        File folder = folder();
        // The first resource is not JSON and the second names a missing file, so only the third
        // should load; the stack order sets which is tried first.
        start(storeWork(folder, "not json", "{\"file\":\"missing.json\"}", EFFECT));
        assertSame(engine.getSurfaceHolder(), engine.glView.getHolder());
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, engine.glView.getRenderMode());
        assertEquals(folder.getPath(), engine.renderer.effectPath);
        assertEquals("wave", engine.renderer.effectConfig.getString("shader"));
        // The buffer height comes from the item's img value, 720,1440, not from the 1920 screen
        // height.
        assertEquals(1440f, engine.renderer.imageConfig.imgHeight, 0);
    }

    @Test
    public void noStoredWorkMakesNoView() throws Exception {
        // Stores an empty work only to learn a recent id; adding 1000 gives an id past those
        // assigned so far.
        long missing = storeWork(new File("/nowhere")) + 1000;
        // A negative id and then an unknown one must both leave the engine without a view.
        start(-633L);
        assertNull(engine.glView);
        start(missing);
        assertNull(engine.glView);
        // Neither broadcast may throw while the engine has no view, even with a loadable work now
        // stored.
        prefs().putLong("id", storeWork(folder(), EFFECT)).putInt("bufferWidth", 360).commit();
        broadcast(null);
        broadcast("change_render");
    }

    @Test
    public void reloadBroadcastLoadsNewWorkOrAsksForOne() throws Exception {
        start(storeWork(folder(), EFFECT));
        // A second engine is created and destroyed; the first must still reload on the broadcast
        // afterwards.
        service.onCreateEngine().onDestroy();
        File second = folder();
        prefs().putLong("id", storeWork(second, EFFECT)).commit();
        broadcast(null);
        assertEquals(second.getPath(), engine.renderer.effectPath);
        // A negative id makes the reload show the please-choose toast instead of loading.
        prefs().putLong("id", -633L).commit();
        broadcast(null);
        assertEquals(app().getString(R.string.please_choose_a_work),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesFollowIntervalWhileVisible() throws Exception {
        start(storeWork(folder(), EFFECT));
        engine.onVisibilityChanged(true);
        assertFalse(engine.renderer.paused);
        // The first frame is posted 33 ms after becoming visible, the interval the service starts
        // with.
        assertEquals(SystemClock.uptimeMillis() + 33, shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(33));
        // After one interval the runnable has posted itself again, so frames keep coming while
        // visible.
        assertTrue(engine.handler.hasCallbacks(engine.frameRunnable));
        engine.onVisibilityChanged(false);
        assertTrue(engine.renderer.paused);
        assertFalse(engine.handler.hasCallbacks(engine.frameRunnable));
    }

    @Test
    public void touchReachesRenderer() throws Exception {
        start(storeWork(folder(), EFFECT));
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
        engine.onTouchEvent(event);
        assertSame(event, engine.renderer.touchEvent);
    }

    @Test
    public void changeFrameReadsIndexAndKeepsFloor() {
        // Only the service is needed, since the frame interval lives on the service, not on an
        // engine.
        createService();
        prefs().putInt("frame", 0).commit();
        // Index 0 maps to a 50 ms interval.
        broadcast("change_frame");
        assertEquals(50, service.frameInterval);
        prefs().putInt("frame", 9).commit();
        broadcast("change_frame");
        // Index 9 maps to 16 ms, the lowest interval this test expects the service to keep.
        assertEquals(16, service.frameInterval);
    }

    @Test
    public void changeRenderShrinksBufferOnly() throws Exception {
        start(storeWork(folder(), EFFECT));
        prefs().putInt("bufferWidth", 1080).commit();
        broadcast("change_render");
        assertEquals(720f, engine.renderer.imageConfig.imgWidth, 0);
        prefs().putInt("bufferWidth", 360).commit();
        broadcast("change_render");
        assertEquals(360f, engine.renderer.imageConfig.imgWidth, 0);
        // Shrinking the width to 360 halves the height too, from 1440 to 720, keeping the 2.0
        // ratio.
        assertEquals(720f, engine.renderer.imageConfig.imgHeight, 0);
    }

    @Test
    public void destroyEndsFramesGlThreadAndReceiver() throws Exception {
        start(storeWork(folder(), EFFECT));
        engine.onVisibilityChanged(true);
        // GLSurfaceView keeps its render thread in the private mGLThread field; reflection reaches
        // it to check that destroy ends the thread.
        Field field = GLSurfaceView.class.getDeclaredField("mGLThread");
        field.setAccessible(true);
        Thread glThread = (Thread) field.get(engine.glView);
        assertTrue(glThread.isAlive());
        engine.onDestroy();
        assertFalse(engine.handler.hasCallbacks(engine.frameRunnable));
        glThread.join(1000);
        assertFalse(glThread.isAlive());
        // With the service destroyed its receiver is gone: index 0 would set 50 ms, but the
        // interval stays at 33.
        service.onDestroy();
        prefs().putInt("frame", 0).commit();
        broadcast("change_frame");
        assertEquals(33, service.frameInterval);
    }

    @Test
    public void surfaceViewDestroyTellsRendererAndDropsIt() {
        FDwallGLSurfaceView view = new FDwallGLSurfaceView(app());
        // Null arguments suffice because this renderer only stores them.
        EffectRenderer renderer = new EffectRenderer(null, null, null, null);
        view.setRenderer(renderer);
        view.onFDwallGLdestroy();
        assertTrue(renderer.destroyed);
        assertNull(view.getRenderer());
    }

    // Effect audio

    private ShadowMediaPlayer startWithAudio(float volume) throws Exception {
        File folder = folder("loop.ogg");
        // The folder holds loop.ogg and the shadow player knows that path, so loading the audio
        // succeeds.
        addAudio(folder + "/loop.ogg");
        // The setting runs from 0 to 100 and reaches the player divided by 100: 50 gives 0.5, 80
        // gives 0.8.
        prefs().putFloat("volume", volume).commit();
        start(storeWork(folder, effect("loop.ogg", false)));
        return shadowOf(engine.audioPlayer.mediaPlayer);
    }

    private static AudioFocusRequest focusRequest() {
        // The last request is this engine's, since each test starts with a fresh application.
        return shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest();
    }

    @Test
    public void playsLoopedWhileShownAndRequestsFocus() throws Exception {
        ShadowMediaPlayer player = startWithAudio(50);
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, player.getState());
        assertTrue(engine.audioPlayer.mediaPlayer.isLooping());
        assertEquals(0.5f, player.getLeftVolume(), 0);
        assertEquals(AudioManager.STREAM_MUSIC, focusRequest().streamType);
        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, player.getState());
    }

    @Test
    public void transientFocusLossMutesAndGainRestores() throws Exception {
        ShadowMediaPlayer player = startWithAudio(80);
        // A transient loss drops the volume to zero instead of pausing; regaining focus puts back
        // the stored 0.8.
        focusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(0f, player.getLeftVolume(), 0);
        focusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0.8f, player.getLeftVolume(), 1e-6);
    }

    @Test
    public void changeVolumeReleasesAtZeroAndRebuilds() throws Exception {
        ShadowMediaPlayer player = startWithAudio(50);
        // Zero means no player at all, not a silent one; a later nonzero volume builds a new
        // player for the same file.
        prefs().putFloat("volume", 0).commit();
        broadcast("change_volume");
        assertEquals(State.END, player.getState());
        assertNull(engine.audioPlayer);
        prefs().putFloat("volume", 30).commit();
        broadcast("change_volume");
        assertEquals(0.3f, shadowOf(engine.audioPlayer.mediaPlayer).getLeftVolume(), 1e-6);
    }

    @Test
    public void unreadableAudioShowsToastAndMakesNoPlayer() throws Exception {
        // The resource names loop.ogg, but the folder lacks it and no shadow media is registered,
        // so loading fails.
        start(storeWork(folder(), effect("loop.ogg", false)));
        assertNull(engine.audioPlayer);
        assertEquals(app().getString(R.string.exoplayer_init_error),
                ShadowToast.getTextOfLatestToast());
    }

    // Parallax

    // A rotation vector turning the device by the given angle in radians about the x axis
    // (pitch is minus that angle) or the y axis (roll is that angle).
    private void rotate(float x, float y) {
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor,
                new float[]{(float) Math.sin(x / 2), (float) Math.sin(y / 2), 0}).build());
    }

    @Test
    public void shownParallaxWorkFollowsRotation() throws Exception {
        // Initial angles in degrees, in azimuth, pitch, roll order; the 10 degrees of roll are
        // subtracted from every reading.
        prefs().putString("parallax_init", "0,0,10").commit();
        start(storeWork(folder(), effect("", true)));
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(true);
        assertEquals(1, sensorManager.getListeners().size());
        rotate(0, 0.5f);
        // Roll 0.5 rad is 28.65 degrees; less the initial 10 that leaves 18.65, stored as 18, so
        // orientationX follows roll with the fraction dropped.
        assertEquals(18, engine.renderer.orientationX);
        assertEquals(0, engine.renderer.orientationY);
        engine.onVisibilityChanged(false);
        assertEquals(0, sensorManager.getListeners().size());
        engine.onVisibilityChanged(true);
        // Destroying while visible must also unregister the sensor.
        engine.onDestroy();
        assertEquals(0, sensorManager.getListeners().size());
    }

    @Test
    public void anglesAreRelativeToInitialDegrees() {
        float[] last = new float[3];
        RotationSensor rotationSensor = new RotationSensor(app(),
                values -> System.arraycopy(values, 0, last, 0, 3), 60);
        rotationSensor.register();
        rotationSensor.setInitial(new float[]{0, 10, 0, 0, 0});
        rotate(-0.5f, 0);
        // Turning -0.5 rad about x gives pitch 0.5 rad; less 10 degrees, 0.5 - 0.1745 leaves
        // 0.3255 rad, while roll stays 0.
        assertEquals(0.5 - Math.toRadians(10), last[1], 1e-5);
        assertEquals(0, last[2], 1e-5);
    }
}
