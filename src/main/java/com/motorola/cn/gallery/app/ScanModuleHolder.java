package com.motorola.cn.gallery.app;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held, for the processing pages that lay out and turn their
 * thumbnails by it. The activities enable it while they are shown.
 */
public class ScanModuleHolder extends OrientationEventListener {
    private final Context context;
    private volatile int deviceOrientation = 0;

    public ScanModuleHolder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN (reported while the device lies flat) is skipped, so the last known
        // value stays.
        if (orientation != ORIENTATION_UNKNOWN) {
            deviceOrientation = orientation;
        }
    }

    /**
     * The device's last known orientation in degrees, 0 to 359 (0 when not yet known).
     */
    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    /**
     * The main display's rotation in degrees: 0, 90, 180 or 270.
     */
    public int getScreenOrientation() {
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        // getRotation gives 0 to 3, one step per quarter turn, so ROTATION_270 (3) gives 270. With
        // no display this returns 0.
        return display == null ? 0 : display.getRotation() * 90;
    }
}
