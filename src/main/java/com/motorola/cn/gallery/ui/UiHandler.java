package com.motorola.cn.gallery.ui;

/**
 * A main-thread Handler whose messages are handled under the render lock, so they may change what
 * the GL views draw: the same handler as MainHandler, under the name that other callers use.
 */
public class UiHandler extends MainHandler {
    public UiHandler(InteractionLock root) {
        // Messages run under the lock given here, as for MainHandler.
        super(root);
    }
}
