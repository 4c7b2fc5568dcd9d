package motorola.core_services.window;

import android.content.Context;

/**
 * Stand-in for motorola.core_services.window.MotoWindowManager, the Motorola SDK wrapper over the
 * window service's Motorola extensions (not in this tree): only the members that
 * motorola.core_services.misc.WaterfallManager calls. No package has asked for a display cutout
 * mode here, so every package gets the default mode, 0.
 */
public class MotoWindowManager {
    private static final MotoWindowManager INSTANCE = new MotoWindowManager();

    public static MotoWindowManager getInstance(Context context) {
        return INSTANCE;
    }

    public int getDisplayCutoutMode(String packageName) {
        return 0;
    }
}
