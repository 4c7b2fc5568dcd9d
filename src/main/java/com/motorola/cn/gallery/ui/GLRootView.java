/*
 * Render requests are merged by a flag that each frame clears before drawing. A size change only
 * marks a layout, which the next frame performs before it draws the content view. After each draw
 * the queued idle listeners run once, and each is re-queued while it returns true, which keeps
 * frames coming. Setting a content pane detaches the old one and yields all textures before
 * attaching the new one.
 */
package com.motorola.cn.gallery.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import gl.BasicTexture;
import gl.GLCanvas;
import gl.GLES20Canvas;

/**
 * The surface the GL views draw on. It holds one content view, lays it out to its own size, hands
 * it the touch events and draws it through a GLCanvas on the GL thread, with the frame clock set
 * for the frame. Views and models are changed only under the render lock, which every frame, touch
 * and UiHandler message takes.
 *
 * The Renderer callbacks may also be called directly on one thread, surface created, then changed,
 * then one draw per frame, to draw frames without the GL thread.
 */
public class GLRootView extends GLSurfaceView implements GLSurfaceView.Renderer, InteractionLock {
    /**
     * Reentrant because locked methods call one another, as when setContentPane calls
     * requestLayoutContentPane.
     */
    private final ReentrantLock renderLock = new ReentrantLock();
    /**
     * Guarded by its own monitor rather than the render lock, so post works from any thread
     * without waiting for a frame.
     */
    private final ArrayDeque<IdleListener> idleListeners = new ArrayDeque<>();
    private final Matrix compensationMatrix = new Matrix();

    private GLCanvas canvas;
    private GLView contentView;
    private int width;
    private int height;
    /**
     * True from a request until the next frame starts; while it is set, requestRender does not
     * call the surface again.
     */
    private volatile boolean renderRequested;
    private boolean layoutRequested;

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks for an OpenGL ES 2.0 context for the GLES20Canvas, with 8 bits for each of RGBA and
        // no depth or stencil buffer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(this);
        // Frames are drawn only when requestRender is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void lockRenderThread() {
        renderLock.lock();
    }

    @Override
    public void unlockRenderThread() {
        renderLock.unlock();
    }

    @Override
    public boolean isLocked() {
        return renderLock.isHeldByCurrentThread();
    }

    @Override
    public void post(IdleListener listener) {
        synchronized (idleListeners) {
            idleListeners.addLast(listener);
        }
        requestRender();
    }

    @Override
    public void requestRender() {
        if (renderRequested) {
            return;
        }
        renderRequested = true;
        super.requestRender();
    }

    private void requestLayoutContentPane() {
        lockRenderThread();
        try {
            // With no content, or a layout already pending, there is nothing more to ask for.
            if (contentView == null || layoutRequested) {
                return;
            }
            layoutRequested = true;
            requestRender();
        } finally {
            unlockRenderThread();
        }
    }

    public void setContentPane(GLView content) {
        lockRenderThread();
        try {
            if (contentView == content) {
                return;
            }
            if (contentView != null) {
                contentView.detachFromRoot();
                BasicTexture.yieldAllTextures();
            }
            contentView = content;
            if (content != null) {
                content.attachToRoot(this);
                requestLayoutContentPane();
            }
        } finally {
            unlockRenderThread();
        }
    }

    @Override
    public int getDisplayRotation() {
        Display display = getDisplay();
        // The display's rotation constants 0 to 3 times 90 give degrees, so ROTATION_270 (3) gives
        // 270; a view with no display reports 0.
        return display == null ? 0 : display.getRotation() * 90;
    }

    @Override
    public int getCompensation() {
        return 0;
    }

    @Override
    public Matrix getCompensationMatrix() {
        return compensationMatrix;
    }

    private void layoutContentPane() {
        layoutRequested = false;
        if (contentView != null && width != 0 && height != 0) {
            contentView.layout(0, 0, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The new size is stored under the lock, so a frame never sees a width and a height from
        // different layouts.
        if (changed) {
            lockRenderThread();
            try {
                width = right - left;
                height = bottom - top;
            } finally {
                unlockRenderThread();
            }
            requestLayoutContentPane();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        lockRenderThread();
        try {
            // A new context has none of the old textures.
            BasicTexture.invalidateAllTextures();
            // The canvas is made here, so onSurfaceChanged, which sizes it, must come after
            // onSurfaceCreated.
            canvas = new GLES20Canvas();
        } finally {
            unlockRenderThread();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        lockRenderThread();
        try {
            this.width = width;
            this.height = height;
            canvas.setSize(width, height);
            // Only the flag is set; the next onDrawFrame reads it and lays the pane out to the new
            // size.
            layoutRequested = true;
        } finally {
            unlockRenderThread();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        lockRenderThread();
        try {
            // Cleared first, so a request made while drawing, or by an idle listener, schedules
            // one more frame.
            renderRequested = false;
            // The frame time is set before layout and drawing, so all of them read the same time.
            FrameClock.update();
            if (layoutRequested) {
                layoutContentPane();
            }
            canvas.deleteRecycledResources();
            canvas.clearBuffer();
            if (contentView != null) {
                contentView.onDraw(canvas);
            }
            // Idle listeners run after the draw, still under the render lock.
            runIdleListeners();
        } finally {
            unlockRenderThread();
        }
    }

    private void runIdleListeners() {
        int n;
        synchronized (idleListeners) {
            // Only the listeners queued at this point run in this frame; those posted or re-added
            // during the loop wait for the next one.
            n = idleListeners.size();
        }
        for (int i = 0; i < n; i++) {
            IdleListener listener;
            synchronized (idleListeners) {
                listener = idleListeners.pollFirst();
            }
            if (listener == null) {
                break;
            }
            // onIdle is told whether another frame has already been asked for; returning true
            // keeps the listener for a later frame.
            if (listener.onIdle(canvas, renderRequested)) {
                synchronized (idleListeners) {
                    idleListeners.addLast(listener);
                }
            }
        }
        synchronized (idleListeners) {
            if (!idleListeners.isEmpty()) {
                // A non-empty queue asks for another frame, so re-queued listeners keep running.
                requestRender();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        lockRenderThread();
        try {
            // Touches run under the render lock, so views never see one in the middle of a frame;
            // with no content the event goes unhandled.
            return contentView != null && contentView.dispatchTouchEvent(event);
        } finally {
            unlockRenderThread();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lockRenderThread();
        try {
            // Textures are yielded under the lock after the surface's own pause.
            BasicTexture.yieldAllTextures();
        } finally {
            unlockRenderThread();
        }
    }
}
