/*
 * Integrates gyroscope angular rates over the time between samples into x and y offsets of the
 * eye. The offsets are clamped to a square, and z is taken from a sphere of radius userDistance
 * pushed back by the tilt angle. resume registers the sensor and resets the eye, and pause
 * unregisters it, so updates arrive only between the two. Each gyroscope sample reaches
 * onGyroscopeChanged through PositionListener and ends in one listener call.
 */
package com.motorola.cn.gallery.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import app.group.GalleryUtils;

/**
 * Follows where the user's eye is in front of the screen from the gyroscope, so the album grids
 * can tilt a little with the device. The listener gets the eye position in pixels; the z is the
 * (negative) distance of the eye from the screen. Without a gyroscope the eye stays centred.
 */
public class SendHelper {
    /**
     * The 10-degree tilt: its cosine scales motion in the plane of the screen, and its sine pushes
     * z further from the screen.
     */
    private static final float USER_ANGEL = (float) Math.toRadians(10);
    private static final float USER_ANGEL_COS = (float) Math.cos(USER_ANGEL);
    private static final float USER_ANGEL_SIN = (float) Math.sin(USER_ANGEL);
    private static final float MAX_VIEW_RANGE = 0.5f;
    private static final float USER_DISTANCE_METER = 0.3f;
    /**
     * While startTime holds this value, the next sample only sets the time base and moves nothing.
     */
    private static final int NOT_STARTED = -1;

    public interface Listener {
        void onGestureUpdate(float x, float y, float z);
    }

    private final Context context;
    private final Listener listener;
    private final Display display;
    private final float userDistance;
    private final float limit;
    private final Sensor sensor;
    private final PositionListener positionListener = new PositionListener();

    private float x;
    private float y;
    private float z;
    private long startTime = NOT_STARTED;

    public SendHelper(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        userDistance = GalleryUtils.meterToPixel(USER_DISTANCE_METER);
        limit = userDistance * MAX_VIEW_RANGE;
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wManager.getDefaultDisplay();
        SensorManager sManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no SensorManager or no gyroscope, sensor is null: resume only resets the eye, and
        // pause does nothing.
        sensor = sManager == null ? null : sManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    /**
     * Puts the eye back in front of the centre of the screen.
     */
    public void resetPosition() {
        startTime = NOT_STARTED;
        x = y = 0;
        // This z leaves out the sine term that onGyroscopeChanged adds. With userDistance 1000 px,
        // a reset gives -1000, while an update with x = y = 0 gives -1000 - 173.6.
        z = -userDistance;
        listener.onGestureUpdate(x, y, z);
    }

    public void resume() {
        if (sensor != null) {
            SensorManager sManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sManager.registerListener(positionListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        resetPosition();
    }

    public void pause() {
        if (sensor != null) {
            SensorManager sManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sManager.unregisterListener(positionListener);
        }
    }

    private void onGyroscopeChanged(float gx, float gy, float gz) {
        long now = SystemClock.elapsedRealtime();
        // The sum of absolute x and y rates; the z rate is ignored. Below 0.15 is treated as noise
        // and above 10 as a jump, and either one only restarts the timing. For example, gx = 0.1
        // and gy = -0.04 give 0.14, which is ignored.
        float distance = (gx > 0 ? gx : -gx) + (gy > 0 ? gy : -gy);
        if (distance < 0.15f || distance > 10 || startTime == NOT_STARTED) {
            startTime = now;
            return;
        }
        // Seconds since the previous accepted or reset sample.
        float t = (now - startTime) / 1000f;
        startTime = now;
        float dx;
        float dy;
        // The device axes are turned to match the screen's current rotation, so a tilt moves the
        // eye the same way on screen in every orientation.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                dx = gy;
                dy = -gx;
                break;
            case Surface.ROTATION_180:
                dx = -gx;
                dy = -gy;
                break;
            case Surface.ROTATION_270:
                dx = -gy;
                dy = gx;
                break;
            default:
                dx = gx;
                dy = gy;
                break;
        }
        // Rate times time gives an angle, which is scaled by the distance and the tilt cosine. For
        // example, dy = 0.5 rad/s, t = 0.1 s and userDistance 1000 move x by -0.5 * 0.1 * 1000 *
        // 0.985, about -49 px.
        x += -dy * t * userDistance * USER_ANGEL_COS;
        y += dx * t * userDistance * USER_ANGEL_COS;
        // Each axis is clamped to ±limit, which is half of userDistance. That keeps x² + y² at no
        // more than half of userDistance², so the square root below stays real.
        x = Math.max(-limit, Math.min(limit, x));
        y = Math.max(-limit, Math.min(limit, y));
        z = (float) -Math.sqrt(userDistance * userDistance - x * x - y * y) - userDistance * USER_ANGEL_SIN;
        listener.onGestureUpdate(x, y, z);
    }

    private class PositionListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The values are the angular rates around the device's x, y and z axes in rad/s; the z
            // rate is passed on but ignored.
            onGyroscopeChanged(event.values[0], event.values[1], event.values[2]);
        }
    }
}
