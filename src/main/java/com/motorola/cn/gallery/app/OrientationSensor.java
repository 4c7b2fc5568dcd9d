/*
 * Turns motion-sensor readings into a tilt vector (x, y, z) and passes every update to a
 * TiltCallback. The constructor picks the gyroscope, or the accelerometer when there is none.
 * start registers the listener and resets the vector to (0, 0, -gravity); stop unregisters it.
 * Accelerometer readings set the tilt directly, while gyroscope rates are integrated over elapsed
 * time with a slow decay towards the centre. In both paths x and y are clamped to ±maxTilt and z
 * is recomputed so the vector keeps length gravity. Both remap axes for the current display
 * rotation.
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

import checks.Assertions;
import app.group.GalleryUtils;

public class OrientationSensor {
    /**
     * The cosine and sine of this 10° angle weight the two terms that make up the accelerometer
     * tilt.
     */
    private final static float ANGLE_LIMIT_RAD = (float) Math.toRadians(10);
    private final static float COS_LIMIT = (float) Math.cos(ANGLE_LIMIT_RAD);
    private final static float SIN_LIMIT = (float) Math.sin(ANGLE_LIMIT_RAD);
    private final float gravity;
    private final float maxTilt;
    private Sensor sensor;
    private Context context;
    private TiltCallback callback;
    /**
     * Reset to -1 by start; the settle frames overwrite it before any gyroscope integration uses
     * it.
     */
    private long lastTimestamp = -1;
    private float tiltX;
    private float tiltY;
    private float tiltZ;
    private SensorListener listener = new SensorListener();
    /**
     * Number of gyroscope events after start that only settle the tilt instead of integrating.
     */
    private int settleFrames = 0;
    private Display display;

    public OrientationSensor(Context context, TiltCallback callback) {
        this.context = context;
        this.callback = callback;
        this.gravity = GalleryUtils.scaleByDensity(0.3f);
        // Capping x and y at half of gravity gives x² + y² ≤ 0.5·gravity², so the square root for
        // z never gets a negative argument.
        this.maxTilt = gravity * 0.5f;
        this.display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The gyroscope when the device has one, else the accelerometer; the listener takes both.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (this.sensor == null) {
            this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    private void updateFromAccelerometer(float x, float y, float z) {
        // Map the reading to the current display rotation.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                float t = x;
                x = -y;
                y = t;
                break;
            case Surface.ROTATION_180:
                x = -x;
                y = -y;
                break;
            case Surface.ROTATION_270:
                float t1 = x;
                x = y;
                y = -t1;
                break;
        }

        float norm2 = x * x + y * y + z * z;

        // The reading a scaled by -y/|a|², minus the unit y axis, gives the second direction p
        // that is blended with a.
        float k = -y / norm2;
        float px = k * x;
        float py = k * y - 1;
        float pz = k * z;

        float lenP = (float) Math.sqrt(px * px + py * py + pz * pz);
        float lenA = (float) Math.sqrt(norm2);

        // Example, device flat reading (0, 0, 9.8): k is 0 and p is (0, -1, 0), so tiltX is 0 and
        // tiltY is sin 10° × gravity, about 0.17·gravity.
        this.tiltX = Assertions.clamp(
                (x * COS_LIMIT / lenA + px * SIN_LIMIT / lenP) *
                        gravity, -maxTilt, maxTilt);

        this.tiltY = -Assertions.clamp(
                (y * COS_LIMIT / lenA + py * SIN_LIMIT / lenP) *
                        gravity, -maxTilt, maxTilt);

        this.tiltZ = -(float) Math.sqrt(
                gravity * gravity - tiltX * tiltX - tiltY * tiltY);
        callback.onTilt(this.tiltX, this.tiltY, this.tiltZ);
    }

    private void updateFromGyroscope(float x, float y, float z) {
        final long now = SystemClock.elapsedRealtime();

        // Sum of the absolute x and y rotation rates; z rotation is ignored.
        float mag = (x > 0 ? x : -x) + (y > 0 ? y : -y);
        // Too little or too much rotation, or still settling after start: ease back towards the center.
        if (mag < 0.15f || mag > 10 || settleFrames > 0) {
            settleFrames--;
            lastTimestamp = now;
            // The decay stops once both components are within gravity/20 of zero, so a tilt that
            // is already near centre is not reported again.
            if (tiltX > gravity / 20 || tiltX < -gravity / 20 || tiltY > gravity / 20 || tiltY < -gravity / 20) {
                tiltX *= 0.995f;
                tiltY *= 0.995f;
                tiltZ = (float) -Math.sqrt(
                        gravity * gravity - tiltX * tiltX - tiltY * tiltY);
                callback.onTilt(this.tiltX, this.tiltY, this.tiltZ);
            }
            return;
        }
        // Elapsed seconds times gravity times -tiltZ; at rest tiltZ is -gravity, so a 20 ms step
        // gives 0.02·gravity².
        float dt = ((now - lastTimestamp) / 1000f) * gravity * -tiltZ;
        lastTimestamp = now;

        float negY = -y;
        float negX = -x;

        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                x = negX;
                break;
            case Surface.ROTATION_180:
                float t = y;
                y = x;
                x = t;
                break;
            case Surface.ROTATION_270:
                y = negY;
                break;
            // In the natural rotation the rates swap axes and both change sign.
            default:
                x = negY;
                y = negX;
                break;
        }
        this.tiltX = (float) (tiltX + x * dt / Math.hypot(tiltZ, tiltX));
        this.tiltY = (float) (tiltY + y * dt / Math.hypot(tiltZ, tiltY));
        // The 0.995 factor applies on every integrated step too, so the tilt drifts back to the
        // centre when rotation stops.
        this.tiltX = Assertions.clamp(tiltX, -maxTilt, maxTilt) * 0.995f;
        this.tiltY = Assertions.clamp(tiltY, -maxTilt, maxTilt) * 0.995f;
        this.tiltZ = (float) -Math.sqrt(
                gravity * gravity - tiltX * tiltX - tiltY * tiltY);
        callback.onTilt(this.tiltX, this.tiltY, this.tiltZ);
    }

    public void stop() {
        if (sensor != null) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                    .unregisterListener(listener);
        }
    }

    /**
     * Recentres the vector without restarting the settle frames or touching the listener
     * registration.
     */
    public void reset() {
        lastTimestamp = SystemClock.elapsedRealtime();
        tiltX = tiltY = 0;
        this.tiltZ = -gravity;
        callback.onTilt(this.tiltX, this.tiltY, this.tiltZ);
    }

    public void start() {
        if (sensor != null) {
            SensorManager sensorManager =
                    ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
            sensorManager.registerListener(listener, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        lastTimestamp = -1;
        // The first 15 events only settle the tilt, which also fills lastTimestamp with a real
        // time.
        settleFrames = 15;
        tiltX = tiltY = 0;
        this.tiltZ = -gravity;
        callback.onTilt(this.tiltX, this.tiltY, this.tiltZ);
    }

    public interface TiltCallback {
        void onTilt(float x, float y, float z);
    }

    private class SensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings from any other sensor type are ignored.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    updateFromAccelerometer(
                            event.values[0], event.values[1], event.values[2]);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    updateFromGyroscope(
                            event.values[0], event.values[1], event.values[2]);
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    }
}
