/*
 * Feeds a RecyclerView of watermark style thumbnails and draws each preview as the row is bound.
 * onCreateViewHolder captures the Context and loads one shared base thumbnail. onBindViewHolder
 * either decodes a style's prebuilt thumbnail file or has renderStyle load the style's JSON border
 * configs and draw borders, an info bar, corner brackets or an overlay picture onto that base
 * image. The drawing helpers share one text paint, one device paint, one frame paint and one
 * Matrix, and read the theme mode and the caption, time and device-art strings set through the
 * setters. A click updates the selected position, repaints the list and reports the chosen style
 * to the listener, or null for the first row.
 */
package effect.parameter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.compat.SystemUtils;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.watermark.config.BorderUnitConfig;
import com.motorola.cn.gallery.filtershow.watermark.config.StyleDetailInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.config.ResourceUtils;

public class WatermarkStyleAdapter extends RecyclerView.Adapter<WatermarkStyleAdapter.StyleViewHolder> {
    /**
     * Theme codes compared against mode. Any other value, including the initial 0, falls through
     * to white defaults in most helpers and selects no device art or overlay picture.
     */
    public static int themeWhite = 1;
    public static int themeBlack = 2;
    private List<StyleDetailInfo> styles;
    private Context context;
    private int defaultStyle;
    /**
     * Reused by both device-art draws, and each of them resets it before translating, so no
     * earlier transform carries over.
     */
    private Matrix matrix = new Matrix();
    private String captureInfo;
    private String captureTime;
    /**
     * Drawable resource names for the device art in each theme, resolved by name through
     * ResourceUtils.getDrawableId.
     */
    private String blackDeviceInfo;
    private String whiteDeviceInfo;
    /**
     * Base image that every rendered style draws onto; loaded once, in onCreateViewHolder.
     */
    private Bitmap defaultThumbnail;
    private int mode;
    private String cachePath;
    private Paint fillPaint = new Paint();
    private Paint devicePaint = new Paint();
    /**
     * Shared by all text draws, which is why colour and size are set again before each use:
     * helpers leave their settings on it.
     */
    private Paint textPaint = new TextPaint();
    /**
     * Strokes the inner-frame corner brackets; the CornerPathEffect rounds the bend of each
     * bracket.
     */
    private Paint framePaint;
    /**
     * Starts at 0, so the no-effect row is selected until this is changed.
     */
    private int selectedPosition;
    private OnStyleSelectedListener listener;

    /**
     * The Context is not available here. It is only set in onCreateViewHolder, so no style can
     * render before a holder has been created.
     */
    public WatermarkStyleAdapter() {
        textPaint.setFakeBoldText(true);
        framePaint = new Paint();
        framePaint.setPathEffect(new CornerPathEffect(15));
        cachePath = SystemUtils.getDisplayProductName();
        fillPaint.setAntiAlias(true);
        devicePaint.setAntiAlias(true);
    }

    /**
     * Returns null when the style has a prebuilt thumbnail path, lists no config names, or none of
     * its configs load. The caller then does not set an image, so a reused row keeps its old
     * picture.
     */
    private Bitmap renderStyle(StyleDetailInfo watermarkStyle, Bitmap bitmap, int index) {
        if (TextUtils.isEmpty(watermarkStyle.getEffectThumbnail())) {
            List<String> infoDetail = watermarkStyle.getInfoDetail();
            if (infoDetail == null || infoDetail.size() == 0) {
                return null;
            }
            Bitmap bitmapCaptureTime = null;
            // each entry names a .json border config
            for (int i = 0; i < infoDetail.size(); i++) {
                String inner = infoDetail.get(i);
                // Loads "<name>.json" through ResourceUtils into a BorderUnitConfig; a null result
                // skips that entry.
                BorderUnitConfig unitConfig = (BorderUnitConfig) ResourceUtils.loadJsonAsset(context, inner + ".json", BorderUnitConfig.class);
                if (unitConfig != null) {
                    // On this one device code name, the device-art size fields are multiplied by
                    // the device scale before any drawing.
                    if (Build.DEVICE.equals("cancunf")) {
                        unitConfig.setDeviceInfoWidth(unitConfig.getDeviceInfoWidth() * ResourceUtils.getDeviceScale());
                        unitConfig.setDeviceInfoHeight(unitConfig.getDeviceInfoHeight() * ResourceUtils.getDeviceScale());
                    }
                    boolean isOutBorder = unitConfig.isIsOutBorder();
                    // Each config is drawn on the base thumbnail and the last one decides the
                    // result, as WatermarkFilter.apply does; the replaced one is recycled.
                    if (bitmapCaptureTime != null) {
                        bitmapCaptureTime.recycle();
                    }
                    // Branch order: a white overlay picture wins, even in black mode. Next come
                    // outer borders, as a full frame when all four sides are positive or a bottom
                    // bar otherwise. Anything else gets an inner frame drawn on the photo itself.
                    if (!TextUtils.isEmpty(unitConfig.getWhiteBorderPic())) {
                        bitmapCaptureTime = addOverlayPicture(bitmap, unitConfig);
                    } else if (isOutBorder) {
                        if (hasFullBorder(unitConfig)) {
                            bitmapCaptureTime = addOuterBorder(bitmap, unitConfig);
                        } else {
                            bitmapCaptureTime = addBottomBar(bitmap, unitConfig);
                        }
                    } else {
                        bitmapCaptureTime = addInnerFrame(bitmap, unitConfig);
                    }
                }
            }
            return bitmapCaptureTime;
        }
        return null;
    }

    /**
     * Grows the image by border widths given as fractions of its shorter side. Example: a 200x150
     * source with left and right 0.1, top 0 and bottom 0.2 has minSide 150, giving 15, 15, 0 and
     * 30 px; the result is 230x180 with the photo at (15, 0).
     */
    private Bitmap addOuterBorder(Bitmap src, BorderUnitConfig config) {
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight();
        int minSide = Math.min(bitmapWidth, bitmapHeight);
        int leftWidth = (int) (minSide * config.getLeftBorderWidth());
        int rightWidth = (int) (minSide * config.getRightBorderWidth());
        int topHeight = (int) (minSide * config.getTopBorderHeight());
        int bottomHeight = (int) (minSide * config.getBottomBorderHeight());

        int newBitmapWidth = bitmapWidth + leftWidth + rightWidth;
        int newBitmapHeight = bitmapHeight + topHeight + bottomHeight;

        Bitmap newBitmap = Bitmap.createBitmap(newBitmapWidth, newBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // The black theme reads the border colour from resources; every other mode keeps white.
        int bgColor = Color.WHITE;
        if (mode == themeWhite) {
            bgColor = Color.WHITE;
        } else if (mode == themeBlack) {
            bgColor = context.getResources().getColor(R.color.watermark_change_border_bg, null);
        }
        // Each side is painted only when it is non-zero, because Bitmap.createBitmap rejects a
        // zero width or height.
        if (topHeight!=0) {
            Bitmap topBmp = createColorBlock(newBitmap.getWidth(), topHeight, bgColor);
            canvas.drawBitmap(topBmp, 0,0, null);
            topBmp.recycle();
        }
        if (bottomHeight!=0) {
            // The bottom strip spans the full new width and carries caption, time, device art and
            // logo. rightWidth lets the time line up inside the right border.
            Bitmap bottomBmp = createInfoBar(newBitmap.getWidth(), bottomHeight, bgColor, config, rightWidth);
            canvas.drawBitmap(bottomBmp, 0, newBitmap.getHeight() - bottomHeight, null);
            bottomBmp.recycle();
        }
        if (leftWidth!=0) {
            // Side strips cover only the height between the top and bottom strips, so they do not
            // overlap them.
            int blockAreaHeight = newBitmap.getHeight() - topHeight - bottomHeight;
            Bitmap leftBmp = createColorBlock(leftWidth, blockAreaHeight, bgColor);
            canvas.drawBitmap(leftBmp, 0, topHeight, null);
            leftBmp.recycle();
        }
        if (rightWidth!=0) {
            int blockAreaHeight = newBitmap.getHeight() - topHeight - bottomHeight;
            Bitmap rightBmp = createColorBlock(rightWidth, blockAreaHeight, bgColor);
            canvas.drawBitmap(rightBmp, newBitmap.getWidth()-rightWidth, topHeight, null);
            rightBmp.recycle();
        }
        // The source is drawn last at the border offset and fills the unpainted centre.
        canvas.drawBitmap(src, leftWidth, topHeight, null);

        return newBitmap;
    }

    /**
     * Returns a new bitmap filled with one colour; each caller recycles it after drawing it.
     */
    private Bitmap createColorBlock(int width, int height, int color) {
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);
        canvas.drawColor(color);
        return  src;
    }

    /**
     * Builds the bottom strip: fill first, then device art, caption, time and logo, each gated by
     * its config flag. Caption and time are also skipped when their text is empty.
     */
    private Bitmap createInfoBar(int width, int height, int bgColor, BorderUnitConfig config, int rightWidth) {
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);
        canvas.drawColor(bgColor);
        int defaultTextColor = currentTextColor();
        if (config.isShowDeviceInfo()) {
            String targetInfo = null;
            // In the bar the device art follows the theme: white mode uses whiteDeviceInfo.
            if (mode == themeWhite) {
                targetInfo = whiteDeviceInfo;
            } else if (mode == themeBlack) {
                targetInfo = blackDeviceInfo;
            }
            drawDeviceInfo(canvas, config, targetInfo);
        }
        if (config.isShowCaptureInfo() && !TextUtils.isEmpty(captureInfo)) {
            drawCaptureInfo(canvas, config);
        }
        if (config.isShowCaptureTime() && !TextUtils.isEmpty(captureTime)) {
            drawCaptureTime(canvas, config, rightWidth);
        }
        if (config.isShowLogo()) {
            drawLogo(canvas, config);
        }
        return src;
    }

    /**
     * Returns a copy the same size as the source with decorations drawn over the photo. With a
     * non-zero innerFrameLen it draws four corner brackets and places the time top right, device
     * art bottom left and caption bottom right inside them. Otherwise it reuses the bar helpers on
     * the whole image.
     */
    private Bitmap addInnerFrame(Bitmap bitmap, BorderUnitConfig config) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int minSide = Math.min(bitmapWidth, bitmapHeight);

        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        newBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (config.getInnerFrameLen()!=0) {
            framePaint.setStrokeWidth(5);
            int frameColor = Color.WHITE;
            if (mode == themeWhite) {
                frameColor = context.getResources().getColor(R.color.watermark_white_border_path_color, null);
            } else if (mode == themeBlack) {
                frameColor = context.getResources().getColor(R.color.watermark_black_border_path_color, null);
            }
            framePaint.setColor(frameColor);
            framePaint.setStyle(Paint.Style.STROKE);
            // All lengths are fractions of the shorter side. Example: minSide 150, innerFrameLen
            // 0.1 and left border 0.05 give 15 px arms with the top-left corner at x 7.5. Math.abs
            // turns negative ratios into positive insets.
            float pathLen = config.getInnerFrameLen() * minSide;
            float leftWidth = config.getLeftBorderWidth() * minSide;
            float topHeight = config.getTopBorderHeight() * minSide;
            float rightWidth = config.getRightBorderWidth() * minSide;
            float bottomHeight = config.getBottomBorderHeight() * minSide;
            Path path = new Path();
            // left top path
            {
                path.reset();
                // Each bracket is an L: start one arm length along one edge, go to the corner,
                // then one arm length along the other edge.
                path.moveTo(Math.abs(leftWidth) * 1f, Math.abs(topHeight) * 1f + pathLen);
                path.lineTo(Math.abs(leftWidth) * 1f, Math.abs(topHeight) * 1f);
                path.lineTo(Math.abs(leftWidth) + pathLen, Math.abs(topHeight) * 1f);
                canvas.drawPath(path, framePaint);
            }
            // right top path
            {
                path.reset();
                path.moveTo(bitmapWidth - Math.abs(rightWidth) - pathLen, Math.abs(topHeight) * 1f);
                path.lineTo(bitmapWidth - Math.abs(rightWidth), Math.abs(topHeight) * 1f);
                path.lineTo(bitmapWidth - Math.abs(rightWidth), Math.abs(topHeight) * 1f + pathLen);
                canvas.drawPath(path, framePaint);
            }
            // left bottom path
            {
                path.reset();
                path.moveTo(Math.abs(leftWidth) * 1f, bitmapHeight - Math.abs(bottomHeight) - pathLen);
                path.lineTo(Math.abs(leftWidth) * 1f, bitmapHeight - Math.abs(bottomHeight));
                path.lineTo(Math.abs(leftWidth) + pathLen, bitmapHeight - Math.abs(bottomHeight));
                canvas.drawPath(path, framePaint);
            }
            // right bottom path
            {
                path.reset();
                path.moveTo(bitmapWidth - Math.abs(rightWidth), bitmapHeight - Math.abs(bottomHeight) - pathLen);
                path.lineTo(bitmapWidth - Math.abs(rightWidth), bitmapHeight - Math.abs(bottomHeight));
                path.lineTo(bitmapWidth - Math.abs(rightWidth) - pathLen, bitmapHeight - Math.abs(bottomHeight));
                canvas.drawPath(path, framePaint);
            }
            // three info text
            {
                int textColor = Color.WHITE;
                if (mode == themeWhite) {
                    // Color.parseColor throws IllegalArgumentException on an unparsable string, so
                    // these config colours must be valid colour strings.
                    textColor = Color.parseColor(config.getCapTimeWhiteBorderColor());
                } else if (mode == themeBlack) {
                    textColor = Color.parseColor(config.getCapTimeBlackBorderColor());
                }
                textPaint.setColor(textColor);
                textPaint.setTextSize(config.getStyleThumTextSize());
                // The inner margin keeps text off the frame; positions also step in by the 5 px
                // stroke width.
                float padding = minSide * config.getInnerMargin();
                // capture time draw position
                if (config.isShowCaptureTime() && !TextUtils.isEmpty(captureTime)) {
                    // x is the text's left edge, since textPaint only ever uses LEFT alignment, so
                    // subtracting the measured width right-aligns it; y is a baseline.
                    float timeWidth = textPaint.measureText(captureTime);
                    canvas.drawText(captureTime, bitmapWidth - Math.abs(rightWidth) - padding - timeWidth,
                            Math.abs(topHeight) + framePaint.getStrokeWidth() + padding, textPaint);
                }
                // device info draw position
                if (config.isShowDeviceInfo()) {
                    String targetInfo = null;
                    if (mode == themeWhite) {
                        // Here the art is the reverse of createInfoBar's choice: white mode draws
                        // blackDeviceInfo and black mode draws whiteDeviceInfo.
                        targetInfo = blackDeviceInfo;
                    } else if (mode == themeBlack) {
                        targetInfo = whiteDeviceInfo;
                    }
                    // The y passed is the bottom edge; drawDeviceInfoAt lifts the art by its own
                    // height.
                    drawDeviceInfoAt(
                            canvas, Math.abs(leftWidth) + framePaint.getStrokeWidth() + padding,
                            bitmapHeight - Math.abs(bottomHeight) - framePaint.getStrokeWidth() - padding,
                            targetInfo, config);
                }
                // capture info draw position
                if (config.isShowCaptureInfo() && !TextUtils.isEmpty(captureInfo)) {
                    float infoWidth = textPaint.measureText(captureInfo);
                    canvas.drawText(captureInfo, bitmapWidth - Math.abs(rightWidth) - framePaint.getStrokeWidth() - padding - infoWidth,
                            bitmapHeight - Math.abs(bottomHeight) - framePaint.getStrokeWidth() -padding, textPaint);
                }

            }
        } else {
            // device info
            if (config.isShowDeviceInfo()) {
                // Without a frame the bar helpers draw on the full photo, so their position and
                // size ratios apply to its dimensions. Device art uses the same reversed choice as
                // the framed branch.
                String targetInfo = null;
                if (mode == themeWhite) {
                    targetInfo = blackDeviceInfo;
                } else if (mode == themeBlack) {
                    targetInfo= whiteDeviceInfo;
                }
                drawDeviceInfo(canvas, config, targetInfo);
            }
            // capture info
            if (config.isShowCaptureInfo()) {
                drawCaptureInfo(canvas, config);
            }
            // capture time
            if (config.isShowCaptureTime()) {
                // A rightWidth of 0 puts the time flush against the image's right edge.
                drawCaptureTime(canvas, config, 0);
            }
        }
        return newBitmap;
    }

    /**
     * Grows the canvas the same way as addOuterBorder but paints only the bottom strip; the other
     * border areas are left as created. Chosen when any side ratio is zero or negative.
     */
    private Bitmap addBottomBar(Bitmap src, BorderUnitConfig config) {
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight();
        int minSide = Math.min(bitmapWidth, bitmapHeight);
        int leftWidth = (int) (minSide * config.getLeftBorderWidth());
        int rightWidth = (int) (minSide * config.getRightBorderWidth());
        int topHeight = (int) (minSide * config.getTopBorderHeight());
        int bottomHeight = (int) (minSide * config.getBottomBorderHeight());
        int newBitmapWidth = bitmapWidth + leftWidth + rightWidth;
        int newBitmapHeight = bitmapHeight + topHeight + bottomHeight;
        Bitmap newBitmap = Bitmap.createBitmap(newBitmapWidth, newBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        int bgColor = Color.WHITE;
        if (mode == themeWhite) {
            bgColor = Color.WHITE;
        } else if (mode == themeBlack) {
            bgColor = context.getResources().getColor(R.color.watermark_change_border_bg, null);
        }
        if (bottomHeight!=0) {
            Bitmap bottomBmp = createInfoBar(newBitmap.getWidth(), bottomHeight, bgColor, config, rightWidth);
            canvas.drawBitmap(bottomBmp, 0, newBitmap.getHeight() - bottomHeight, null);
            bottomBmp.recycle();
        }
        canvas.drawBitmap(src, leftWidth, topHeight, null);
        return newBitmap;
    }

    /**
     * Stretches the theme's overlay asset to exactly the source size and draws it over a copy of
     * the source. Example: a 1000x500 overlay on a 200x150 source scales by 0.2 and 0.3 to
     * 200x150. Returns null when the theme has no picture name; an IOException leaves only the
     * copy.
     */
    private Bitmap addOverlayPicture(Bitmap src, BorderUnitConfig unitConfig) {
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight();
        String target = null;
        if (mode == themeBlack) {
            target = unitConfig.getBlackBorderPic();
        } else if (mode == themeWhite) {
            target = unitConfig.getWhiteBorderPic();
        }
        if (TextUtils.isEmpty(target)) return null;
        Bitmap bitmapResult = null;
        try {
            InputStream input = context.getAssets().open(target);
            Bitmap overlay = BitmapFactory.decodeStream(input);
            Matrix widthScaleMatrixLogo = new Matrix();
            int width1 = overlay.getWidth();
            int height1 = overlay.getHeight();

            // Separate x and y factors, so the overlay's aspect ratio is not kept.
            widthScaleMatrixLogo.postScale((bitmapWidth * 1f / width1) * 1f, (bitmapHeight * 1f / height1) * 1f, width1 / 2, height1 / 2);
            bitmapResult = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), widthScaleMatrixLogo, false);

            overlay.isRecycled();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(src, 0, 0, null);
        if (bitmapResult!=null) {
            canvas.drawBitmap(bitmapResult, 0, 0, null);
            bitmapResult.recycle();
        }
        return newBitmap;
    }

    /**
     * Caption baseline: x is posX times the canvas width, and a posY of 0 centres it vertically.
     * Example: a 30 px bar and 10 px text bounds give 15 + 5, a baseline of 20, using integer
     * division.
     */
    private void drawCaptureInfo(Canvas canvas, BorderUnitConfig config) {
        if (TextUtils.isEmpty(captureInfo)) {
            return;
        }
        int captureWidth = canvas.getWidth();
        int captureHeight = canvas.getHeight();
        textPaint.setTextAlign(Paint.Align.LEFT);
        int defaultTextColor = currentTextColor();
        textPaint.setColor(defaultTextColor);
        textPaint.setTextSize(config.getStyleThumTextSize());
        Rect textBound = new Rect();
        textPaint.getTextBounds(captureInfo, 0, captureInfo.length(), textBound);
        float ciPosX = captureWidth * config.getCaptureInfoPosX();
        float ciPosY;
        if (config.getCaptureInfoPosY() == 0) {
            ciPosY = (captureHeight/2) + (textBound.height()/2);
        } else {
            ciPosY = captureHeight * config.getCaptureInfoPosY();
        }
        canvas.drawText(captureInfo, ciPosX, ciPosY, textPaint);
    }

    /**
     * Right-aligns the time. Example: a 230 px canvas, rightWidth 15 and 60 px wide text give x
     * 155. y is posY times the canvas height and is used as the baseline.
     */
    private void drawCaptureTime(Canvas canvas, BorderUnitConfig config, int rightWidth) {
        if (TextUtils.isEmpty(captureTime)) {
            return;
        }
        int captureWidth = canvas.getWidth();
        int captureHeight = canvas.getHeight();
        textPaint.setTextAlign(Paint.Align.LEFT);
        int defaultTextColor = currentTextColor();
        textPaint.setColor(defaultTextColor);
        textPaint.setTextSize(config.getStyleThumTextSize());
        Rect textBound = new Rect();
        textPaint.getTextBounds(captureTime, 0, captureTime.length(), textBound);
        canvas.drawText(captureTime, captureWidth - rightWidth - textBound.width(),
                captureHeight * config.getCaptureTimePosY(), textPaint);
    }

    // scaled to the configured height ratio, centered unless a position is configured
    private void drawDeviceInfo(Canvas canvas, BorderUnitConfig config, String targetInfo) {
        if (TextUtils.isEmpty(targetInfo)) {
            return;
        }
        int showWidth = canvas.getWidth();
        int showHeight = canvas.getHeight();
        // Example: a 30 px bar with ratio 0.5 gives 15 px, so 300x60 art scales by 0.25 to 75x15,
        // keeping its aspect.
        int deviceInfoHeight = (int) (showHeight * config.getStyleThumDeviceInfoRatio());
        int deviceInfoRsId = ResourceUtils.getDrawableId(context, targetInfo);
        // 0 means no drawable has that name, and nothing is drawn.
        if (deviceInfoRsId == 0) {
            return;
        }
        Bitmap deviceInfoBitmap = ResourceUtils.drawableToBitmap(context, deviceInfoRsId);
        float scaleWidthHeight = (deviceInfoHeight * 1f / deviceInfoBitmap.getHeight()) * 1f;
        deviceInfoBitmap = Bitmap.createScaledBitmap(deviceInfoBitmap, (int)(deviceInfoBitmap.getWidth()*scaleWidthHeight),
                (int)(deviceInfoBitmap.getHeight()*scaleWidthHeight), true);

        // init alpha
        if (config.getDeviceInfoAlpha() != 0) {
            // Alpha is a percentage, so 50 gives 127, and 0 means fully opaque. devicePaint keeps
            // this value until it is next set.
            devicePaint.setAlpha((int) (config.getDeviceInfoAlpha() * 255 * 1f / 100));
        } else {
            devicePaint.setAlpha(255);
        }
        // init position
        matrix.reset();
        float translatorX;
        float translatorY;
        // A position of 0 centres the art on that axis, e.g. x = (230 - 75) / 2 = 77.5. Other
        // values are fractions of the canvas size.
        if (config.getDeviceInfoPosX() == 0) {
            translatorX = showWidth * 1f / 2f - deviceInfoBitmap.getWidth() * 1f / 2f;
        } else {
            translatorX = showWidth * config.getDeviceInfoPosX();
        }
        if (config.getDeviceInfoPosY() == 0) {
            translatorY = showHeight * 1f / 2f - deviceInfoBitmap.getHeight() * 1f / 2f;
        } else {
            translatorY = showHeight * config.getDeviceInfoPosY();
        }
        matrix.postTranslate(translatorX, translatorY);
        canvas.drawBitmap(deviceInfoBitmap, matrix, devicePaint);
        deviceInfoBitmap.recycle();
    }

    /**
     * Draws device art with its bottom-left corner at the given point. It is sized from the
     * shorter canvas side and, when an inner frame is set, narrowed to fit within the arm length
     * minus padding.
     */
    private void drawDeviceInfoAt(Canvas canvas, float positionX, float positionY, String deviceInfo, BorderUnitConfig config) {
        if (TextUtils.isEmpty(deviceInfo)) {
            return;
        }
        int captureHeight = canvas.getWidth();
        int captureWidth = canvas.getHeight();
        // imageSide is the shorter canvas side, whichever variable holds which.
        int imageSide = Math.min(captureHeight, captureWidth);
        float padding = config.getInnerMargin() * imageSide;
        float innerFrameWidth = config.getInnerFrameLen() * imageSide;
        int deviceInfoHeight = (int) (imageSide * 1f * config.getStyleThumDeviceInfoRatio());

        int deviceInfoRsId = ResourceUtils.getDrawableId(context, deviceInfo);
        if (deviceInfoRsId == 0) {
            return;
        }
        Bitmap deviceInfoBitmap = ResourceUtils.drawableToBitmap(context, deviceInfoRsId);
        float scaleWidthHeight = (deviceInfoHeight * 1f / deviceInfoBitmap.getHeight()) * 1f;
        deviceInfoBitmap = Bitmap.createScaledBitmap(deviceInfoBitmap, (int)(deviceInfoBitmap.getWidth()*scaleWidthHeight),
                (int)(deviceInfoBitmap.getHeight()*scaleWidthHeight), true);


        // Example: a 15 px arm and 5 px padding allow 10 px, so wider art is scaled down to 10 px
        // wide, with height scaled by the same factor.
        if (innerFrameWidth != 0 && deviceInfoBitmap.getWidth() > (innerFrameWidth - padding)) {
            float scaleWidthWidth = (innerFrameWidth - padding) * 1f / deviceInfoBitmap.getWidth() * 1f;
            deviceInfoBitmap = Bitmap.createScaledBitmap(deviceInfoBitmap, (int)(deviceInfoBitmap.getWidth()*scaleWidthWidth),
                    (int)(deviceInfoBitmap.getHeight()*scaleWidthWidth), true);
        }
        // init alpha
        if (config.getDeviceInfoAlpha() != 0) {
            devicePaint.setAlpha((int) (config.getDeviceInfoAlpha() * 255 * 1f / 100));
        } else {
            devicePaint.setAlpha(255);
        }
        // init position
        matrix.reset();
        // positionY arrives as the bottom edge; subtracting the height turns it into the top edge
        // used for the translate.
        positionY = positionY - deviceInfoBitmap.getHeight();
        matrix.postTranslate(positionX, positionY);
        canvas.drawBitmap(deviceInfoBitmap, matrix, devicePaint);
        deviceInfoBitmap.recycle();
    }

    /**
     * Fits a square logo into the configured box: its side is the smaller of the box width and
     * height, it sits flush with the right canvas edge, and its bottom is at logoBottom. Example:
     * a 230x30 bar with left 0.8, right 0.95, top 0.2 and bottom 0.8 gives a 34x18 box, side 18
     * and x 212.
     */
    private void drawLogo(Canvas canvas, BorderUnitConfig config) {
        int captureWidth = canvas.getWidth();
        int captureHeight = canvas.getHeight();
        int logoWidth = (int) ((config.getLogoRight() - config.getLogoLeft()) * captureWidth);
        int logoHeight = (int) ((config.getLogoBottom() - config.getLogoTop()) * captureHeight);
        String logoName = null;
        if (mode == themeWhite) {
            logoName = "watermark_moto_logo";
        } else if (mode == themeBlack) {
            logoName = "watermark_moto_logo_black";
        }
        int logoRsId = ResourceUtils.getDrawableId(context, logoName);
        if (logoRsId == 0) {
            return;
        }
        int targetSize = Math.min(logoWidth, logoHeight);
        Bitmap logoBitmap = ResourceUtils.loadScaledDrawableBitmap(context, logoRsId, targetSize, targetSize, true);
        // If the scaled load returns null, no logo is drawn.
        if (logoBitmap!=null) {
            float top = captureHeight * config.getLogoBottom() - logoBitmap.getHeight();
            canvas.drawBitmap(logoBitmap, captureWidth - targetSize, top, null);
        }
    }

    /**
     * Info-bar text colour by theme; unknown modes get white.
     */
    private int currentTextColor() {
        if (mode == themeWhite) {
            int defaultTextColor = Color.WHITE;
            defaultTextColor = context.getResources().getColor(R.color.watermark_white_border_text_color, null);
            return defaultTextColor;
        } else if (mode == themeBlack) {
            int defaultTextColor = Color.WHITE;
            defaultTextColor = context.getResources().getColor(R.color.watermark_black_border_text_color, null);
            return defaultTextColor;
        }
        return Color.WHITE;
    }

    /**
     * True only when all four ratios are positive; otherwise outer-border styles get only a bottom
     * bar.
     */
    private boolean hasFullBorder(BorderUnitConfig config) {
        return config.getLeftBorderWidth()>0 && config.getRightBorderWidth()>0 && config.getTopBorderHeight()>0 && config.getBottomBorderHeight()>0;
    }

    /**
     * The caption and device-art setters do not refresh rows. Call setStyles or setMode afterwards
     * so the thumbnails render again.
     */
    public void setBlackDeviceInfo(String blackDeviceInfo) {
        this.blackDeviceInfo = blackDeviceInfo;
    }

    public void setCaptureInfo(String captureInfo) {
        this.captureInfo = captureInfo;
    }

    public void setCaptureTime(String captureTime) {
        this.captureTime = captureTime;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return styles == null ? 0 : styles.size();
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, int position) {
        // Position 0 is the no-effect entry and shows a fixed icon. Other rows decode the style's
        // thumbnail file or render from configs on every bind.
        final StyleDetailInfo style = styles.get(position);
        if (position == 0) {
            holder.thumbnail.setImageResource(R.drawable.filtershow_no_effect);
        } else {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(style.getEffectThumbnail())) {
                bitmap = BitmapFactory.decodeFile(style.getEffectThumbnail());
                holder.thumbnail.setImageBitmap(bitmap);
            } else {
                bitmap = renderStyle(style, defaultThumbnail, position);
                if (bitmap!=null)holder.thumbnail.setImageBitmap(bitmap);
            }

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    // Reads the holder's current position, not the one at bind time; clicking the
                    // already selected row is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos == selectedPosition) return;
                    setSelectedPosition(pos);
                    // Position 0 reports null, and other rows report the style captured when the
                    // row was bound.
                    listener.onStyleSelected(pos==0?null:style);
                }
            }
        });
        // The description text shows only when the no-effect row is the selected one.
        if (position == selectedPosition) {
            holder.rootLayout.setBackgroundResource(R.drawable.filtershow_watermark_style_selected);
            if (selectedPosition == 0) {
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.filtershow_watermark_style_unselected);
            holder.description.setVisibility(View.GONE);
        }
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Context is captured here and used by every render helper; the base thumbnail is
        // loaded only once.
        context = parent.getContext();
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.watermark_style_item, parent, false);
        if (defaultThumbnail == null) {
            defaultThumbnail = ResourceUtils.loadAssetBitmap("edit_sytle_thumbnail.png", context);
        }
        return new StyleViewHolder(view);
    }

    /**
     * defaultStyle is only stored. notifyDataSetChanged rebinds, so every row renders again.
     */
    public void setStyles(List<StyleDetailInfo> styles, int defaultStyle) {
        this.styles = styles;
        this.defaultStyle = defaultStyle;
        notifyDataSetChanged();
    }

    public void setWhiteDeviceInfo(String whiteDeviceInfo) {
        this.whiteDeviceInfo = whiteDeviceInfo;
    }

    /**
     * Changing the theme redraws all rows, because colours, art and overlay pictures depend on
     * mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Also called from click handling; it rebinds every row so the highlight moves.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setListener(OnStyleSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnStyleSelectedListener {
        void onStyleSelected(StyleDetailInfo info);
    }

    /**
     * Holds the row's root, thumbnail and description views, looked up by id once per holder.
     */
    class StyleViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private ImageView thumbnail;
        private TextView description;
        public StyleViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.watermark_style_item_root);
            thumbnail = itemView.findViewById(R.id.style_thumbnail);
            description = itemView.findViewById(R.id.style_des);
        }
    }
}
