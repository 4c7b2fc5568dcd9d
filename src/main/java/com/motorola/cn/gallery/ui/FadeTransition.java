/*
 * Captures a snapshot of a view into an ItemView texture on the GL thread for fade transitions.
 * The static transitionCount keeps a stack of saved transitions under numbered keys. A view that
 * is null or has a zero width or height cancels the capture at once. onIdle draws into the texture
 * and then releases the waiting thread. pushTransition copies the base task-pool entries into
 * numbered event-dispatcher entries, and popTransition copies them back.
 */
package com.motorola.cn.gallery.ui;

import android.os.ConditionVariable;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;

import gl.GLCanvas;
import gl.ItemView;

import anim.Transition;

public class FadeTransition implements InteractionLock.IdleListener {
    private ItemView texture;
    private ConditionVariable ready = new ConditionVariable(false);
    private boolean cancelled = false;
    private GLView target;

    /**
     * Depth of the pushed transitions, shared by all activities.
     */
    private static int transitionCount = 0;

    public FadeTransition(GLView fadeView) {
        if (fadeView == null) {
            cancelled = true;
            return;
        }
        int width = fadeView.getWidth();
        int height = fadeView.getHeight();
        if (width != 0 && height != 0) {
            texture = new ItemView(width, height, true);
            target = fadeView;
            return;
        } else {
            cancelled = true;
            return;
        }
    }

    /**
     * Posts itself to the render loop and waits for the snapshot. A result is stored under
     * "fade_texture" in the task pool. A render lock held on entry is let go while waiting, so the
     * GL thread can draw, and taken again after.
     */
    public static void captureTexture(AbstractGalleryActivity activity, GLView fadeView) {
        FadeTransition fadeTransition = new FadeTransition(fadeView);

        if (fadeTransition.isCancelled()) {
            return;
        }

        InteractionLock lock = activity.getGlRootView();
        boolean wasLocked = lock.isLocked();
        if (wasLocked) {
            lock.unlockRenderThread();
        }
        ItemView itemView;
        try {
            lock.post(fadeTransition);
            lock.requestRender();
            itemView = fadeTransition.waitForTexture();
        } finally {
            if (wasLocked) {
                lock.lockRenderThread();
            }
        }
        // Null when cancelled, timed out or the draw failed; nothing is stored then.
        if (itemView == null) {
            return;
        }
        activity.getTaskPool().put("fade_texture", itemView);
    }

    public synchronized ItemView waitForTexture() {
        if (cancelled) {
            return null;
        }
        // Waits up to 100 ms. On timeout the capture is marked cancelled, so a later onIdle
        // discards the texture.
        if (!ready.block(100)) {
            cancelled = true;
            return null;
        }
        return texture;
    }

    private static String keyFor(String transitionIn, int count) {
        // Level 0 is the bare key; for example, ("fade_texture", 2) gives "fade_texture_2".
        if (count == 0) {
            return transitionIn;
        }
        return transitionIn + "_" + count;
    }

    @Override
    public boolean onIdle(GLCanvas canvas, boolean renderRequested) {
        if (cancelled) {
            texture = null;
        } else {
            // A runtime exception while drawing drops the texture, and the waiter receives null.
            try {
                canvas.bindTexture(texture);
                target.onDraw(canvas);
                canvas.unbindTexture();
            } catch (RuntimeException exception) {
                texture = null;
            }
        }
        // Opened on every path, so waitForTexture never has to wait out its timeout once onIdle
        // has run.
        ready.open();
        return false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public static Transition.Type popTransition(AbstractGalleryActivity activity) {
        if (transitionCount < 1) {
            return Transition.Type.None;
        }

        Transition.Type type = (Transition.Type) activity.getEventDispatcher().getOrDefault(keyFor(
                "transition-in", transitionCount), Transition.Type.None);
        // When the type already matches the base entry, it is returned without copying back or
        // popping.
        if (type == activity.getTaskPool().getOrDefault(keyFor("transition-in", 0), Transition.Type.None)) {
            return type;
        }
        activity.getTaskPool().put(keyFor("transition-in", 0), type);
        activity.getTaskPool().put(keyFor("fade_texture", 0), activity.getEventDispatcher().get(keyFor("fade_texture", transitionCount)));
        activity.getTaskPool().put(keyFor("transition-in-rect", 0), activity.getEventDispatcher().get(keyFor("transition-in-rect", transitionCount)));
        transitionCount--;
        // The dispatcher is cleared once the stack is empty.
        if (transitionCount < 1) {
            activity.getEventDispatcher().clear();
        }
        return type;
    }

    public static void pushTransition(AbstractGalleryActivity activity, Transition.Type type) {
        // The count rises even when the type at that level already matches and nothing is copied.
        transitionCount++;
        if (type == activity.getEventDispatcher().getOrDefault(keyFor("transition-in", transitionCount), Transition.Type.None)) {
            return;
        }
        activity.getEventDispatcher().put(keyFor("transition-in", transitionCount), type);
        activity.getEventDispatcher().put(keyFor("fade_texture", transitionCount), activity.getTaskPool().get(keyFor("fade_texture", 0)));
        activity.getEventDispatcher().put(keyFor("transition-in-rect", transitionCount), activity.getTaskPool().get(keyFor("transition-in-rect", 0)));
        activity.getEventDispatcher().put(keyFor("transition-in-rect", transitionCount), activity.getTaskPool().get(keyFor("transition-in-rect", 0)));
    }
}
