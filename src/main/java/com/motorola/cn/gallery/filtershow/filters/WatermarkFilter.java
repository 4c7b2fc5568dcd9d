/*
 * Adds a photo-border watermark to a bitmap. apply copies the input, then loads each border layout
 * named in the editor parameters from a JSON asset. It sends that layout to one of four
 * compositors, chosen by border mode, the layout's outer-border flag and whether all four border
 * widths are positive. Each compositor brings the photo into a working size range and works out
 * width and height ratios against the editor's base size. It then draws the photo, the border
 * strips, frame marks or border picture, and the text and image labels onto new bitmaps. The Paint
 * objects, the matrix and fillColor are fields that every call reuses, and setParameter must run
 * before apply because every compositor reads watermarkParams.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;
import com.motorola.cn.gallery.filtershow.watermark.config.BorderUnitConfig;

import app.compat.SystemUtils;
import filter.FilterParameter;
import geometry.MatrixUtils;
import imaging.BitmapUtils;
import app.config.ResourceUtils;
import app.watermark.EditorParams;
import app.watermark.WatermarkItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WatermarkFilter extends ImageFilter {
    /**
     * Used only in the black-style branches of applyPictureBorder and applyWhRatioBorder. There
     * the cropped photo is scaled by this factor about its center and drawn slightly smaller
     * underneath the border overlay.
     */
    private final float scaleFactor = 0.99f;
    private final int maxDimension = 3072;
    private Context context;
    /**
     * apply compares getBorderMode() with this value first, so a matching mode always goes to
     * applyPictureBorder, whatever the layout's outer-border flag says.
     */
    public static int MODE_DUAL = 2;
    private EditorParams watermarkParams = null;
    /**
     * release is the only code shown that touches this bitmap; it recycles it when it is set and
     * then clears the field.
     */
    private Bitmap cachedBitmap = null;
    private Resources resources = null;
    /**
     * Read once from dimension resources in the constructor and cast to int, which truncates.
     * applyInnerFrame multiplies this radius and strokeWidth by the larger of wRatio and hRatio,
     * so frame marks grow with the output resolution.
     */
    private int cornerRadius;
    private int strokeWidth;
    private String deviceName;
    /**
     * The background painted behind the photo on every working canvas. apply replaces it for
     * sampling style 1 or 2, so a value left from an earlier call stays for any other style.
     */
    private int fillColor;

    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private Paint deviceInfoPaint;
    /**
     * Shared translation matrix for the device-info image. It is reset before each use, and only
     * the single translate that follows is applied to it.
     */
    private Matrix matrix;
    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw made on a
     * canvas that this filter is set on.
     */
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Takes its context from the GalleryAppImpl singleton, so that instance must exist before this
     * filter is built. The product name, fill color, corner radius and stroke width are read here
     * once, and later calls only use these cached values.
     */
    public WatermarkFilter() {
        matrix = new Matrix();
        bitmapPaint = new Paint();
        deviceInfoPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        context = GalleryAppImpl.getInstance().getContext();
        textPaint = new Paint();
        borderPaint = new Paint();
        deviceName = SystemUtils.getDisplayProductName();
        fillColor = context.getColor(R.color.watermark_fill_color);
        resources = context.getResources();
        bitmapPaint.setAntiAlias(true);
        cornerRadius = ((int) context.getResources().getDimension(R.dimen.watermark_path_corner));
        strokeWidth = ((int) context.getResources().getDimension(R.dimen.watermark_path_stroke_width));
        deviceInfoPaint.setAntiAlias(true);
    }

    /**
     * Builds the bottom information strip at full border width. It fills the strip with bgColor
     * and then draws the device-info image, capture info, logo and capture time in that order.
     * Each item is drawn only when the layout enables it and its text is not empty, and a later
     * item paints over an earlier one wherever they overlap.
     */
    private Bitmap drawInfoStrip(int bottomBorderWidth, int bottomBorderHeight, int bgColor, BorderUnitConfig config, float wRatio, float hRatio, int rightBorderWidth) {
        Bitmap bottomStrip = Bitmap.createBitmap(bottomBorderWidth, bottomBorderHeight, Bitmap.Config.ARGB_8888);
        Canvas bottomCanvas = new Canvas(bottomStrip);
        bottomCanvas.drawColor(bgColor);
        // The device-info image is drawn only when the system product name is non-empty, even
        // though the image itself is chosen from the watermark parameters. Style 1 takes
        // getDeviceInfoText and style 2 takes the alternate text, which is the reverse of the
        // inner-frame paths. For any other style the text stays null and drawDeviceInfo returns
        // without drawing.
        if (config.isShowDeviceInfo() && !TextUtils.isEmpty(deviceName)) {
            String deviceInfoText = null;
            int borderStyle = watermarkParams.getSampling();
            if (borderStyle == 1) {
                deviceInfoText = watermarkParams.getDeviceInfoText();
            } else if (borderStyle == 2) {
                deviceInfoText = watermarkParams.getAltDeviceInfoText();
            }
            drawDeviceInfo(bottomCanvas, config, deviceInfoText);
        }
        if (config.isShowCaptureInfo() && !TextUtils.isEmpty(watermarkParams.getCaptureInfo())) {
            drawCaptureInfo(bottomCanvas, config, wRatio, hRatio);
        }
        if (config.isShowLogo()) {
            drawLogo(bottomCanvas, config);
        }
        if ((config.isShowCaptureTime() && !TextUtils.isEmpty(watermarkParams.getCaptureTime()))) {
            drawCaptureTime(bottomCanvas, config, wRatio, hRatio, rightBorderWidth);
        }
        return bottomStrip;
    }

    /**
     * Builds a fullWidth by fullHeight bitmap that holds only the four border strips. Nothing is
     * drawn in the middle region. applyWhRatioBorder draws the photo first and lays this bitmap
     * over it, so the photo shows through that middle region.
     */
    private Bitmap composeBorderedBitmap(int fullWidth, int fullHeight, int leftBorderWidth, int topBorderHeight, int rightBorderWidth, int bottomBorderHeight, float wRatio, float hRatio, BorderUnitConfig config) {
        Bitmap bitmap = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int bgColor = Color.WHITE;
        int borderStyle = watermarkParams.getSampling();
        if (borderStyle == 1) {
            bgColor = Color.WHITE;
        } else if (borderStyle == 2) {
            bgColor = context.getResources().getColor(R.color.watermark_change_border_bg, null);
        }
        // The top strip spans the full width. The left and right strips then cover only the height
        // between the top and bottom strips, so the corners are painted once. For example, with
        // fullHeight 1000, top 50 and bottom 200, the side strips are 750 tall and start at y =
        // 50.
        if (topBorderHeight != 0) {
            Bitmap topStrip = createSolidBitmap(fullWidth, topBorderHeight, bgColor);
            canvas.drawBitmap(topStrip, 0, 0, null);
            topStrip.recycle();
        }
        if (bottomBorderHeight != 0) {
            // rightBorderWidth is passed down so drawCaptureTime can right-align the time just
            // inside the right border, not against the canvas edge.
            Bitmap bottomStrip = drawInfoStrip(fullWidth, bottomBorderHeight, bgColor, config, wRatio, hRatio, rightBorderWidth);
            canvas.drawBitmap(bottomStrip, 0, fullHeight - bottomBorderHeight, bitmapPaint);
            bottomStrip.recycle();
        }
        if (leftBorderWidth != 0) {
            Bitmap leftStrip = createSolidBitmap(leftBorderWidth, fullHeight - topBorderHeight - bottomBorderHeight, bgColor);
            canvas.drawBitmap(leftStrip, 0, topBorderHeight, null);
            leftStrip.recycle();
        }
        if (rightBorderWidth != 0) {
            Bitmap rightStrip = createSolidBitmap(rightBorderWidth, fullHeight - topBorderHeight - bottomBorderHeight, bgColor);
            canvas.drawBitmap(rightStrip, fullWidth - rightBorderWidth, topBorderHeight, null);
            rightStrip.recycle();
        }
        return bitmap;
    }

    /**
     * Draws corner marks and labels on a transparent overlay the size of the resized photo, then
     * composites the result. With no placements, the output is the photo with the overlay on top,
     * at the photo's size. With placements, the photo is moved on a preview-sized canvas, the
     * overlay stays fitted and unmoved, and the fitted area is cropped out.
     */
    private Bitmap applyInnerFrame(Bitmap srcBitmap, BorderUnitConfig config) {
        Bitmap resizedBitmap = srcBitmap;
        int baseWidth = watermarkParams.getWidth();
        int baseHeight = watermarkParams.getHeight();
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        int minSize = watermarkParams.getOffsetX();
        int maxSize = watermarkParams.getOffsetY();
        int smallBorderLen = Math.min(bitmapWidth, bitmapHeight);
        // The lower limit here is a quarter of getOffsetX(), while the other compositors use
        // getOffsetX() itself. Both scale factors come from the width: a small image is scaled so
        // its width becomes getOffsetX(). A large one is scaled so its width becomes 3072; for
        // example, 4000x3000 with getOffsetY() 1000 has 3000 > 2000 and becomes 3072x2304.
        if (smallBorderLen < minSize / 4) {
            float scale = 1 * 1.0f * minSize / bitmapWidth * 1.0f;
            resizedBitmap = BitmapUtils.scale(srcBitmap, scale);
        } else if (smallBorderLen > maxSize * 2) {
            float scale = 1 * 1.0f * 3072f / bitmapWidth * 1.0f;
            resizedBitmap = BitmapUtils.scale(srcBitmap, scale);
        }
        int outWidth = resizedBitmap.getWidth();
        int outHeight = resizedBitmap.getHeight();
        int retBorderLen = Math.min(outWidth, outHeight);
        float limLen = 0;

        // These ratios give the resized photo's size relative to the editor's base size, and they
        // scale strokes, text and placement offsets. For example, a 3072-wide photo against a base
        // of 1080 gives wRatio of about 2.844.
        float wRatio = (float) (1 * 1.0f * outWidth / baseWidth * 1.0f);
        float hRatio = (float) (1 * 1.0f * outHeight / baseHeight * 1.0f);
        Canvas canvas;
        Bitmap innerBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        // The overlay must stay transparent so that only the marks and labels cover the photo when
        // it is drawn on top.
        innerBitmap.eraseColor(Color.TRANSPARENT);
        canvas = new Canvas(innerBitmap);
        if (config.getInnerFrameLen() != 0) {
            // limLen is the arm length of each L-shaped corner mark, as a fraction of the photo's
            // smaller side. For example, an inner frame length of 0.1 on a 2304 smaller side gives
            // 230.4 px arms. When the frame length is 0, limLen stays 0, and the in-frame text
            // helpers read that as no width limit.
            limLen = config.getInnerFrameLen() * retBorderLen;
            borderPaint.setStrokeWidth(strokeWidth * Math.max(wRatio, hRatio));
            borderPaint.setPathEffect(new CornerPathEffect(cornerRadius * Math.max(wRatio, hRatio)));
            int color = Color.TRANSPARENT;
            if (watermarkParams.getSampling() == 1) {
                color = context.getResources().getColor(R.color.watermark_white_border_path_color, null);
            } else if (watermarkParams.getSampling() == 2) {
                color = context.getResources().getColor(R.color.watermark_black_border_path_color, null);
            }
            borderPaint.setColor(color);
            borderPaint.setStyle(Paint.Style.STROKE);
            // The insets are fractions of the smaller side. Math.abs below makes a negative layout
            // value act the same as a positive inset.
            float leftBorderWidth = (float) (config.getLeftBorderWidth() * retBorderLen);
            float topBorderHeight = (float) (config.getTopBorderHeight() * retBorderLen);
            float rightBorderWidth = (float) (config.getRightBorderWidth() * retBorderLen);
            float bottomBorderHeight = (float) (config.getBottomBorderHeight() * retBorderLen);
            // Corner marks of the inner frame: top-left, top-right, bottom-left, bottom-right
            Path path = new Path();
            path.reset();
            // Each path starts at the end of the vertical arm, goes to the corner, then runs along
            // the horizontal arm. The L is stroked, and CornerPathEffect rounds its bend with the
            // scaled radius.
            path.moveTo(1 * 1.0f * Math.abs(leftBorderWidth), Math.abs(topBorderHeight) * 1.0f + limLen);
            path.lineTo(1 * 1.0f * Math.abs(leftBorderWidth), Math.abs(topBorderHeight) * 1.0f);
            path.lineTo(Math.abs(leftBorderWidth) + limLen, 1 * 1.0f * Math.abs(topBorderHeight));
            canvas.drawPath(path, borderPaint);
            path.reset();
            path.moveTo(1 * 1.0f * outWidth - Math.abs(rightBorderWidth) - limLen, Math.abs(topBorderHeight) * 1.0f);
            path.lineTo(1 * 1.0f * outWidth - Math.abs(rightBorderWidth), Math.abs(topBorderHeight) * 1.0f);
            path.lineTo(1 * 1.0f * outWidth - Math.abs(rightBorderWidth), (Math.abs(topBorderHeight) * 1.0f) + limLen);
            canvas.drawPath(path, borderPaint);
            path.reset();
            path.moveTo(1 * 1.0f * Math.abs(leftBorderWidth), outHeight * 1.0f - Math.abs(bottomBorderHeight) - limLen);
            path.lineTo(1 * 1.0f * Math.abs(leftBorderWidth), 1 * 1.0f * outHeight - Math.abs(bottomBorderHeight));
            path.lineTo(Math.abs(leftBorderWidth) + limLen, 1 * 1.0f * outHeight - Math.abs(bottomBorderHeight));
            canvas.drawPath(path, borderPaint);
            path.reset();
            path.moveTo(outWidth * 1.0f - Math.abs(rightBorderWidth), outHeight * 1.0f - Math.abs(bottomBorderHeight) - limLen);
            path.lineTo(outWidth * 1.0f - Math.abs(rightBorderWidth), 1 * 1.0f * outHeight - Math.abs(bottomBorderHeight));
            path.lineTo((1 * 1.0f * outWidth) - Math.abs(rightBorderWidth) - limLen, 1 * 1.0f * outHeight - Math.abs(bottomBorderHeight));
            canvas.drawPath(path, borderPaint);
        }
        // With a frame, the device-info image is anchored at the inner bottom-left corner and
        // sized against the smaller side. Without a frame, drawDeviceInfo places it by layout
        // fractions of the whole overlay, using the text choice that is the reverse of
        // drawInfoStrip's.
        if (config.isShowDeviceInfo()) {
            if (config.getInnerFrameLen() != 0) {
                float innerMargin = config.getInnerMargin();
                innerMargin = 1 * 1.0f * innerMargin * retBorderLen;
                float y;
                float x;
                // y is the inner bottom edge, moved up by the bottom inset, the stroke width and
                // the margin. drawDeviceInfoInFrame subtracts the image height, so the image sits
                // just above this point.
                y = (1 * 1.0f * outHeight) - Math.abs(config.getBottomBorderHeight() * retBorderLen) - borderPaint.getStrokeWidth() - innerMargin;
                x = innerMargin + Math.abs(config.getLeftBorderWidth() * retBorderLen) + borderPaint.getStrokeWidth();
                drawDeviceInfoInFrame(canvas, config, x, y, limLen, innerMargin, retBorderLen);
            } else {
                int borderStyle = watermarkParams.getSampling();
                String deviceInfoText = null;
                if (borderStyle == 1) {
                    deviceInfoText = watermarkParams.getAltDeviceInfoText();
                } else if (borderStyle == 2) {
                    deviceInfoText = watermarkParams.getDeviceInfoText();
                }
                drawDeviceInfo(canvas, config, deviceInfoText);
            }
        }
        // Anchored at the inner bottom-right corner; drawCaptureInfoInFrame subtracts the text
        // width from x to right-align. Unlike device info, this is also drawn when there is no
        // frame; limLen is then 0 and the text is not shrunk.
        if (config.isShowCaptureInfo()) {
            float innerMargin = config.getInnerMargin();
            innerMargin = 1 * 1.0f * innerMargin * retBorderLen;
            float y = (1 * 1.0f * outHeight) - Math.abs(config.getBottomBorderHeight() * retBorderLen) - borderPaint.getStrokeWidth() - innerMargin;
            float x = (1 * 1.0f * outWidth) - Math.abs(config.getRightBorderWidth() * retBorderLen) - borderPaint.getStrokeWidth() - innerMargin;
            drawCaptureInfoInFrame(canvas, config, wRatio, hRatio, x, y, limLen, innerMargin, retBorderLen);
        }
        // Anchored at the inner top-right corner. y is a top edge here, and drawCaptureTimeInFrame
        // adds the text height so the baseline falls below it.
        if (config.isShowCaptureTime()) {
            float innerMargin = config.getInnerMargin();
            innerMargin = 1 * 1.0f * innerMargin * retBorderLen;
            float y = innerMargin + Math.abs(config.getTopBorderHeight() * retBorderLen) + borderPaint.getStrokeWidth();
            float x = (1 * 1.0f * outWidth) - Math.abs(config.getRightBorderWidth() * retBorderLen) - borderPaint.getStrokeWidth() - innerMargin;
            drawCaptureTimeInFrame(canvas, config, wRatio, hRatio, x, y, limLen, innerMargin, retBorderLen);
        }
        Canvas canvasBig;
        Bitmap retBitmap;
        // With no placements, the photo and the overlay are both outWidth by outHeight and are
        // drawn at the origin. fillColor therefore shows only where the photo itself is
        // transparent.
        if (watermarkParams.getPlacements().size() == 0) {
            retBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            canvasBig = new Canvas(retBitmap);
            canvasBig.drawColor(fillColor);
            Matrix matrixInner = new Matrix();
            canvasBig.drawBitmap(resizedBitmap, matrixInner, bitmapPaint);
            canvasBig.drawBitmap(innerBitmap, matrixInner, bitmapPaint);
            innerBitmap.recycle();
            return retBitmap;
        }
        // The preview canvas is getOpacity() times wRatio wide and getSpacing() times hRatio tall.
        // The photo is positioned inside it, and only the fitted rect is kept.
        retBitmap = Bitmap.createBitmap((int) (watermarkParams.getOpacity() * wRatio), (int) (watermarkParams.getSpacing() * hRatio), Bitmap.Config.ARGB_8888);
        canvasBig = new Canvas(retBitmap);
        canvasBig.drawColor(fillColor);
        // rect is where an outWidth by outHeight image fits, centered in the preview canvas. The
        // final crop takes exactly this rect.
        Rect rect = computeFitRect(outWidth, outHeight, canvasBig.getWidth(), canvasBig.getHeight());
        // The transform stored in the parameters is used as it is unless
        // ResourceUtils.matrixEnabled is set. When it is set, the transform is reset and replaced
        // by a fit matrix for rect, followed by the placement moves.
        Matrix innerBitmapMatrix = watermarkParams.getTransform();
        if (ResourceUtils.matrixEnabled) {
            innerBitmapMatrix.reset();
            innerBitmapMatrix = MatrixUtils.computeFitMatrix(rect, outWidth, outHeight, 0);

            if (watermarkParams.getPlacements().size() != 0) {
                // Every placement post-concatenates a translate by its position times the ratios,
                // so each one applies on top of the ones before it. A scale about its scaled
                // anchor follows. A placement with a null anchor or a scale of exactly 1 only
                // translates.
                for (int i = 0; i < watermarkParams.getPlacements().size(); i++) {
                    WatermarkItem watermarkItem = (WatermarkItem) watermarkParams.getPlacements().get(i);
                    float scale = watermarkItem.getScale();
                    PointF pivot = watermarkItem.getAnchor();
                    innerBitmapMatrix.postTranslate(watermarkItem.getPositionX() * wRatio, watermarkItem.getPositionY() * hRatio);
                    if (pivot == null || scale == 1) {
                        continue;
                    }
                    innerBitmapMatrix.postScale(watermarkItem.getScale(), watermarkItem.getScale(), watermarkItem.getAnchor().x * wRatio, watermarkItem.getAnchor().y * hRatio);
                }
            }
        }
        canvasBig.drawBitmap(resizedBitmap, innerBitmapMatrix, bitmapPaint);
        // innerBitmap is outWidth by outHeight, so this fit gives the same rect as the photo's
        // base fit. The marks therefore line up with the unmoved photo frame and ignore the
        // placement transforms.
        innerBitmapMatrix = MatrixUtils.computeFitMatrix(computeFitRect(innerBitmap.getWidth(), innerBitmap.getHeight(), canvasBig.getWidth(), canvasBig.getHeight()),
                innerBitmap.getWidth(), innerBitmap.getHeight(), 0);
        canvasBig.drawBitmap(innerBitmap, innerBitmapMatrix, bitmapPaint);
        // The crop to rect drops the fill margins, so the result has the fitted image's size at
        // preview scale.
        Bitmap innerBitmapCrop = Bitmap.createBitmap(retBitmap, rect.left, rect.top, rect.width(), rect.height());
        innerBitmap.recycle();
        retBitmap.recycle();
        return innerBitmapCrop;
    }

    /**
     * Uses a picture asset as the border: style 2 takes the black-border picture and style 1 the
     * white one, scaled to the photo's height. The photo is fitted into the border picture's rect
     * on a preview-sized canvas and moved by the placements. Style 1 draws the border over the
     * photo and crops. Any other style crops the photo, draws the border alone, and lays it over
     * the photo shrunk by scaleFactor.
     */
    private Bitmap applyPictureBorder(Bitmap srcBitmap, BorderUnitConfig config) {
        Bitmap resizedImage = srcBitmap;
        int baseWidth = watermarkParams.getWidth();
        int baseHeight = watermarkParams.getHeight();
        int originWidth = srcBitmap.getWidth();
        int originHeight = srcBitmap.getHeight();
        int minSize = watermarkParams.getOffsetX();
        int maxSize = watermarkParams.getOffsetY();
        String borderPath = null;
        if (watermarkParams.getSampling() == 2) {
            borderPath = config.getBlackBorderPic();
        } else if (watermarkParams.getSampling() == 1) {
            borderPath = config.getWhiteBorderPic();
        }
        // The lower limit here is getOffsetX() itself. As in the other compositors, both branches
        // compute their scale from the width.
        if (Math.min(originWidth, originHeight) < minSize) {
            float scale = 1 * 1.0f * minSize / originWidth * 1.0f;
            resizedImage = BitmapUtils.scale(srcBitmap, scale);
        } else if (Math.min(originWidth, originHeight) > maxSize * 2) {
            float scale = 1 * 1.0f * 3072f / originWidth * 1.0f;
            resizedImage = BitmapUtils.scale(srcBitmap, scale);
        }
        originWidth = resizedImage.getWidth();
        originHeight = resizedImage.getHeight();
        // Scaled so its height matches the resized photo's height, which keeps the border picture
        // in proportion to the image it frames.
        Bitmap borderPic = loadAssetBitmap(borderPath, originHeight);
        float wRatio = (float) (1 * 1.0f * originWidth / baseWidth * 1.f);
        float hRatio = (float) (1 * 1.0f * originHeight / baseHeight * 1.f);
        int finalWidth = (int) (watermarkParams.getOpacity() * wRatio);
        int finalHeight = (int) (watermarkParams.getSpacing() * hRatio);
        Bitmap innerBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(innerBitmap);
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(fillColor);
        // rect fits the border picture, not the photo, into the preview canvas. The photo's base
        // matrix is built from this same rect, so the photo and the border share one placement
        // area.
        Rect rect = computeFitRect(borderPic.getWidth(), borderPic.getHeight(), finalWidth, finalHeight);
        Matrix leftPicMatrix = watermarkParams.getTransform();
        if (ResourceUtils.matrixEnabled) {
            leftPicMatrix.reset();
            leftPicMatrix = MatrixUtils.computeFitMatrix(rect, originWidth, originHeight, 0);

            if (watermarkParams.getPlacements().size() != 0) {
                for (int i = 0; i < watermarkParams.getPlacements().size(); i++) {
                    WatermarkItem watermarkItem = (WatermarkItem) watermarkParams.getPlacements().get(i);
                    float scale = watermarkItem.getScale();
                    PointF pivot = watermarkItem.getAnchor();
                    leftPicMatrix.postTranslate(watermarkItem.getPositionX() * wRatio, watermarkItem.getPositionY() * hRatio);
                    if (pivot == null || scale == 1) {
                        continue;
                    }
                    leftPicMatrix.postScale(watermarkItem.getScale(), watermarkItem.getScale(), watermarkItem.getAnchor().x * wRatio, watermarkItem.getAnchor().y * hRatio);
                }
            }
        }
        // In this branch the border is drawn directly over the photo, and the crop holds both.
        if (watermarkParams.getSampling() == 1) {
            canvas.drawBitmap(resizedImage, leftPicMatrix, bitmapPaint);
            leftPicMatrix = MatrixUtils.computeFitMatrix(rect, borderPic.getWidth(), borderPic.getHeight(), 0.f);
            canvas.drawBitmap(borderPic, leftPicMatrix, bitmapPaint);
            Bitmap leftPicCrop = Bitmap.createBitmap(innerBitmap, rect.left, rect.top, rect.width(), rect.height());
            innerBitmap.recycle();
            borderPic.recycle();
            return leftPicCrop;
        } else {
            canvas.drawBitmap(resizedImage, leftPicMatrix, bitmapPaint);
            Bitmap leftPicCrop = Bitmap.createBitmap(innerBitmap, rect.left, rect.top, rect.width(), rect.height());
            // The border is drawn on its own transparent canvas at the same rect, so its crop
            // lines up with the photo crop pixel for pixel.
            Bitmap innerPic = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasInner = new Canvas(innerPic);
            leftPicMatrix = MatrixUtils.computeFitMatrix(rect, borderPic.getWidth(), borderPic.getHeight(), 0.f);
            canvasInner.drawBitmap(borderPic, leftPicMatrix, bitmapPaint);
            Bitmap innerPicCrop = Bitmap.createBitmap(innerPic, rect.left, rect.top, rect.width(), rect.height());
            Bitmap retBitmap = Bitmap.createBitmap(leftPicCrop.getWidth(), leftPicCrop.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas retCanvas = new Canvas(retBitmap);
            Matrix retMatrix = new Matrix();
            float finalScale = scaleFactor;
            // The pivot is computed with integer division, so for an odd size the center rounds
            // down. Scaling by 0.99 leaves a thin transparent rim around the photo, which the
            // border crop drawn next at the origin covers.
            retMatrix.postScale(finalScale, finalScale, leftPicCrop.getWidth() / 2, leftPicCrop.getHeight() / 2);
            retCanvas.drawBitmap(leftPicCrop, retMatrix, bitmapPaint);
            retCanvas.drawBitmap(innerPicCrop, 0, 0, bitmapPaint);
            innerBitmap.recycle();
            leftPicCrop.recycle();
            innerPicCrop.recycle();
            innerPic.recycle();
            borderPic.recycle();
            return retBitmap;
        }
    }

    /**
     * Grows the canvas by the border widths on every side, fills it with bgColor and draws the
     * info strip along the bottom. With no placements, the photo is drawn inside the borders and
     * that bitmap is returned. Otherwise the photo hole is cleared, and the bordered frame is
     * drawn over a moved photo on a preview canvas, then cropped.
     */
    private Bitmap applyOuterBorder(Bitmap srcBitmap, BorderUnitConfig config) {
        Bitmap resizedImage = srcBitmap;
        int baseWidth = watermarkParams.getWidth();
        int baseHeight = watermarkParams.getHeight();
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        int minSize = watermarkParams.getOffsetX();
        int maxSize = watermarkParams.getOffsetY();
        int borderStyle = watermarkParams.getSampling();
        int bgColor = Color.WHITE;
        if (borderStyle == 1) {
            bgColor = Color.WHITE;
        } else if (borderStyle == 2) {
            bgColor = context.getResources().getColor(R.color.watermark_change_border_bg, null);
        }
        if (Math.min(bitmapWidth, bitmapHeight) < minSize) {
            float scale = 1 * 1.0f * minSize / bitmapWidth * 1.0f;
            resizedImage = BitmapUtils.scale(srcBitmap, scale);
        } else if (Math.min(bitmapWidth, bitmapHeight) > maxSize * 2) {
            float scale = 1 * 1.0f * 3072f / bitmapWidth * 1.0f;
            resizedImage = BitmapUtils.scale(srcBitmap, scale);
        }
        bitmapWidth = resizedImage.getWidth();
        bitmapHeight = resizedImage.getHeight();
        int borderLen = Math.min(bitmapWidth, bitmapHeight);
        float wRatio = (float) (1 * 1.0f * bitmapWidth / baseWidth * 1.0f);
        float hRatio = (float) (1 * 1.0f * (bitmapHeight * 1.0f / baseHeight) * 1.f);
        // Each border width is a fraction of the resized photo's smaller side, truncated to int.
        // For example, a bottom fraction of 0.1 on a 2304 smaller side gives 230 px.
        int topBorderHeight = (int) (config.getTopBorderHeight() * borderLen);
        int leftBorderWidth = (int) (config.getLeftBorderWidth() * borderLen);
        int rightBorderWidth = (int) (config.getRightBorderWidth() * borderLen);
        int bottomBorderHeight = (int) (config.getBottomBorderHeight() * borderLen);
        int finalWidth = (int) (watermarkParams.getOpacity() * wRatio);
        int finalHeight = (int) (watermarkParams.getSpacing() * hRatio);
        // The output is the photo size plus both borders on each axis, so the photo keeps its full
        // resolution inside the frame.
        Bitmap retBitmap = Bitmap.createBitmap(bitmapWidth + leftBorderWidth + rightBorderWidth, bitmapHeight + topBorderHeight + bottomBorderHeight, Bitmap.Config.ARGB_8888);
        Canvas retCanvas = new Canvas(retBitmap);
        retCanvas.drawColor(bgColor);
        if (bottomBorderHeight != 0) {
            // The strip is as wide as the whole output, so it also runs under the side borders. It
            // is drawn with its top at the output height minus its own height.
            Bitmap bottomStrip = drawInfoStrip(retBitmap.getWidth(), bottomBorderHeight, bgColor, config, wRatio, hRatio, rightBorderWidth);
            retCanvas.drawBitmap(bottomStrip, 0, retBitmap.getHeight() - bottomBorderHeight, bitmapPaint);
            bottomStrip.recycle();
        }
        if (watermarkParams.getPlacements().size() == 0) {
            retCanvas.drawBitmap(resizedImage, leftBorderWidth, topBorderHeight, bitmapPaint);
            return retBitmap;
        } else {
            // save and restore keep the clip to this one step. CLEAR inside the clip turns the
            // photo area transparent, so the photo drawn underneath on the preview canvas shows
            // through the hole.
            retCanvas.save();
            retCanvas.clipRect(leftBorderWidth, topBorderHeight, leftBorderWidth + bitmapWidth, topBorderHeight + bitmapHeight);
            retCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            retCanvas.restore();
            Bitmap previewBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            Canvas previewCanvas = new Canvas(previewBitmap);
            previewCanvas.drawColor(fillColor);
            Matrix previewMatrix = watermarkParams.getTransform();
            // rect fits the whole bordered bitmap into the preview canvas, and retMatrix places it
            // there.
            Rect rect = computeFitRect(retBitmap.getWidth(), retBitmap.getHeight(), previewCanvas.getWidth(), previewCanvas.getHeight());
            Matrix retMatrix = MatrixUtils.computeFitMatrix(rect, retBitmap.getWidth(), retBitmap.getHeight(), 0);
            if (ResourceUtils.matrixEnabled) {
                previewMatrix.reset();
                Rect previewRect = new Rect();
                // previewRect is rect shrunk on each side by that border width times retMatrix's
                // scale, which is where the hole lands on the preview. For example, at scale 0.5 a
                // 100 px left border moves the left edge in by 50.
                previewRect.left = (int) (rect.left + leftBorderWidth * MatrixUtils.getMatrixScale(retMatrix));
                previewRect.top = (int) (rect.top + topBorderHeight * MatrixUtils.getMatrixScale(retMatrix));
                previewRect.right = (int) (rect.right - rightBorderWidth * MatrixUtils.getMatrixScale(retMatrix));
                previewRect.bottom = (int) (rect.bottom - bottomBorderHeight * MatrixUtils.getMatrixScale(retMatrix));
                previewMatrix = MatrixUtils.computeFitMatrix(previewRect, bitmapWidth, bitmapHeight, 0);
                for (int i = 0; i < watermarkParams.getPlacements().size(); i++) {
                    WatermarkItem watermarkItem = (WatermarkItem) watermarkParams.getPlacements().get(i);
                    float scale = watermarkItem.getScale();
                    PointF pivot = watermarkItem.getAnchor();
                    previewMatrix.postTranslate(watermarkItem.getPositionX() * wRatio, watermarkItem.getPositionY() * hRatio);
                    // The condition is written the other way round from the sibling loops but
                    // gives the same result: the scale is skipped for a null anchor or a scale of
                    // exactly 1.
                    if (pivot != null && scale != 1) {
                        previewMatrix.postScale(watermarkItem.getScale(), watermarkItem.getScale(), watermarkItem.getAnchor().x * wRatio, watermarkItem.getAnchor().y * hRatio);
                    }
                }
            }
            previewCanvas.drawBitmap(resizedImage, previewMatrix, bitmapPaint);
            previewCanvas.drawBitmap(retBitmap, retMatrix, bitmapPaint);
            // The crop to rect keeps the bordered image at preview scale and drops the fill
            // margins around it.
            Bitmap retPic = Bitmap.createBitmap(previewBitmap, rect.left, rect.top, rect.width(), rect.height());
            retBitmap.recycle();
            previewBitmap.recycle();
            return retPic;
        }
    }

    /**
     * Measures the text at the layout size times the larger ratio, then rescales it to fit both
     * the width and the height fractions, taking the smaller factor. For example, on a 3072x230
     * strip with text measured at 600x40, width fraction 0.3 and height fraction 0.2: the width
     * factor is 1.536 and the height factor 1.15, so 1.15 is used.
     */
    private void drawCaptureInfo(Canvas canvas, BorderUnitConfig config, float scaleX, float scaleY) {
        String text = watermarkParams.getCaptureInfo();
        if (TextUtils.isEmpty(text))
            return;
        int color = getCaptureInfoColor(config);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(color);
        textPaint.setTextSize(config.getCaptureInfoSize() * Math.max(scaleX, scaleY));
        textPaint.setFakeBoldText(config.isCaptureInfoBold());
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        float scale = Math.min(config.getCaptureInfoWidth() / (1 * 1.0f * textRect.width() / width), config.getCaptureInfoHeight() / (1 * 1.0f * textRect.height() / height));
        textPaint.setTextSize(config.getCaptureInfoSize() * Math.max(scaleX, scaleY) * scale);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        float x = config.getCaptureInfoPosX() * width;
        float y;
        // A vertical position of 0 centers the text: the baseline goes to half the height plus
        // half the text height, using integer division. Any other value puts the baseline at that
        // fraction of the height.
        if (config.getCaptureInfoPosY() == 0) {
            y = height / 2 + textRect.height() / 2;
        } else {
            y = config.getCaptureInfoPosY() * height;
        }
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * Sizes the text by height only, against retBorderLen, the photo's smaller side. If it is
     * wider than the corner arm minus the margin, it shrinks further. textPaint is shared and bold
     * is not set here, so it keeps the bold setting from the last draw that set one.
     */
    private void drawCaptureInfoInFrame(Canvas canvas, BorderUnitConfig config, float wRatio, float hRatio, float x, float y, float limLen, float innerMargin, int retBorderLen) {
        String text = watermarkParams.getCaptureInfo();
        if (TextUtils.isEmpty(text))
            return;
        int color = getCaptureInfoColor(config);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(color);
        textPaint.setTextSize(config.getCaptureInfoSize() * Math.max(wRatio, hRatio));
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        // For example, a height fraction of 0.02 on a 2304 smaller side with text measured 30 px
        // tall gives a factor of 0.02 / (30 / 2304), about 1.536.
        float scale = config.getCaptureInfoHeight() / (1 * 1.0f * textRect.height() / retBorderLen);
        textPaint.setTextSize(config.getCaptureInfoSize() * Math.max(wRatio, hRatio) * scale);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        float textWidth = textRect.width();
        // Text wider than the space left by the corner arm minus the margin is shrunk to fit. With
        // no frame limLen is 0 and the text is not shrunk.
        float retWidth = limLen - innerMargin;
        if (limLen != 0 && textWidth > retWidth) {
            textPaint.setTextSize(textPaint.getTextSize() * (1 * 1.0f * retWidth / textRect.width() * 1.0f));
            textPaint.getTextBounds(text, 0, text.length(), textRect);
        }
        // x is the right edge, so subtracting the measured width right-aligns the text; y is used
        // directly as the baseline.
        canvas.drawText(text, x - textRect.width(), y, textPaint);
    }

    /**
     * Sizes the text by height only, as a fraction of the strip height. It is right-aligned
     * against the inner edge of the right border, with its baseline at the layout's vertical
     * fraction of the strip.
     */
    private void drawCaptureTime(Canvas canvas, BorderUnitConfig config, float scaleX, float scaleY, int rightBorderWidth) {
        String timeText = watermarkParams.getCaptureTime();
        if (TextUtils.isEmpty(timeText))
            return;
        int color = getCaptureTimeColor(config);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(color);
        textPaint.setTextSize(config.getCaptureTimeSize() * Math.max(scaleX, scaleY));
        textPaint.setFakeBoldText(config.isCaptureTimeBold());
        Rect textRect = new Rect();
        textPaint.getTextBounds(timeText, 0, timeText.length(), textRect);
        // For example, a height fraction of 0.2 on a 230 px strip with text measured 40 px tall
        // gives 0.2 / (40 / 230) = 1.15.
        float scale = config.getCaptureTimeHeight() / (1 * 1.0f * textRect.height() / height);
        textPaint.setTextSize(config.getCaptureTimeSize() * Math.max(scaleX, scaleY) * scale);
        textPaint.getTextBounds(timeText, 0, timeText.length(), textRect);
        canvas.drawText(timeText, width - rightBorderWidth - textRect.width(), config.getCaptureTimePosY() * height, textPaint);
    }

    /**
     * Same sizing as drawCaptureInfoInFrame, but the bold flag is set from the layout and the text
     * hangs below y instead of sitting on it.
     */
    private void drawCaptureTimeInFrame(Canvas canvas, BorderUnitConfig config, float wRatio, float hRatio, float x, float y, float limLen, float innerMargin, int retBorderLen) {
        String timeText = watermarkParams.getCaptureTime();
        if (TextUtils.isEmpty(timeText))
            return;
        int color = getCaptureTimeColor(config);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(color);
        textPaint.setTextSize(config.getCaptureTimeSize() * Math.max(wRatio, hRatio));
        textPaint.setFakeBoldText(config.isCaptureTimeBold());
        Rect textRect = new Rect();
        textPaint.getTextBounds(timeText, 0, timeText.length(), textRect);
        float scale = config.getCaptureTimeHeight() / (1 * 1.0f * textRect.height() / retBorderLen);
        textPaint.setTextSize(config.getCaptureTimeSize() * Math.max(wRatio, hRatio) * scale);
        textPaint.getTextBounds(timeText, 0, timeText.length(), textRect);
        float timeTextWidth = textRect.width();
        float retWidth = limLen - innerMargin;
        if (limLen != 0 && timeTextWidth > retWidth) {
            // This shrink starts from the current text size.
            textPaint.setTextSize(textPaint.getTextSize() * (1 * 1.0f * retWidth / textRect.width() * 1.0f));
            textPaint.getTextBounds(timeText, 0, timeText.length(), textRect);
        }
        // y is the inner top edge. Adding the measured height moves the baseline down, so the
        // glyphs sit just inside the corner.
        canvas.drawText(timeText, x - textRect.width(), y + textRect.height(), textPaint);
    }

    /**
     * deviceInfoText is a drawable resource name, not text to print. It is looked up by name, and
     * a result of 0 means no such drawable and nothing is drawn. The drawable is scaled to the
     * layout's height fraction of the canvas, keeping its aspect ratio.
     */
    private void drawDeviceInfo(Canvas canvas, BorderUnitConfig config, String deviceInfoText) {
        if (TextUtils.isEmpty(deviceInfoText))
            return;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int deviceInfoHeight = (int) (1 * 1.0f * config.getDeviceInfoHeight() * height);
        int resourceId = ResourceUtils.getDrawableId(context, deviceInfoText);
        if (resourceId == 0)
            return;
        Bitmap sourceBitmap = ResourceUtils.drawableToBitmap(context, resourceId);
        float scale = 1 * 1.0f * deviceInfoHeight / sourceBitmap.getHeight() * 1.0f;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                (int) (sourceBitmap.getWidth() * scale),
                (int) (sourceBitmap.getHeight() * scale), true);
        // The alpha is a percentage mapped onto 0 to 255, with 0 read as fully opaque rather than
        // invisible. For example, 50 gives (int) 127.5, which is 127.
        if (config.getDeviceInfoAlpha() != 0) {
            deviceInfoPaint.setAlpha((int) (config.getDeviceInfoAlpha() * 255.0f * 1.0f / 100.0f));
        } else {
            deviceInfoPaint.setAlpha(255);
        }
        matrix.reset();
        float x;
        float y;
        // A position of 0 on either axis centers the image on that axis; any other value is a
        // fraction that gives the image's top-left corner.
        if (config.getDeviceInfoPosX() == 0) {
            x = 1 * 1.0f * width / 2 - 1 * 1.0f * scaledBitmap.getWidth() / 2;
        } else {
            x = 1 * 1.0f * width * config.getDeviceInfoPosX();
        }
        if (config.getDeviceInfoPosY() == 0) {
            y = 1 * 1.0f * height / 2 - 1 * 1.0f * scaledBitmap.getHeight() / 2;
        } else {
            y = 1 * 1.0f * height * config.getDeviceInfoPosY();
        }
        matrix.postTranslate(x, y);
        // setDrawFilter stays on the caller's canvas, so later draws on the same canvas are also
        // anti-aliased and filtered.
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(scaledBitmap, matrix, deviceInfoPaint);
        scaledBitmap.recycle();
    }

    /**
     * Style 1 takes the alternate device-info name and style 2 the main one, the reverse of
     * drawInfoStrip. The image height is a fraction of retBorderLen, and the image shrinks further
     * if wider than the corner arm minus the margin. x and y give its bottom-left corner.
     */
    private void drawDeviceInfoInFrame(Canvas canvas, BorderUnitConfig config, float x, float y, float limLen, float innerMargin, int retBorderLen) {
        String deviceInfoText = null;
        int borderStyle = watermarkParams.getSampling();
        if (borderStyle == 1) {
            deviceInfoText = watermarkParams.getAltDeviceInfoText();
        } else if (borderStyle == 2) {
            deviceInfoText = watermarkParams.getDeviceInfoText();
        }
        if (TextUtils.isEmpty(deviceInfoText))
            return;
        int deviceInfoHeight = (int) (1 * 1.0f * retBorderLen * config.getDeviceInfoHeight());
        int resourceId = ResourceUtils.getDrawableId(context, deviceInfoText);
        if (resourceId == 0)
            return;
        Bitmap sourceBitmap = ResourceUtils.drawableToBitmap(context, resourceId);
        float scale = 1 * 1.0f * deviceInfoHeight / sourceBitmap.getHeight() * 1.0f;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                (int) (sourceBitmap.getWidth() * scale),
                (int) (sourceBitmap.getHeight() * scale), true);
        Bitmap newBitmap;
        if (limLen != 0) {
            float viewWidth = scaledBitmap.getWidth();
            float maxLen = limLen - innerMargin;
            // For example, with an arm of 230 and a margin of 30, maxLen is 200, so a 300-wide
            // image gets lessScale 0.667 and is redrawn at about 200 wide.
            if (viewWidth > maxLen) {
                float lessScale = maxLen * 1.0f / scaledBitmap.getWidth() * 1.0f;
                newBitmap = Bitmap.createScaledBitmap(scaledBitmap,
                        (int) (scaledBitmap.getWidth() * lessScale),
                        (int) (scaledBitmap.getHeight() * lessScale), true);
            } else {
                newBitmap = scaledBitmap;
            }
        } else {
            newBitmap = scaledBitmap;
        }

        if (config.getDeviceInfoAlpha() != 0) {
            deviceInfoPaint.setAlpha((int) (config.getDeviceInfoAlpha() * 255.0f * 1.0f / 100.0f));
        } else {
            deviceInfoPaint.setAlpha(255);
        }
        matrix.reset();
        y = y - newBitmap.getHeight();
        matrix.postTranslate(x, y);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(newBitmap, matrix, deviceInfoPaint);
        newBitmap.recycle();
    }

    /**
     * The logo box is given by the layout's left, right, top and bottom fractions, and the logo is
     * a square with side l, the smaller of the box's pixel width and height. It is drawn flush
     * with the canvas's right edge, not the box's right fraction, with its bottom at the layout's
     * bottom fraction. Each style picks its own drawable name.
     */
    private void drawLogo(Canvas canvas, BorderUnitConfig config) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int w = (int) ((config.getLogoRight() - config.getLogoLeft()) * width);
        int h = (int) ((config.getLogoBottom() - config.getLogoTop()) * height);
        int l = Math.min(w, h);
        int borderStyle = watermarkParams.getSampling();
        String logoPackageName = null;
        if (borderStyle == 1) {
            logoPackageName = "watermark_moto_logo";
        } else if (borderStyle == 2) {
            logoPackageName = "watermark_moto_logo_black";
        }
        int resourceId = ResourceUtils.getDrawableId(context, logoPackageName);
        if (resourceId == 0)
            return;
        Bitmap logo = ResourceUtils.loadScaledDrawableBitmap(context, resourceId, l, l, true);
        if (logo != null) {
            canvas.drawBitmap(logo, width - l, height * config.getLogoBottom() - logo.getHeight(), bitmapPaint);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the layout
     * must give valid color strings for styles 1 and 2. Any other style gets white.
     */
    private int getCaptureInfoColor(BorderUnitConfig config) {
        int color = Color.WHITE;
        int borderStyle = watermarkParams.getSampling();
        if (borderStyle == 1) {
            color = Color.parseColor(config.getCapInfoWhiteBorderColor());
        } else if (borderStyle == 2) {
            color = Color.parseColor(config.getCapInfoBlackBorderColor());
        }
        return color;
    }

    /**
     * Same choice as getCaptureInfoColor, but it reads the capture-time color strings.
     */
    private int getCaptureTimeColor(BorderUnitConfig config) {
        int color = Color.WHITE;
        int borderStyle = watermarkParams.getSampling();
        if (borderStyle == 1) {
            color = Color.parseColor(config.getCapTimeWhiteBorderColor());
        } else if (borderStyle == 2) {
            color = Color.parseColor(config.getCapTimeBlackBorderColor());
        }
        return color;
    }

    /**
     * True only when every side is strictly positive. apply uses this to send an outer-border
     * layout to applyWhRatioBorder instead of applyOuterBorder.
     */
    private boolean hasAllBorders(BorderUnitConfig config) {
        return config.getLeftBorderWidth() > 0 && config.getRightBorderWidth() > 0 && config.getTopBorderHeight() > 0 && config.getBottomBorderHeight() > 0;
    }

    /**
     * Decodes the asset and scales it evenly so its height equals originHeight. For example, a
     * 1000-tall picture with originHeight 2304 is scaled by 2.304 on both axes. An IOException is
     * printed and null is returned.
     */
    private Bitmap loadAssetBitmap(String assetPath, int originHeight) {
        InputStream is;
        Bitmap resize = null;
        Bitmap BitmapOrg = null;
        try {
            is = context.getAssets().open(assetPath);
            BitmapOrg = BitmapFactory.decodeStream(is);
            Matrix matrix = new Matrix();
            float scale = 1 * 1.0f * originHeight / BitmapOrg.getHeight() * 1.0f;
            matrix.postScale(scale, scale, BitmapOrg.getWidth() / 2, BitmapOrg.getHeight() / 2);
            resize = Bitmap.createBitmap(BitmapOrg, 0, 0,
                    BitmapOrg.getWidth(), BitmapOrg.getHeight(), matrix, true);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resize;
    }

    /**
     * Centers the scaled image in the canvas. For example, if CropGeometry.computeScale returns
     * 0.5 for a 2000x1000 image on a 1200x800 canvas, the rect is 1000x500 at (100, 150). The
     * edges are truncated to int.
     */
    private Rect computeFitRect(int originWidth, int originHeight, int canvasWidth, int canvasHeight) {
        float scale = CropGeometry.computeScale(originWidth, originHeight, canvasWidth, canvasHeight);
        float dx = originWidth * scale;
        float dy = originHeight * scale;
        float finalLeft = (canvasWidth - dx) / 2.f;
        float finalTop = (canvasHeight - dy) / 2.f;
        return new Rect((int) finalLeft, (int) finalTop, (int) (dx + finalLeft), (int) (dy + finalTop));
    }

    /**
     * The height comes from baseWidth divided by the layout's width-to-height ratio, and each
     * border is a fraction of the smaller side. For example, baseWidth 3000 with ratio 1.5 gives
     * 2000 tall, and a left fraction of 0.05 of 2000 gives 100 px.
     */
    private Bitmap createBorderedFrame(BorderUnitConfig config, int baseWidth, float wRatio, float hRatio) {
        int baseHeight = (int) (baseWidth / config.getWHRatio());
        int borderWidth = Math.min(baseWidth, baseHeight);
        int leftWidth = (int) (borderWidth * config.getLeftBorderWidth());
        int topHeight = (int) (borderWidth * config.getTopBorderHeight());
        int rightWidth = (int) (borderWidth * config.getRightBorderWidth());
        int bottomHeight = (int) (borderWidth * config.getBottomBorderHeight());
        return composeBorderedBitmap(baseWidth, baseHeight, leftWidth, topHeight, rightWidth, bottomHeight, wRatio, hRatio, config);
    }

    /**
     * Builds a fixed-aspect strip frame getPaddingX() times wRatio wide and fits it centered on
     * the preview canvas. It fits the photo into the same rect and applies the placements. It then
     * combines the two by sampling style, in the same way as applyPictureBorder.
     */
    private Bitmap applyWhRatioBorder(Bitmap srcBitmap, BorderUnitConfig config) {
        Bitmap resizedImage = srcBitmap;
        int baseWidth = watermarkParams.getWidth();
        int baseHeight = watermarkParams.getHeight();
        int originWidth = srcBitmap.getWidth();
        int originHeight = srcBitmap.getHeight();
        int minSize = watermarkParams.getOffsetX();
        int maxSize = watermarkParams.getOffsetY();
        if (Math.min(originWidth, originHeight) < minSize) {
            float scale = 1 * 1.0f * minSize / originWidth * 1.0f;
            resizedImage = BitmapUtils.scale(srcBitmap, scale);
        } else if (Math.min(originWidth, originHeight) > maxSize * 2) {
            float scale = 1 * 1.0f * 3072f / originWidth * 1.0f;
            resizedImage = BitmapUtils.scale(srcBitmap, scale);
        }
        originWidth = resizedImage.getWidth();
        originHeight = resizedImage.getHeight();
        float wRatio = (float) (1 * 1.0f * originWidth / baseWidth * 1.0f);
        float hRatio = (float) (1 * 1.0f * (originHeight * 1.0f / baseHeight));
        int finalWidth = (int) (watermarkParams.getPaddingX() * wRatio);
        int bgWidth = (int) (watermarkParams.getOpacity() * wRatio);
        int bgHeight = (int) (watermarkParams.getSpacing() * hRatio);
        Bitmap borderBitmap = createBorderedFrame(config, finalWidth, wRatio, hRatio);
        Bitmap bgBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(bgBitmap);
        bgCanvas.drawColor(fillColor);
        Matrix resizedImageMatrix = watermarkParams.getTransform();
        Rect rect = computeFitRect(borderBitmap.getWidth(), borderBitmap.getHeight(), bgCanvas.getWidth(), bgCanvas.getHeight());
        if (ResourceUtils.matrixEnabled) {
            resizedImageMatrix.reset();
            resizedImageMatrix = MatrixUtils.computeFitMatrix(rect, originWidth, originHeight, 0);
            if (watermarkParams.getPlacements().size() != 0) {
                for (int i = 0; i < watermarkParams.getPlacements().size(); i++) {
                    WatermarkItem watermarkItem = (WatermarkItem) watermarkParams.getPlacements().get(i);
                    PointF pivot = watermarkItem.getAnchor();
                    resizedImageMatrix.postTranslate(watermarkItem.getPositionX() * wRatio, watermarkItem.getPositionY() * hRatio);
                    // Unlike the other loops, a scale of 1 is not skipped here; postScale by 1
                    // leaves the matrix unchanged, so the result is the same.
                    if (pivot == null) {
                        continue;
                    }
                    resizedImageMatrix.postScale(watermarkItem.getScale(), watermarkItem.getScale(), watermarkItem.getAnchor().x * wRatio, watermarkItem.getAnchor().y * hRatio);

                }
            }
        }
        // Style 1 draws the frame directly over the photo before cropping. Any other style draws
        // the frame on its own canvas and lays it over the photo shrunk by scaleFactor.
        if (watermarkParams.getSampling() == 1) {
            bgCanvas.drawBitmap(resizedImage, resizedImageMatrix, bitmapPaint);
            resizedImageMatrix = MatrixUtils.computeFitMatrix(rect, borderBitmap.getWidth(), borderBitmap.getHeight(), 0.f);
            bgCanvas.drawBitmap(borderBitmap, resizedImageMatrix, bitmapPaint);
            Bitmap resizedImageCrop = Bitmap.createBitmap(bgBitmap, rect.left, rect.top, rect.width(), rect.height());
            bgBitmap.recycle();
            borderBitmap.recycle();
            return resizedImageCrop;
        } else {
            bgCanvas.drawBitmap(resizedImage, resizedImageMatrix, bitmapPaint);
            Bitmap resizedImageCrop = Bitmap.createBitmap(bgBitmap, rect.left, rect.top, rect.width(), rect.height());
            Bitmap innerBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasInner = new Canvas(innerBitmap);
            resizedImageMatrix = MatrixUtils.computeFitMatrix(rect, borderBitmap.getWidth(), borderBitmap.getHeight(), 0.f);
            canvasInner.drawBitmap(borderBitmap, resizedImageMatrix, bitmapPaint);
            Bitmap innerPicCrop = Bitmap.createBitmap(innerBitmap, rect.left, rect.top, rect.width(), rect.height());
            Bitmap retBitmap = Bitmap.createBitmap(resizedImageCrop.getWidth(), resizedImageCrop.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas retCanvas = new Canvas(retBitmap);
            Matrix retMatrix = new Matrix();
            float scale = scaleFactor;
            retMatrix.postScale(scale, scale, resizedImageCrop.getWidth() / 2, resizedImageCrop.getHeight() / 2);
            retCanvas.drawBitmap(resizedImageCrop, retMatrix, bitmapPaint);
            retCanvas.drawBitmap(innerPicCrop, 0, 0, bitmapPaint);
            resizedImageCrop.recycle();
            innerPicCrop.recycle();
            innerBitmap.recycle();
            bgBitmap.recycle();
            borderBitmap.recycle();
            return retBitmap;
        }
    }

    private Bitmap createSolidBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        return bitmap;
    }

    public EditorParams getWatermarkParams() {
        return watermarkParams;
    }

    /**
     * apply returns its input unchanged while this is null. The constructor already fills it from
     * the context, so a call here only replaces that value.
     */
    public void setResources(Resources resources) {
        this.resources = resources;
    }

    /**
     * Returns the input unchanged when the parameters, resources or layout list are missing. Each
     * layout name is processed in order, but every result overwrites borderBitmap, so only the
     * last layout that loads decides the output. If the list is empty or no layout loads, null is
     * returned.
     */
    @Override
    public Bitmap apply(Bitmap bitmap, float s, int quality) {
        if (getWatermarkParams() == null || resources == null || watermarkParams.getTextLines() == null)
            return bitmap;
        // Compositors read this mutable ARGB_8888 copy of the input, never the caller's bitmap.
        final Bitmap buffer = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final List<String> borderConfigs = watermarkParams.getTextLines();
        int borderMode = watermarkParams.getBorderMode();
        if (watermarkParams.getSampling() == 1) {
            fillColor = context.getColor(R.color.watermark_fill_color);
        } else if (watermarkParams.getSampling() == 2) {
            fillColor = context.getColor(R.color.watermark_black_border_fill_color);
        }
        Bitmap borderBitmap = null;
        if (borderConfigs != null && borderConfigs.size() != 0) {
            for (int i = 0; i < borderConfigs.size(); i++) {
                // Each entry is a base name; ".json" is added and the file is loaded from the
                // assets as a BorderUnitConfig. A null result skips that entry.
                String config = borderConfigs.get(i) + ".json";
                BorderUnitConfig borderUnitConfig = (BorderUnitConfig) ResourceUtils.loadJsonAsset(context, config, BorderUnitConfig.class);
                if (borderUnitConfig != null) {
                    // On one specific device, the device-info width and height fractions are
                    // multiplied by ResourceUtils.getDeviceScale() before any drawing.
                    if (Build.DEVICE.equals("cancunf")) {
                        float deviceInfoWidth = borderUnitConfig.getDeviceInfoWidth() * ResourceUtils.getDeviceScale();
                        borderUnitConfig.setDeviceInfoWidth(deviceInfoWidth);
                        float deviceInfoHeight = borderUnitConfig.getDeviceInfoHeight() * ResourceUtils.getDeviceScale();
                        borderUnitConfig.setDeviceInfoHeight(deviceInfoHeight);
                    }
                    boolean isOuterBorder = borderUnitConfig.isIsOutBorder();
                    // Dual mode wins first. An outer-border layout with all four sides goes to
                    // applyWhRatioBorder and one with a missing side to applyOuterBorder. Every
                    // other layout gets the inner frame.
                    if (borderMode == MODE_DUAL) {
                        borderBitmap = applyPictureBorder(buffer, borderUnitConfig);
                    } else if (isOuterBorder) {
                        if (hasAllBorders(borderUnitConfig)) {
                            borderBitmap = applyWhRatioBorder(buffer, borderUnitConfig);
                        } else {
                            borderBitmap = applyOuterBorder(buffer, borderUnitConfig);
                        }
                    } else {
                        borderBitmap = applyInnerFrame(buffer, borderUnitConfig);
                    }
                }
            }
        }
        return borderBitmap;
    }

    @Override
    public void release() {
        if(cachedBitmap != null) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
    }

    /**
     * Returns null rather than the parameters given to setParameter; getWatermarkParams returns
     * those.
     */
    @Override
    public FilterParameter getParameter() {
        return null;
    }

    /**
     * The cast throws ClassCastException for any parameter that is not an EditorParams. Passing
     * null clears the parameters, and apply then returns its input unchanged.
     */
    @Override
    public void setParameter(FilterParameter parameter) {
        watermarkParams = (EditorParams) parameter;
    }
}
