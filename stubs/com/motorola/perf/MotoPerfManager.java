package com.motorola.perf;

import android.os.Bundle;
import android.os.IBinder;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the hidden com.motorola.perf.MotoPerfManager of the Motorola framework (system
 * service "moto_perf"): only the members that motorola.core_services.misc.MotoExtendManager calls.
 * It answers as a device without per-app optimisation: no abilities, nothing is set.
 */
public class MotoPerfManager {
    public boolean setAppOptState(String ability, String packageName, Bundle abilities) {
        return false;
    }

    public Bundle getAppOptState(String ability, String packageName) {
        return null;
    }

    public List<String> getAppOptAbilities() {
        return Collections.emptyList();
    }

    public void registerGameOptObserver(String packageName, int interval, IBinder observer) {
    }

    public void unregisterGameOptObserver(String packageName, IBinder observer) {
    }
}
