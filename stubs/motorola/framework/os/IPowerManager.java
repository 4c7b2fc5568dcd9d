package motorola.framework.os;

import android.os.IWirelessPowerShareCallback;
import android.os.RemoteException;

/**
 * Stand-in for the Motorola build of the hidden android.os.IPowerManager (as returned by its
 * PowerManager.getService()): only the Motorola-only methods that
 * motorola.core_services.power.MotoPowerManager calls. It answers as a device without wireless
 * power share or a stylus: sharing stays off and unavailable, and stylus values are 0.
 */
public interface IPowerManager {
    IPowerManager NONE = new IPowerManager() {
    };

    // MotoPowerManager.WIRELESS_POWER_SHARE_UNAVAIL_REASON_HW_UNAVAILABLE
    int UNAVAIL_REASON_HW_UNAVAILABLE = 5;

    static IPowerManager getService() {
        return NONE;
    }

    default void setQuickDim(int durationMillis) throws RemoteException {
    }

    default void setQuickOff(float brightness) throws RemoteException {
    }

    default int setWirelessPowerShare(boolean enable) throws RemoteException {
        return -1;
    }

    default int getWirelessPowerShareState() throws RemoteException {
        return 0;
    }

    default int getLastWirelessPowerShareUnavailReason() throws RemoteException {
        return UNAVAIL_REASON_HW_UNAVAILABLE;
    }

    default void addWirelessPowerShareCallback(IWirelessPowerShareCallback callback) throws RemoteException {
    }

    default void removeWirelessPowerShareCallback(IWirelessPowerShareCallback callback) throws RemoteException {
    }

    default int getStylusId() throws RemoteException {
        return 0;
    }

    default int[] getStylusMac() throws RemoteException {
        return new int[0];
    }

    default int getStylusBattery() throws RemoteException {
        return 0;
    }

    default int getStylusStatus() throws RemoteException {
        return 0;
    }

    default int setStylusAttach(int online) throws RemoteException {
        return -1;
    }

    default void setStylusBattery(int battery) throws RemoteException {
    }
}
