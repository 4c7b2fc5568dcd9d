package album;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A media path such as "/local/image/123". Paths are interned in one tree, so equal paths are the
 * same object, and each path remembers the MediaObject that DataManager made for it.
 */
public class Path2 {
    /**
     * One lock guards the whole tree: the child maps, the object references and the walks up
     * through parents.
     */
    private static final Object LOCK = new Object();

    private final Path2 parent;
    private final String segment;
    /**
     * Weak, so a MediaObject that nothing else holds can be collected; getObject then returns
     * null.
     */
    private WeakReference<MediaObject> object;
    private HashMap<String, Path2> children;

    Path2(Path2 parent, String segment) {
        this.parent = parent;
        this.segment = segment;
    }

    /**
     * Empty segments are skipped, so "/local//image/" and "local/image" give the same interned
     * node as "/local/image". An empty or all-slash string gives ROOT.
     */
    public static Path2 fromString(String s) {
        synchronized (LOCK) {
            Path2 current = PathTree.ROOT;
            for (String segment : split(s)) {
                current = current.getChild(segment);
            }
            return current;
        }
    }

    public static Path2 parse(String s) {
        return fromString(s);
    }

    /**
     * Creates the child on first use. Later calls with an equal segment return that same object,
     * which is why paths can be compared with ==.
     */
    public Path2 getChild(String segment) {
        synchronized (LOCK) {
            if (children == null) {
                children = new HashMap<>();
            } else {
                Path2 p = children.get(segment);
                if (p != null) {
                    return p;
                }
            }
            Path2 p = new Path2(this, segment);
            children.put(segment, p);
            return p;
        }
    }

    public Path2 getChild(int segment) {
        return getChild(String.valueOf(segment));
    }

    public Path2 getChild(long segment) {
        return getChild(String.valueOf(segment));
    }

    public Path2 getParent() {
        synchronized (LOCK) {
            return parent;
        }
    }

    public void setObject(MediaObject obj) {
        synchronized (LOCK) {
            object = new WeakReference<>(obj);
        }
    }

    public MediaObject getObject() {
        synchronized (LOCK) {
            return object == null ? null : object.get();
        }
    }

    /** Forgets the objects of every path under this one, this one included. */
    void clearObjects() {
        // Recurses while holding LOCK; Java monitors are reentrant, so the nested synchronized
        // blocks do not block.
        synchronized (LOCK) {
            object = null;
            if (children != null) {
                for (Path2 child : children.values()) {
                    child.clearObjects();
                }
            }
        }
    }

    /** The last segment, e.g. the media id of an item path or the bucket id of an album path. */
    public String getId() {
        return segment;
    }

    /** The first segment, e.g. "local" or "cloud". */
    public String getPrefix() {
        synchronized (LOCK) {
            Path2 p = this;
            // ROOT has no prefix. Without this check the loop below would step to ROOT's null
            // parent and fail.
            if (p == PathTree.ROOT) {
                return "";
            }
            // Stops at the child of ROOT; for "/local/image/1" that is "local".
            while (p.parent != PathTree.ROOT) {
                p = p.parent;
            }
            return p.segment;
        }
    }

    public String[] split() {
        synchronized (LOCK) {
            int n = 0;
            // Counts the segments first so the array can be filled back to front. ROOT adds no
            // segment, so ROOT gives an empty array.
            for (Path2 p = this; p != PathTree.ROOT; p = p.parent) {
                n++;
            }
            String[] segments = new String[n];
            int i = n - 1;
            for (Path2 p = this; p != PathTree.ROOT; p = p.parent) {
                segments[i--] = p.segment;
            }
            return segments;
        }
    }

    public static String[] split(String s) {
        ArrayList<String> segments = new ArrayList<>();
        for (String part : s.split("/")) {
            if (!part.isEmpty()) {
                segments.add(part);
            }
        }
        return segments.toArray(new String[0]);
    }

    @Override
    public String toString() {
        synchronized (LOCK) {
            StringBuilder sb = new StringBuilder();
            for (String segment : split()) {
                sb.append('/').append(segment);
            }
            return sb.toString();
        }
    }

    /** A local photo item path: /local/image/item/<id>. */
    public boolean isImage() {
        // An identity check is enough because fromString returns the one interned node. It also
        // creates that node if it does not exist yet.
        return getParent() == fromString("/local/image/item");
    }

    /** A local video item path: /local/video/item/<id>. */
    public boolean isVideo() {
        return getParent() == fromString("/local/video/item");
    }

    public boolean equalsIgnoreCase(String p) {
        return toString().equalsIgnoreCase(p);
    }
}
