/*
 * Live wallpaper service that renders a stored "Effect" work item with OpenGL, with optional audio
 * and parallax. Each engine creation reads the work id, size, frame interval and volume from
 * preferences into service fields shared by the engines. The engine loads the first usable Effect
 * item of the work's view stack from ObjectBox, builds the GL view and renderer, and requests a
 * render every frameInterval milliseconds while visible. A "change_wall" broadcast changes the
 * frame rate, zoom or volume, or reloads the work, acting on the static engine. Audio playback,
 * audio focus and the rotation sensor follow visibility.
 */
package com.gardarix.fdwall.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.gardarix.fdwall.R;
import com.gardarix.fdwall.core.fdview.FDwallGLEffectView;
import com.gardarix.fdwall.db.work.WorkDB;
import com.gardarix.fdwall.db.work.WorkItemDB;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import unnamed.EffectRenderer;
import unnamed.ImageConfig;
import unnamed.ObjectBoxStore;
import unnamed.PrefStore;
import unnamed.RotationSensor;
import unnamed.cd1;
import unnamed.gd1;
import unnamed.i91;
import unnamed.jf1;
import unnamed.m73;
import unnamed.o01;
import unnamed.o91;
import unnamed.wt;
import unnamed.zg;

public class FDwallEffectService extends WallpaperService {

    // Frame intervals in milliseconds, indexed by the "frame" preference
    public final int[] frameOptions = {50, 40, 33, 25, 20, 16, 14, 12, 11, 10, 8, 7};
    /**
     * -633 marks that no work has been chosen; the receiver shows a toast instead of reloading
     * when it sees this value.
     */
    public long workId = -633L;
    public int width,height;
    /**
     * Static so FDwallGLEffectView can reach the surface holder; it holds the most recently
     * created engine, or the one before it once that is destroyed.
     */
    public static EffectEngine engine;
    /**
     * Delay between render requests, never below 16 ms once set by onCreateEngine or the receiver.
     */
    public int frameInterval;
    /**
     * Divided by 100 before it is passed to the player, so the default 50 plays at 0.5; 0 means no
     * player is kept.
     */
    public float volume;
    public AudioManager audioManager;

    /**
     * FDwallGLEffectView.getHolder calls this, so the GL view renders into the static engine's
     * surface; engine must be set first.
     */
    public static SurfaceHolder getSurfaceHolder(){
        return engine.getSurfaceHolder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays registered for the service's whole life and is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("change_wall");
        registerReceiver(changeReceiver,intentFilter);
    }


    @Override
    public Engine onCreateEngine() {
        workId = PrefStore.getInstance().getLong("id",-633L);
        width = PrefStore.getInstance().getInt("width");
        height = PrefStore.getInstance().getInt("height");
        // Constructing the engine runs its field initializer previous = engine before this
        // assignment, so the new engine remembers the one it replaces.
        engine = new EffectEngine();
        // Default index 2 gives 33 ms, about 30 frames per second; index 9 gives 10 ms, which the
        // check below raises to 16.
        frameInterval = frameOptions[PrefStore.getInstance().getInt("frame",2)];
        volume = PrefStore.getInstance().getFloat("volume",50);
        if (frameInterval < 16){
            frameInterval = 16;
        }
        return engine;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(changeReceiver);

    }

    public class EffectEngine extends Engine {

        public FDwallGLEffectView glView;
        public boolean visible = false;
        public EffectRenderer renderer;
        public o01 audioPlayer;
        /**
         * Bound to the looper of the thread that creates the engine; drawFrame reschedules itself
         * on it.
         */
        public Handler handler = new Handler();
        public ImageConfig imageConfig;
        public String effectPath;
        public JSONObject effectConfig;
        public String audioFilePath;
        public float imageWidth;
        public RotationSensor rotationSensor;
        public boolean parallax;
        public EffectEngine previous = engine;
        public final AudioFocusHandler audioFocusHandler = new AudioFocusHandler(this);
        public final Runnable frameRunnable = EffectEngine.this::drawFrame;

        /**
         * Only the render request depends on visibility and a view; the reschedule always happens.
         * Removing pending callbacks first keeps a single loop alive when onCreate and
         * onVisibilityChanged both call this. The interval is read on every pass, so a new
         * frameInterval takes effect on the next frame.
         */
        private void drawFrame() {
            if (glView != null&&visible){
                glView.requestRender();

            }
            handler.removeCallbacks(frameRunnable);
            long nextFrameTime = SystemClock.uptimeMillis() + frameInterval;
            handler.postAtTime(frameRunnable,nextFrameTime);
        }

        /**
         * Pushes freshly loaded configs into the existing renderer; if onCreate never built one
         * because no effect was found, a reload does not create it.
         */
        public void reload(){
            initData();
            if (renderer != null){
                renderer.changeRender(effectConfig,imageConfig,effectPath);
            }
        }
        /**
         * Only applies a width up to the image's own width, and derives the height from the stored
         * ratio. Example: imageWidth 2160 and width 1080 sets 1080 by ratio times 1080; a width of
         * 2400 is ignored.
         */
        public void applyZoom(float width){
            if (imageWidth >= width && renderer != null){
                imageConfig.setImgParam(width,imageConfig.getRatio() * width);
                renderer.changeRender(effectConfig,imageConfig,effectPath);
            }
        }
        /**
         * A zero volume releases the player, a positive volume with no player builds one from
         * audioFilePath, and otherwise only the level changes. It also runs when audio focus
         * returns.
         */
        public void updateAudioVolume(){
            if(audioPlayer!=null){
                if (volume == 0){
                    audioPlayer.release();
                    audioPlayer = null;
                }else {
                    audioPlayer.setVolume(volume / 100.0f);
                }
            }else{
                if (volume > 0){
                    initAudioPlayer(audioFilePath);
                }
            }
        }
        /**
         * Silences the player without releasing it, so updateAudioVolume can restore the level
         * when focus comes back.
         */
        public void muteAudio(){
            if (audioPlayer!=null){
                audioPlayer.setVolume(0.0f);
            }
        }


        /**
         * Walks the view stack in order and takes the first Effect item whose resource JSON and
         * effect file both parse; items that throw are skipped. If the work is missing, it returns
         * and the earlier fields are left as they were.
         */
        private void initData(){
            WorkDB workDB = ObjectBoxStore.get().boxFor(WorkDB.class).get(workId);
            if (workDB == null) {
                return;
            }
            List<Object> objects = zg.parseArray(workDB.getViewStack());
            for (Object o : objects) {
                // Each view stack entry must be a Long, since the cast unboxes it.
                WorkItemDB workItemDB = workDB.getWorkItemDBS().getById((long) o);
                if ("Effect".equals(workItemDB.getItemType())) {
                    String effectPath = workItemDB.getEffectPath();
                    JSONObject effectJson;
                    String file,audio;
                    JSONObject resourceJson;
                    try {
                        resourceJson = new JSONObject(workItemDB.getEffectResource());
                        file = resourceJson.optString("file");
                        audio = resourceJson.optString("audio");
                        // The effect's JSON is the file named by "file" inside the effect
                        // directory.
                        effectJson = new JSONObject(wt.readFile2String(new File(effectPath + "/" + file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    String img = resourceJson.optString("img");
                    // "img" is expected as "width,height"; the first number becomes imageWidth,
                    // which bounds applyZoom.
                    String[] imgArray = img.split(",");
                    // Starts from the screen size and switches to the image's size only when the
                    // image width is below getImgWidth.
                    imageConfig = new ImageConfig(width, height, width, height);
                    imageConfig.setCanChanged(true);
                    imageWidth = Float.parseFloat(imgArray[0]);
                    if (imageWidth < imageConfig.getImgWidth()){
                        imageConfig.setImgParam(imageWidth,Float.parseFloat(imgArray[1]));
                    }
                    effectConfig = effectJson;
                    this.effectPath = effectPath;
                    parallax = resourceJson.optBoolean("parallax",false);
                    if (parallax){
                        startRotationSensor();
                    }

                    // Releases any player and audio focus from a previously loaded effect before
                    // setting up this one.
                    if (audioPlayer != null){
                        audioPlayer.release();
                        audioPlayer = null;
                        audioFilePath = null;
                    }

                    if (audioManager != null){
                        audioManager.abandonAudioFocus(audioFocusHandler);
                        audioManager = null;
                    }
                    // optString gives "" for a missing key, so an effect without "audio" gets no
                    // path. The path is kept even at zero volume so that updateAudioVolume can
                    // build a player later.
                    if (!audio.isEmpty()){
                        audioFilePath = effectPath + "/" + audio;
                        if (volume > 0){
                            initAudioPlayer(audioFilePath);
                        }

                    }
                    // Only the first usable effect is loaded.
                    break;
                }

            }
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {

            super.onCreate(surfaceHolder);
            initData();
            // With no usable effect, no view or renderer is built; the null checks elsewhere then
            // turn touches, visibility changes and zoom into no-ops.
            if (imageConfig == null || effectConfig == null || effectPath == null) {
                return;
            }
            glView = new FDwallGLEffectView(FDwallEffectService.this);
            renderer = new EffectRenderer(FDwallEffectService.this,imageConfig,effectConfig,effectPath);
            glView.setRenderer(renderer);
            // Frames are drawn only on request, so drawFrame's timer sets the rate.
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            drawFrame();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Hands the static reference back to the engine this one replaced, so the receiver and
            // getSurfaceHolder keep pointing at an engine.
            if (engine == this){
                engine = previous;
            }
            // Cleared so this destroyed engine does not keep older engines reachable.
            previous = null;
            handler.removeCallbacks(frameRunnable);
            if (glView!=null){
                glView.onFDwallGLdestroy();
            }
            closeRotationSensor();
            if (audioPlayer!=null)
            {
                audioPlayer.release();
                audioPlayer = null;
            }
            if (audioManager != null){
                audioManager.abandonAudioFocus(audioFocusHandler);
            }
        }

        private void closeRotationSensor(){
            if (rotationSensor!=null){
                rotationSensor.unregister();
                rotationSensor = null;
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (renderer!=null){
                renderer.setTouchEvent(event);
            }
        }

        /**
         * Showing resumes the GL view, renderer, frame loop, sensor and playback; hiding pauses
         * each of them and stops the frame timer.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible){
                this.visible = true;
                if (glView != null) {
                    glView.onResume();
                }
                if (renderer != null) {
                    renderer.onResume();
                }
                drawFrame();
                if (parallax){
                    startRotationSensor();
                }
                if (audioPlayer != null){
                    audioPlayer.setPlayWhenReady(true);
                }

            }else {
                this.visible = false;
                if (glView != null) {
                    glView.onPause();
                }
                if (renderer != null) {
                    renderer.onPause();
                }
                handler.removeCallbacks(frameRunnable);
                closeRotationSensor();
                if (audioPlayer != null){
                    audioPlayer.setPlayWhenReady(false);
                }

            }
        }

        /**
         * Opens the file first as a readability check, showing a toast and returning if that
         * fails. The media source is then built from the opened URI and the check is closed. The
         * new player starts at volume / 100, plays only if the engine is visible, and requests
         * audio focus.
         */
        private void initAudioPlayer(String audioSource){
            if (audioSource==null){
                return;
            }
            FileDataSource fileDataSource = new FileDataSource();
            Uri uri = Uri.parse(audioSource);
            cd1 dataSpec = new cd1(uri);
            try {
                fileDataSource.open(dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                m73.showShort(R.string.exoplayer_init_error);
                e.printStackTrace();
                return;
            }
            gd1 dataSourceFactory = new gd1(FDwallEffectService.this, jf1.getUserAgent(FDwallEffectService.this,"FDwall_audio"));
            o91 fileSource = new o91.OooO00o(dataSourceFactory)
                    .createMediaSource(fileDataSource.getUri());
            try {
                fileDataSource.close();
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }
            i91 mediaSource = new i91(fileSource);
            audioPlayer = new o01.OooO0O0(FDwallEffectService.this).build();
            audioPlayer.setVolume(volume / 100.0f);
            audioPlayer.prepare(mediaSource);
            audioPlayer.setPlayWhenReady(visible);
            setUpAudioFocus();
        }

        /**
         * The AudioManager is fetched lazily and reused; focus is requested on the music stream
         * with full gain.
         */
        private void setUpAudioFocus() {
            if (audioManager==null){
                audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }

            audioManager.requestAudioFocus(audioFocusHandler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        /**
         * Returns early when a sensor already exists, so repeated calls from initData and
         * onVisibilityChanged register only one.
         */
        private void startRotationSensor(){
            if (rotationSensor != null){
                return;
            }
            rotationSensor = new RotationSensor(FDwallEffectService.this, this::applyOrientation,60);
            rotationSensor.register();
            changeRotationInit();
        }
        private void applyOrientation(float[] values){
            if (renderer!=null){
                // Math.toDegrees means the values arrive in radians; for example, 0.5236 becomes
                // 30 after truncation to int.
                renderer.setOrientation((int) Math.toDegrees(values[2]),(int) Math.toDegrees(values[1]));
            }
        }

        /**
         * "parallax_init" is a comma-separated list of at most five numbers; fewer leave the
         * remaining slots 0, and an empty string skips setting an initial orientation.
         */
        private void changeRotationInit(){
            String initStr = PrefStore.getInstance().getString("parallax_init");
            if (!initStr.isEmpty()){
                String[] initArr = initStr.split(",");
                float[] initDegrees = new float[5];
                for (int i =0;i<initArr.length;i++){
                    initDegrees[i] = Float.parseFloat(initArr[i]);
                }
                if (rotationSensor != null){
                    rotationSensor.setInitial(initDegrees);
                }

            }
        }

    }

    /**
     * Focus gain or transient gain re-applies the volume setting and can rebuild the player;
     * transient loss mutes it. Other changes, including permanent loss, do nothing.
     */
    public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
        public EffectEngine engine;
        public AudioFocusHandler(EffectEngine engine){
            this.engine = engine;
        }
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange){
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    engine.updateAudioVolume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    engine.muteAudio();
                    break;
            }
        }
    }


    /**
     * Only the first matching extra is handled, in the order frame, render, volume. A broadcast
     * with no extras at all reloads the chosen work.
     */
    public final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("change_frame")){
                frameInterval = frameOptions[PrefStore.getInstance().getInt("frame",2)];
                if (frameInterval < 16){
                    frameInterval = 16;
                }

            }else if (intent.hasExtra("change_render")){
                if (engine != null){
                    // Falls back to 1080 when no buffer width is stored.
                    engine.applyZoom(PrefStore.getInstance().getInt("bufferWidth",1080));
                }
            }else if (intent.hasExtra("change_volume")){
                volume = PrefStore.getInstance().getFloat("volume",50);
                if (engine!=null){
                    engine.updateAudioVolume();
                }
            }else if(intent.getExtras() == null) {
                if (engine == null){
                    return;
                }
                // Refreshes the shared settings before reloading, so reload reads the newly chosen
                // work and size.
                workId = PrefStore.getInstance().getLong("id",-633L);
                width = PrefStore.getInstance().getInt("width");
                height = PrefStore.getInstance().getInt("height");
                if (workId == -633L){
                    m73.showLong(R.string.please_choose_a_work);
                    return;
                }
                engine.reload();
            }
        }
    };


}
