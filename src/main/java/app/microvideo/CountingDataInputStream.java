/*
 * Wraps an input stream and keeps a running count of the bytes consumed by reads and skips. It
 * also reads big-endian shorts, unsigned shorts and UTF-8 strings, throwing EOFException on short
 * input. The fixed-size reads go through readFully, which calls the counting read override, so
 * their bytes are counted too.
 */
package app.microvideo;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class CountingDataInputStream extends FilterInputStream {
    /**
     * Scratch space that is reused on every call; readShort fills only its first two bytes.
     */
    private final byte[] buffer;
    private final ByteBuffer bufferView;
    private int bytesRead;

    public CountingDataInputStream(InputStream stream) {
        super(stream);
        this.bytesRead = 0;
        this.buffer = new byte[8];
        this.bufferView = ByteBuffer.wrap(this.buffer);
    }

    public void readFully(byte[] bytes) throws IOException {
        this.readFully(bytes, 0, bytes.length);
    }

    public void readFully(byte[] bytes, int offset, int length) throws IOException {
        // Any count other than length, whether -1 at end of stream or a partial read, raises
        // EOFException.
        if (this.read(bytes, offset, length) != length) {
            throw new EOFException();
        }
    }

    public short readShort() throws IOException {
        this.readFully(this.buffer, 0, 2);
        ((Buffer) this.bufferView).rewind();
        return this.bufferView.getShort();
    }

    public String readString(int length) throws IOException {
        byte[] bytes = new byte[length];
        this.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public int readUnsignedShort() throws IOException {
        // The mask undoes sign extension, so the bytes FF FF read as short -1 give 65535.
        return this.readShort() & '\uffff';
    }

    public void skipFully(long byteCount) throws IOException {
        if (this.skip(byteCount) != byteCount) {
            throw new EOFException();
        }
    }

    @Override
    public int read() throws IOException {
        int value = this.in.read();
        int increment;
        // A -1 at end of stream consumes no byte, so it adds nothing to the count.
        if (value >= 0) {
            increment = 1;
        } else {
            increment = 0;
        }

        this.bytesRead += increment;
        return value;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        int count;
        count = this.in.read(bytes);

        if (count >= 0) {
            this.bytesRead += count;
        }

        return count;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        int count = this.in.read(bytes, offset, length);
        if (count >= 0) {
            this.bytesRead += count;
        }

        return count;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = this.in.skip(byteCount);
        this.bytesRead += (int)skipped;
        return skipped;
    }
}
