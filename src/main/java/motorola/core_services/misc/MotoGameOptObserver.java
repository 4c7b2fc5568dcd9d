package motorola.core_services.misc;

import android.os.Binder;
import android.os.IBinder;

/**
 * Observer of game optimisation for a package; MotoExtendManager registers its binder with the
 * perf manager.
 */
public class MotoGameOptObserver {
    /**
     * One binder for the object's whole life, so registering and unregistering use the same token.
     */
    private final IBinder gameOptObserver = new Binder();

    public IBinder getGameOptObserver() {
        return gameOptObserver;
    }
}
