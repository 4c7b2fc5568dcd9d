package util;

import android.view.KeyEvent;

/**
 * Told of the key events the activity receives while registered with it.
 */
public interface KeyEventListener {
    /**
     * Gets each event as the activity received it, with its action and key code.
     */
    void onKeyEvent(KeyEvent event);
}
