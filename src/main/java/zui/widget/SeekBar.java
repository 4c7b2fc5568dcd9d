/*
 * SeekBar with haptic feedback: it vibrates on every touch-down, and again when progress lands on
 * the minimum, the maximum or a customized point while the bar is pressed. It registers itself as
 * the superclass change listener and keeps any caller's listener in userListener, so the vibration
 * check always runs first and each callback is then forwarded unchanged.
 */
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import res.DrawableRes;
import app.compat.SystemUtils;
import app.compat.VibratorHelper;

/**
 * SeekBar是进度条，该类带有振动功能
 */
public class SeekBar extends android.widget.SeekBar implements
    android.widget.SeekBar.OnSeekBarChangeListener {
    
    private int[] vibPoints;
    private VibratorHelper vibrator;
    /**
     * The caller's listener, which receives every callback after the vibration check.
     */
    private OnSeekBarChangeListener userListener;
    
    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVibrator(context);
    }
    
    private void initVibrator(Context context) {
        if (SystemUtils.isGamingDevice()) {
            setThumb(context.getDrawable(DrawableRes.seekbar_thumb));
        }
        vibrator = new VibratorHelper(context);
        // Calls super directly, because this class's override only stores userListener.
        super.setOnSeekBarChangeListener(this);
    }
    
    private void vibrateOnTouch() {
        if (vibrator != null) {
            vibrator.vibrate(2, 31, 31, 11, 11, 70, 70, -1,
                    true);
        }
    }
    
    /**
     * Uses isPressed rather than fromUser, so programmatic changes vibrate only while a finger is
     * down.
     */
    private void vibrateIfPressed() {
        if (isPressed()) {
            vibrateOnTouch();
        }
    }
    
    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar,
            int progress, boolean fromUser) {
        boolean isCustomizedVibrationPoint = false;
        if (progress == getMin() || progress == getMax()) {
            vibrateIfPressed();
        } else {
            // Linear scan, so order and duplicates do not matter. Example: points {25, 50} on a
            // 0..100 bar vibrate at 0, 25, 50 and 100.
            if (vibPoints != null && vibPoints.length > 0) {
                for (int i = 0; i < vibPoints.length; ++i) {
                    if (vibPoints[i] == progress) {
                        isCustomizedVibrationPoint = true;
                        break;
                    }
                }
                if (isCustomizedVibrationPoint) {
                    vibrateIfPressed();
                }
            }
        }
        if (userListener != null) {
            userListener.onProgressChanged(seekBar, progress,
                    fromUser);
        }
    }
    
    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        if (userListener != null) {
            userListener.onStartTrackingTouch(seekBar);
        }
    }
    
    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        if (userListener != null) {
            userListener.onStopTrackingTouch(seekBar);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on every touch-down, whatever the progress.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            vibrateOnTouch();
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * 个性化震动点,只有包含在vibPoints序列中的数值改变时才会振动
     * 
     * @params vibPoints 个性化震动点
     */
    public void setCustomizedVibPoint(int[] vibPoints) {
        this.vibPoints = vibPoints;
    }
    
    /**
     * This does not register with the superclass, so this instance stays the registered listener.
     */
    @Override
    public void
        setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        userListener = listener;
    }
    
}
