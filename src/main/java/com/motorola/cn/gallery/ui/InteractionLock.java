package com.motorola.cn.gallery.ui;

import gl.GLCanvas;

/**
 * What the views and pages see of the GL root: the render lock, under which views and models may
 * be changed while no frame is drawn, requests for frames and layout, and work run on the GL
 * thread when it is idle.
 */
public interface InteractionLock extends ScreenRotation {

    /**
     * Runs on the GL thread after a frame; returning true keeps the listener for the next one.
     */
    interface IdleListener {
        boolean onIdle(GLCanvas canvas, boolean renderRequested);
    }

    /**
     * Each lockRenderThread must be matched by unlockRenderThread, in a finally block as
     * MainHandler does.
     */
    void lockRenderThread();

    void unlockRenderThread();

    /**
     * Whether the current thread holds the render lock.
     */
    boolean isLocked();

    /**
     * The listener runs on the GL thread. It stays queued while onIdle returns true.
     */
    void post(IdleListener listener);

    void requestRender();

    /**
     * The transform that undoes the compensation rotation, applied to the whole content.
     */
    android.graphics.Matrix getCompensationMatrix();
}
