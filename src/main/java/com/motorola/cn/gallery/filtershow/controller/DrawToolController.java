/*
 * Builds and drives the drawing tool panel: a pen button, an eraser button, a colour button, and a
 * size slider whose slot is shared with a hue bar. bindView inflates the layout, wires the
 * listeners and places the slider from the static brushSize. restoreState must follow it, because
 * bindView clears the eraser flag. Moving the slider turns its index into a size, maps that size
 * through the editor's brush matrix to an image radius, and stores both in FilterPreviewHolder and
 * the model before redrawing. Tool choices are kept in static flags here and in
 * FilterShowActivity, so they outlive a rebuilt panel, and the eraser flag is shared with
 * MosaicToolController.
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
import com.motorola.cn.gallery.filtershow.colorpicker.ColorHueViewDraw;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.BrushEditor;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;

import effect.parameter.RangedIntParameter;
import effect.parameter.PanelHost;
import effect.parameter.ParameterOwner;

import app.checkin.CheckinStore;

public class DrawToolController implements ParameterOwner {
  private Context context;
  private LinearLayout colorLayout;
  private ColorHueViewDraw hueBar;
  private LinearLayout penLayout;
  private LinearLayout eraserLayout;
  private LinearLayout seekBarLayout;
  private ImageView colorButton;
  private ImageView penButton;
  private ImageView eraserButton;
  private TextView colorText;
  private TextView penText;
  private TextView eraserText;
  /**
   * An instance field, so it starts false for each new controller, whereas eraserSelected and
   * brushSize are static and keep their values across controllers.
   */
  public boolean colorSelected = false;
  /**
   * Static and also written by MosaicToolController, so it holds whatever the last active tool
   * panel set; FilterShowActivity keeps separate per-tool flags that restoreState copies back in.
   */
  public static boolean eraserSelected = false;
  /**
   * The size in slider units, not the image radius; it is static, so a rebuilt panel reopens at
   * the last size, starting from 10.
   */
  public static int brushSize = 10;
  /**
   * Set by bindView or setParameter; after a slider move it holds the mapped image radius, and its
   * minimum is the offset between slider index and size.
   */
  private RangedIntParameter model;
  private DrawSeekBarImage seekBar;
  BaseEditor editor;
  /**
   * Normal and disabled ball images, handed to the slider in setup.
   */
  int[] ballDrawables = {R.drawable.ex_seek_bar_ball_normal, R.drawable.ex_seek_bar_ball_disabled};

  /**
   * Reapplies the stored radius and eraser choice after the panel is rebuilt; it reads editor and
   * model, so it must run after bindView.
   */
  @Override public void restoreState() {
    // The cast requires the editor to be a BrushEditor; any other editor type makes this line
    // throw ClassCastException.
    Log.d("lastBug_bb", "RestoreScreenChange: " + ((BrushEditor) editor).imageShow.brushMatrix);
    // -1 means no brush radius has been stored yet
    if (FilterPreviewHolder.getInstance().brushRadius != -1) {
      // The stored radius was already mapped through the brush matrix when onIndexChanged saved
      // it, so it goes to the model unchanged.
      model.setValue(FilterPreviewHolder.getInstance().brushRadius);
      editor.updateImage();
    }
    // The activity-level flag is the one that survives a rebuild, so it overrides the local static
    // reset by bindView.
    eraserSelected = FilterShowActivity.drawEraserSelected;
    // Only the eraser case needs work here, since bindView has already highlighted the pen.
    if (eraserSelected) {
      highlightTool(R.id.eraser_btn_draw);
    }
  }

  /**
   * Clears the container before inflating, so attaching twice never stacks two panels. The model
   * must be an RangedIntParameter, or the cast throws.
   */
  @Override public void bindView(ViewGroup container, PanelHost model, BaseEditor editor) {
    container.removeAllViews();
    this.editor = editor;
    context = container.getContext();

    this.model = (RangedIntParameter) model;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // With attachToRoot true, inflate returns the container itself, so the container must be a
    // LinearLayout or this cast throws.
    LinearLayout listItem =
        (LinearLayout) inflater.inflate(R.layout.filtershow_seekbar_draw, container, true);

    penLayout = (LinearLayout) listItem.findViewById(R.id.pen_Layout_draw);
    eraserLayout = (LinearLayout) listItem.findViewById(R.id.erasea_Layout_draw);
    seekBarLayout = (LinearLayout) listItem.findViewById(R.id.seekbar_Layout_draw);
    colorLayout = (LinearLayout) listItem.findViewById(R.id.color_Layout_seekbar);
    seekBar = listItem.findViewById(R.id.primarySeekBar_draw);
    // Created on each bind so it refers to this controller; the slider reports an index counted
    // from the model's minimum.
    seekBarListener = new DrawSeekBarImage.SliderListener() {
      @Override public void onTouchStart() {

      }

      @Override public void onIndexChanged(int currentIndex) {
        // Size is index plus minimum: with a minimum of 5, index 5 shows and stores a size of 10.
        seekBar.setPopText(String.valueOf(currentIndex + DrawToolController.this.model.getMin()));
        Log.d("valueXXX", "onValueChanged: " + currentIndex);
        brushSize = currentIndex + DrawToolController.this.model.getMin();

        BaseEditor editor = DrawToolController.this.editor;
        // Without a brush matrix, only brushSize and the popup text change; FilterPreviewHolder,
        // the model and the image keep their old values until a later move made once a matrix
        // exists.
        if(((BrushEditor) editor).imageShow.brushMatrix == null){
          return;
        }
        // Map the slider size to the brush radius on the image
        float value = ((BrushEditor) editor).imageShow.brushMatrix.mapRadius(brushSize);

        FilterPreviewHolder.getInstance().brushSize = (brushSize);
        // The int cast truncates, so a mapped radius of 12.8 is stored as 12; the holder keeps
        // both the slider size and the radius that restoreState reapplies.
        FilterPreviewHolder.getInstance().brushRadius = (int) value;
        DrawToolController.this.model.setValue((int) value);
        DrawToolController.this.editor.updateImage();
      }
    };
    // The second argument, 10, equals brushSize's starting value; updateView below then
    // repositions the slider from the current static brushSize.
    seekBar.setup(100, 10,
        this.context.getResources().getDimensionPixelSize(R.dimen.draw_seek_bar_slider_width),
        ballDrawables, context.getResources().getColor(R.color.control_bar_color),
        seekBarListener);
    penButton = (ImageView) listItem.findViewById(R.id.mosaic_btn);
    eraserButton = (ImageView) listItem.findViewById(R.id.eraser_btn_draw);
    colorButton = (ImageView) listItem.findViewById(R.id.color_btn_seekbar);
    penText = (TextView) listItem.findViewById(R.id.pen_text_draw);
    eraserText = (TextView) listItem.findViewById(R.id.eraser_text_draw);
    colorText = (TextView) listItem.findViewById(R.id.color_text_seekbar);
    seekBarLayout.setVisibility(View.VISIBLE);
    // The pen's hue bar, shown in the size slider's place while the colour is being picked.
    hueBar = new ColorHueViewDraw(context, null);
    hueBar.setVisibility(View.GONE);
    // Given the slider's own height, so swapping the two views in this layout keeps the panel the
    // same height.
    seekBarLayout.addView(hueBar, ViewGroup.LayoutParams.MATCH_PARENT, seekBar.getLayoutParams().height);
    penButton.setVisibility(View.VISIBLE);
    eraserButton.setVisibility(View.VISIBLE);
    colorButton.setVisibility(View.VISIBLE);
    // The pen is highlighted by default; restoreState switches to the eraser when that was the
    // stored choice.
    highlightTool(R.id.mosaic_btn);
    penLayout.setOnTouchListener(new PenBrushTouchListener());
    eraserLayout.setOnTouchListener(new EraserTouchListener());
    colorLayout.setOnTouchListener(new PenColorTouchListener());
    // Needs seekBar and model to be set above, since it reads model.getMin().
    updateView();
    // Cleared only after wiring; restoreState copies the activity flag back, which is why it must
    // be called after bindView to keep an eraser choice.
    eraserSelected = false;

    // Swaps the size slider for the hue bar; only the pen touch listener swaps them back.
    colorButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        colorSelected = true;
        FilterShowActivity.colorButtonClicked = true;
        seekBar.setVisibility(View.GONE);
        hueBar.setVisibility(View.VISIBLE);
        Log.d("colorXXX", "onClick: " + DrawToolController.this.editor.getClass().getName());
        DrawToolController.this.editor.updateImage();
      }
    });
  }

  /**
   * Only the pen and eraser ids are passed in this class; the default branch resets both buttons
   * to their selector backgrounds but leaves the text colours unchanged.
   */
  private void highlightTool(int id) {
    switch (id) {
      case R.id.mosaic_btn:
        penButton.setBackgroundResource(R.drawable.filtershow_pen_chosen_svg);
        penText.setTextColor(
            context.getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        eraserButton.setBackgroundResource(R.drawable.filtershow_mosac_eraser_selector);
        eraserText.setTextColor(
            context.getResources().getColorStateList(R.color.filtershow_textselector));
        break;
      case R.id.eraser_btn_draw:
        penButton.setBackgroundResource(R.drawable.filtershow_mosac_setpen_selector);
        eraserButton.setBackgroundResource(R.drawable.eraser_chosen_svg);
        eraserText.setTextColor(
            context.getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        penText.setTextColor(
            context.getResources().getColorStateList(R.color.filtershow_textselector));
        break;
      default:
        penButton.setBackgroundResource(R.drawable.filtershow_mosac_setpen_selector);
        eraserButton.setBackgroundResource(R.drawable.filtershow_mosac_eraser_selector);
        break;
    }
  }

  /**
   * Positions the slider from the static brushSize rather than from the model, because the model
   * holds the mapped radius, not the slider size.
   */
  @Override public void updateView() {
    Log.d("valueXXX", "onValueChanged33333: " + brushSize);
    // Index is size minus minimum, the inverse of onIndexChanged; size 10 with a minimum of 5
    // gives index 5.
    seekBar.setCurrentIndex(brushSize - model.getMin());
    seekBar.setPopText(String.valueOf(brushSize));
  }

  @Override public void setParameter(PanelHost model) {
    this.model = (RangedIntParameter) model;
    // setParameter may arrive before bindView, when there is no slider to update yet.
    if (seekBar != null) {
      updateView();
    }
  }

  /**
   * Assigned in bindView and handed to the slider there.
   */
  private DrawSeekBarImage.SliderListener seekBarListener;


  /**
   * Selects the pen, shows the size slider again in place of the hue bar, and clears the eraser
   * flag both here and in FilterShowActivity.
   */
  private class PenBrushTouchListener implements View.OnTouchListener {
    private boolean pressed = false;

    @Override public boolean onTouch(View v, MotionEvent event) {
      // The usage event is recorded on ACTION_DOWN only; both DOWN and UP then fall through to the
      // selection code, so it runs twice per tap.
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
        CheckinStore.UsageStats.recordEvent(GalleryAppImpl.getInstance().getContext(),
            "g_e_pb");
        Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_PEN_BRUSH");
      } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {

      } else {
        // Moves and other actions are consumed without changing the selection.
        return true;
      }
      highlightTool(R.id.mosaic_btn);
      seekBar.setVisibility(View.VISIBLE);
      hueBar.setVisibility(View.GONE);
      eraserSelected=false;
      FilterShowActivity.drawEraserSelected = false;
      // Returning true consumes the whole gesture for this layout.
      return true;
    }

  }

  /**
   * Unlike the pen listener, it leaves the slider and hue bar visibility alone, so a showing hue
   * bar stays visible.
   */
  private class EraserTouchListener implements View.OnTouchListener {
    private boolean pressed = false;

    @Override public boolean onTouch(View v, MotionEvent event) {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
        CheckinStore.UsageStats.recordEvent(GalleryAppImpl.getInstance().getContext(),
            "g_e_pe");
        Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_PEN_ERASER");
      } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      } else {
        return true;
      }
      highlightTool(R.id.eraser_btn_draw);
      // Writes the activity flag as well, so restoreState reselects the eraser after a rebuild.
      FilterShowActivity.drawEraserSelected = true;
      eraserSelected = true;
      return true;
    }
  }

  /**
   * Marks colour as chosen and redraws but does not swap in the hue bar; the colour button's click
   * listener does that.
   */
  private class PenColorTouchListener implements View.OnTouchListener {
    private boolean pressed = false;

    @Override public boolean onTouch(View v, MotionEvent event) {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
        CheckinStore.UsageStats.recordEvent(GalleryAppImpl.getInstance().getContext(),
            "g_e_pc");
        Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_PEN_COLOR");
      } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {

      } else {
        // Returns false for every action, so the touch is not consumed here and the view's own
        // handling still runs.
        return false;
      }
      colorSelected = true;
      FilterShowActivity.colorButtonClicked = true;
      editor.updateImage();
      return false;
    }
  }
}
