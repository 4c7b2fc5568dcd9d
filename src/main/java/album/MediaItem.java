package album;

import android.graphics.Bitmap;

import app.group.ThreadPool;

/**
 * One photo or video. Items of a set are ordered newest first by DataManager.ITEM_COMPARATOR.
 */
public abstract class MediaItem extends MediaObject {
    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;
    // Longest side of the decoded bitmap for each request type; set from the screen size.
    private static int sThumbnailTargetSize = 640;
    /**
     * This is 200 pixels until setThumbnailSizes replaces both sizes.
     */
    private static int sMicrothumbnailTargetSize = 200;
    // Encoded thumbnails read back from the image cache go into these buffers.
    private static final BufferHolder sBufferHolder = new BufferHolder(4, 200 * 1024);

    // Set on the cover item of a burst group, with the number of shots in the group.
    public boolean isContinuous;
    public int continuousCount;
    // Whether SpecialPhotoResolver has looked up the item's special type.
    public boolean specialTypeResolved;
    private boolean active;
    // The burst album that the cover item of a burst group stands for.
    private MediaSet continuousGroup;
    // Set on an HDR+ shot (the HDR+ badge in the grids); plain HDR is told by name (GalleryUtils.isHdr).
    public boolean isHdrPlus;
    // The timeline turns the thumbnail of a selected item by its rotation.
    public boolean selected;
    // Cleared once the item's file is deleted (setExists): its album then shows no cover for it.
    public boolean isValid = true;

    public MediaItem(Path2 path, long version) {
        super(path, version);
    }

    public abstract String getMimeType();

    public abstract int getWidth();

    public abstract int getHeight();

    public MediaSet getContinuousGroup() {
        return continuousGroup;
    }

    public void setContinuousGroup(MediaSet group) {
        continuousGroup = group;
    }

    /** Whether the photo page is showing the item now; cleared when it leaves the screen. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** The item's facts for the photo page's detail panel. */
    public MediaDetails getDetails() {
        MediaDetails details = new MediaDetails();
        // The defaults of getName and getFilePath return null; addDetail then leaves those entries
        // out.
        details.addDetail(MediaDetails.INDEX_TITLE, getName());
        // A date of 0 means unknown, so no entry is made rather than showing the epoch.
        if (getDateInMs() != 0) {
            details.addDetail(MediaDetails.INDEX_DATETIME,
                    java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(getDateInMs())));
        }
        // Width, height and size are always added, even when 0, because boxed numbers are never
        // null.
        details.addDetail(MediaDetails.INDEX_WIDTH, getWidth());
        details.addDetail(MediaDetails.INDEX_HEIGHT, getHeight());
        details.addDetail(MediaDetails.INDEX_MIMETYPE, getMimeType());
        details.addDetail(MediaDetails.INDEX_SIZE, getSize());
        details.addDetail(MediaDetails.INDEX_PATH, getFilePath());
        return details;
    }

    /** Marks the item's file as present or gone, as a delete goes through. */
    public void setExists(boolean exists) {
        isValid = exists;
    }

    public String getName() {
        return null;
    }

    /** Date taken, in milliseconds; the sort key of an album. */
    public long getDateInMs() {
        return 0;
    }

    public int getRotation() {
        return 0;
    }

    public long getSize() {
        return 0;
    }

    /** The kind of item: the media type for plain images and videos, a special type otherwise. */
    public int getItemType() {
        // Special item classes override this to return their shadow type.
        return getMediaType();
    }

    /** The key the item is known by in search queries: its path string. */
    public String getItemKey() {
        return mPath.toString();
    }

    public String[] getTags() {
        return null;
    }

    public static int getTargetSize(int type) {
        // Every type other than TYPE_MICROTHUMBNAIL gets the thumbnail size.
        return type == TYPE_MICROTHUMBNAIL ? sMicrothumbnailTargetSize : sThumbnailTargetSize;
    }

    /**
     * Jobs made before this call keep the size they read; LocalVideo reads it when requestImage
     * builds the job.
     */
    public static void setThumbnailSizes(int thumbnailSize, int microThumbnailSize) {
        sThumbnailTargetSize = thumbnailSize;
        sMicrothumbnailTargetSize = microThumbnailSize;
    }

    public static BufferHolder getBufferHolder() {
        return sBufferHolder;
    }

    /** What the item's cached thumbnails are keyed by besides its path: changes when the file does. */
    public long getCacheKey() {
        return dataVersion;
    }

    /** A job that decodes the item's picture for the request type (TYPE_THUMBNAIL and so on). */
    public abstract ThreadPool.Job<Bitmap> requestImage(int type);
}
