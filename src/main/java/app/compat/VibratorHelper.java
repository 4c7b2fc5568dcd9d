/*
 * Plays a vibration pattern only on devices that report a particular system feature, and
 * optionally only when haptic feedback is turned on. The feature check and the Vibrator service
 * are fetched once in the constructor.
 */
package app.compat;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

public class VibratorHelper {
    private Context context;
    private boolean hasDualVibrator = false;
    private Vibrator vibrator;

    public VibratorHelper(Context context) {
        this.context = context;
        this.hasDualVibrator = context.getPackageManager().hasSystemFeature("com.syteza.dual.vibrator");
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private boolean vibrateInternal(long[] pattern, int repeat, boolean checkHaptic) {
        if (!this.hasDualVibrator) {
            return false;
        }
        if (checkHaptic) {
            boolean hapticOff = false;
            // An unset setting reads as 0 and so counts as haptic feedback off.
            if (Settings.System.getInt(this.context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 0) {
                hapticOff = true;
            }
            if (hapticOff) {
                return false;
            }
        }
        // repeat is the pattern index to loop from, or -1 to play once.
        this.vibrator.vibrate(pattern, repeat);
        return true;
    }

    public boolean vibrate(int duration1, int duration2, int duration3, int duration4, int duration5, int duration6, int duration7, int repeat, boolean checkHaptic) {
        // The pattern holds -1 followed by the seven durations in order; the result is false when
        // nothing was played.
        return vibrateInternal(new long[]{-1, duration1, duration2, duration3, duration4, duration5, duration6, duration7}, repeat, checkHaptic);
    }
}
