/*
 * Holds one strip item: its effect, title, view type, selection flag and preview bitmap.
 * updatePreview picks the preview, a resource image for editor 7 or the shared masked bitmap
 * otherwise. Except for editors 7 and 10, it also asks RenderRequest for a render sized to the
 * clip rect. onRenderComplete takes the rendered bitmap, draws the effect's icon over it, and
 * refreshes the adapter set by CategoryAdapter.add. recycleBitmap hands previews back to
 * FilterPreviewHolder's cache, except the shared masked bitmap. Every constructor registers the
 * item with the activity through addSelected.
 */
package app.filtershow.ui;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ArrayAdapter;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;

import imaging.BitmapUtils;

import representation.EditorParams;
import params.FilterManager;

import render.RenderListener;
import render.RenderParams;
import render.RenderRequest;

public class CategoryProvider implements RenderListener {
    private FilterShowActivity activity;
    private String title;
    private View view;
    private Bitmap iconBitmap;
    private Bitmap previewBitmap;
    private Rect clipRect;
    private EditorParams effect;
    private ArrayAdapter adapter;
    private int viewType = 1;
    private boolean interactive = false;
    /**
     * A pixel offset used by drawCentered; only the four-argument constructor replaces it with the
     * dimension resource.
     */
    private int textSize = 32;
    private boolean selected = false;

    public CategoryProvider(FilterShowActivity vpanel, int viewType) {
        this.activity = vpanel;
        setViewType(viewType);
        // Each constructor path passes through here, so every provider is registered with the
        // activity.
        this.activity.addSelected(this);
    }

    public CategoryProvider(FilterShowActivity vpanel,
                            EditorParams effect) {
        this(vpanel, effect, 1);
    }

    public CategoryProvider(FilterShowActivity vpanel,
                            EditorParams effect, int viewType) {
        this(vpanel, viewType);
        setEffect(effect);
    }

    public CategoryProvider(FilterShowActivity vpanel,
                            EditorParams effect, int viewType, boolean interactive) {
        this(vpanel, effect, viewType);
        this.interactive = interactive;
        textSize = vpanel.getResources().getDimensionPixelSize(
                R.dimen.category_panel_text_size);
    }

    /**
     * Scales the icon so its shorter side fills the target's shorter side, then centres it,
     * cropping the overflow. For a 200x300 target and a 100x50 icon: dim 200, scale 4, icon
     * 400x200, dx -100, dy 50. Reads clipRect, so updatePreview must have set it first.
     */
    private void drawCentered(Bitmap icon, Bitmap bitmapForEffect, boolean centerInPlace) {
        Canvas canvas = new Canvas(bitmapForEffect);
        int dim = Math.min(bitmapForEffect.getWidth(), bitmapForEffect.getHeight());
        Matrix matrix = new Matrix();
        float scale = (float) dim
                / Math.min(icon.getWidth(), icon.getHeight());
        float dx = 0;
        float dy = 0;
        dx = (bitmapForEffect.getWidth() - icon.getWidth() * scale) / 2;
        dy = (bitmapForEffect.getHeight() - icon.getHeight() * scale) / 2;

        // leave room for the title below the icon in portrait cells
        if (clipRect.height() > clipRect.width()) {
            dy -= textSize;
        }

        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(icon, matrix, p);
    }

    /**
     * Without an effect no render is requested, so onRenderComplete, which reads the effect, never
     * runs.
     */
    private void requestRender(int widthHint, int heightHint) {
        if (effect != null) {
            RenderParams params = new RenderParams();
            params.setEditor(effect);
            RenderRequest.request(activity, widthHint, heightHint, params, this);
        }
    }

    @Override
    public void onRenderComplete(RenderRequest request) {
        // The old preview is released before being replaced. A null render clears clipRect, so the
        // next updatePreview with the same rect is not skipped.
        recycleBitmap();
        previewBitmap = request.getBitmap();
        if (previewBitmap == null) {
            clipRect = null;
            return;
        }

        // The icon is decoded once and then reused by later renders.
        if (effect.getIconResId() != 0 && iconBitmap == null) {
            iconBitmap = BitmapFactory.decodeResource(activity.getResources(), effect.getIconResId());
        }

        if (iconBitmap != null) {
            // Filter type 1 stretches the icon over the whole preview. Other types darken the
            // preview with black at alpha 128 of 255 and draw the icon centred.
            if (getEffect().getFilterType() == 1) {
                Canvas canvas = new Canvas(previewBitmap);
                Rect from = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
                Rect to = new Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());

                canvas.drawBitmap(iconBitmap, from, to, new Paint());
            } else {
                Canvas canvas = new Canvas(previewBitmap);
                canvas.drawARGB(128, 0, 0, 0);
                drawCentered(iconBitmap, previewBitmap, false);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void recycleBitmap() {
        // The masked bitmap is shared with other items and FilterPreviewHolder, so it is never
        // handed to the cache.
        if (previewBitmap != null && previewBitmap != FilterPreviewHolder.getInstance().getMaskedBitmap()) {
            FilterPreviewHolder.getInstance().getBitmapCache().release(previewBitmap);
        }

        previewBitmap = null;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public String getTitle() {
        return title;
    }

    public EditorParams getEffect() {
        return effect;
    }

    public int getViewType() {
        return viewType;
    }

    public View getView() {
        return view;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
    }

    public void updatePreview(Rect rect, int widthHint) {
        // A rect already rendered is skipped, and type 2 items never get previews.
        if (clipRect != null && clipRect.equals(rect)) {
            return;
        }

        int type = getViewType();
        if (type == 2) {
            return;
        }

        Bitmap selectedImage = FilterPreviewHolder.getInstance().getMaskedBitmap();
        // editor 7 shows preset images from resources instead of rendered previews
        if (FilterShowActivity.editorId == 7) {
            // The resource array is read one slot behind the effect's index in FilterManager's
            // list. The TypedArray must be recycled after use.
            int index = FilterManager.getManager().getEffects().indexOf(effect);
            TypedArray a = activity.getResources().obtainTypedArray(R.array.filtershow_effect_editor);
            previewBitmap = BitmapUtils.decodeResource(activity.getBaseContext(), a.getResourceId(index - 1, 0));
            a.recycle();
        } else if (selectedImage != null) {
            previewBitmap = selectedImage;
        }

        // clipRect is stored only once a base bitmap exists, so a later call with the same rect
        // still retries.
        if (FilterPreviewHolder.getInstance().getBaseBitmap() == null) {
            return;
        }

        clipRect = rect;
        int height = clipRect.height();
        // Editors 7 and 10 keep the preview chosen above and request no render.
        if (FilterShowActivity.editorId != 7 && FilterShowActivity.editorId != 10) {
            requestRender(clipRect.width(), height);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEffect(EditorParams effect) {
        this.effect = effect;
        // The title is overwritten with the effect's name, so effect must not be null.
        this.title = effect.getName();
    }

    public void setViewType(int type) {
        viewType = type;
    }

    public void setView(View view) {
        this.view = view;
    }

    private boolean doubleAction = false;

    /**
     * The item applies on a double tap only (the "add" item).
     */
    public void setAddButton(boolean value) {
        doubleAction = value;
    }

    /**
     * Returns the double-tap flag set by setAddButton; it does not report whether an effect is
     * set.
     */
    public boolean isEffect() {
        return doubleAction;
    }
}
