package com.motorola.cn.gallery.app;

import android.content.Context;

import java.util.EnumSet;

/**
 * The product's optional features. Those that need a device service or hardware that the app
 * can't count on (the ReadyFor desktop, an HDR display) are off; the rest are on.
 */
public class FeatureFlags {

    public enum Feature {
        READYFOR(false),
        SEARCH(true),
        SEARCHTAB(true),
        WIDGETTITLE(true),
        SHOWWIDGET(true),
        COLLAGE(true),
        HIDEPROGRESSBAR(false),
        DRAGANDDROP(true),
        EXPANSION(false),
        STICKER(true),
        USE2DHDR(false),
        VIDEOFILTER(true),
        WATERMARK(true);

        /**
         * A feature is enabled exactly when this is true.
         */
        final boolean defaultOn;

        Feature(boolean defaultOn) {
            this.defaultOn = defaultOn;
        }
    }

    /**
     * Filled once from defaultOn. Nothing in this class changes it afterwards, so isEnabled gives
     * the same answer everywhere.
     */
    private static final EnumSet<Feature> ENABLED = EnumSet.noneOf(Feature.class);

    static {
        for (Feature feature : Feature.values()) {
            if (feature.defaultOn) {
                ENABLED.add(feature);
            }
        }
    }

    /**
     * The flags are the same for every context; GalleryAppImpl holds one instance.
     */
    public FeatureFlags(Context context) {
    }

    public static boolean isEnabled(Feature feature) {
        return ENABLED.contains(feature);
    }

    /**
     * The photo page shows its details behind an info button rather than on swipe-up, and leaves
     * zoom to the info view; off, the photo view zooms and swipe-up shows the details.
     */
    public static boolean isInfoButtonEnabled() {
        // Always false, so the photo view zooms and swipe-up shows the details.
        return false;
    }
}
