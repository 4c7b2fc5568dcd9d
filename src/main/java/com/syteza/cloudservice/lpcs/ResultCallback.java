package com.syteza.cloudservice.lpcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that the cloud service calls once with the result of an asynchronous ILpcsManager call.
 */
public interface ResultCallback extends IInterface {

    /**
     * Must match the name the service uses for this callback.
     */
    String DESCRIPTOR = "com.syteza.cloudservice.lpcs.ResultCallback";

    /**
     * Called once for each asynchronous call it was passed to.
     */
    void onResult(CloudResult result) throws RemoteException;

    abstract class ResultCallbackStub extends Binder implements ResultCallback {

        public ResultCallbackStub() {
            // Registers this object under DESCRIPTOR so that in-process lookups find it.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
