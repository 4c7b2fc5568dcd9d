/*
 * Checks, under Robolectric, that a started OrientationSensor turns one accelerometer reading into
 * a positive first tilt value for its listener. The shadow accelerometer is registered with the
 * system SensorManager before the sensor is built and started, and one event is then pushed
 * through the shadow manager to every listener registered with it.
 */
package com.motorola.cn.gallery.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.group.GalleryUtils;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest {

    /** Started on a device with an accelerometer, a reading of a sideways tilt tilts the view. */
    @Test
    public void aStartedSensorTiltsWithTheAccelerometersReading() {
        Context context = RuntimeEnvironment.getApplication();
        GalleryUtils.initDisplayConfig(context);
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before start(), so that starting finds an accelerometer to register with.
        shadowOf(manager).addSensor(accelerometer);
        float[] tilt = new float[3];
        OrientationSensor sensor = new OrientationSensor(context, (x, y, z) -> {
            tilt[0] = x;
            tilt[1] = y;
        });
        sensor.start();

        // The reading x = 5, y = 0, z = 8 is a sideways tilt with the device mostly face up; the
        // listener keeps only x and y, and only x is checked.
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[]{5f, 0f, 8f}).build();
        shadowOf(manager).sendSensorEventToListeners(event);

        assertTrue(tilt[0] > 0);
    }
}
