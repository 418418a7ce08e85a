// Stands in for the effect renderer, not rebuilt here: keeps what it is handed, clears the surface.
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import org.json.JSONObject;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the configs, path, touch event, orientation and pause and destroy flags it is handed, does
 * nothing when the surface is created or changed, and only clears the colour buffer on each frame.
 */
public class EffectRenderer implements FDwallRenderer {

    public JSONObject effectConfig;
    public ImageConfig imageConfig;
    public String effectPath;
    public MotionEvent touchEvent;
    public int orientationX, orientationY;
    public boolean paused, destroyed;

    public EffectRenderer(Context context, ImageConfig imageConfig, JSONObject effectConfig, String effectPath) {
        changeRender(effectConfig, imageConfig, effectPath);
    }

    public void changeRender(JSONObject effectConfig, ImageConfig imageConfig, String effectPath) {
        this.effectConfig = effectConfig;
        this.imageConfig = imageConfig;
        this.effectPath = effectPath;
    }

    public void setTouchEvent(MotionEvent event) {
        touchEvent = event;
    }

    public void setOrientation(int x, int y) {
        orientationX = x;
        orientationY = y;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        destroyed = true;
    }
}
