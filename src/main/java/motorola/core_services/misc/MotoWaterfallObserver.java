package motorola.core_services.misc;

import android.os.Binder;
import android.os.IBinder;

/**
 * Observer of the waterfall display state; MotoExtendManager registers its binder with the
 * extend service.
 */
public class MotoWaterfallObserver {
    /**
     * One binder for the object's whole life, so registering and unregistering use the same token.
     */
    private final IBinder waterfallObserver = new Binder();

    public IBinder getWaterfallObserver() {
        return waterfallObserver;
    }
}
