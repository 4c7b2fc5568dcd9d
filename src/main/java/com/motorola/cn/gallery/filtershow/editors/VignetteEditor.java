/*
 * Edits a vignette through one of two layouts, chosen by useCompactControls. In compact mode, a
 * swap button with a popup menu selects one of five parameters (main, exposure, saturation,
 * contrast, falloff), and the base control panel edits that one. Otherwise, five seek bars are
 * inflated, one per parameter, and each move writes its parameter and commits. Parameter indices 0
 * to 4 are shared by labelIds, the menu mapping, the seek bars and the representation's parameter
 * mode, which every write selects before setting a value.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.imageshow.ImageVignette;

import java.util.Locale;

import effect.parameter.IntParameter;
import effect.parameter.PanelHost;
import representation.EditorParams;
import representation.VignetteRepresentation;

/**
 * This editor controls vignette UI.
 */
public class VignetteEditor extends ControlEditor {
    /**
     * The image view created by the base createViews, cast to ImageVignette.
     */
    ImageVignette vignetteImage;

    private SeekBar mainSeekBar;
    private TextView mainValue;
    private SeekBar exposureSeekBar;
    private TextView exposureValue;
    private SeekBar saturationSeekBar;
    private TextView saturationValue;
    private SeekBar contrastSeekBar;
    private TextView contrastValue;
    private SeekBar falloffSeekBar;
    private TextView falloffValue;
    private SwapButton applyButton;
    /**
     * Posts the delayed runnables that put the swap button back after its slide animation.
     */
    private final Handler handler = new Handler();
    /**
     * Label strings indexed by parameter mode; the order must match labelIndexForMenu and the seek
     * bar order in syncRepresentation.
     */
    int[] labelIds = new int[]{
            R.string.vignette_main,
            R.string.vignette_exposure,
            R.string.vignette_saturation,
            R.string.vignette_contrast,
            R.string.vignette_falloff
    };
    /**
     * Title of the parameter last picked through applyVignetteValue.
     */
    String currentLabel = null;

    public VignetteEditor() {
        super(R.id.vignetteEditor, R.layout.filtershow_vignette_editor, R.id.imageVignette);
    }

    private VignetteRepresentation getVignetteFilter() {
        EditorParams filter = getLocalRepresentation();
        if (filter != null && filter instanceof VignetteRepresentation) {
            return (VignetteRepresentation) filter;
        }
        return null;
    }

    private void refreshVignette(VignetteRepresentation r) {
        // The argument is not used; only the base control's view is refreshed.
        mControl.updateView();
    }

    @Override
    public void setupButtonPanel(LinearLayout buttons) {
        applyButton = buttons.findViewById(R.id.applyEffect);
        applyButton.setText(mContext.getString(R.string.vignette_main));
        // Only compact mode builds the popup menu and the swap button listener; the full layout
        // gets the main label and nothing else.
        if (useCompactControls(this.mContext)) {
            PopupMenu menu = new PopupMenu(mImageShow.getActivity(), applyButton);
            menu.getMenuInflater().inflate(R.menu.filtershow_menu_vignette, menu.getMenu());
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    applyMenuChoice(item);
                    return true;
                }
            });
            applyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cast requires mContext to be a FilterShowActivity.
                    menu.show();
                    ((FilterShowActivity) VignetteEditor.this.mContext).registerPopupMenu(menu);
                }
            });
            applyButton.setListener(this);
            // Starts on parameter 0, the main vignette amount; with no vignette representation,
            // this returns without changes.
            applyVignetteValue(getVignetteFilter(), 0, mContext.getString(labelIds[0]));
        } else {
            applyButton.setText(mContext.getString(R.string.vignette_main));
        }
    }

    @Override
    public void syncRepresentation() {
        // Compact mode relies on the base sync; the full layout skips it and fills all five seek
        // bars itself.
        if (useCompactControls(mContext)) {
            super.syncRepresentation();
            EditorParams rep = getLocalRepresentation();
            if (rep != null && getLocalRepresentation() instanceof VignetteRepresentation) {
                VignetteRepresentation vignette = (VignetteRepresentation) rep;
                vignetteImage.setRepresentation(vignette);
            }
            refreshTitle();
        } else {
            // Clears the base class's cached representation; the full layout then reads straight
            // from the local representation.
            mCachedRepresentation = null;
            if (getLocalRepresentation() == null || !(getLocalRepresentation() instanceof VignetteRepresentation)) {
                return;
            }
            VignetteRepresentation vignette = (VignetteRepresentation) getLocalRepresentation();
            int[] ids = new int[]{0, 1, 2, 3, 4};
            SeekBar[] seekbars = new SeekBar[]{mainSeekBar,
                    exposureSeekBar,
                    saturationSeekBar,
                    contrastSeekBar,
                    falloffSeekBar};
            TextView[] views = new TextView[]{mainValue,
                    exposureValue,
                    saturationValue,
                    contrastValue,
                    falloffValue};
            // Seek bars start at zero, so each one is shifted by its parameter's minimum: with a
            // range of -100 to 100 and a value of 30, the bar gets max 200 and progress 130.
            for (int i = 0; i < ids.length; i++) {
                IntParameter param = vignette.getFilterParameter(ids[i]);
                int value = param.getValue();
                seekbars[i].setMax(param.getMax() - param.getMin());
                seekbars[i].setProgress(value - param.getMin());
                views[i].setText(String.valueOf(value));
            }
            vignetteImage.setRepresentation(vignette);
            // The title is upper-cased with US rules, so it does not depend on the device locale.
            String title = mContext.getString(vignette.getTextId()).toUpperCase(Locale.US);
            mFilterTitle.setText(title);
            refreshTitle();
        }
    }

    @Override
    public void setupControlPanel(View view, View controlView) {
        // Compact mode keeps the base panel; the rest of this method builds the five-bar layout.
        if (useCompactControls(mContext)) {
            super.setupControlPanel(view, controlView);
            return;
        }
        mPanelView = view;
        mControlsView = controlView;
        // Removes any icons from the menu button in this layout.
        mMenuButton.setCompoundDrawables(null, null, null, null);

        LinearLayout mImageButtons = (LinearLayout) controlView;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout controls = (LinearLayout) inflater
                .inflate(R.layout.filtershow_vignette_controls, mImageButtons, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                 LinearLayout.LayoutParams.WRAP_CONTENT);
        controls.setLayoutParams(params);

        // Any earlier content of the controls container is replaced by the inflated bars.
        mImageButtons.removeAllViews();
        mImageButtons.addView(controls);

        mainSeekBar = controls.findViewById(R.id.mainVignetteSeekbar);
        // 200 is only a starting range; syncRepresentation resets each max to that parameter's max
        // minus min.
        mainSeekBar.setMax(200);
        mainSeekBar.setOnSeekBarChangeListener(this);
        mainValue = controls.findViewById(R.id.mainVignetteValue);

        exposureSeekBar = controls.findViewById(R.id.exposureSeekBar);
        exposureSeekBar.setMax(200);
        exposureSeekBar.setOnSeekBarChangeListener(this);
        exposureValue = controls.findViewById(R.id.exposureValue);

        saturationSeekBar = controls.findViewById(R.id.saturationSeekBar);
        saturationSeekBar.setMax(200);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        saturationValue = controls.findViewById(R.id.saturationValue);

        contrastSeekBar = controls.findViewById(R.id.contrastSeekBar);
        contrastSeekBar.setMax(200);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        contrastValue = controls.findViewById(R.id.contrastValue);

        falloffSeekBar = controls.findViewById(R.id.falloffSeekBar);
        falloffSeekBar.setMax(200);
        falloffSeekBar.setOnSeekBarChangeListener(this);
        falloffValue = controls.findViewById(R.id.falloffValue);
    }

    @Override
    protected PanelHost getFilterState(EditorParams rep) {
        // Gives the base panel the parameter for the current mode, so the control edits only that
        // one; other types yield null.
        if (rep instanceof VignetteRepresentation) {
            VignetteRepresentation vignette = (VignetteRepresentation) rep;
            int id = vignette.getParameterMode();
            return vignette.getFilterParameter(id);
        }
        return null;
    }

    public int labelIndexForMenu(int itemId) {
        // Menu ids not listed below keep -1.
        int label = -1;
        switch (itemId) {
            case R.id.editor_vignette_main:
                label = 0;
                break;
            case R.id.editor_vignette_exposure:
                label = 1;
                break;
            case R.id.editor_vignette_saturation:
                label = 2;
                break;
            case R.id.editor_vignette_contrast:
                label = 3;
                break;
            case R.id.editor_vignette_falloff:
                label = 4;
                break;
        }
        return label;
    }

    protected void applyMenuChoice(MenuItem item) {
        // Does nothing unless the local representation is a vignette.
        if (getLocalRepresentation() != null && getLocalRepresentation() instanceof VignetteRepresentation) {
            VignetteRepresentation vignette =
                    (VignetteRepresentation) getLocalRepresentation();
            int label = labelIndexForMenu(item.getItemId());
            applyVignetteValue(vignette, label, item.getTitle().toString());
        }
    }

    protected void applyVignetteValue(VignetteRepresentation vignette,
                                      int filterGroup, String name) {
        // Order matters: the mode is set before getFilterState, so the panel is built for the
        // newly chosen parameter.
        if (vignette == null) return;
        vignette.setParameterMode(filterGroup);
        currentLabel = name;
        applyButton.setText(name);
        setupParameterPanel(getFilterState(vignette), mControlsView);
        refreshVignette(vignette);
        mView.invalidate();
    }

    @Override
    public void slideOutLeft(MenuItem selectedMenuItem) {
        super.slideOutLeft(selectedMenuItem);
        // Reset first, so the slide always starts from the resting place.
        applyButton.setTranslationX(0);
        applyButton.animate().translationX(-applyButton.getWidth())
                .setDuration(SwapButton.ANIMATION_DURATION);
        Runnable restorePosition = new Runnable() {

            @Override
            public void run() {
                applyButton.animate().cancel();
                applyButton.setTranslationX(0);
            }
        };
        handler.postDelayed(restorePosition, SwapButton.ANIMATION_DURATION);
        applyMenuChoice(selectedMenuItem);
    }

    @Override
    public void slideOutRight(MenuItem selectedMenuItem) {
        // Mirror of slideOutLeft: the button slides one width to the right.
        super.slideOutRight(selectedMenuItem);
        applyButton.setTranslationX(0);
        applyButton.animate().translationX(applyButton.getWidth())
                .setDuration(SwapButton.ANIMATION_DURATION);
        Runnable restorePosition = new Runnable() {

            @Override
            public void run() {
                applyButton.animate().cancel();
                applyButton.setTranslationX(0);
            }
        };
        handler.postDelayed(restorePosition, SwapButton.ANIMATION_DURATION);
        applyMenuChoice(selectedMenuItem);
    }

    @Override
    public String formatTitle(Context context, String title, Object value) {
        // Builds the current parameter's label plus a signed value and ignores the title and value
        // arguments. Mode 1 with value 25 gives the exposure label followed by " +25", value -10
        // gives " -10", and 0 gives " 0". Other representation types give an empty string.
        EditorParams rep = getLocalRepresentation();
        String fin = "";
        if (rep != null && rep instanceof VignetteRepresentation) {
            VignetteRepresentation vignette = (VignetteRepresentation) rep;
            int menuId = vignette.getParameterMode();
            String prefix = mContext.getString(labelIds[menuId]);
            int parm = vignette.getParameterValue();
            String add = (parm > 0) ? " +" : " ";
            fin += prefix + add + parm;
        }
        return fin;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,
                                  int progress, boolean fromUser) {
        // fromUser is not checked, so any progress change, including one set by
        // syncRepresentation, is written and committed.
        VignetteRepresentation vignette = getVignetteFilter();
        int selection = 0;
        TextView text = null;
        // Each case selects its parameter first, because setParameterValue below writes to the
        // current mode. The progress is then shifted back by the minimum, so with a minimum of
        // -100, progress 130 is stored as 30.
        switch (seekBar.getId()) {
            case R.id.mainVignetteSeekbar:
                selection = 0;
                vignette.setParameterMode(selection);
                text = mainValue;
                progress += vignette.getFilterParameter(vignette.getParameterMode()).getMin();
                text.setText(String.valueOf(progress));
                break;
            case R.id.exposureSeekBar:
                selection = 1;
                vignette.setParameterMode(selection);
                progress += vignette.getFilterParameter(vignette.getParameterMode()).getMin();
                text = exposureValue;
                text.setText(String.valueOf(progress));
                break;
            case R.id.saturationSeekBar:
                selection = 2;
                vignette.setParameterMode(selection);
                progress += vignette.getFilterParameter(vignette.getParameterMode()).getMin();
                text = saturationValue;
                text.setText(String.valueOf(progress));
                break;
            case R.id.contrastSeekBar:
                selection = 3;
                vignette.setParameterMode(selection);
                progress += vignette.getFilterParameter(vignette.getParameterMode()).getMin();
                text = contrastValue;
                text.setText(String.valueOf(progress));
                break;
            case R.id.falloffSeekBar:
                selection = 4;
                vignette.setParameterMode(selection);
                progress += vignette.getFilterParameter(vignette.getParameterMode()).getMin();
                text = falloffValue;
                text.setText(String.valueOf(progress));
                break;
        }
        // An id matching no case leaves both the mode and the raw progress unchanged.
        vignette.setParameterValue(progress);
        commitChanges();
    }

    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        super.createViews(context, frameLayout);
        // mImageShow is filled by the base createViews, so the cast comes after it and requires an
        // ImageVignette.
        ImageVignette imageVignette = (ImageVignette) mImageShow;
        vignetteImage = imageVignette;
        imageVignette.setEditor(this);
    }

    @Override
    public void releaseListeners() {
        // applyButton is set only by setupButtonPanel, so it may still be null here.
        if (applyButton == null) return;
        applyButton.setListener(null);
        applyButton.setOnClickListener(null);
    }

}
