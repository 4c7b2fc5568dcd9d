package com.motorola.cn.gallery.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syteza.cloudservice.lpcs.ILpcsManager;

import app.group.Logger;

/**
 * Binds the cloud app's LPCS service (in whichever of the two cloud packages is installed) and
 * hands its binder to CloudManager. With no cloud app the bind fails and CloudManager stays
 * unbound, which every caller reads as not logged in.
 */
public class CloudServiceConnection implements ServiceConnection {
    private static final String TAG = "CloudServiceConnection";
    static final String[] CLOUD_PACKAGES = {CloudManager.MOTO_CLOUD_PACKAGE_NAME, "com.syteza.cloudservice"};

    private final CloudManager cloudManager;

    private CloudServiceConnection(CloudManager cloudManager) {
        this.cloudManager = cloudManager;
    }

    /** Returns whether a cloud app's service could be bound. */
    public static boolean bind(Context context, CloudManager cloudManager) {
        // The packages are tried in order and the first successful bind stops the loop, so the
        // first package is used whenever both are installed.
        for (String packageName : CLOUD_PACKAGES) {
            Intent intent = new Intent(ILpcsManager.DESCRIPTOR).setPackage(packageName);
            try {
                // Each attempt gets its own connection object, so only the package that bound
                // calls back into CloudManager.
                if (context.bindService(intent, new CloudServiceConnection(cloudManager), Context.BIND_AUTO_CREATE)) {
                    return true;
                }
            } catch (SecurityException e) {
                // A refused bind is logged and the next package is tried; it never reaches the
                // caller.
                Logger.warn(TAG, "bind " + packageName + " refused: " + e.getMessage());
            }
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(TAG, "connected " + name);
        cloudManager.setIBinder(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug(TAG, "disconnected " + name);
        // After a disconnect CloudManager holds no binder until the service connects again.
        cloudManager.setIBinder(null);
    }
}
