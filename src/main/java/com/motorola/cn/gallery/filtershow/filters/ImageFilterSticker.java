package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;

import app.sticker.StickerItem;
import filter.FilterParameter;

/**
 * Draws the placed stickers into the photo. Each sticker's matrix is in the coordinates of the
 * sticker view, where the preview (offsetRight x offsetBottom) was fitted and centred in the view
 * (offsetLeft x offsetTop); the view is mapped back onto the bitmap being rendered.
 */
public class ImageFilterSticker extends ImageFilter {
    private StickerItem parameters;

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters == null || parameters.isEmpty()) {
            return bitmap;
        }
        // These offsets carry sizes, not positions: right and bottom are the preview's width and
        // height, left and top the view's.
        float previewWidth = parameters.getOffsetRight();
        float previewHeight = parameters.getOffsetBottom();
        float viewWidth = parameters.getOffsetLeft();
        float viewHeight = parameters.getOffsetTop();
        // A zero preview size would divide by zero when the image scale is computed below.
        if (previewWidth <= 0 || previewHeight <= 0) {
            return bitmap;
        }
        float fit = CropGeometry.getFitScale(previewWidth, previewHeight, viewWidth, viewHeight);
        Matrix viewToImage = new Matrix();
        // Moves the fitted preview's top-left corner to the origin. For example, a 100x50 preview
        // in a 200x200 view fits at 2, leaving margins of 0 and 50.
        viewToImage.postTranslate(-(viewWidth - previewWidth * fit) / 2, -(viewHeight - previewHeight * fit) / 2);
        // A single scale taken from the width keeps proportions. Stickers line up vertically only
        // when the bitmap has the preview's aspect ratio.
        float toImage = bitmap.getWidth() / (previewWidth * fit);
        viewToImage.postScale(toImage, toImage);

        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (StickerItem.StickerSnapshot sticker : parameters.getStickers()) {
            // The snapshot's flag is the sticker's flipped state; its mask is the flipped bitmap.
            Bitmap image = sticker.isSelected() && sticker.getMaskBitmap() != null
                    ? sticker.getMaskBitmap() : sticker.getBitmap();
            if (image == null || image.isRecycled()) {
                continue;
            }
            // Works on a copy so that postConcat leaves the snapshot's own matrix unchanged.
            Matrix matrix = new Matrix(sticker.getMatrix());
            matrix.postConcat(viewToImage);
            canvas.drawBitmap(image, matrix, paint);
        }
        return out;
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (StickerItem) parameter;
    }
}
