package com.motorola.cn.gallery.app;

import localtime.LocalTimeAlbumPage;

/**
 * The Photos tab (tab_time): the timeline of every local item. Started from the secure camera it
 * shows over the lock screen, where the title bar's select icon stays hidden.
 */
public class TimelinePage extends LocalTimeAlbumPage {

    /**
     * 0 while the page shows for the secure camera over the lock screen, 1 otherwise.
     */
    public Integer getSecurityState() {
        return activity.isSecureCameraCall ? 0 : 1;
    }
}
