package com.motorola.cn.gallery.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread handler whose messages are handled under the GL root's render lock, so they may
 * touch what the GL thread draws.
 */
public class MainHandler extends Handler {
    private final InteractionLock lock;

    public MainHandler(InteractionLock lock) {
        // Messages always run on the main thread, whatever thread builds the handler.
        super(Looper.getMainLooper());
        this.lock = lock;
    }

    @Override
    public void dispatchMessage(Message message) {
        // Without a lock, messages are dispatched unlocked.
        if (lock == null) {
            super.dispatchMessage(message);
            return;
        }
        // The render lock is held across callbacks and handleMessage alike, and released even if
        // they throw.
        lock.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            lock.unlockRenderThread();
        }
    }
}
