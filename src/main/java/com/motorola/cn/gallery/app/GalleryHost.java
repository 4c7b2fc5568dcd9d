package com.motorola.cn.gallery.app;

/**
 * A page that picks the photos a home-screen widget shows: its album grid shows the widget's
 * title in the first slot.
 */
public interface GalleryHost {
}
