/*
 * Lets the user place, move, zoom and edit one text caption drawn over the preview image.
 * attachCaption binds a CaptionItem, a DrawRect overlay and the base ImageShow, takes the preview
 * bitmap from FilterPreviewHolder and runs updateCaption, which fits the bitmap to the view, seeds
 * or restores textRect and lays out the text. The overlay's zoom, move, delete and click
 * callbacks, the first touch on this view and the input dialog all edit the shared textRect and
 * lineCount and copy them into the CaptionItem. Each then pushes the item to FilterPreviewHolder
 * and the CaptionEditor before redrawing. setEditor has to be called before attachCaption, because
 * updateCaption already reports a non-null item to the editor.
 */
package com.motorola.cn.gallery.filtershow.imageshow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.caption.CaptionItem;
import app.dialog.BottomDialog;
import app.config.ResourceUtils;
import app.group.GalleryUtils;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.filtershow.caption.view.DrawRect;
import com.motorola.cn.gallery.filtershow.editors.CaptionEditor;

import java.lang.ref.WeakReference;

public class CaptionShow extends ImageShow {
    private CaptionItem captionItem;
    private CaptionEditor editor;
    private ImageShow imageShow;
    private DrawRect drawRect;
    private Bitmap bitmap;
    private FilterPreviewHolder session;
    private boolean modified = false;
    /**
     * Caption box in this view's pixel coordinates. Every callback and onDraw read and rewrite
     * this one instance, and getInitRect returns it rather than a new rectangle, so assigning that
     * result back keeps the same object.
     */
    RectF textRect = new RectF();
    /**
     * Scratch rectangle for building a candidate box before it is copied into textRect; in onZoom
     * a rejected candidate is simply left unused.
     */
    RectF workRect = new RectF();
    /**
     * Counts zoom steps since the last onDraw, which resets it to zero. Multi-line captions are
     * redrawn only once it reaches maxInvalidateCount, e.g. on the tenth zoom event with no draw
     * in between.
     */
    private int invalidateCount = 0;
    private final int maxInvalidateCount = 10;
    private BottomDialog inputDialog = null;
    /**
     * Held weakly so this view does not keep its Context alive; handle clicks and the size
     * recording in updateCaption are skipped once it is cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * Line count from the latest layoutText, copied into the item as its text line count after
     * zooms and dialog edits.
     */
    private int lineCount = 0;
    private Rect lineBounds = new Rect();
    private int underlineHeight = 1;
    /**
     * Default caption box size in pixels at scale 1. textRectWidth is also the divisor that turns
     * a zoomed box width into the item's text scale.
     */
    private int textRectWidth;
    private int textRectHeight;

    /**
     * Reads the default box size and the underline stroke from dimension resources; the underline
     * height is truncated to whole pixels.
     */
    public CaptionShow(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        textRectWidth = context.getResources().getDimensionPixelSize(R.dimen.input_text_recf_width);
        textRectHeight = context.getResources().getDimensionPixelSize(R.dimen.input_text_recf_height);
        underlineHeight = (int) context.getResources().getDimension(R.dimen.under_line_height);
    }

    /**
     * Recomputes the fit scale, seeds or restores the caption box, re-lays out the current text
     * and stores box and view size on the item. An item still marked initial also takes the
     * last-used colour, bold and underline from ResourceUtils, plus the new scale.
     */
    private void updateCaption(CaptionItem captionItem) {
        String temp = captionItem.getCaptionContent();

        float vw = this.imageShow.getWidth() * 1.0f;
        float vh = this.imageShow.getHeight() * 1.0f;
        float bw = this.bitmap.getWidth() * 1.0f;
        float bh = this.bitmap.getHeight() * 1.0f;

        float newScale = 0.0f;

        // Fit-inside scale: the relatively wider axis decides. For a 1080x1920 view and a
        // 4000x3000 bitmap, 1.333 > 0.5625, so the scale is 1080/4000 = 0.27 and the bitmap fills
        // the width.
        if (bw / bh > vw / vh) {
            newScale = vw / bw;
        } else {
            newScale = vh / bh;
        }

        scaleFactor = newScale;

        if (contextRef.get() != null) {
            ResourceUtils.setCaptionViewWidth(contextRef.get(), vw);
            ResourceUtils.setCaptionViewHeight(contextRef.get(), vh);
            ResourceUtils.setCaptionBitmapWidth(contextRef.get(), bw);
            ResourceUtils.setCaptionBitmapHeight(contextRef.get(), bh);
        }

        // An empty box means nothing has been placed since construction or clearTextRect;
        // getInitRect centers a default box and may lower scaleFactor.
        if (textRect.isEmpty()) {
            textRect = getInitRect();
        }

        // The restore runs once. The global flag is cleared so later calls keep the box where the
        // user moved it.
        if (ResourceUtils.needRestore) {
            computeTextRect();
            ResourceUtils.needRestore = false;
        }

        layoutText(temp);

        if (captionItem != null) {
            captionItem.setCaptionContent(temp);
            captionItem.setBounds(textRect);
            captionItem.setViewWidth((int) vw);
            captionItem.setViewHeight((int) vh);
            if (captionItem.isInitial()) {
                captionItem.setColor(ResourceUtils.lastColor);
                captionItem.setBold(ResourceUtils.lastBold);
                captionItem.setUnderline(ResourceUtils.lastUnderline);
                captionItem.setScale(scaleFactor);
            }
            FilterPreviewHolder.getInstance().setCurrentFilter(captionItem);
            editor.onCaptionChanged(captionItem);
        }
        invalidate();
    }

    private void computeTextRect() {
        // map the saved text rect from the previous view size onto the current one
        if (captionItem == null || captionItem.getBounds() == null || captionItem.getBounds().isEmpty()) {
            return;
        }

        // The current bitmap size is used for both the old and the new mapping, so only view size
        // and scale differ between them.
        int initBitmapWidth = bitmap.getWidth();
        int initBitmapHeight = bitmap.getHeight();

        int initViewWidth = captionItem.getViewWidth();
        int initViewHeight = captionItem.getViewHeight();

        if (initViewWidth == 0 || initViewHeight == 0) {
            return;
        }

        // last bitmap margin
        int leftMargin = (int) (initViewWidth / 2 - initBitmapWidth / 2 * captionItem.getScale());
        int topMargin = (int) (initViewHeight / 2 - initBitmapHeight / 2 * captionItem.getScale());

        float leftScale = 1;
        float topScale = 1;

        leftScale = captionItem.getScale();
        topScale = captionItem.getScale();

        RectF initRectF = captionItem.getBounds();

        float left = initRectF.left;
        float top = initRectF.top;

        // compute left,top to bitmap
        left -= leftMargin;
        top -= topMargin;

        float right = left + initRectF.width();
        float bottom = top + initRectF.height();

        // compute left,top to origin bitmap
        left = (left) / (leftScale * initBitmapWidth);
        top = (top) / (topScale * initBitmapHeight);

        // compute right,bottom to origin bitmap
        right = (right) / (leftScale * initBitmapWidth);
        bottom = (bottom) / (topScale * initBitmapHeight);

        // compute left,top to bitmap
        float leftview = getWidth() / 2 - bitmap.getWidth() / 2 * scaleFactor;
        float topview = getHeight() / 2 - bitmap.getHeight() / 2 * scaleFactor;
        // restore to current state
        left = left * initBitmapWidth;
        top = top * initBitmapHeight;

        // compute right,bottom to bitmap
        right = right * initBitmapWidth;
        bottom = bottom * initBitmapHeight;

        // Example: an old view 1000 wide, bitmap 4000, old scale 0.25 gives margin 0. A saved left
        // of 250 becomes 0.25 of the bitmap, then 1000 bitmap px. In an 800-wide view at scale
        // 0.2, leftview is 0, so it lands at 200.
        textRect.set(left * scaleFactor + leftview, top * scaleFactor + topview, right * scaleFactor + leftview,
                bottom * scaleFactor + topview);
    }

    /**
     * Keeps the left, top and right of textRect and recomputes only its bottom from how many lines
     * the text wraps into at the box width.
     */
    private void layoutText(String text) {
        //update textRect
        // A caption with no text yet (null) has nothing to lay out.
        if (textRect == null || textRect.isEmpty() || captionItem == null || text == null) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text size is the item's text scale times 50. onDraw uses the same formula, so measured
        // and drawn lines agree.
        paint.setTextSize((int) (captionItem.getTextScale() * 50));
        paint.setShadowLayer(1, 0, 1, Color.DKGRAY);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        int textRectWidth = (int) textRect.width();
        StaticLayout staticLayout = new StaticLayout(text, paint, textRectWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // With spacing multiplier 1 and add 0 this is the font height per line, rounded up.
        float height = staticLayout.getSpacingMultiplier()
                * (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent)
                + staticLayout.getSpacingAdd();
        lineCount = staticLayout.getLineCount();
        float topPadding = staticLayout.getLineTop(0);
        float bottomPadding = staticLayout.getLineBottom(0);

        int cwidth = (int) height;
        int extra = (int) (staticLayout.getSpacingMultiplier() * paint.getTextSize());

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        workRect.setEmpty();
        // Example: with font height 59 and size 50, one line gives a box 59 + 50 = 109 tall; three
        // lines give 177 with no extra room.
        if (lineCount == 1) {
            workRect.set(textRect.left, textRect.top, textRect.right,
                    textRect.top + cwidth + extra);
        } else {
            int twidth = (int) (cwidth * lineCount);
            workRect.set(textRect.left, textRect.top, textRect.right, textRect.top + twidth);
        }
        textRect.set(workRect);
    }

    /**
     * Sizes a default box from the dimension resources at the current scale and centers it in the
     * base ImageShow, writing into textRect and returning that same object.
     */
    private RectF getInitRect() {
        float width, height;
        width = textRectWidth * scaleFactor;
        height = textRectHeight * scaleFactor;
        int cwidth = (int) width;
        int cheight = (int) height;
        // A box wider than the view minus twice the margin is clamped. scaleFactor is lowered to
        // match and saved on the item, so captionItem must already be set; the height keeps its
        // unclamped value.
        if (cwidth > getWidth() - 2 * margin) {
            cwidth = getWidth() - 2 * margin;
            // compute scale for re-size.
            scaleFactor = cwidth * 1.0f / textRectWidth * 1.0f;
            captionItem.setScale(scaleFactor);
        }
        // center the rect in the image view
        float left = imageShow.getWidth() / 2 - cwidth / 2;
        float top = imageShow.getHeight() / 2 - cheight / 2;
        textRect.set(left, top, left + cwidth, top + cheight);
        return textRect;
    }

    public void dismissInputDialog() {
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    /**
     * Emptying the box makes the next updateCaption center a fresh default box.
     */
    public void clearTextRect() {
        if (textRect != null) {
            textRect.setEmpty();
        }
    }

    /**
     * Binds the caption, overlay and base view, then runs updateCaption before installing any
     * listener. The bitmap size is recorded on the item only when a preview bitmap exists.
     */
    public void attachCaption(final CaptionItem item, final DrawRect dr, ImageShow base,
            FrameLayout frameLayout) {
        this.captionItem = item;
        imageShow = base;
        drawRect = dr;

        session = FilterPreviewHolder.getInstance();
        bitmap = session.getPreviewBitmap();

        updateCaption(item);

        // record bitmap size
        if (bitmap != null) {
            captionItem.setBitmapWidth(bitmap.getWidth());
            captionItem.setBitmapHeight(bitmap.getHeight());
        }

        dr.setOnTouchListener(new DrawRect.TouchListener() {
            @Override
            public void onScale(float angle, float imageRotation, PointF center) {
            }

            @Override
            public void onDown(PointF c) {
            }

            @Override
            public void onHandleRelease() {
            }

            @Override
            public void onZoom(float scale, PointF c) {
                if (textRect != null) {
                    // w is the change in width, applied to each side, so the width changes by
                    // twice it. Width 400 at scale 1.1 gives w 40 and a 480-wide box; at scale 0.9
                    // it becomes 320.
                    float w = Math.abs(textRect.width() * scale - textRect.width());
                    float h = Math.abs(textRect.height() * scale - textRect.height());

                    workRect.setEmpty();
                    if (scale < 1.0f) {
                        // scale out
                        workRect.set(textRect.left + w, textRect.top + h, textRect.right - w,
                                textRect.bottom - h);

                    } else {
                        // scale in
                        workRect.set(textRect.left - w, textRect.top - h, textRect.right + w,
                                textRect.bottom + h);

                    }
                    // A box whose right edge passes the overlay width is dropped; nothing is
                    // stored, reported or redrawn for that step.
                    if (workRect.right > drawRect.getWidth()) {
                        return;
                    }
                    textRect.set(workRect);
                    captionItem.setBounds(workRect);
                    // Text scale follows the box width relative to the default width, and
                    // layoutText then resets the height to fit the wrapped lines.
                    captionItem.setTextScale(workRect.width() / textRectWidth);
                    layoutText(captionItem.getCaptionContent());
                    captionItem.setTextLine(lineCount);
                    captionItem.setBounds(textRect);

                }
                FilterPreviewHolder.getInstance().setCurrentFilter(captionItem);
                editor.onCaptionChanged(captionItem);

                // Single-line captions redraw on every step; multi-line ones wait for
                // maxInvalidateCount steps since the last draw.
                invalidateCount++;
                if (lineCount == 1 || invalidateCount >= maxInvalidateCount) {
                    invalidate();
                }
            }

            @Override
            public void onHorizontalChanged(boolean direct) {
            }

            @Override
            public void onDelete() {
                // re compute
                getInitRect();
                captionItem.setBounds(textRect);
                captionItem.setCaptionContent("");
                captionItem.setTextScale(1f);
                captionItem.setViewHeight(0);
                captionItem.setViewHeight(0);
                captionItem.setTextLine(0);
                captionItem.setTextChanged(false);
                editor.onCaptionChanged(captionItem);
                FilterPreviewHolder.getInstance().setCurrentFilter(captionItem);
                drawRect.setVisibility(View.GONE);
                invalidate();
            }

            @Override
            public void onMove(PointF lastFocus, PointF currentFous) {
                if (textRect != null) {
                    workRect.setEmpty();
                    // Translates the box by the focus delta without clamping it to the view.
                    float lineWidth = currentFous.x - lastFocus.x;
                    float lineHeight = currentFous.y - lastFocus.y;

                    workRect.set(textRect.left + lineWidth, textRect.top + lineHeight,
                            textRect.right + lineWidth, textRect.bottom + lineHeight);


                    // The offsets hold old centre minus new centre, the negative of the move:
                    // dragging by (30, -10) stores (-30, 10).
                    ResourceUtils.offsetX = textRect.centerX() - workRect.centerX();
                    ResourceUtils.offsetY = textRect.centerY() - workRect.centerY();
                    textRect.set(workRect);
                    captionItem.setBounds(textRect);
                }
                FilterPreviewHolder.getInstance().setCurrentFilter(captionItem);
                editor.onCaptionChanged(captionItem);
                invalidate();
            }

            @Override
            public void onDragEnd() {
            }

            @Override
            public void onFlip(boolean horizontal) {
                if (modified) {

                }
            }
        });

        dr.setDrawRectClickListener(new DrawRect.ClickListener() {
            @Override
            public void onHandleClick(int actionType) {
                // open the caption input dialog
                if (contextRef.get() == null) {
                    return;
                }
                // An empty caption, such as after onDelete, opens no dialog.
                if (item == null || item.getCaptionContent().isEmpty()) {
                    return;
                }
                final Context context = contextRef.get();
                // The context must be an Activity; both the dialog builder and the inflater are
                // taken from it.
                BottomDialog.Builder builder = GalleryUtils.createDialogBuilder((Activity)context);

                builder.setTitleRes(R.string.inputSubtitle);

                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                View dialogContent = inflater.inflate(R.layout.photo_add_text_input_box_layout, null);
                final EditText input = (EditText)dialogContent.findViewById(R.id.text_input_box);
                // Text the user already entered is prefilled for editing; otherwise the current
                // placeholder content appears only as a hint.
                if (item.isTextChanged()) {
                    input.setText(item.getCaptionContent());
                } else {
                    input.setHint(item.getCaptionContent());
                }
                builder.setPositiveButton(context.getResources().getString(R.string.complete),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming marks the text as user-entered, re-lays out the box for it
                        // and stores the new bounds and line count before reporting.
                        captionItem.setTextChanged(true);
                        String text = input.getText().toString();
                        captionItem.setCaptionContent(text);
                        layoutText(text);
                        captionItem.setBounds(textRect);
                        captionItem.setTextLine(lineCount);
                        editor.onCaptionChanged(captionItem);
                        FilterPreviewHolder.getInstance().setCurrentFilter(captionItem);
                        invalidate();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setCustomView(dialogContent);
                inputDialog = builder.create();
                inputDialog.setCanceledOnTouchOutside(false);
                inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                input.requestFocus();
                inputDialog.setShowKeyboard(true);

                Log.d("ImageCaption","begin show input dialog ");
                inputDialog.show();
                Log.d("ImageCaption","complete input dialog show");

                // The confirm button is looked up after show and starts disabled. The watcher
                // below enables it only while the field holds text.
                final Button button = inputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(false);
                }
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                            int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before,
                            int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable != null) {
                            boolean isEmpty = TextUtils.isEmpty(editable.toString());
                            button.setEnabled(!isEmpty);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void reset() {
        // Clears the box and the text, then recenters a default box.
        if (textRect != null) {
            textRect.setEmpty();
            captionItem.setCaptionContent("");
            getInitRect();
        }
    }

    @Override
    public void setupControls(LinearLayout layout) {

    }

    @Override
    protected boolean handlesGestures() {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (captionItem == null) {
            return;
        }
        // Nothing to draw until the caption has text (null until a touch places it).
        if (textRect == null || textRect.isEmpty() || captionItem.getCaptionContent() == null) {
            return;
        }

        String temp = captionItem.getCaptionContent();

        // Text size below uses the same formula as layoutText, so the drawn lines match the box
        // height computed there.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        if (captionItem != null && captionItem.isBold()) {
            paint.setFakeBoldText(true);
        }
        boolean underline = false;

        if (captionItem != null && captionItem.isUnderline()) {
            underline = true;
        }
        if (captionItem != null) {
            // Alpha is dropped and only the red, green and blue parts are kept, so the text is
            // drawn fully opaque.
            int color = captionItem.getColor();
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            paint.setColor(Color.rgb(red, green, blue));
        }

        paint.setTextSize((int) (captionItem.getTextScale() * 50));
        paint.setShadowLayer(1, 0, 1, Color.DKGRAY);

        RectF rectF = textRect;
        drawRect.setRect(rectF, Color.TRANSPARENT);
        int left = (int) rectF.left;
        int right = (int) rectF.right;
        int top = (int) rectF.top;
        int bottom = (int) rectF.bottom;
        int textWidth = right - left;
        int textHeight = bottom - top;
        // The centered layout draws the text. The left-aligned one of the same width is used only
        // for the line count and the underline geometry.
        StaticLayout staticLayout = new StaticLayout(temp, paint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        StaticLayout staticLayoutLeft = new StaticLayout(temp, paint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        canvas.save();

        float x = 0f, y = 0f;
        x = left;
        y = top;
        // A single line is moved down by a quarter of the box height, e.g. 27 px in a 109-px box,
        // placing it within the taller single-line box from layoutText.
        if (staticLayoutLeft.getLineCount() == 1) {
            y = top + textHeight / 4;
        }

        canvas.translate(x, y);
        staticLayout.draw(canvas);

        if (underline) {
            paint.setStrokeWidth(underlineHeight);
            // Each underline has its line's width and is centered on the line bounds' midpoint, so
            // it sits under the centered text even though the measuring layout is left-aligned.
            for (int i = 0; i < staticLayoutLeft.getLineCount(); i++) {
                lineBounds.setEmpty();
                staticLayoutLeft.getLineBounds(i, lineBounds);
                int lineBottom = staticLayoutLeft.getLineBottom(i);
                float lineWidth = staticLayoutLeft.getLineWidth(i);
                // draw underline centered under the line
                float left2 = lineBounds.centerX() - lineWidth / 2;
                float right2 = lineBounds.centerX() + lineWidth / 2;
                canvas.drawLine(left2, lineBottom, right2, lineBottom, paint);
            }
        }

        canvas.restore();
        // Resets the zoom throttle now that a frame has been drawn.
        invalidateCount = 0;
        // When the host activity's editor id equals 10, its loading state is cleared after a frame
        // with text.
        if (getActivity().getEditorId() == 10) {
            getActivity().setLoading(false);
        }

    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {

        // While the overlay is visible the caption is already placed and touches are left to it.
        // Only a touch with the overlay hidden places the caption.
        if (drawRect.getVisibility() == View.VISIBLE) {
            return false;
        }
        drawRect.setVisibility(View.VISIBLE);
        float x = event.getX();
        float y = event.getY();
        PointF currentPoint = new PointF(x, y);
        // center the text rect on the touch point
        if (textRect != null && workRect != null) {
            workRect.setEmpty();
            workRect.set(currentPoint.x - textRect.width() / 2,
                    currentPoint.y - textRect.height() / 2,
                    currentPoint.x + textRect.width() / 2,
                    currentPoint.y + textRect.height() / 2);
            textRect.set(workRect);
            captionItem.setBounds(textRect);
        }
        // Placeholder text from app resources. Because isTextChanged stays false, the input dialog
        // shows it as a hint rather than as editable text.
        captionItem.setCaptionContent(GalleryAppImpl.getInstance().getContext().getString(R.string.caption_input_hint));
        FilterPreviewHolder.getInstance().setCurrentFilter(captionItem);
        editor.onCaptionChanged(captionItem);
        invalidate();
        return false;
    }

    /**
     * Must be set before attachCaption and before any callback fires, since every change is
     * reported through it.
     */
    public void setEditor(CaptionEditor edit) {
        this.editor = edit;
    }
}
