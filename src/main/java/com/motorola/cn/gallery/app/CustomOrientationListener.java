/*
 * Provides a reference-counted source of device orientation, hinge angle and hinge posture, built
 * on the accelerometer, the hinge-angle sensor and the first sensor whose name starts with "Hinge
 * Posture". Sensor events, display callbacks and orientation notifications all run on a private
 * HandlerThread. Accelerometer readings become degrees, are snapped to multiples of 90 with
 * 60-degree hysteresis and are stored in lastOrientation. Orientation changes while posture is 1,
 * posture changes and display changes are posted as message 0, which the handler passes to a
 * snapshot of the orientation listeners. enable and disable must be paired: the first enable
 * registers the sensors, and the last disable releases them 3 seconds later unless another enable
 * comes first.
 */
package com.motorola.cn.gallery.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.OrientationListener;

import java.util.ArrayList;

import app.group.ActivityStateUtils;

public class CustomOrientationListener {

    private SensorManager sensorManager;
    private int sensorDelay;
    private Sensor accelerometer;
    private Sensor postureSensor;
    private SensorEventListener sensorEventListener;
    /**
     * Holds the snapped orientation (0, 90, 180 or 270), or -1 when none has been accepted. A
     * value of -1 makes smoothOrientation take the next reading unconditionally, and releasing the
     * sensors resets it to -1.
     */
    private int lastOrientation = -1;

    private int hingeAngle = 0;
    private boolean sensorsEnabled = false;
    /**
     * Holds the last classified posture code (1, 2 or 3), or -1 when it is unknown or not yet
     * reported.
     */
    private int posture = -1;

    /**
     * Counts enable calls not yet matched by disable; the sensors are registered when it goes from
     * 0 to 1.
     */
    private int userCount = 0;
    private OrientationListener orientationListener;
    private Handler handler;
    private Sensor hingeSensor;
    private HandlerThread sensorThread = new HandlerThread("CustomOrientationEventListenerThread");
    private ArrayList<OrientationChangeListener> orientationListeners = new ArrayList<>();
    private ArrayList<HingeAngleListener> hingeListeners = new ArrayList<>();

    private Display display;
    private int displayRotation;
    private boolean displayListenerEnabled;
    private DisplayManager displayManager;
    /**
     * Receives callbacks only after enable has registered it, which happens only when
     * isSmallScreen is true and displayManager is set.
     */
    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {}

        @Override
        public void onDisplayChanged(int displayId) {

            if (display.getDisplayId() != displayId) {
                return;
            }
            // A rotation change re-posts the unchanged lastOrientation so orientation listeners
            // are notified and getOrientation reflects the new rotation.
            displayRotation = getDisplayRotation();
            Log.d("CustomOrientationEventListener", "onDisplayChanged " + displayRotation);
            Message msg = Message.obtain(handler);
            msg.what = 0;
            msg.arg1 = lastOrientation;
            handler.sendMessage(msg);
        }

        @Override
        public void onDisplayRemoved(int displayId) { }
    };

    /**
     * Only this constructor obtains the DisplayManager; an instance made with the two-argument
     * constructor keeps it null and never registers the display listener.
     */
    public CustomOrientationListener(Context context) {
        this(context, SensorManager. SENSOR_DELAY_NORMAL);
        displayManager = context.getSystemService(DisplayManager.class);
    }

    /**
     * The accelerometer is required: without it no event handler is created, and enable and
     * disable return early. The hinge and posture sensors may stay null. The handler thread is
     * started here and quit in finalize.
     */
    public CustomOrientationListener(Context context, int rate) {
        sensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE);

        sensorDelay = rate;
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        hingeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE);
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            String sensorName = sensor.getName();
            if (!TextUtils.isEmpty(sensorName) && sensorName.startsWith("Hinge Posture")) {
                postureSensor = sensor;
                break;
            }
        }

        if (accelerometer != null) {
            sensorEventListener = new SensorEventHandler();
        }

        sensorThread.start();
        handler = new Handler(sensorThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        ArrayList<OrientationChangeListener> listeners;
                        // Listeners are copied under the lock and called outside it, so a callback
                        // may add or remove listeners without a ConcurrentModificationException.
                        synchronized (CustomOrientationListener.this) {
                            listeners = new ArrayList<>(orientationListeners);
                        }
                        for(OrientationChangeListener listener: listeners){
                            listener.onOrientationChanged(msg.arg1);
                        }
                        break;
                    case 1:
                        // Message 1 is the delayed release posted by disable.
                        disableInternal();
                        break;
                }
            }
        };
    }

    /**
     * Maps a Display rotation constant from 0 to 3 to 0, 90, 180 or 270 degrees; any other value
     * gives 0.
     */
    public static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The distance is measured the short way round the circle before snapping to the nearest
     * multiple of 90. For example, last 0 and new 70 give (70 + 45) / 90 * 90 = 90. Last 0 and new
     * 330 differ by only 30, so 0 is kept. Last -1 and new 350 give 395 / 90 * 90 % 360 = 0.
     */
    private static int smoothOrientation(int newOrientation, int lastOrientation) {
        // Only snap to a new orientation once it is at least 60 degrees away from the last one.
        boolean isOrientationChanged = true;
        if (lastOrientation != -1) {
            int diff = Math.abs(newOrientation - lastOrientation);
            int degreeDiff = Math.min(diff, 360 - diff);

            isOrientationChanged = degreeDiff >= 60;
        }
        // Update orientation.
        return isOrientationChanged
                ? ((newOrientation + 45) / 90 * 90) % 360
                : lastOrientation;
    }

    public synchronized void removeHingeListener(HingeAngleListener listener) {
        if(hingeListeners.contains(listener)) {
            hingeListeners.remove(listener);
        }
    }

    public synchronized void removeOrientationListener(OrientationChangeListener listener) {
        if(orientationListeners.contains(listener)) {
            orientationListeners.remove(listener);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sensorThread.quitSafely();
    }

    public synchronized void addHingeListener(HingeAngleListener listener) {
        if(!hingeListeners.contains(listener)) {
            hingeListeners.add(listener);
        }
    }

    /**
     * Duplicates are skipped, so each listener is called at most once per message.
     */
    public synchronized void addOrientationListener(OrientationChangeListener listener) {
        if(!orientationListeners.contains(listener)) {
            orientationListeners.add(listener);
        }
    }

    /**
     * Runs on the handler thread and returns if a user has enabled again meanwhile. Otherwise it
     * unregisters the display listener and all three sensors, and it clears lastOrientation and
     * hingeAngle so the next enable starts without a previous reading.
     */
    private synchronized void disableInternal() {
        if (userCount > 0) {
            return;
        }
        Log.d("CustomOrientationEventListener", "disableInternal");
        if (displayListenerEnabled && displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
        }
        if (sensorsEnabled) {
            Log.d("CustomOrientationEventListener", "OrientationEventListener disabled");
            sensorManager.unregisterListener(sensorEventListener, accelerometer);
            sensorManager.unregisterListener(sensorEventListener, hingeSensor);
            sensorManager.unregisterListener(sensorEventListener, postureSensor);
            sensorsEnabled = false;
            lastOrientation = -1;
            hingeAngle = 0;
        }
    }

    /**
     * Unmatched calls are ignored. When the count reaches 0, release is deferred by 3000 ms
     * through message 1.
     */
    public synchronized void disable() {
        if (accelerometer == null) {
            Log.w("CustomOrientationEventListener", "Cannot detect sensors. Invalid disable");
            return;
        }

        if (userCount == 0) {
            return;
        }

        userCount--;
        if (userCount > 0) {
            Log.d("CustomOrientationEventListener", "skip disable still in use  " + userCount);
            return;
        }
        Log.d("CustomOrientationEventListener", "disable delay");
        if (userCount == 0) {
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    public synchronized void enable(Context context) {
        if (accelerometer == null) {
            Log.w("CustomOrientationEventListener", "Cannot detect sensors. Not enabled");
            return;
        }
        Log.d("CustomOrientationEventListener", "enable");
        // This branch runs when the delayed release is still pending. It cancels the release and
        // keeps the existing registration, display and displayRotation.
        if (userCount == 0 && sensorsEnabled) {
            handler.removeMessages(1);
            userCount += 1;
            Log.d("CustomOrientationEventListener", "has not release, continue use it");
            return;
        }

        userCount += 1;
        if (userCount > 1) {
            Log.d("CustomOrientationEventListener", "skip enable, current user count " + userCount);
            return;
        }

        Log.d("CustomOrientationEventListener", "real enable");

        // The display is taken from the first user's context; later enable calls do not change it.
        display = context.getDisplay();
        displayRotation = getDisplayRotation();

        // The display listener, and the fallback to displayRotation when the device lies flat,
        // apply only on small screens. lastOrientation is seeded so that it is defined before the
        // first accelerometer reading.
        displayListenerEnabled = ActivityStateUtils.isSmallScreen(context);
        if (displayListenerEnabled && displayManager != null) {
            lastOrientation = displayRotation;
            displayManager.registerDisplayListener(displayListener, handler);
        }

        if (!sensorsEnabled) {
            Log.d("CustomOrientationEventListener", "OrientationEventListener enabled");
            sensorManager.registerListener(sensorEventListener, accelerometer, sensorDelay, handler);
            sensorManager.registerListener(sensorEventListener, hingeSensor, sensorDelay, handler);
            sensorManager.registerListener(sensorEventListener, postureSensor, sensorDelay, handler);
            sensorsEnabled = true;
        }
    }

    public synchronized int getHingeAngle() {
        return hingeAngle;
    }

    /**
     * Adds the display rotation modulo 360, so 270 and 180 give 90. With no reading (-1) and
     * rotation 0 it returns -1, because Java's % keeps the dividend's sign.
     */
    public synchronized int getOrientation() {
        return (lastOrientation + displayRotation) % 360;
    }

    public synchronized int getPosture() {
        return posture;
    }

    /**
     * Not synchronized; it reads display, which only enable sets, so it needs a prior enable.
     */
    public int getDisplayRotation() {
        return rotationToDegrees(display.getRotation());
    }

    public synchronized int getLastOrientation() {
        return lastOrientation;
    }

    /**
     * Callbacks run on the background sensor thread, not the main thread, and the same method
     * receives both snapped angles and posture codes.
     */
    public interface OrientationChangeListener {

        /**
         * Called when the orientation or the hinge posture changes.
         *
         * @param orientation Orientation angle in degrees, or the posture value.
         */
        void onOrientationChanged(int orientation);
    }

    /**
     * Called directly on the sensor thread with the instance lock held, on every hinge event even
     * when the angle is unchanged.
     */
    public interface HingeAngleListener {

        /**
         * Called when the device hinge angle changes.
         *
         * @param orientation Hinge angle, in degrees.
         */
        void onHingeAngleChanged(int orientation);
    }

    class SensorEventHandler implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // reverse x, y, z
                float x = -sensorEvent.values[0];
                float y = -sensorEvent.values[1];
                float z = -sensorEvent.values[2];
                // If the device is flat, then it cannot determine the orientation.
                int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
                // The device counts as upright only when sqrt(x² + y²) >= |z| / 2. A device lying
                // still (x = y = 0, z = -9.8) fails this test and stays ORIENTATION_UNKNOWN.
                if ((x * x + y * y) * 4 >= z * z) {
                    float absOrientation = (float) Math.atan2(-y, x);
                    // Held upright in portrait, x = 0 and y = -9.8 give atan2(9.8, 0) = 90
                    // degrees, and therefore orientation 0. The loops bring any result into the
                    // range 0 to 359.
                    orientation = (90 - Math.round(absOrientation * (180 / (float) Math.PI)));
                    while (orientation >= 360) {
                        orientation -= 360;
                    }
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }

                if (orientationListener != null) {
                    orientationListener.onSensorChanged(Sensor.TYPE_ACCELEROMETER, sensorEvent.values);
                }

                synchronized (CustomOrientationListener.this) {
                    // Without a derived angle, small-screen mode falls back to the display
                    // rotation; otherwise the event is dropped.
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                        if (!displayListenerEnabled) {
                            return;
                        }
                        orientation = displayRotation; // use display rotate
                    }
                    int newOrientation = smoothOrientation(orientation, lastOrientation);
                    if (newOrientation != lastOrientation) {
                        lastOrientation = newOrientation;

                        Log.d("CustomOrientationEventListener", "onOrientationChanged " + lastOrientation);

                        // A change is stored in any posture but announced only while posture is 1.
                        if (posture == 1) {
                            Message msg = Message.obtain(handler);
                            msg.what = 0;
                            msg.arg1 = lastOrientation;

                            handler.sendMessage(msg);
                        }
                    }
                }
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_HINGE_ANGLE) {
                synchronized (CustomOrientationListener.this) {
                    // The values returned by those sensors is an angle between the hinge or rotational axis of the device and its starting position.
                    hingeAngle = (int) sensorEvent.values[0];
                    for (HingeAngleListener listener : hingeListeners) {
                        listener.onHingeAngleChanged(hingeAngle);
                    }
                }
            } else { // hinge posture sensor
                synchronized (CustomOrientationListener.this) {
                    int newPosture = -1;
                    // Events with fewer than three values leave posture untouched. The rules are
                    // tried in order: values[0] in [0, 45) with values[1] and values[2] not
                    // positive gives 1. values[0] in [0, 90) with values[1] at least 1 and
                    // values[2] not positive gives 2. values[0] in [45, 90) with the others not
                    // positive gives 3. Anything else, such as values[0] = 120, gives -1.
                    if (sensorEvent.values.length >= 3) {
                        if (sensorEvent.values[0] >= 0 && sensorEvent.values[0] < 45
                                && sensorEvent.values[1] <= 0
                                && sensorEvent.values[2] <= 0) {
                            newPosture = 1;
                            Log.d("CustomOrientationEventListener", "close");
                        } else if (sensorEvent.values[0] >= 0 && sensorEvent.values[0] < 90
                                &&  sensorEvent.values[1] >= 1
                                && sensorEvent.values[2] <= 0) {
                            newPosture = 2;
                            Log.d("CustomOrientationEventListener", "tent");
                        } else if (sensorEvent.values[0] >= 45 && sensorEvent.values[0] < 90
                                && sensorEvent.values[1] <= 0
                                && sensorEvent.values[2] <= 0) {
                            newPosture = 3;
                            Log.d("CustomOrientationEventListener", "stand");
                        } else {
                            Log.d("CustomOrientationEventListener", "unknown");
                        }
                        // Only a change is posted, and arg1 then carries the posture code rather
                        // than an angle.
                        if (newPosture != posture) {
                            posture = newPosture;

                            Message msg = Message.obtain(handler);
                            msg.what = 0;
                            msg.arg1 = newPosture;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
