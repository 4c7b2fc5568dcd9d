package album;

import core.GalleryApp;

/**
 * An entry of the album list that stands for a group of folders or a fixed slot (the camera
 * placeholder, "more others", the trash can), told apart by its system id.
 */
public class BucketAlbum extends MediaSet {
    private final GalleryApp mApplication;
    private final int mBucketId;
    private final int mType;
    private final String mName;
    private final String mSystemId;

    public BucketAlbum(Path2 path, GalleryApp application, int bucketId, int type, String name,
                       String systemId) {
        super(path, nextVersionNumber());
        mApplication = application;
        mBucketId = bucketId;
        mType = type;
        mName = name;
        mSystemId = systemId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public int getMediaType() {
        return mType;
    }

    @Override
    public int getSystemId() {
        try {
            return Integer.parseInt(mSystemId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isBucket() {
        return true;
    }
}
