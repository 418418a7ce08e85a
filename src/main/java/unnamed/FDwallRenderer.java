/*
 * A renderer whose extra call the tests show FDwallGLSurfaceView's onFDwallGLdestroy making before
 * it drops the renderer.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL renderer that its view also tells when the surface goes away, so it can free its resources.
 */
public interface FDwallRenderer extends GLSurfaceView.Renderer {

    void onSurfaceDestroyed(GL10 gl);
}
