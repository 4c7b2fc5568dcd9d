package readyfor;

import android.os.RemoteException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Stands in for the client of the ReadyFor desktop service (the phone-to-PC link of some devices),
 * which no machine here has. It behaves as a device on which the service is absent: never
 * connected, never ready, sending nothing.
 */
public class ReadyForClient {

    public interface Listener {
        void onConnectionStateChange(int status);

        void onSendFileStatus(int status, Bundle bundle);
    }

    public ReadyForClient(Context context) {
    }

    public boolean isReadyForConnected() {
        return false;
    }

    public void connect() {
    }

    public boolean bindRemoteFiles() {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    /**
     * With no service the files go nowhere; listeners hear nothing.
     */
    public void sendFiles(List<Uri> uris) throws RemoteException {
    }

    public void registerListener(Listener listener) {
    }

    public void unregisterListener(Listener listener) {
    }
}
