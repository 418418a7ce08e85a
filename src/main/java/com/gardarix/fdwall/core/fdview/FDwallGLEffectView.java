/*
 * A GLSurfaceView set up for OpenGL ES 3 that keeps its EGL context across pauses. It draws into
 * the wallpaper engine's surface rather than its own, because getHolder returns the holder of the
 * service's static engine. It also keeps a public reference to the renderer it was given.
 */
package com.gardarix.fdwall.core.fdview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.gardarix.fdwall.core.service.FDwallEffectService;

import unnamed.FDwallRenderer;

public class FDwallGLEffectView extends GLSurfaceView {

    public FDwallRenderer renderer;

    public FDwallGLEffectView(Context context) {
        super(context);
        setEGLContextClientVersion(3);
        setPreserveEGLContextOnPause(true);

    }

    @Override
    public SurfaceHolder getHolder() {
        return FDwallEffectService.getSurfaceHolder();
    }


    public void onFDwallGLdestroy(){
        super.onDetachedFromWindow();
    }

    public void setRenderer(FDwallRenderer renderer) {
        super.setRenderer(renderer);
        this.renderer = renderer;
    }
}
