/*
 * A Glide bitmap transformation that centre-crops each bitmap to a fixed width and height. Where a
 * given dimension is zero or negative, Glide's requested size is used instead. equals, hashCode
 * and the disk-cache key all depend on both dimensions, so two instances with the same size count
 * as the same transformation.
 */
package transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Scales and crops a picture to fill a grid cell of the given size.
 */
public class ResizeTransformation extends BitmapTransformation {
    private static final String ID = "transform.ResizeTransformation";
    private final int width;
    private final int height;

    public ResizeTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For example, width 200 and height 0 crop to 200 by outHeight.
        return TransformationUtils.centerCrop(pool, toTransform, width > 0 ? width : outWidth, height > 0 ? height : outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResizeTransformation && ((ResizeTransformation) o).width == width
                && ((ResizeTransformation) o).height == height;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + width * 31 + height;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // Eight bytes hold the two ints in big-endian order after the ID bytes, so a change in
        // either dimension gives a different cache key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(width).putInt(height).array());
    }
}
