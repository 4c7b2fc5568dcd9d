package base;

import android.content.Context;

/**
 * The index of the app's local files, made once per process on first use.
 */
public class LocalFileIndex {
    private final Context context;

    public LocalFileIndex(Context context) {
        // The index holds on to the context it was given for as long as it lives.
        this.context = context;
    }
}
