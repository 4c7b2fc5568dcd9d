/*
 * Builds and drives the mosaic tool panel: a brush button, an eraser button and a size slider. It
 * follows the drawing panel's flow. bindView inflates and wires the views and places the slider
 * from the static brushSize, and restoreState then reapplies the stored radius and eraser choice.
 * Slider moves map the size through the editor's brush matrix to an image radius, which is stored
 * in FilterPreviewHolder and the model. The eraser choice is kept in
 * DrawToolController.eraserSelected, which is shared with the drawing panel, and in
 * FilterShowActivity.mosaicEraserSelected, which is kept apart from the drawing panel's activity
 * flag.
 */
package com.motorola.cn.gallery.filtershow.controller;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.BrushEditor;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;

import effect.parameter.RangedIntParameter;
import effect.parameter.PanelHost;
import effect.parameter.ParameterOwner;

import app.checkin.CheckinStore;

public class MosaicToolController implements ParameterOwner {

    private Context context;
    private LinearLayout penLayout;
    private LinearLayout eraserLayout;
    private LinearLayout seekBarLayout;
    private ImageView mosaicButton;
    private ImageView eraserButton;
    private TextView penText;
    private TextView eraserText;
    /**
     * Separate from DrawToolController.brushSize, so the mosaic slider starts at 30 and keeps its
     * own last size across rebuilds.
     */
    public static int brushSize = 30;
    private RangedIntParameter model;
    private DrawSeekBarImage seekBar;
    BaseEditor editor;
    int[] ballDrawables = {R.drawable.ex_seek_bar_ball_normal, R.drawable.ex_seek_bar_ball_disabled};

    @Override
    public void restoreState() {
        Log.d("longEditor", "RestoreScreenChange: " + FilterPreviewHolder.getInstance().brushRadius);
        // -1 means no brush radius has been stored yet
        if (FilterPreviewHolder.getInstance().brushRadius != -1) {
            Log.d("longEditor", "RestoreScreenChange:aaaa ");
            // The holder is the same singleton the pen panel writes to, so a radius stored by
            // either panel is reapplied here, already mapped and unchanged.
            model.setValue(FilterPreviewHolder.getInstance().brushRadius);
            editor.updateImage();
        }
        // Reads the mosaic's own activity flag into the shared static, so the drawing panel's
        // eraser choice does not carry over.
        DrawToolController.eraserSelected = FilterShowActivity.mosaicEraserSelected;
        if (DrawToolController.eraserSelected) {
            highlightTool(R.id.eraser_btn_mosaic);
        }
    }

    @Override
    public void bindView(ViewGroup container, PanelHost model, BaseEditor editor) {
        container.removeAllViews();
        this.editor = editor;
        context = container.getContext();

        // The model must be an RangedIntParameter, or the cast throws.
        this.model = (RangedIntParameter) model;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns the container, so the container must itself be a
        // LinearLayout or this cast throws.
        LinearLayout listItem = (LinearLayout) inflater.inflate(R.layout.filtershow_seekbar_mosaic, container, true);

        penLayout = (LinearLayout) listItem.findViewById(R.id.pen_Layout_mosaic);
        eraserLayout = (LinearLayout) listItem.findViewById(R.id.erasea_Layout_mosaic);
        seekBarLayout = (LinearLayout) listItem.findViewById(R.id.seekbar_Layout_mosaic);
        seekBar = listItem.findViewById(R.id.primarySeekBar_mosaic);
        seekBarListener = new DrawSeekBarImage.SliderListener() {
            @Override
            public void onTouchStart() {

            }

            @Override
            public void onIndexChanged(int currentIndex) {
                // Size is index plus minimum: with a minimum of 10, index 20 gives 30.
                seekBar.setPopText(String.valueOf(currentIndex + MosaicToolController.this.model.getMin()));
                // 画笔的逻辑
                brushSize = currentIndex + MosaicToolController.this.model.getMin();
                Log.d("moc", "RestoreScreenChange: " + brushSize);

                BaseEditor editor = MosaicToolController.this.editor;
                // As for the pen: with no matrix yet (nothing drawn), only the size is kept.
                if (((BrushEditor) editor).imageShow.brushMatrix == null) {
                    return;
                }
                // Map the slider size to the brush radius on the image
                float value = ((BrushEditor) editor).imageShow.brushMatrix.mapRadius(brushSize);

                FilterPreviewHolder.getInstance().brushSize = (brushSize);
                // The int cast truncates the mapped radius, so 12.8 is stored as 12.
                FilterPreviewHolder.getInstance().brushRadius = (int) value;
                MosaicToolController.this.model.setValue((int) value);
                MosaicToolController.this.editor.updateImage();
            }
        };
        // The second argument, 30, equals brushSize's starting value; updateView then repositions
        // the slider from the current brushSize. The slider width comes from a mosaic-specific
        // dimension.
        seekBar.setup(100, 30, this.context.getResources().getDimensionPixelSize(R.dimen.mosic_seekbar), ballDrawables, context.getResources().getColor(R.color.control_bar_color), seekBarListener);
        mosaicButton = (ImageView) listItem.findViewById(R.id.mosaic_btn);
        eraserButton = (ImageView) listItem.findViewById(R.id.eraser_btn_mosaic);
        penText = (TextView) listItem.findViewById(R.id.pen_text_mosaic);
        eraserText = (TextView) listItem.findViewById(R.id.eraser_text_mosaic);
        seekBarLayout.setVisibility(View.VISIBLE);
        mosaicButton.setVisibility(View.VISIBLE);
        eraserButton.setVisibility(View.VISIBLE);
        // The brush is highlighted by default; restoreState switches to the eraser if the activity
        // flag is set.
        highlightTool(R.id.mosaic_btn);
        penLayout.setOnTouchListener(new MosaicBrushTouchListener());
        eraserLayout.setOnTouchListener(new MosaicEraserTouchListener());
        updateView();
        // Cleared after wiring, so restoreState must run after bindView to bring back an eraser
        // choice.
        DrawToolController.eraserSelected = false;
    }

    /**
     * Only the brush and eraser ids are passed in this class; the default branch resets both
     * backgrounds and leaves the text colours unchanged.
     */
    private void highlightTool(int id) {
        switch (id) {
            case R.id.mosaic_btn:
                mosaicButton.setBackgroundResource(R.drawable.filtershow_pen_chosen_svg);
                penText.setTextColor(context.getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
                eraserButton.setBackgroundResource(R.drawable.filtershow_mosac_eraser_selector);
                eraserText.setTextColor(context.getResources().getColorStateList(R.color.filtershow_textselector));
                break;
            case R.id.eraser_btn_mosaic:
                mosaicButton.setBackgroundResource(R.drawable.filtershow_mosac_setpen_selector);
                eraserButton.setBackgroundResource(R.drawable.eraser_chosen_svg);
                eraserText.setTextColor(context.getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
                penText.setTextColor(context.getResources().getColorStateList(R.color.filtershow_textselector));
                break;
            default:
                mosaicButton.setBackgroundResource(R.drawable.filtershow_mosac_setpen_selector);
                eraserButton.setBackgroundResource(R.drawable.filtershow_mosac_eraser_selector);
                break;
        }
    }

    @Override
    public void updateView() {
        // Uses the static size, not the model, which holds the mapped radius; index is size minus
        // minimum.
        seekBar.setCurrentIndex(brushSize - model.getMin());
        seekBar.setPopText(String.valueOf(brushSize));
    }

    @Override
    public void setParameter(PanelHost model) {
        this.model = (RangedIntParameter) model;
        // Skipped before bindView, when there is no slider to update yet.
        if (seekBar != null) {
            updateView();
        }
    }

    private DrawSeekBarImage.SliderListener seekBarListener;

    /**
     * Selects the brush and clears both eraser flags; unlike the pen listener, it does not change
     * which view shows in the slider slot.
     */
    private class MosaicBrushTouchListener implements View.OnTouchListener {
        private boolean pressed = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // One usage event is recorded on DOWN; both DOWN and UP reach the selection code
            // below.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                CheckinStore.UsageStats.recordEvent(GalleryAppImpl.getInstance().getContext(),
                        "g_e_mb");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_MOSAICS_BRUSH");
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {

            } else {
                // Returns false for every action, unlike the pen panel's brush and eraser
                // listeners, so touches are not consumed here.
                return false;
            }
            highlightTool(R.id.mosaic_btn);
            DrawToolController.eraserSelected = false;
            FilterShowActivity.mosaicEraserSelected = false;
            return false;
        }

    }

    /**
     * Selects the eraser and sets both the shared static and the activity's mosaic flag that
     * restoreState reads back.
     */
    private class MosaicEraserTouchListener implements View.OnTouchListener {
        private boolean pressed = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                CheckinStore.UsageStats.recordEvent(GalleryAppImpl.getInstance().getContext(),
                        "g_e_moe");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_MOSAICS_ERASER");
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {

            } else {
                return false;
            }
            highlightTool(R.id.eraser_btn_mosaic);
            DrawToolController.eraserSelected = true;
            FilterShowActivity.mosaicEraserSelected = true;
            return false;
        }
    }


}
