/*
 * Shows the photo handed over through FilterPreviewHolder, fitted to the view, and records finger
 * strokes as entries in an EditHistory in preview-pixel coordinates. Every draw replays the whole
 * history over the untouched preview through RenderParams, so no stroke is written into a bitmap
 * until save. Save replays the same history on a freshly decoded full-size image on a worker
 * thread, scaled by the full-to-preview width ratio. The media scanner indexes the written file
 * before the result is set.
 */
package com.motorola.cn.gallery.ui.mosaic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;

import java.io.File;

import render.RenderParams;
import saving.ImageSaver;
import saving.TempFileUtil;
import editstate.EditHistory;

/**
 * The mosaic screen: the photo being edited, pixelated in 18-pixel blocks where a finger passes.
 * Done saves it as a new photo beside the original and returns its URI (the editor's request
 * 1000); cancel returns nothing.
 */
public class MosaicActivity extends Activity {
    /**
     * Brush radius in screen pixels; each stroke converts it to preview pixels when it starts.
     */
    private static final int BRUSH_SIZE = 30;
    private final EditHistory strokes = new EditHistory();
    private Uri source;
    private Bitmap preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When opened from the secure camera, the screen must show over the lock screen.
        if (getIntent().getBooleanExtra(GalleryActivity.SECURITY_CAMERA_TAG, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        FilterPreviewHolder holder = FilterPreviewHolder.getInstance();
        source = holder.getImageUri();
        preview = holder.getOriginalBitmap();
        // There is nothing to edit without both the source URI and the preview, so the screen
        // closes before any view is built.
        if (source == null || preview == null) {
            finish();
            return;
        }
        strokes.setMode(0);
        FrameLayout root = new FrameLayout(this);
        root.addView(new MosaicView(this));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        Button done = new Button(this);
        done.setText(R.string.done);
        done.setOnClickListener(v -> save());
        buttons.addView(cancel);
        buttons.addView(done);
        root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    /**
     * Writes the photo with its mosaic strokes, scaled from the preview to the full size, as a new
     * photo and returns it.
     */
    private void save() {
        // A missing output file or a history with no strokes ends the screen with no result, the
        // same as cancel.
        File out = TempFileUtil.getSaveFile(this, source);
        if (out == null || strokes.isEmpty()) {
            finish();
            return;
        }
        final RenderParams params = new RenderParams();
        params.addFilter(strokes);
        // Decoding and encoding the full image run off the UI thread; only the result and finish
        // go back to it.
        new Thread(() -> {
            Bitmap full = media.MimeTypeUtil.decodeBitmap(source, this, 0,
                    media.MimeTypeUtil.getOrientation(this, source), new android.graphics.Rect());
            // Strokes hold preview coordinates, so they are scaled by the width ratio: a
            // 4000-pixel-wide photo edited on a 1000-pixel preview gives 4.0. If decoding fails,
            // the scale stays 1 and nothing is written.
            float scale = full == null ? 1f : (float) full.getWidth() / preview.getWidth();
            boolean saved = full != null && ImageSaver.write(params.apply(full, scale, 1), out);
            runOnUiThread(() -> {
                if (saved) {
                    MediaScannerConnection.scanFile(this, new String[]{out.getAbsolutePath()}, null,
                            (path, uri) -> runOnUiThread(() -> {
                                setResult(RESULT_OK, new Intent().setData(uri != null ? uri : Uri.fromFile(out)));
                                finish();
                            }));
                } else {
                    finish();
                }
            });
        }).start();
    }

    private class MosaicView extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private Matrix toScreen;
        private EditHistory.Entry stroke;

        MosaicView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The preview is scaled to fit the view and centred; toScreen is kept so touches can
            // be mapped back to preview pixels.
            float scale = CropGeometry.getFitScale(preview.getWidth(), preview.getHeight(), getWidth(), getHeight());
            toScreen = new Matrix();
            toScreen.setScale(scale, scale);
            toScreen.postTranslate((getWidth() - preview.getWidth() * scale) / 2,
                    (getHeight() - preview.getHeight() * scale) / 2);
            RenderParams params = new RenderParams();
            params.addFilter(strokes);
            canvas.drawBitmap(params.apply(preview, 1f, 0), toScreen, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // There is no mapping before the first draw, so touches are ignored until then.
            if (toScreen == null) {
                return false;
            }
            Matrix toImage = new Matrix();
            toScreen.invert(toImage);
            float[] p = {event.getX(), event.getY()};
            toImage.mapPoints(p);
            Point point = new Point(Math.round(p[0]), Math.round(p[1]));
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Each finger-down starts a new stroke, with the brush radius mapped into preview
                // pixels: a preview shown at half size turns the 30-pixel brush into a 60-pixel
                // radius.
                stroke = new EditHistory.Entry(0, 0, Math.round(toImage.mapRadius(BRUSH_SIZE)), false);
                strokes.addEntry(stroke);
            }
            if (stroke != null) {
                // Every event after a down, the down itself included, adds its point to the stroke
                // in progress.
                stroke.points.add(point);
            }
            invalidate();
            return true;
        }
    }
}
