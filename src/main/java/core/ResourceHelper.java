package core;

import android.content.Context;

/**
 * Remembers the orientation the activity's resources were read for, so the activity can tell when
 * a new helper is needed after a rotation.
 */
public class ResourceHelper {
    private final Context context;
    private int orientation;

    public ResourceHelper(Context context) {
        this.context = context;
        // Read in the constructor so getOrientation is valid at once.
        refresh();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Reads the orientation again after a configuration change.
     */
    public void refresh() {
        // A Configuration orientation constant. It changes only when refresh is called.
        orientation = context.getResources().getConfiguration().orientation;
    }
}
