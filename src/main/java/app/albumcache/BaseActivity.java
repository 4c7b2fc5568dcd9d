/*
 * Base activity that clears the dismiss-keyguard window flag on pause when the app reports display
 * rotation set. On resume it reapplies a stored window brightness when a tip is visible and a
 * subclass has set one.
 */
package app.albumcache;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import app.group.BrightnessUtils;
import app.group.Logger;

public class BaseActivity extends AppCompatActivity {
    /**
     * -1 means no brightness has been set, and onResume then leaves the window alone.
     */
    private float brightness = -1.0f;

    @Override
    protected void onPause() {
        if (((GalleryAppImpl) getApplicationContext()).isDisplayRotationSet()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (((GalleryAppImpl) getApplicationContext()).isTipVisible() && brightness != -1.0f) {
            Logger.debug("BaseActivity", "setCameraBrightness:" + brightness);
            BrightnessUtils.setWindowBrightness(this, brightness);
        }
    }

    public float getBrightness() {
        return brightness;
    }

    protected void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
