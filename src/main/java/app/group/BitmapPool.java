/*
 * Keeps mutable bitmaps for reuse within a byte budget and indexes each stored bitmap twice: in a
 * per-width bucket list for lookup by size, and in a list ordered by when it was pooled, for
 * eviction. put first lets trimTo evict the oldest entries to make room, then pushes the new entry
 * at the front of both lists; take unlinks a matching entry and hands its bitmap back. removeEntry
 * is the single unlink path, and the public methods are synchronized, so both lists and the size
 * counter change together under the pool's lock.
 */
package app.group;

import gallery.trace.Pool;
import gallery.trace.SimplePool;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class BitmapPool {
    private SparseArray<Entry> buckets = new SparseArray<>();
    private Entry head;
    private int maxSize;
    /**
     * This is the tail of the pool-order list, the entry put earliest, which trimTo evicts first;
     * head is the other end, the entry put last.
     */
    private Entry recentlyUsed;
    /**
     * Holds the sum of getByteCount over the stored bitmaps; trimTo compares it against maxSize.
     */
    private int size;
    private Pool<Entry> sourcePool;

    /**
     * Each entry is a node in two doubly linked lists at once: the bucket links join entries of
     * equal width, and the lru links order all entries by the time they were put.
     */
    protected static class Entry {
        Bitmap bitmap;
        Entry bucketNext;
        Entry bucketPrev;
        Entry lruNext;
        Entry lruPrev;

        protected Entry() {
        }
    }

    public BitmapPool(int initialSize, Pool<Entry> sourcePool) {
        this.size = 0;
        this.head = null;
        this.recentlyUsed = null;
        this.maxSize = initialSize;
        if (sourcePool == null) {
            this.sourcePool = new SimplePool(32);
        } else {
            this.sourcePool = sourcePool;
        }
    }

    // Evicts and recycles entries until the pool holds no more than maxSize - newSize bytes.
    private void trimTo(int newSize) {
        // For example, with maxSize 6990506 and 2000000 bytes incoming, entries are evicted from
        // the recentlyUsed end until size is at most 4990506 or the pool is empty.
        int targetSize = this.maxSize - newSize;
        while (true) {
            Entry entry = this.recentlyUsed;
            if (entry == null || this.size <= targetSize) {
                break;
            }
            removeEntry(entry, true);
        }
    }

    private void removeEntry(Entry entry, boolean removeMemory) {
        Entry bucketPrev = entry.bucketPrev;
        if (bucketPrev != null) {
            bucketPrev.bucketNext = entry.bucketNext;
        } else {
            // A null bucketPrev means the entry heads its width bucket, so the bucket's head moves
            // to the next entry, which may be null.
            this.buckets.put(entry.bitmap.getWidth(), entry.bucketNext);
        }
        Entry bucketNext = entry.bucketNext;
        if (bucketNext != null) {
            bucketNext.bucketPrev = entry.bucketPrev;
        }
        Entry lruPrev = entry.lruPrev;
        Entry lruNext = entry.lruNext;
        if (lruPrev != null) {
            lruPrev.lruNext = lruNext;
        } else {
            this.head = lruNext;
        }
        if (lruNext != null) {
            lruNext.lruPrev = lruPrev;
        } else {
            this.recentlyUsed = lruPrev;
        }
        entry.bucketNext = null;
        entry.lruNext = null;
        entry.bucketPrev = null;
        entry.lruPrev = null;
        // The width and the byte count are read while the bitmap is still live, before it is
        // recycled and the field is cleared.
        this.size -= entry.bitmap.getByteCount();
        // Eviction recycles the bitmap's memory; take passes false because its caller receives the
        // bitmap.
        if (removeMemory) {
            entry.bitmap.recycle();
        }
        entry.bitmap = null;
        this.sourcePool.release(entry);
    }

    /**
     * Pools a mutable bitmap for reuse, evicting the least recently pooled ones to make room.
     * Returns false, keeping nothing, for a recycled or immutable bitmap or one larger than the
     * whole pool.
     */
    public synchronized boolean put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return false;
        }
        int byteCount = bitmap.getByteCount();
        if (byteCount > this.maxSize) {
            return false;
        }
        trimTo(byteCount);
        Entry entry = this.sourcePool.acquire();
        if (entry == null) {
            entry = new Entry();
        }
        entry.bitmap = bitmap;
        int width = bitmap.getWidth();
        Entry bucketHead = this.buckets.get(width);
        entry.bucketNext = bucketHead;
        if (bucketHead != null) {
            bucketHead.bucketPrev = entry;
        }
        this.buckets.put(width, entry);
        entry.lruNext = this.head;
        if (this.head != null) {
            this.head.lruPrev = entry;
        } else {
            this.recentlyUsed = entry;
        }
        this.head = entry;
        this.size += byteCount;
        return true;
    }

    public synchronized void clear() {
        // Evicts every entry, since a target of maxSize - maxSize is zero bytes.
        trimTo(this.maxSize);
    }

    public synchronized Bitmap take(int width, int height) {
        // The newest entries sit at the front of each width bucket, so the most recently pooled
        // bitmap with the right height is the one returned.
        for (Entry entry = this.buckets.get(width); entry != null; entry = entry.bucketNext) {
            if (entry.bitmap.getHeight() == height) {
                Bitmap bitmap = entry.bitmap;
                removeEntry(entry, false);
                return bitmap;
            }
        }
        return null;
    }
}
