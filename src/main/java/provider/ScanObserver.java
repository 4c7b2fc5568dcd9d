package provider;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the scan table and posts message 10 (scan status changed) to the given handler on each
 * change.
 */
public class ScanObserver extends ContentObserver {

    public static final int MSG_SCAN_CHANGED = 10;

    private final Handler handler;

    public ScanObserver(Handler handler) {
        // The handler is also where onChange is delivered.
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Carries no URI; each change posts its own message.
        handler.sendEmptyMessage(MSG_SCAN_CHANGED);
    }
}
