/*
 * Renders the montage pieces as one tall stacked bitmap and maps taps on it back to a piece index.
 * setMontageData stores the pieces and builds the bitmap. buildCombinedBitmap applies each piece's
 * matrix and scale factors, optional corner rounding and width matching, stacks the pieces with
 * margins, and records each row's vertical span as fractions of the total height in itemRanges.
 * onDraw fits that bitmap centered in the view and saves the same fitted rectangle as bounds, and
 * onTouchEvent uses bounds and itemRanges to find the tapped row, call the listener and hide the
 * view. setMontageData must run before refresh or setMargin, since both rebuild from montageData.
 */
package com.motorola.cn.gallery.jigsaw.montage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.jigsaw.JigsawConfig;

import imaging.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import app.montage.MontageImageState;

public class CollagePreviewView extends View {

    private Bitmap combinedBitmap;
    private Matrix matrix = new Matrix();
    protected Paint paint = new Paint();
    private Context context;
    private List<MontageImageState> montageData;
    private ItemClickListener itemClickListener;
    private int itemCount;
    /**
     * Screen rectangle the combined bitmap was last drawn into; it stays empty until the first
     * onDraw that has a bitmap.
     */
    private Rect bounds = new Rect();
    private float itemHeight;
    private int margin;
    /**
     * For each row, {top, bottom} as fractions of the combined bitmap's height, filled in row
     * order by buildCombinedBitmap and read by onTouchEvent.
     */
    private List<float[]> itemRanges = new ArrayList<>();

    public CollagePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollagePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private Bitmap buildCombinedBitmap() {
        List<Bitmap> bitmaps= new ArrayList<>();
        int maxWidth = 0;
        for (MontageImageState mp : montageData) {
            Bitmap src = mp.getBitmap();
            Matrix proj = mp.getMatrix();
            // The scale factors are posted about the source's center onto a copy of the piece's
            // matrix, so the stored matrix is not changed.
            if (mp.getScaleX() != 1.0f || mp.getScaleY() != 1.0f) {
                proj = new Matrix(mp.getMatrix());
                proj.postScale(mp.getScaleX(), mp.getScaleY(), src.getWidth()/2, src.getHeight()/2);
            }
            Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), proj, false);
            if (JigsawConfig.getInstance().getStyle() != 0) {
                float DENSITY = Resources.getSystem().getDisplayMetrics().density;
                // The corner radius is the style value times the screen density, so a style of 8
                // on a density-3 screen rounds by 24 pixels.
                bitmap = BitmapUtils.roundCorners(bitmap, JigsawConfig.getInstance().getStyle() * DENSITY);
            }
            bitmaps.add(bitmap);
            maxWidth = Math.max(maxWidth, bitmap.getWidth());
        }
        int totalHeight = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            // Narrower rows are scaled up to maxWidth with the same factor on both axes, so a
            // 500x400 row under a 1000-wide maximum becomes 1000x800.
            if (bitmap.getWidth() < maxWidth) {
                Matrix matrix = new Matrix();
                float scaleToAdapt = maxWidth / (float) bitmap.getWidth();
                matrix.postScale(scaleToAdapt, scaleToAdapt, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmaps.remove(i);
                bitmaps.add(i, scaledBitmap);
                totalHeight += scaledBitmap.getHeight();
                // createBitmap may return its source unchanged, so the intermediate is recycled
                // only when it is not the piece's own bitmap.
                if (bitmap != montageData.get(i).getBitmap() && ! bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                totalHeight += bitmap.getHeight();
            }
        }
        // Example: rows 300 and 500 high with margin 10 give a height of 800 + 10 × 3 = 830 and a
        // width of maxWidth + 20.
        Bitmap combined = Bitmap.createBitmap(maxWidth + margin * 2, totalHeight + (margin * (montageData.size() + 1)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawColor(Color.WHITE);
        int yStart = margin;
        itemRanges.clear();
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, margin, yStart, null);
            // In that example row 0 spans 10/830 to 310/830 and row 1 spans 320/830 to 820/830;
            // the margin strips belong to no row.
            itemRanges.add(new float[]{yStart / (float) combined.getHeight(), (yStart + bitmap.getHeight()) / (float) combined.getHeight()});
            yStart += bitmap.getHeight() + margin;
        }
        return combined;
    }
    private Rect computeFitRect(int combinedW, int combinedH) {
        float scale = computeFitScale(combinedW, combinedH, getWidth(), getHeight());

        float scaledW = combinedW * scale;
        float scaledH = combinedH * scale;
        // Continuing the example below, 1000x2000 at scale 0.4 becomes 400x800 in a 500x800 view,
        // placed at left 50 and top 0.
        float top = (getHeight() - scaledH) / 2;
        float left = (getWidth() - scaledW) / 2;

        return new Rect((int)left, (int)top, (int)(left + scaledW), (int)(top + scaledH));
    }

    /**
     * Returns the smaller of the two ratios so the content fits both ways, or 1 when either
     * content side is zero or the sizes already match. Example: content 1000x2000 in 500x800 gives
     * 0.5 and 0.4, so 0.4.
     */
    private float computeFitScale(float contentWidth, float contentHeight, float destWidth, float destHeight) {
        float scale = 1.0f;
        if (contentHeight != 0 && contentWidth != 0 && (contentWidth != destWidth || contentHeight != destHeight)) {

            float scaleHor = destWidth / contentWidth;
            float scaleVec = destHeight / contentHeight;
            if (scaleHor > scaleVec) {
                scale = scaleVec;
            } else {
                scale = scaleHor;
            }
        }
        return scale;
    }
    public void refresh() {
        // Rebuilds only while visible; a hidden view keeps its old bitmap until the next refresh,
        // setMargin or setMontageData.
        if (getVisibility() == View.VISIBLE) {
            combinedBitmap = buildCombinedBitmap();
            invalidate();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (combinedBitmap == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.STROKE);

        int canvasW = canvas.getWidth();
        int canvasH = canvas.getHeight();
        int destW = combinedBitmap.getWidth();
        int destH = combinedBitmap.getHeight();

        if (matrix != null) {
            matrix.reset();
        }
        else {
            matrix = new Matrix();
        }

        // The bitmap is first centered at its own size (the halves use integer division), then
        // scaled about the canvas center, which leaves it centered at the fitted size.
        float x = (float)(canvasW / 2 - (destW / 2));
        float y = (float)(canvasH / 2 - (destH / 2));
        float scale = computeFitScale(destW, destH, canvasW, canvasH);
        matrix.postTranslate(x, y);
        matrix.postScale(scale,scale, canvasW/2, canvasH/2);
        canvas.drawBitmap(combinedBitmap, matrix, null);

        // Bounds are computed with the same fit scale as the draw above, so touch areas follow
        // the drawn image.
        bounds = computeFitRect(destW, destH);
        // itemHeight is an integer quotient, and itemCount must be nonzero when this runs.
        itemHeight = bounds.height() / itemCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined; every other action goes to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (itemCount == 0) {
                return false;
            }
            if (bounds.isEmpty()) {
                return false;
            }
            float touchX = event.getX();
            float touchY = event.getY();
            if (touchX >= bounds.left && touchX <= bounds.right) {
                // fraction is the tap's offset from the top of bounds over its height. With bounds
                // top 100 and height 830, a tap at y 300 gives about 0.24, which is inside row 0
                // of the example above. The row checks use open intervals, so a tap exactly on an
                // edge matches no row.
                float fraction = (touchY - bounds.top) / (float) bounds.height();
                for (int i = 0; i < itemRanges.size(); i++) {
                    // Row i is located by its own top and bottom within the combined bitmap,
                    // measured relative to the bounds' top.
                    float[] range = itemRanges.get(i);
                    if (fraction > range[0] && fraction < range[1]) {
                        Toast.makeText(context, "第" + (i + 1) + "个图片被点击", Toast.LENGTH_SHORT).show();
                        // The view hides itself only when a listener received the index. Either
                        // way, returning false after a hit means the rest of this gesture is not
                        // delivered here.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(i);
                            setVisibility(View.GONE);
                        }
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Replaces the drawn bitmap without rebuilding itemRanges or itemCount, so taps keep mapping
     * to the rows of the last build.
     */
    public void setCombineBitmap(Bitmap bitmap) {
        this.combinedBitmap = bitmap;
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }
    /**
     * Rebuilds at once when visible, so montageData must already be set.
     */
    public void setMargin(int margin) {
        this.margin = margin;
        if (getVisibility() == View.VISIBLE) {
            combinedBitmap = buildCombinedBitmap();
            invalidate();
        }
    }
    public void setMontageData(List<MontageImageState> data) {
        this.montageData = data;
        // Unlike refresh, this builds regardless of visibility, and data must be non-null.
        itemCount = data.size();
        combinedBitmap = buildCombinedBitmap();
        invalidate();
    }

    public void setmItemClickListener(CollagePreviewView.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
