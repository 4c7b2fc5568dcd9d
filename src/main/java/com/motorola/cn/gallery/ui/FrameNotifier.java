/*
 * Keeps one shared list of frame listeners that exists only while it holds a listener, and calls
 * each of them with the frame number passed to notifyFrame.
 */
package com.motorola.cn.gallery.ui;

import java.util.ArrayList;

/**
 * Tells listeners that the photo view drew a frame; null from getInstance until someone listens.
 */
public class FrameNotifier {
    public interface FrameListener {
        void onFrame(int frame);
    }

    private static FrameNotifier sInstance;
    private final ArrayList<FrameListener> listeners = new ArrayList<>();

    public static synchronized FrameNotifier getInstance() {
        return sInstance;
    }

    public static synchronized void addListener(FrameListener listener) {
        if (sInstance == null) {
            sInstance = new FrameNotifier();
        }
        sInstance.listeners.add(listener);
    }

    public static synchronized void removeListener(FrameListener listener) {
        if (sInstance != null) {
            sInstance.listeners.remove(listener);
            if (sInstance.listeners.isEmpty()) {
                // Dropping the instance after the last listener makes getInstance return null
                // again.
                sInstance = null;
            }
        }
    }

    public synchronized void notifyFrame(int frame) {
        // Iterating a copy lets a listener add or remove listeners from inside onFrame.
        for (FrameListener listener : new ArrayList<>(listeners)) {
            listener.onFrame(frame);
        }
    }
}
