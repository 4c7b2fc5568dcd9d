package util;

import android.view.KeyEvent;

/**
 * Gets the left and right key presses of a keyboard while it is set on the activity.
 */
public interface KeyEventHandler {
    /**
     * The event comes whole; its key code and action tell which press it is.
     */
    void handleKeyEvent(KeyEvent event);
}
