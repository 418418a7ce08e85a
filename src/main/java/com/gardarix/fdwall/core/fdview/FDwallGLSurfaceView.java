/*
 * A GLSurfaceView set up for OpenGL ES 3 that keeps its EGL context across pauses. It holds its
 * renderer together with an audio player object and an audio path, which callers store and read
 * through its setters and getters. Teardown runs through onFDwallGLdestroy.
 */
package com.gardarix.fdwall.core.fdview;

import android.content.Context;
import android.opengl.GLSurfaceView;

import unnamed.FDwallRenderer;
import unnamed.o01;

public class FDwallGLSurfaceView extends GLSurfaceView {

    public FDwallRenderer renderer;
    public o01 audioPlayer;
    public String audioPath;

    public FDwallGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(3);
        setPreserveEGLContextOnPause(true);

    }

    public o01 getAudioPlayer() {
        return audioPlayer;
    }

    public FDwallRenderer getRenderer() {
        return renderer;
    }


    public void onFDwallGLdestroy(){
        super.onDetachedFromWindow();
        // A renderer must have been set through setRenderer, since it is dereferenced here; the
        // field is then cleared, so a second call would find it null.
        renderer.onSurfaceDestroyed(null);
        renderer = null;
    }

    public void setAudioPlayer(o01 audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }


    public void setRenderer(FDwallRenderer renderer) {
        super.setRenderer(renderer);
        this.renderer = renderer;
    }
}
