/*
 * Adapts Glide's Downsampler to decode Bitmaps from file descriptors, passing the source,
 * requested size and options straight through.
 */
package image.decode;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

/** Decodes {@link Bitmap}s from {@link ParcelFileDescriptor}s. */
public final class ParcelFileDescriptorBitmapDecoder implements
        ResourceDecoder<ParcelFileDescriptor, Bitmap> {

    private final Downsampler downsampler;

    public ParcelFileDescriptorBitmapDecoder(Downsampler downsampler) {
        this.downsampler = downsampler;
    }

    /**
     * Any IOException from the Downsampler propagates to the caller.
     */
    @Override
    public Resource<Bitmap> decode(
            ParcelFileDescriptor source,
            int width, int height,
            Options options) throws IOException {
        return downsampler.decode(source, width, height, options);
    }

    @Override
    public boolean handles(ParcelFileDescriptor source, Options options) {
        // The options are ignored; whether a descriptor is handled depends on the Downsampler
        // alone.
        return downsampler.handles(source);
    }
}
