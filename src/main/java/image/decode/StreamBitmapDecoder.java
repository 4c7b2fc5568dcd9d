/*
 * Decodes Bitmaps from input streams through Glide's Downsampler, first wrapping the stream in a
 * pooled buffer and an exception-catching layer. The Downsampler reports progress through
 * ExceptionRethrowingCallbacks, which share both wrappers with decode: they fix the buffer's mark
 * limit after the bounds pass and surface any read error once decoding ends. decode releases the
 * wrappers in its finally block whatever the outcome.
 */
package image.decode;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.ExceptionCatchingInputStream;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/** Decodes {@link android.graphics.Bitmap}s from {@link InputStream}s. */
public class StreamBitmapDecoder implements
        ResourceDecoder<InputStream, Bitmap> {

    private final Downsampler downsampler;
    private final ArrayPool byteArrayPool;

    public StreamBitmapDecoder(Downsampler downsampler,
            ArrayPool byteArrayPool) {
        this.downsampler = downsampler;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean handles(InputStream source, Options options) {
        return downsampler.handles(source);
    }

    @Override
    public Resource<Bitmap> decode(
            InputStream source,
            int outWidth, int outHeight,
            Options options) throws IOException {
        final RecyclableBufferedInputStream bufferedStream;
        final boolean ownsBufferedStream;
        // A stream already buffered this way is used as is and left for its owner to release;
        // otherwise a new buffer backed by the array pool is created and released here.
        if (source instanceof RecyclableBufferedInputStream) {
            bufferedStream = (RecyclableBufferedInputStream) source;
            ownsBufferedStream = false;
        } else {
            bufferedStream = new RecyclableBufferedInputStream(source, byteArrayPool);
            ownsBufferedStream = true;
        }

        // Read failures are stored on this wrapper rather than thrown mid-decode; onDecodeComplete
        // rethrows the stored error.
        final ExceptionCatchingInputStream exceptionStream =
                ExceptionCatchingInputStream.obtain(bufferedStream);
        final ExceptionRethrowingCallbacks callbacks =
                new ExceptionRethrowingCallbacks(bufferedStream, exceptionStream);
        try {
            return downsampler.decode(exceptionStream, outWidth, outHeight, options, callbacks);
        } finally {
            // Release runs on both the return and the exception path, giving back the wrapper and,
            // only when this call created it, the buffer.
            exceptionStream.release();
            if (ownsBufferedStream) {
                bufferedStream.release();
            }
        }
    }

    static class ExceptionRethrowingCallbacks implements Downsampler.DecodeCallbacks {
        private final RecyclableBufferedInputStream bufferedStream;
        private final ExceptionCatchingInputStream exceptionStream;

        ExceptionRethrowingCallbacks(RecyclableBufferedInputStream bufferedStream,
                ExceptionCatchingInputStream exceptionStream) {
            this.bufferedStream = bufferedStream;
            this.exceptionStream = exceptionStream;
        }

        @Override
        public void onObtainBounds() {
            // Runs once the image bounds are read, before the full decode.
            bufferedStream.fixMarkLimit();
        }

        @Override
        public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled)
                throws IOException {
            // Returns the bitmap to the pool and rethrows any exception caught while reading.
            IOException e = exceptionStream.getException();
            if (e != null) {
                // The null check covers decodes that failed before any bitmap was made.
                if (downsampled != null) {
                    bitmapPool.put(downsampled);
                }
                throw e;
            }
        }
    }
}
