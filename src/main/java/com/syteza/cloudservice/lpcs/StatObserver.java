/*
 * Sync-state callbacks from the cloud service. Implementers subclass StatObserverStub, which
 * registers itself under DESCRIPTOR and serves as its own binder, then pass it to
 * ILpcsManager.registerStatObserver.
 */
package com.syteza.cloudservice.lpcs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Observer of the cloud service's sync state (states are LPCSStat ordinals), its progress and its end.
 */
public interface StatObserver extends IInterface {

    /**
     * Must match the name the service uses on its side of the binder.
     */
    String DESCRIPTOR = "com.syteza.cloudservice.lpcs.StatObserver";

    void onObserve(int state, Bundle extras) throws RemoteException;

    void onStatChange(int state, Bundle extras) throws RemoteException;

    void onSyncEnd(boolean result, String msg, Bundle extras) throws RemoteException;

    void onSyncProgress(int type, int progress, Bundle extras) throws RemoteException;

    abstract class StatObserverStub extends Binder implements StatObserver {

        public StatObserverStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
