package android.os;

/**
 * Stand-in for the hidden android.os.IWirelessPowerShareCallback of the Motorola framework: the
 * binder callback through which the power service reports wireless power share and stylus changes.
 */
public interface IWirelessPowerShareCallback extends IInterface {
    void onStateChanged(int state) throws RemoteException;

    void onAvailabilityChanged(boolean available) throws RemoteException;

    void onStylusStatusChanged(int status) throws RemoteException;

    void onStylusError(int error) throws RemoteException;

    void onStylusBatteryChanged(int batteryLevel) throws RemoteException;

    abstract class Stub extends Binder implements IWirelessPowerShareCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
