package com.motorola.cn.gallery.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

import gl.GLCanvas;

/**
 * A view drawn through GLCanvas on the GL thread. Views form a tree under the GL root: the root
 * lays out and draws its content view, which lays out and draws its components. Everything here
 * runs under the render lock.
 */
public class GLView {
    protected final Rect bounds = new Rect();

    private InteractionLock root;
    protected GLView parent;
    private ArrayList<GLView> components;
    private GLView motionTarget;

    /**
     * Sets the root of this view and of all its components.
     */
    public void attachToRoot(InteractionLock root) {
        // The root reaches all components through onAttachToRoot.
        onAttachToRoot(root);
    }

    public void detachFromRoot() {
        onDetachFromRoot();
    }

    public void addComponent(GLView component) {
        // A component has one parent at most.
        if (component.parent != null) {
            throw new IllegalStateException();
        }
        if (components == null) {
            components = new ArrayList<GLView>();
        }
        components.add(component);
        component.parent = this;
        // A component added to an attached view is attached at once.
        if (root != null) {
            component.onAttachToRoot(root);
        }
    }

    private int componentCount() {
        return components == null ? 0 : components.size();
    }

    public int getWidth() {
        return bounds.right - bounds.left;
    }

    public int getHeight() {
        return bounds.bottom - bounds.top;
    }

    public InteractionLock getGLRoot() {
        return root;
    }

    /**
     * Asks for a new frame.
     */
    public void invalidate() {
        InteractionLock root = getGLRoot();
        if (root != null) {
            root.requestRender();
        }
    }

    /**
     * Draws the view: its own content by default is its components, in order.
     */
    protected void onDraw(GLCanvas canvas) {
        for (int i = 0, n = componentCount(); i < n; ++i) {
            renderChild(canvas, components.get(i));
        }
    }

    protected void renderChild(GLCanvas canvas, GLView component) {
        int x = component.bounds.left;
        int y = component.bounds.top;
        // Components draw in their own coordinates; the translation is undone afterwards.
        canvas.translate(x, y);
        component.onDraw(canvas);
        canvas.translate(-x, -y);
    }

    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    protected boolean dispatchTouchEvent(MotionEvent event, int x, int y, GLView component, boolean checkBounds) {
        Rect rect = component.bounds;
        int left = rect.left;
        int top = rect.top;
        if (!checkBounds || rect.contains(x, y)) {
            // The event is shifted into the component's coordinates and shifted back either way,
            // so the caller sees it unchanged.
            event.offsetLocation(-left, -top);
            if (component.dispatchTouchEvent(event)) {
                event.offsetLocation(left, top);
                return true;
            }
            event.offsetLocation(left, top);
        }
        return false;
    }

    /**
     * Gives the event to the component under it, then to this view. A component that takes the
     * down gets the rest of the gesture.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // getAction keeps the pointer index bits; only DOWN, UP and CANCEL are compared.
        int action = event.getAction();
        if (motionTarget != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                // A new down while a target holds a gesture cancels the old one first, then is
                // dispatched afresh.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, x, y, motionTarget, false);
                cancel.recycle();
                motionTarget = null;
            } else {
                // The target gets the rest of the gesture even outside its bounds, and this view's
                // onTouchEvent never sees it.
                dispatchTouchEvent(event, x, y, motionTarget, false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    motionTarget = null;
                }
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // The topmost component, the last one drawn, is asked first.
            for (int i = componentCount() - 1; i >= 0; --i) {
                GLView component = components.get(i);
                if (dispatchTouchEvent(event, x, y, component, true)) {
                    motionTarget = component;
                    return true;
                }
            }
        }
        // Reached when no component took the down.
        return onTouchEvent(event);
    }

    /**
     * Places the view in its parent; onLayout is told whether the bounds changed.
     */
    public void layout(int left, int top, int right, int bottom) {
        boolean sizeChanged = setBounds(left, top, right, bottom);
        onLayout(sizeChanged, left, top, right, bottom);
    }

    private boolean setBounds(int left, int top, int right, int bottom) {
        // Only the size counts: (0,0,100,50) moved to (10,0,110,50) gives false.
        boolean sizeChanged = (right - left) != (bounds.right - bounds.left)
                || (bottom - top) != (bounds.bottom - bounds.top);
        bounds.set(left, top, right, bottom);
        return sizeChanged;
    }

    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
    }

    /**
     * Gets the bounds of the given descendant relative to this view.
     */
    public boolean getBoundsOf(GLView descendant, Rect out) {
        int xoffset = 0;
        int yoffset = 0;
        GLView view = descendant;
        while (view != this) {
            // A view that isn't a descendant ends the walk at null; out is left as it was.
            if (view == null) {
                return false;
            }
            Rect bounds = view.bounds;
            xoffset += bounds.left;
            yoffset += bounds.top;
            view = view.parent;
        }
        out.set(xoffset, yoffset, xoffset + descendant.getWidth(), yoffset + descendant.getHeight());
        return true;
    }

    protected void onAttachToRoot(InteractionLock root) {
        this.root = root;
        for (int i = 0, n = componentCount(); i < n; ++i) {
            components.get(i).onAttachToRoot(root);
        }
    }

    protected void onDetachFromRoot() {
        for (int i = 0, n = componentCount(); i < n; ++i) {
            // Components are detached before this view's root is cleared.
            components.get(i).onDetachFromRoot();
        }
        root = null;
    }

    public void lockRendering() {
        if (root != null) {
            root.lockRenderThread();
        }
    }

    public void unlockRendering() {
        if (root != null) {
            root.unlockRenderThread();
        }
    }
}
