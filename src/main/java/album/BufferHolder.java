package album;

import java.util.ArrayList;

/**
 * A small pool of byte buffers that encoded images are read into, so that loading thumbnails
 * from the image cache does not allocate a new array each time.
 */
public class BufferHolder {
    private final int capacity;
    private final int bufferSize;
    private final ArrayList<Buffer> pool = new ArrayList<>();

    public BufferHolder(int capacity, int bufferSize) {
        this.capacity = capacity;
        this.bufferSize = bufferSize;
    }

    /**
     * A pooled buffer when one is free, else a new one.
     */
    public synchronized Buffer getBuffer() {
        int n = pool.size();
        // Takes the last pooled buffer. New buffers are not counted against capacity, which bounds
        // only what is kept.
        return n > 0 ? pool.remove(n - 1) : new Buffer(bufferSize);
    }

    /**
     * Gives a buffer back for reuse; dropped when the pool is full or the buffer has grown.
     */
    public synchronized void recycle(Buffer buffer) {
        // Only buffers still of bufferSize are kept, so every pooled one has the size getBuffer
        // hands out.
        if (buffer.data.length != bufferSize || pool.size() >= capacity) {
            return;
        }
        // Reset so the next user does not see the last image's bounds.
        buffer.offset = 0;
        buffer.length = 0;
        pool.add(buffer);
    }

    public synchronized void clear() {
        pool.clear();
    }

    public static class Buffer {
        public byte[] data;
        public int offset;
        public int length;

        private Buffer(int size) {
            data = new byte[size];
        }
    }
}
