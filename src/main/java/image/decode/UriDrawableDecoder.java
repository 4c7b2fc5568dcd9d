/*
 * Decodes Bitmaps for android.resource uris in two steps: ResourceDrawableDecoder loads a Drawable
 * at the requested size, then DrawableToBitmapConverter turns it into a Bitmap using the shared
 * BitmapPool.
 */
package image.decode;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Decodes {@link Bitmap Bitmaps} from {@code android.resource} {@link Uri uris} by
 * decoding a {@link Drawable} first and converting it.
 */
public class UriDrawableDecoder implements ResourceDecoder<Uri, Bitmap> {
    private final ResourceDrawableDecoder drawableDecoder;
    private final BitmapPool bitmapPool;

    public UriDrawableDecoder(ResourceDrawableDecoder drawableDecoder,
            BitmapPool bitmapPool) {
        this.drawableDecoder = drawableDecoder;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<Bitmap> decode(Uri source, int width, int height, Options options) {
        Resource<Drawable> drawableResource = drawableDecoder.decode(source, width, height, options);
        // Null from the drawable decoder is passed on as null, so the caller sees no result rather
        // than an error.
        if (drawableResource == null) {
            return null;
        }
        Drawable result = drawableResource.get();
        return DrawableToBitmapConverter.convert(bitmapPool, result, width, height);
    }

    @Override
    public boolean handles(Uri source, Options options) {
        // Only the uri scheme is checked; the options play no part, and any other scheme, such as
        // content or file, is refused.
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(source.getScheme());
    }
}
