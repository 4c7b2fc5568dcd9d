package album;

import app.group.Constants;

/**
 * The order of the folder entries in the album lists: the camera folders (phone, then card) and
 * the Tencent, Sogou and WeiXin folders first, in that order; the others keep the order they came
 * in (newest first from BucketHelper).
 */
public class BucketSorter {
    private static final int[] PRIORITY_BUCKETS = {
            Constants.CAMERA_BUCKET_ID,
            Constants.SD_CAMERA_BUCKET_ID,
            Constants.TENCENT_BUCKET_ID,
            Constants.SOGOU_BUCKET_ID,
            Constants.WEIXIN_BUCKET_ID,
    };

    /** Sorts entries in place and returns them; null stays null. */
    public BucketHelper.BucketEntry[] sortBuckets(BucketHelper.BucketEntry[] entries) {
        if (entries == null) {
            return null;
        }
        // Entries before front are the priority ones placed so far. Each priority id found at or
        // after front moves there, and the entries in between shift right one place, keeping their
        // order. Example: [A, CAM, B, WX] becomes [CAM, WX, A, B]. Only the first entry with an id
        // moves; nulls are skipped.
        int front = 0;
        for (int bucketId : PRIORITY_BUCKETS) {
            for (int i = front; i < entries.length; i++) {
                if (entries[i] != null && entries[i].bucketId == bucketId) {
                    BucketHelper.BucketEntry entry = entries[i];
                    System.arraycopy(entries, front, entries, front + 1, i - front);
                    entries[front++] = entry;
                    break;
                }
            }
        }
        return entries;
    }

    /** The white-listed folders, in the same order as the others. */
    public BucketHelper.BucketEntry[] sortWhiteBuckets(BucketHelper.BucketEntry[] entries) {
        return sortBuckets(entries);
    }
}
