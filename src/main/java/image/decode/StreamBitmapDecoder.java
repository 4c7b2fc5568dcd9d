package image.decode;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import engine.Resource;
import load.Options;
import load.ResourceDecoder;
import app.group.BitmapPool;
import pool.ByteArrayPool;
import util.ExceptionCatchingInputStream;
import util.ImageReader;

/** Decodes {@link android.graphics.Bitmap}s from {@link InputStream}s. */
public class StreamBitmapDecoder implements
        ResourceDecoder<InputStream, Bitmap> {

    private final Downsampler downsampler;
    private final ByteArrayPool byteArrayPool;

    public StreamBitmapDecoder(Downsampler downsampler,
            ByteArrayPool byteArrayPool) {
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
        // A buffered stream supplied by the caller is reused and stays the caller's to release.
        // Only a stream wrapped here is released below.
        if (source instanceof RecyclableBufferedInputStream) {
            bufferedStream = (RecyclableBufferedInputStream) source;
            ownsBufferedStream = false;
        } else {
            bufferedStream = new RecyclableBufferedInputStream(source, byteArrayPool);
            ownsBufferedStream = true;
        }

        // Read errors are held by this wrapper instead of being thrown into the decoder.
        // onDecodeComplete rethrows them afterwards.
        final ExceptionCatchingInputStream exceptionStream =
                ExceptionCatchingInputStream.obtain(bufferedStream);
        final ImageReader imageReader = new ImageReader(exceptionStream);
        final ExceptionRethrowingCallbacks callbacks =
                new ExceptionRethrowingCallbacks(bufferedStream, exceptionStream);
        try {
            return downsampler.decode(imageReader, outWidth, outHeight, options, callbacks);
        } finally {
            // This runs on success and failure alike, so pooled buffers go back even when decode
            // throws.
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
        public void onHeaderDecoded() {
            // Header parsing is done at this point, so the buffered stream's mark limit is fixed
            // here.
            bufferedStream.fixMarkLimit();
        }

        @Override
        public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled)
                throws IOException {
            // Returns the bitmap to the pool and rethrows any exception caught while reading.
            IOException e = exceptionStream.getException();
            // A held exception means the stream failed while the bitmap was read. The bitmap goes
            // back to the pool instead of to the caller.
            if (e != null) {
                if (downsampled != null) {
                    bitmapPool.put(downsampled);
                }
                throw e;
            }
        }
    }
}
