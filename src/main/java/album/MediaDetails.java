package album;

import java.util.TreeMap;

/**
 * What the photo page's detail panel shows of an item, by index: the file's own facts (1-10, 200)
 * and what the camera wrote into it (100-110).
 */
public class MediaDetails {
    public static final int INDEX_TITLE = 1;
    public static final int INDEX_DATETIME = 3;
    public static final int INDEX_WIDTH = 5;
    public static final int INDEX_HEIGHT = 6;
    public static final int INDEX_MIMETYPE = 9;
    public static final int INDEX_SIZE = 10;
    public static final int INDEX_MAKE = 100;
    public static final int INDEX_MODEL = 101;
    public static final int INDEX_FOCAL_LENGTH = 103;
    public static final int INDEX_APERTURE = 105;
    public static final int INDEX_EXPOSURE_TIME = 107;
    public static final int INDEX_ISO = 108;
    public static final int INDEX_EXPOSURE_BIAS = 109;
    public static final int INDEX_FOCAL_LENGTH_35MM = 110;
    public static final int INDEX_PATH = 200;

    /**
     * A TreeMap keeps the entries sorted by index: file facts first, then camera facts, then the
     * path at 200.
     */
    private final TreeMap<Integer, Object> details = new TreeMap<>();

    /** Adds the entry unless value is null. */
    public void addDetail(int index, Object value) {
        // Null values are dropped, so getDetail gives null for any index that has no value.
        if (value != null) {
            details.put(index, value);
        }
    }

    public Object getDetail(int index) {
        return details.get(index);
    }
}
