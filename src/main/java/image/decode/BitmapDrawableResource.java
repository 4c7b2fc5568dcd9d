package image.decode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * Adapts a Bitmap resource to BitmapDrawable. The Bitmap stays owned by the wrapped resource.
 */
public final class BitmapDrawableResource implements Resource<BitmapDrawable>,
    Initializable {
    private final Resources resources;
    private final Resource<Bitmap> bitmapResource;

    /**
     * Returns a new {@link BitmapDrawableResource} that wraps the given
     * {@link Bitmap} {@link Resource} using the given {@link Resources}, or
     * {@code null} if the given {@link Bitmap} resource is {@code null}.
     * 
     * @param resources
     *            The resources to use to create the new
     *            {@link BitmapDrawable}.
     * @param bitmapResource
     *            The {@link Bitmap} resource to wrap.
     */
    public static Resource<BitmapDrawable> create(
            Resources resources,
            Resource<Bitmap> bitmapResource) {
        // A null bitmap resource gives null rather than a wrapper, so a failed decode can be
        // passed straight through.
        if (bitmapResource == null) {
            return null;
        }
        return new BitmapDrawableResource(resources, bitmapResource);
    }

    private BitmapDrawableResource(
            Resources resources,
            Resource<Bitmap> bitmapResource) {
        this.resources = Preconditions.checkNotNull(resources);
        this.bitmapResource = Preconditions.checkNotNull(bitmapResource);
    }

    @Override
    public void initialize() {
        // Initialization is forwarded only when the wrapped resource is Initializable.
        if (bitmapResource instanceof Initializable) {
            ((Initializable) bitmapResource).initialize();
        }
    }

    /**
     * Returns the size of the underlying {@link Bitmap} resource.
     */
    @Override
    public int getSize() {
        return  bitmapResource.getSize();
    }

    @Override
    public Class<BitmapDrawable> getResourceClass() {
        return BitmapDrawable.class;
    }

    @Override
    public BitmapDrawable get() {
        // Each call builds a new drawable around the same Bitmap. All of these drawables become
        // invalid once recycle runs.
        return new BitmapDrawable(resources, bitmapResource.get());
    }

    @Override
    public void recycle() {
        bitmapResource.recycle();
    }
}
