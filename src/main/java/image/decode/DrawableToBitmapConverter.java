package image.decode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.Target;

/**
 * Turns a Drawable into a Bitmap resource. A BitmapDrawable's own Bitmap is handed out and never
 * goes back to the pool; other still drawables are drawn into a pooled Bitmap. Animated drawables
 * give null.
 */
final class DrawableToBitmapConverter {
    // Recycling a Bitmap that a BitmapDrawable still shows would break the drawable.
    private static final BitmapPool NO_RECYCLE_BITMAP_POOL = new BitmapPoolAdapter() {
        @Override
        public void put(Bitmap bitmap) {
        }
    };

    private DrawableToBitmapConverter() {
    }

    static Resource<Bitmap> convert(BitmapPool bitmapPool, Drawable drawable, int width, int height) {
        // Resolves state and level lists to the drawable actually shown.
        drawable = drawable.getCurrent();
        Bitmap result = null;
        boolean recyclable = false;
        if (drawable instanceof BitmapDrawable) {
            result = ((BitmapDrawable) drawable).getBitmap();
        } else if (!(drawable instanceof Animatable)) {
            result = drawToBitmap(bitmapPool, drawable, width, height);
            // Only bitmaps drawn here came from the pool, so only they may go back to it.
            recyclable = true;
        }
        return BitmapResource.obtain(result, recyclable ? bitmapPool : NO_RECYCLE_BITMAP_POOL);
    }

    private static Bitmap drawToBitmap(BitmapPool bitmapPool, Drawable drawable, int width, int height) {
        // The original size means the drawable's own size; without one nothing can be drawn.
        if (width == Target.SIZE_ORIGINAL) {
            width = drawable.getIntrinsicWidth();
        }
        if (height == Target.SIZE_ORIGINAL) {
            height = drawable.getIntrinsicHeight();
        }
        // A drawable without intrinsic size reports -1, so asking for the original size of such a
        // drawable gives null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // Detaches the bitmap from the canvas before it is handed out.
        canvas.setBitmap(null);
        return bitmap;
    }
}
