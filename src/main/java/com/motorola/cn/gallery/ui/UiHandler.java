package com.motorola.cn.gallery.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler whose messages are handled under the render lock, so they may change what
 * the GL views draw.
 */
public class UiHandler extends Handler {
    private final InteractionLock root;

    public UiHandler(InteractionLock root) {
        super(Looper.getMainLooper());
        this.root = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        if (root == null) {
            super.dispatchMessage(message);
            return;
        }
        root.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            root.unlockRenderThread();
        }
    }
}
