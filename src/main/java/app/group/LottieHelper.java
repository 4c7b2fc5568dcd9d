package app.group;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.motorola.cn.gallery.R;

/**
 * Fills the search page's "nothing here" animation view. The app's resources hold no animation
 * for it, so it shows the gallery's empty-album picture instead.
 */
public class LottieHelper {

    private LottieHelper() {
    }

    public static void setupAnimation(Context context, LottieAnimationView view) {
        // Any animation already playing is stopped so it does not keep running under the still
        // picture.
        view.cancelAnimation();
        view.setImageDrawable(context.getDrawable(R.drawable.ic_empty_icon));
    }
}
