package album;

import android.content.Context;

import java.io.File;

/**
 * The folder where pictures fetched from the network are kept, at most capacity bytes.
 */
public class DownloadCache {
    private final File root;
    private final long capacity;

    /**
     * Root and capacity are kept as given; context is not stored.
     */
    public DownloadCache(Context context, File root, long capacity) {
        this.root = root;
        this.capacity = capacity;
    }
}
