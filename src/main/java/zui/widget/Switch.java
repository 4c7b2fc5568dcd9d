/*
 * Platform Switch that vibrates when its checked state actually changes while attached to a window
 * and either pressed or forced through setForceVibration; any other setChecked call only logs.
 */
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import app.compat.VibratorHelper;

public class Switch extends android.widget.Switch {
	private VibratorHelper vibrator;
	private boolean forceVibration;

	
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVibrator(context);
	}
	
	private void initVibrator(Context context){
		vibrator = new VibratorHelper(context);
	}
	
	@Override
	public void setChecked(boolean checked) {
		// Captured before super.setChecked so that a call which changes nothing can be told apart.
		boolean oldChecked = isChecked();
		
		super.setChecked(checked);
		
		// The null check covers calls made before initVibrator has run.
		if(vibrator != null && isAttachedToWindow()) {
			if((oldChecked != checked) && (isPressed() || forceVibration)) {
				vibrator.vibrate(2, 40, 40, 15, 15, 100, 100, -1, true);
			} else {
				Log.d("switch", "not vibrated! isPressed()=" + isPressed());
			}
			
		}
	}
	
	/**
	 * 是否强制震动
	 * @param forceVibration
	 */
	public void setForceVibration(boolean forceVibration) {
		this.forceVibration = forceVibration;
	}
}
