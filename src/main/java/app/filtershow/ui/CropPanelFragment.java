/*
 * Builds and wires the bottom editing panel of the image editor activity, according to panelType:
 * a crop panel with aspect, rotate, mirror and angle-ruler controls, several category list panels
 * backed by a CategoryAdapter, or a rotate/flip panel. setPanelType must run before the fragment
 * attaches, because onAttach loads the adapter or editor params for that type, and onCreateView
 * then inflates and wires the matching layout through createPanel. Crop controls act on the
 * activity's current CropEditor. They share state through static fields of FilterShowActivity and
 * the AngleSettings and FilterPreviewHolder singletons. One slot index, selectedPosition, tracks
 * which crop button is highlighted.
 */
package app.filtershow.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.data.ContoursRect;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.category.BouncyHScrollView;
import com.motorola.cn.gallery.filtershow.category.CategoryTrack;
import com.motorola.cn.gallery.filtershow.category.IconView;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.CropEditor;
import com.motorola.cn.gallery.filtershow.editors.EditorPanelFragment;
import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;
import com.motorola.cn.gallery.filtershow.ui.HorizontalScaleView;
import com.motorola.cn.gallery.filtershow.ui.VerticalRulerView;

import crop.CropRectUtils;
import editstate.AngleSettings;
import representation.EditorParams;
import ruler.RulerListener;
import app.checkin.CheckinStore;
import app.config.ResourceUtils;

/**
 * Also acts as the click listener for the add button that the category panel setups find; see
 * onClick.
 */
public class CropPanelFragment extends Fragment implements OnClickListener {
    /**
     * Icon and label views for each crop slot. Only the set for the inflated crop layout is
     * assigned, by setupVerticalAspectButtons or setupHorizontalAspectButtons plus
     * setupRotationControls. setPositionSelected can therefore touch a slot only once its
     * orientation has been set up.
     */
    ImageView square1to1HorizontalIcon;
    ImageView freedomHorizontalIcon;
    ImageView freedomVerticalIcon;
    ImageView square1to1VerticalIcon;
    ImageView ratio3to4VerticalIcon;
    ImageView ratio9to16VerticalIcon;
    TextView originalVerticalLabel;
    TextView originalHorizontalLabel;
    TextView freedomVerticalLabel;
    TextView freedomHorizontalLabel;
    TextView square1to1VerticalLabel;
    TextView square1to1HorizontalLabel;
    TextView ratio3to4VerticalLabel;
    TextView ratio9to16VerticalLabel;
    /**
     * Only one of these two scroll views is looked up per crop panel, chosen by
     * FilterShowActivity.useVerticalRuler, so the other stays null and the show methods null-check
     * both.
     */
    private HorizontalScrollView horizontalScrollView;
    private ScrollView ratioScrollView;
    private LinearLayout rotateMirrorControl;
    private TextView degreeText;
    /**
     * Only one ruler is assigned, by setupHorizontalRuler or setupVerticalRuler; both look up the
     * same view id and write to the same degreeText label.
     */
    private HorizontalScaleView horizontalRuler;
    private VerticalRulerView verticalRuler;
    ImageView ratio9to16HorizontalIcon;
    ImageView ratio3to4HorizontalIcon;
    TextView ratio9to16HorizontalLabel;
    TextView ratio3to4HorizontalLabel;
    ImageView ratio16to9VerticalIcon;
    ImageView ratio4to3HorizontalIcon;
    TextView ratio16to9VerticalLabel;
    TextView ratio4to3HorizontalLabel;
    ImageView ratio16to9HorizontalIcon;
    ImageView ratio4to3VerticalIcon;
    TextView ratio16to9HorizontalLabel;
    TextView ratio4to3VerticalLabel;
    LinearLayout rotationVerticalLayout;
    LinearLayout rotationHorizontalLayout;
    LinearLayout mirrorVerticalLayout;
    LinearLayout mirrorHorizontalLayout;
    TextView rotationVerticalLabel;
    TextView rotationHorizontalLabel;
    TextView mirrorVerticalLabel;
    TextView mirrorHorizontalLabel;
    ImageView originalVerticalIcon;
    ImageView originalHorizontalIcon;
    ImageView rotationHorizontalIcon;
    ImageView rotationVerticalIcon;
    ImageView mirrorHorizontalIcon;
    ImageView mirrorVerticalIcon;
    /**
     * Selects what createPanel builds: values 0, 1, 2, 3, 6, 7, 8, 10 and 11 have branches there,
     * and any other value yields no view. The same value is passed to loadCategoryAdapter in
     * onAttach and saved under "currentPanel".
     */
    private int panelType = 2;
    /**
     * Root view returned by createPanel; stays null when no branch inflates a layout.
     */
    private View currentPanelView = null;
    private CategoryAdapter categoryAdapter;
    private IconView addButton;
    private boolean panelReady = false;
    /**
     * Which part of the crop panel createPanel shows at the end: 2 shows the rotate/mirror control
     * and hides the ratio scroll views, and 1 does the reverse. Any other value keeps what
     * setupAspectPanel left, which is the rotate/mirror control.
     */
    private int visibilityMode;
    /**
     * Index of the highlighted crop button, 0 to 17 as mapped in setPositionSelected. -1 means
     * none, which setPositionSelected records but otherwise ignores.
     */
    private int selectedPosition = -1;

    /**
     * While true, the four buttons of the rotation panel do nothing; this class only reads it.
     */
    public static boolean rotationLocked = false;

    // set once the editor resets; further ruler changes are ignored
    private boolean ignoreRulerEvents = false;
    /**
     * Pause in milliseconds between asking the activity to rotate or mirror the crop and updating
     * the crop editor's state.
     */
    private final int delayMillis = 200;

    /**
     * createPanel reads the saved type back and hands it to loadCategoryAdapter; Bundle.getInt
     * yields 0 if the key is absent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPanel", panelType);
    }

    /**
     * Fits the current crop rectangle to a ratio and returns that same rectangle object.
     * crop_menu_original uses the image's own ratio; any other id uses the width and height ratios
     * the crop editor reports for it. Callers use it when isCropRatioInBoundary says the editor
     * cannot apply the aspect directly. The activity's current editor must be a CropEditor,
     * because the cast runs even for the original case.
     */
    private ContoursRect computeCropRect(int cropMenuId) {
        ContoursRect finalRect = CropGeometry.getCropRect();
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        CropEditor cropEditor = (CropEditor) activity.getCurrentEditor();
        if (cropMenuId == R.id.crop_menu_original) {
            CropRectUtils.fitRatio(finalRect, finalRect.getOriImageRatio());
        } else {
            CropEditor.CropAspect aspect = cropEditor.getAspect(cropMenuId);
            CropRectUtils.fitAspect(finalRect, aspect.widthRatio, aspect.heightRatio);
        }
        return finalRect;
    }

    /**
     * Looks up the landscape layout's ratio labels and icons and attaches one click listener per
     * ratio. Each listener follows the same order: log a usage event, set cropOperation to 1, and
     * return early if its ratio is already highlighted. It then moves the highlight to its slot (5
     * original, 6 free, 7 1:1, 8 4:3, 17 3:4, 9 16:9, 16 9:16), sets crop state 1, applies the
     * aspect or falls back to a computed rectangle, and finally locks or frees the aspect.
     */
    private void setupHorizontalAspectButtons(View base) {
        originalHorizontalLabel = (TextView) base.findViewById(R.id.aspect_original_horizontal_textview_id);
        freedomHorizontalLabel = (TextView) base.findViewById(R.id.aspect_freedom_horizontal_textview_id);
        square1to1HorizontalLabel = (TextView) base.findViewById(R.id.aspect_1to1_horizontal_textview_id);
        ratio4to3HorizontalLabel = (TextView) base.findViewById(R.id.aspect_4to3_horizontal_textview_id);
        ratio16to9HorizontalLabel = (TextView) base.findViewById(R.id.aspect_16to9_horizontal_textview_id);
        originalHorizontalIcon = (ImageView) base.findViewById(R.id.aspect_original_horizontal_imageview_id);
        ratio9to16HorizontalLabel = (TextView) base.findViewById(R.id.aspect_9to16_horizontal_textview_id);
        ratio3to4HorizontalLabel = (TextView) base.findViewById(R.id.aspect_3to4_horizontal_textview_id);

        LinearLayout aspectOriginalHorizontal = (LinearLayout) base.findViewById(R.id.aspect_original_horizontal_ll);
        aspectOriginalHorizontal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flags are written before the early return, so tapping the ratio that
                // is already highlighted still clears restoreCropState and sets cropOperation.
                CheckinStore.instance.logEvent(getContext(), "g_e_ro");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_RESTORE_ORIGINAL");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (originalHorizontalIcon.isSelected()) {
                    return;
                }
                // The old slot is cleared before the new one is stored. setPositionSelected also
                // records its slot in FilterShowActivity.selectedCropPosition, so the second call
                // leaves the new slot recorded there.
                setPositionSelected(selectedPosition, false);
                selectedPosition = 5;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) CropPanelFragment.this.getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                edt.setCropState(1);
                // If the editor reports that the ratio fits its boundary, it applies the aspect
                // itself; otherwise the rectangle from computeCropRect is set directly. Both paths
                // end with setFixedAspect(true).
                if (edt.isCropRatioInBoundary(R.id.crop_menu_original)) {
                    edt.applyAspect(R.id.crop_menu_original);
                } else {
                    edt.setCropRect(computeCropRect(R.id.crop_menu_original));
                }
                edt.setFixedAspect(true);
            }
        });
        freedomHorizontalIcon = (ImageView) base.findViewById(R.id.aspect_freedom_horizontal_imageview_id);
        LinearLayout aspectFreedomHorizontal = (LinearLayout) base.findViewById(R.id.aspect_freedom_horizontal_ll);
        aspectFreedomHorizontal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_cf");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_FREE");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (freedomHorizontalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 6;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) CropPanelFragment.this.getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                edt.setCropState(1);
                // Free crop uses crop_menu_none and is the only ratio button that passes false to
                // setFixedAspect.
                edt.applyAspect(R.id.crop_menu_none);
                edt.setFixedAspect(false);
            }
        });

        square1to1HorizontalIcon = (ImageView) base.findViewById(R.id.aspect_1to1_horizontal_id);
        LinearLayout aspect1to1Horizontal = (LinearLayout) base.findViewById(R.id.aspect_1to1_horizontal_ll);
        aspect1to1Horizontal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_11");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_11");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (square1to1HorizontalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 7;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) CropPanelFragment.this.getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_1to1);
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    edt.applyAspect(R.id.crop_menu_1to1);
                } else {
                    edt.setCropRect(computeCropRect(R.id.crop_menu_1to1));
                }
                edt.setFixedAspect(true);
            }
        });

        ratio4to3HorizontalIcon = (ImageView) base.findViewById(R.id.aspect_4to3_horizontal_id);
        LinearLayout aspect4to3Horizontal = (LinearLayout) base.findViewById(R.id.aspect_4to3_horizontal_ll);
        aspect4to3Horizontal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_43");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_43");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (ratio4to3HorizontalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 8;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary;
                // This landscape 4:3 button switches to crop_menu_3to4 when the activity marks the
                // crop panel as vertical, for the boundary test, the applied aspect and the
                // fallback rectangle alike. With verticalCropPanel false it uses 4:3 throughout.
                if (activty.verticalCropPanel) {
                    iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_3to4);
                } else {
                    iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_4to3);
                }
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    if (activty.verticalCropPanel) {
                        edt.applyAspect(R.id.crop_menu_3to4);
                    } else {
                        edt.applyAspect(R.id.crop_menu_4to3);
                    }
                } else {
                    if (activty.verticalCropPanel) {
                        edt.setCropRect(computeCropRect(R.id.crop_menu_3to4));
                    } else {
                        edt.setCropRect(computeCropRect(R.id.crop_menu_4to3));
                    }
                }
                edt.setFixedAspect(true);
            }
        });

        ratio3to4HorizontalIcon = (ImageView) base.findViewById(R.id.aspect_3to4_horizontal_id);
        LinearLayout aspect3to4Horizontal = (LinearLayout) base.findViewById(R.id.aspect_3to4_horizontal_ll);
        aspect3to4Horizontal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_34");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_34");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (ratio3to4HorizontalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                // Slot 17 is this button's index in setPositionSelected; slot numbers do not
                // follow button order.
                selectedPosition = 17;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) CropPanelFragment.this.getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_3to4);
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    edt.applyAspect(R.id.crop_menu_3to4);
                } else {
                    edt.setCropRect(computeCropRect(R.id.crop_menu_3to4));
                }
                edt.setFixedAspect(true);
            }
        });

        ratio16to9HorizontalIcon = (ImageView) base.findViewById(R.id.aspect_16to9_horizontal_id);
        LinearLayout aspect16to9Horizontal = (LinearLayout) base.findViewById(R.id.aspect_16to9_horizontal_ll);
        aspect16to9Horizontal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_169");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_169");
                FilterShowActivity.cropOperation = 1;
                if (ratio16to9HorizontalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 9;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary;
                // Same switch as the 4:3 button: 9:16 is used when verticalCropPanel is true, 16:9
                // otherwise.
                if (activty.verticalCropPanel) {
                    iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_9to16);
                } else {
                    iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_16to9);
                }
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    if (activty.verticalCropPanel) {
                        edt.applyAspect(R.id.crop_menu_9to16);
                    } else {
                        edt.applyAspect(R.id.crop_menu_16to9);
                    }
                } else {
                    if (activty.verticalCropPanel) {
                        edt.setCropRect(computeCropRect(R.id.crop_menu_9to16));
                    } else {
                        edt.setCropRect(computeCropRect(R.id.crop_menu_16to9));
                    }
                }
                edt.setFixedAspect(true);
            }
        });

        ratio9to16HorizontalIcon = (ImageView) base.findViewById(R.id.aspect_9to16_horizontal_id);
        LinearLayout aspect9to16Horizontal = (LinearLayout) base.findViewById(R.id.aspect_9to16_horizontal_ll);
        aspect9to16Horizontal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_916");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_916");
                FilterShowActivity.cropOperation = 1;
                if (ratio9to16HorizontalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 16;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) CropPanelFragment.this.getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_9to16);
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    edt.applyAspect(R.id.crop_menu_9to16);
                } else {
                    edt.setCropRect(computeCropRect(R.id.crop_menu_9to16));
                }
                edt.setFixedAspect(true);
            }
        });
    }

    /**
     * Portrait counterpart of setupHorizontalAspectButtons, with the same listener steps and slots
     * 0 original, 1 free, 2 1:1, 3 3:4, 14 4:3, 15 16:9 and 4 9:16. The labels are looked up first
     * because setPositionSelected colours them.
     */
    private void setupVerticalAspectButtons(View base) {
        originalVerticalLabel = (TextView) base.findViewById(R.id.aspect_original_vertical_textview_id);
        freedomVerticalLabel = (TextView) base.findViewById(R.id.aspect_freedom_vertical_textview_id);
        square1to1VerticalLabel = (TextView) base.findViewById(R.id.aspect_1to1_vertical_textview_id);
        ratio3to4VerticalLabel = (TextView) base.findViewById(R.id.aspect_3to4_vertical_textview_id);
        ratio4to3VerticalLabel = (TextView) base.findViewById(R.id.aspect_4to3_vertical_textview_id);
        ratio16to9VerticalLabel = (TextView) base.findViewById(R.id.aspect_16to9_vertical_textview_id);
        ratio9to16VerticalLabel = (TextView) base.findViewById(R.id.aspect_9to16_vertical_textview_id);
        originalVerticalIcon = (ImageView) base.findViewById(R.id.aspect_original_vertical_imageview_id);
        LinearLayout aspectOriginalVertical = (LinearLayout) base.findViewById(R.id.aspect_original_vertical_ll);
        aspectOriginalVertical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_ro");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_RESTORE_ORIGINAL");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (originalVerticalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 0;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_original);
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    edt.applyAspect(R.id.crop_menu_original);
                } else {
                    edt.setCropRect(computeCropRect(R.id.crop_menu_original));
                }
                edt.setFixedAspect(true);
            }
        });
        freedomVerticalIcon = (ImageView) base.findViewById(R.id.aspect_freedom_vertical_imageview_id);
        LinearLayout aspectFreedomVertical = (LinearLayout) base.findViewById(R.id.aspect_freedom_vertical_ll);
        aspectFreedomVertical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_cf");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_FREE");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (freedomVerticalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 1;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                edt.setCropState(1);
                edt.applyAspect(R.id.crop_menu_none);
                edt.setFixedAspect(false);
            }
        });

        square1to1VerticalIcon = (ImageView) base.findViewById(R.id.aspect_1to1_vertical_id);
        LinearLayout aspect1to1Vertical = (LinearLayout) base.findViewById(R.id.aspect_1to1_vertical_ll);
        aspect1to1Vertical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_11");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_11");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (square1to1VerticalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 2;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) CropPanelFragment.this.getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_1to1);
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    edt.applyAspect(R.id.crop_menu_1to1);
                } else {
                    edt.setCropRect(computeCropRect(R.id.crop_menu_1to1));
                }
                edt.setFixedAspect(true);
            }
        });

        ratio3to4VerticalIcon = (ImageView) base.findViewById(R.id.aspect_3to4_vertical_id);
        LinearLayout aspect3to4Vertical = (LinearLayout) base.findViewById(R.id.aspect_3to4_vertical_ll);
        aspect3to4Vertical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_34");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_34");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (ratio3to4VerticalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 3;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) CropPanelFragment.this.getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary;
                // This portrait 3:4 button falls back to 4:3 when verticalCropPanel is false, in
                // every step below.
                if (activty.verticalCropPanel) {
                    iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_3to4);
                } else {
                    iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_4to3);
                }
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    if (activty.verticalCropPanel) {
                        edt.applyAspect(R.id.crop_menu_3to4);
                    } else {
                        edt.applyAspect(R.id.crop_menu_4to3);
                    }
                } else {
                    if (activty.verticalCropPanel) {
                        edt.setCropRect(computeCropRect(R.id.crop_menu_3to4));
                    } else {
                        edt.setCropRect(computeCropRect(R.id.crop_menu_4to3));
                    }
                }
                edt.setFixedAspect(true);
            }
        });

        ratio4to3VerticalIcon = (ImageView) base.findViewById(R.id.aspect_4to3_vertical_id);
        LinearLayout aspect4to3Vertical = (LinearLayout) base.findViewById(R.id.aspect_4to3_vertical_ll);
        aspect4to3Vertical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_43");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_43");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (ratio4to3VerticalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 14;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_4to3);
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    edt.applyAspect(R.id.crop_menu_4to3);
                } else {
                    edt.setCropRect(computeCropRect(R.id.crop_menu_4to3));
                }
                edt.setFixedAspect(true);
            }
        });

        ratio16to9VerticalIcon = (ImageView) base.findViewById(R.id.aspect_16to9_vertical_id);
        LinearLayout aspect16to9Vertical = (LinearLayout) base.findViewById(R.id.aspect_16to9_vertical_ll);
        aspect16to9Vertical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_169");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_169");
                FilterShowActivity.restoreCropState = false;
                FilterShowActivity.cropOperation = 1;
                if (ratio16to9VerticalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 15;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) CropPanelFragment.this.getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_16to9);
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    edt.applyAspect(R.id.crop_menu_16to9);
                } else {
                    edt.setCropRect(computeCropRect(R.id.crop_menu_16to9));
                }
                edt.setFixedAspect(true);
            }
        });

        ratio9to16VerticalIcon = (ImageView) base.findViewById(R.id.aspect_9to16_vertical_id);
        LinearLayout aspect9to16Vertical = (LinearLayout) base.findViewById(R.id.aspect_9to16_vertical_ll);
        aspect9to16Vertical.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinStore.instance.logEvent(getContext(), "g_e_916");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP_916");
                FilterShowActivity.cropOperation = 1;
                if (ratio9to16VerticalIcon.isSelected()) {
                    return;
                }
                setPositionSelected(selectedPosition, false);
                selectedPosition = 4;
                setPositionSelected(selectedPosition, true);
                FilterShowActivity activty = (FilterShowActivity) getActivity();
                CropEditor edt = (CropEditor) activty.getCurrentEditor();
                boolean iscropRatioInBoundary;
                // Falls back to 16:9 when verticalCropPanel is false; the boundary result is also
                // logged before it is used.
                if (activty.verticalCropPanel) {
                    iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_9to16);
                } else {
                    iscropRatioInBoundary = edt.isCropRatioInBoundary(R.id.crop_menu_16to9);
                }
                Log.i("CategoryPanel", "aspect9to16Vertical isCropRationInBoundary::::::::::" + iscropRatioInBoundary);
                edt.setCropState(1);
                if (iscropRatioInBoundary) {
                    if (activty.verticalCropPanel) {
                        edt.applyAspect(R.id.crop_menu_9to16);
                    } else {
                        edt.applyAspect(R.id.crop_menu_16to9);
                    }
                } else {
                    if (activty.verticalCropPanel) {
                        edt.setCropRect(computeCropRect(R.id.crop_menu_9to16));
                    } else {
                        edt.setCropRect(computeCropRect(R.id.crop_menu_16to9));
                    }
                }
                edt.setFixedAspect(true);
            }
        });
    }


    /**
     * Binds the angle ruler and the degree label. The ruler's range comes from ResourceUtils, it
     * steps by 1, and it starts at the angle stored in AngleSettings, which the label also shows.
     * The view under ruler_scale_view must be a HorizontalScaleView, because the cast runs before
     * the instanceof test.
     */
    private void setupHorizontalRuler(ViewGroup base) {
        horizontalRuler = (HorizontalScaleView) base.findViewById(R.id.ruler_scale_view);
        degreeText = (TextView) base.findViewById(R.id.degree_content);
        // The instanceof test also fails on null, so a layout without a ruler leaves the label
        // text unset and no listener is attached.
        if (horizontalRuler != null && horizontalRuler instanceof HorizontalScaleView) {
            degreeText.setText(getResources().getString(R.string.angular_unit, AngleSettings.getInstance().getAngle()));
            horizontalRuler.setMin(ResourceUtils.minRotation);
            horizontalRuler.setMax(ResourceUtils.maxRotation);
            horizontalRuler.setInterval(1);
            horizontalRuler.setNumber(AngleSettings.getInstance().getAngle());
            horizontalRuler.setTextOffset(30);
            // The activity is captured once here, and every later ruler callback uses it.
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            horizontalRuler.setRuleListener(new RulerListener() {
                @Override
                public void onStart() {
                    // Marks the shared angle settings as being adjusted as soon as a drag begins.
                    AngleSettings.getInstance().setAdjusting(true);
                }
                @Override
                public void onValueChanged(int preNumber, int number) {
                    // After a reset, ruler movement never reaches the editor again for the life of
                    // this fragment, because nothing in this class sets the flag back to false.
                    if (ignoreRulerEvents) {
                        return;
                    }
                    // Values outside the configured range are dropped, and so is a value equal to
                    // the stored angle. Example: with a stored angle of 5, a report of 6 updates
                    // the label and AngleSettings to 6; a second report of 6 then returns at the
                    // equality check.
                    if (number > ResourceUtils.maxRotation || number < ResourceUtils.minRotation) {
                        return;
                    }
                    if (AngleSettings.getInstance().getAngle() == number) {
                        return;
                    }
                    // The crop editor is prepared before the angle is stored, and the preview
                    // holder's geometry is invalidated only after the new angle is in
                    // AngleSettings.
                    BaseEditor edt = activity.getCurrentEditor();
                    if (edt != null && edt instanceof CropEditor) {
                        ((CropEditor) edt).prepareTransform();
                    }
                    degreeText.setText(getResources().getString(R.string.angular_unit, number));
                    AngleSettings.getInstance().setAngle(number);
                    FilterPreviewHolder.getInstance().invalidateGeometry();
                }
            });
        }
    }

    /**
     * Same as setupHorizontalRuler for the vertical ruler, which shares the ruler_scale_view id;
     * the view there must be a VerticalRulerView.
     */
    private void setupVerticalRuler(ViewGroup base) {
        verticalRuler = (VerticalRulerView) base.findViewById(R.id.ruler_scale_view);
        degreeText = (TextView) base.findViewById(R.id.degree_content);
        if (verticalRuler != null && verticalRuler instanceof VerticalRulerView) {
            degreeText.setText(getResources().getString(R.string.angular_unit, AngleSettings.getInstance().getAngle()));
            verticalRuler.setMin(ResourceUtils.minRotation);
            verticalRuler.setMax(ResourceUtils.maxRotation);
            verticalRuler.setInterval(1);
            verticalRuler.setNumber(AngleSettings.getInstance().getAngle());
            verticalRuler.setTextOffset(30);
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            verticalRuler.setRuleListener(new RulerListener() {
                @Override
                public void onStart() {
                    AngleSettings.getInstance().setAdjusting(true);
                }
                @Override
                public void onValueChanged(int preNumber, int number) {
                    // Same filters as the horizontal ruler: ignored after a reset, outside the
                    // range, or when equal to the stored angle.
                    if (ignoreRulerEvents) {
                        return;
                    }
                    if (number > ResourceUtils.maxRotation || number < ResourceUtils.minRotation) {
                        return;
                    }
                    if (AngleSettings.getInstance().getAngle() == number) {
                        return;
                    }
                    BaseEditor edt = activity.getCurrentEditor();
                    if (edt != null && edt instanceof CropEditor) {
                        ((CropEditor) edt).prepareTransform();
                    }
                    degreeText.setText(getResources().getString(R.string.angular_unit, number));
                    AngleSettings.getInstance().setAngle(number);
                    FilterPreviewHolder.getInstance().invalidateGeometry();
                }
            });
        }
    }

    /**
     * Picks the ruler from the static useVerticalRuler flag, independent of isVertical, then wires
     * the mirror and rotate buttons of one orientation only. Each button prepares the crop editor,
     * asks the activity to transform the crop and waits delayMillis. It then sets the editor's
     * crop state to -2 for mirror or -1 for rotate, and createPanel and setupAspectPanel read
     * those states back when the panel is rebuilt.
     */
    private void setupRotationControls(ViewGroup base, boolean isVertical) {
        if (FilterShowActivity.useVerticalRuler) {
            setupVerticalRuler(base);
        } else {
            setupHorizontalRuler(base);
        }
        if (isVertical) {
            mirrorVerticalLabel = (TextView) base.findViewById(R.id.aspect_mirror_vertical_textview_id);
            rotationVerticalLabel = (TextView) base.findViewById(R.id.aspect_rotation_vertical_textview_id);
            mirrorVerticalIcon = (ImageView) base.findViewById(R.id.aspect_mirror_vertical_imageview_id);
            mirrorVerticalLayout = (LinearLayout) base.findViewById(R.id.mirror_vertical_ll);
            mirrorVerticalLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckinStore.instance.logEvent(getContext(), "g_e_m");
                    Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_MIRROR");
                    // This request flag makes createPanel disable the mirror buttons the next time
                    // it builds the crop panel.
                    ResourceUtils.mirrorRequested = true;
                    FilterShowActivity.restoreCropState = false;
                    FilterShowActivity.cropOperation = 3;
                    final FilterShowActivity activty = (FilterShowActivity) getActivity();
                    ((CropEditor) activty.getCurrentEditor()).prepareTransform();
                    // prepareTransform has already run on the current editor by this point, before
                    // mirrorCrop is requested, the same order the ruler callbacks use.
                    setPositionSelected(selectedPosition, false);
                    selectedPosition = 13;
                    setPositionSelected(selectedPosition, true);
                    activty.mirrorCrop(true);
                    // The shared counter in EditorPanelFragment is raised once per mirror or
                    // rotate request.
                    ++EditorPanelFragment.pendingValue;

                    // Blocks the thread running the click for delayMillis. An interrupt is only
                    // printed, and the state update below still runs.
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The editor is fetched from the activity again after the wait, so whichever
                    // editor is current after mirrorCrop receives crop state -2 and
                    // updateState(2).
                    CropEditor ed = (CropEditor) ((FilterShowActivity) getActivity()).getCurrentEditor();
                    ed.setCropState(-2);// mirror
                    ed.updateState(2);
                }
            });
            rotationVerticalIcon = (ImageView) base.findViewById(R.id.aspect_rotation_vertical_imageview_id);
            rotationVerticalLayout = (LinearLayout) base.findViewById(R.id.rotation_vertical_ll);
            rotationVerticalLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckinStore.instance.logEvent(getContext(), "g_e_r");
                    Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_ROTATE");
                    // This flag makes createPanel disable the rotate buttons the next time it
                    // builds the crop panel.
                    ResourceUtils.rotateRequested = true;
                    FilterShowActivity.restoreCropState = false;
                    final FilterShowActivity activty = (FilterShowActivity) getActivity();
                    ((CropEditor) activty.getCurrentEditor()).prepareTransform();
                    FilterShowActivity.cropOperation = 3;
                    setPositionSelected(selectedPosition, false);
                    selectedPosition = 11;
                    setPositionSelected(selectedPosition, true);
                    activty.rotateCrop(true);
                    ++EditorPanelFragment.pendingValue;
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    CropEditor ed = (CropEditor) ((FilterShowActivity) getActivity()).getCurrentEditor();
                    // Crop state -1 is what createPanel checks before swapping the panel
                    // orientation, so the rebuilt layout is the opposite of the current one.
                    ed.setCropState(-1);
                    ed.updateState(2);
                }
            });
        } else {
            // Landscape layout with the same mirror and rotate behaviour, highlighting slots 12
            // and 10 instead of 13 and 11.
            rotationHorizontalLabel = (TextView) base.findViewById(R.id.aspect_rotation_horizontal_textview_id);
            mirrorHorizontalLabel = (TextView) base.findViewById(R.id.aspect_mirror_horizontal_textview_id);
            mirrorHorizontalIcon = (ImageView) base.findViewById(R.id.aspect_mirror_horizontal_imageview_id);
            mirrorHorizontalLayout = (LinearLayout) base.findViewById(R.id.mirror_horizontal_ll);
            mirrorHorizontalLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckinStore.instance.logEvent(getContext(), "g_e_m");
                    Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_MIRROR");
                    ResourceUtils.mirrorRequested = true;
                    FilterShowActivity.restoreCropState = false;
                    FilterShowActivity.cropOperation = 3;
                    final FilterShowActivity activty = (FilterShowActivity) getActivity();
                    ((CropEditor) activty.getCurrentEditor()).prepareTransform();
                    setPositionSelected(selectedPosition, false);
                    selectedPosition = 12;
                    setPositionSelected(selectedPosition, true);
                    activty.mirrorCrop(true);
                    ++EditorPanelFragment.pendingValue;

                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    CropEditor ed = (CropEditor) ((FilterShowActivity) getActivity()).getCurrentEditor();
                    ed.setCropState(-2);// mirror
                    ed.updateState(2);
                }
            });
            rotationHorizontalIcon = (ImageView) base.findViewById(R.id.aspect_rotation_horizontal_imageview_id);
            rotationHorizontalLayout = (LinearLayout) base.findViewById(R.id.rotation_horizontal_ll);
            rotationHorizontalLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckinStore.instance.logEvent(getContext(), "g_e_r");
                    Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_ROTATE");
                    ResourceUtils.rotateRequested = true;
                    FilterShowActivity.restoreCropState = false;
                    final FilterShowActivity activty = (FilterShowActivity) getActivity();
                    ((CropEditor) activty.getCurrentEditor()).prepareTransform();
                    FilterShowActivity.cropOperation = 3;
                    setPositionSelected(selectedPosition, false);
                    selectedPosition = 10;
                    setPositionSelected(selectedPosition, true);
                    activty.rotateCrop(true);
                    ++EditorPanelFragment.pendingValue;
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    CropEditor ed = (CropEditor) ((FilterShowActivity) getActivity()).getCurrentEditor();
                    ed.setCropState(-1);
                    ed.updateState(2);
                }
            });

        }

    }

    /**
     * Highlights or clears one crop slot. It sets the icon's selected state, records in
     * FilterShowActivity.selectedCropVertical whether the slot belongs to the portrait layout, and
     * colours the label. Slots 0 to 4, 11 and 13 to 15 are portrait; 5 to 10, 12, 16 and 17 are
     * landscape.
     */
    private void setPositionSelected(int position, boolean value) {
        // The position is recorded before the switch, so -1 or an unknown slot still overwrites
        // the stored position while changing no view.
        FilterShowActivity.selectedCropPosition = position;
        Log.e("cropPanel", "position: "+ position + " value "+ value);
        TextView label;
        switch (position) {
            case 0:
                originalVerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = originalVerticalLabel;
                break;
            case 1:
                freedomVerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = freedomVerticalLabel;
                break;
            case 2:
                square1to1VerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = square1to1VerticalLabel;
                break;
            case 3:
                ratio3to4VerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = ratio3to4VerticalLabel;
                break;
            case 4:
                ratio9to16VerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = ratio9to16VerticalLabel;
                break;
            case 5:
                originalHorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = originalHorizontalLabel;
                break;
            case 6:
                freedomHorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = freedomHorizontalLabel;
                break;
            case 7:
                square1to1HorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = square1to1HorizontalLabel;
                break;
            case 8:
                ratio4to3HorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = ratio4to3HorizontalLabel;
                break;
            case 9:
                ratio16to9HorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = ratio16to9HorizontalLabel;
                break;
            case 10:
                rotationHorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = rotationHorizontalLabel;
                break;
            case 11:
                rotationVerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = rotationVerticalLabel;
                break;
            case 12:
                mirrorHorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = mirrorHorizontalLabel;
                break;
            case 13:
                mirrorVerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = mirrorVerticalLabel;
                break;
            case 14:
                ratio4to3VerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = ratio4to3VerticalLabel;
                break;
            case 15:
                ratio16to9VerticalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = true;
                label = ratio16to9VerticalLabel;
                break;
            case 16:
                ratio9to16HorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = ratio9to16HorizontalLabel;
                break;
            case 17:
                ratio3to4HorizontalIcon.setSelected(value);
                FilterShowActivity.selectedCropVertical = false;
                label = ratio3to4HorizontalLabel;
                break;
            // Unknown slots return before the colour step and leave selectedCropVertical
            // unchanged.
            default:
                return;
        }
        // Selected and normal text colours are read from resources with no theme.
        int color = value
                ? getResources().getColor(R.color.filtershow_crop_image_text_selected_color, null)
                : getResources().getColor(R.color.filtershow_crop_image_text_normal_color, null);
        label.setTextColor(color);
    }

    /**
     * Shows the ratio scroll views and hides the rotate/mirror control; used for mode 1. The null
     * checks cover views this layout lacks or that were not looked up for the current ruler type.
     */
    private void showScrollPanels() {
        if (horizontalScrollView != null) {
            horizontalScrollView.setVisibility(View.VISIBLE);
        }
        if (ratioScrollView != null) {
            ratioScrollView.setVisibility(View.VISIBLE);
        }
        if (rotateMirrorControl != null) {
            rotateMirrorControl.setVisibility(View.GONE);
        }
    }

    /**
     * Opposite of showScrollPanels; used for mode 2 and as the starting state set by
     * setupAspectPanel.
     */
    private void showRotateMirrorPanel() {
        if (horizontalScrollView != null) {
            horizontalScrollView.setVisibility(View.GONE);
        }
        if (ratioScrollView != null) {
            ratioScrollView.setVisibility(View.GONE);
        }
        if (rotateMirrorControl != null) {
            rotateMirrorControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the view for panelType. Each branch is a separate if, but the values tested differ,
     * so at most one runs. When saved state exists, a branch first reloads the adapter or params
     * for the saved panel id. Branches 10 and 11 inflate a layout without wiring it, branch 8
     * inflates nothing and only reloads, and unlisted types return null.
     */
    public View createPanel(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (panelType == 1) {
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            CropEditor edt = (CropEditor) activity.getCurrentEditor();
            // Orientation of the crop layout: a restore reuses the orientation recorded by
            // setPositionSelected, and after a rotate (crop state -1) the previous orientation is
            // flipped. Otherwise the layout is portrait when the preview base is narrower than it
            // is tall. Example: a 3000 by 4000 preview gives 3000 < 4000, so verticalCropPanel
            // becomes true.
            if (FilterShowActivity.restoreCropState) {
                activity.verticalCropPanel = FilterShowActivity.selectedCropVertical;
            } else {
                if (edt.getCropState() == -1) {
                    activity.verticalCropPanel = !activity.verticalCropPanel;
                } else {
                    activity.verticalCropPanel = (FilterPreviewHolder.getInstance().getPreviewBase().getWidth()
                            < FilterPreviewHolder.getInstance().getPreviewBase().getHeight());
                }
            }

            int panelLayout = activity.verticalCropPanel ? R.layout.filtershow_aspect_panel_vertical
                    : R.layout.filtershow_aspect_panel_horizontal;
            ViewGroup viewToAdd = (ViewGroup) inflater.inflate(panelLayout, container, false);

            currentPanelView = viewToAdd;
            if (savedInstanceState != null) {
                int id = savedInstanceState.getInt("currentPanel");
                loadCategoryAdapter(id);
            }
            // verticalCropPanel must already be set here, because setupAspectPanel passes it on to
            // setupRotationControls.
            setupAspectPanel(viewToAdd, activity.verticalCropPanel);

            // Editor mode changes switch between the rotate/mirror control (mode 2) and the ratio
            // scroll views (mode 1). A reset stops all further ruler handling through
            // ignoreRulerEvents.
            edt.setModeListener(new EditorPanelFragment.ModeListener() {
                @Override
                public void onModeChanged(int mode) {
                    if (mode == 2) {
                        showRotateMirrorPanel();
                    } else if (mode == 1) {
                        showScrollPanels();
                    }
                }

                @Override
                public void onReset() {
                    ignoreRulerEvents = true;
                }
            });
            // Earlier rotate or mirror requests leave those buttons unclickable and shown
            // unselected on the rebuilt panel, until refreshRotate enables them again.
            if (ResourceUtils.rotateRequested) {
                setRotationEnabled(false);
            }
            if (ResourceUtils.mirrorRequested) {
                setMirrorEnabled(false);
            }

            // visibilityMode, set in onAttach or setVisibilityMode, can override the rotate/mirror
            // view that setupAspectPanel showed.
            if (visibilityMode == 2) {
                showRotateMirrorPanel();
            } else if (visibilityMode == 1) {
                showScrollPanels();
            }
        }
        // Category list panel using the bouncy scroll setup; this is the default type.
        if (panelType == 2) {
            LinearLayout viewToAdd = (LinearLayout) inflater.inflate(R.layout.filtershow_category_panel_new, container, false);
            currentPanelView = viewToAdd;
            if (savedInstanceState != null) {
                if (categoryAdapter != null) {
                    Log.d("cropTEST", "selectedID111: " + categoryAdapter.getSelectedIndex());
                }
                int id = savedInstanceState.getInt("currentPanel");
                loadCategoryAdapter(id);
            } else if (categoryAdapter != null) {
                Log.d("cropTEST", "selectedID222: " + categoryAdapter.getSelectedIndex());
            }
            setupBouncyCategoryPanel(viewToAdd);
        }
        // Types 0, 6 and 7 also inflate category layouts and differ only in their setup method; 7
        // uses the effect layout and its ids.
        if (panelType == 0) {
            LinearLayout viewToAdd = (LinearLayout) inflater.inflate(R.layout.filtershow_category_panel_new, container, false);
            currentPanelView = viewToAdd;
            if (savedInstanceState != null) {
                int id = savedInstanceState.getInt("currentPanel");
                loadCategoryAdapter(id);
            }
            setupCategoryPanel(viewToAdd);
        }
        if (panelType == 6) {
            Log.d("bottomTEST","createCategoryPanel: caijian");
            LinearLayout viewToAdd = (LinearLayout) inflater.inflate(R.layout.filtershow_category_panel_new, container, false);
            currentPanelView = viewToAdd;
            if (savedInstanceState != null) {
                int id = savedInstanceState.getInt("currentPanel");
                loadCategoryAdapter(id);
            }
            setupCropCategoryPanel(viewToAdd);
        }
        if (panelType == 7) {
            LinearLayout viewToAdd = (LinearLayout) inflater.inflate(R.layout.filtershow_effect_category_panel_new, container, false);
            currentPanelView = viewToAdd;
            if (savedInstanceState != null) {
                int id = savedInstanceState.getInt("currentPanel");
                loadCategoryAdapter(id);
            }
            setupEffectCategoryPanel(viewToAdd);
        }


        // Type 8 builds no view here; on restore it only pushes the draw params again through
        // loadCategoryAdapter.
        if (panelType == 8 && savedInstanceState != null) {
            int id = savedInstanceState.getInt("currentPanel");
            Log.d("fixtest", "createCategoryPanel:draw ");
            loadCategoryAdapter(id);
        }



        // Rotation panel whose four rotate and flip buttons are wired by setupRotationPanel.
        if (panelType == 3) {
            LinearLayout viewToAdd = (LinearLayout) inflater.inflate(R.layout.filtershow_rotation_panel, container, false);
            currentPanelView = viewToAdd;
            if (savedInstanceState != null) {
                int id = savedInstanceState.getInt("currentPanel");
                loadCategoryAdapter(id);
            }
            setupRotationPanel(viewToAdd);
        }

        // Types 10 and 11 inflate the effect layout but attach no adapter or listeners here.
        if (panelType == 10) {
            LinearLayout viewToAdd = (LinearLayout) inflater.inflate(R.layout.filtershow_effect_category_panel_new, container, false);
            currentPanelView = viewToAdd;
            if (savedInstanceState != null) {
                int id = savedInstanceState.getInt("currentPanel");
                loadCategoryAdapter(id);
            }
        }
        if (panelType == 11) {
            LinearLayout viewToAdd = (LinearLayout) inflater.inflate(R.layout.filtershow_effect_category_panel_new, container, false);
            currentPanelView = viewToAdd;
            if (savedInstanceState != null) {
                int id = savedInstanceState.getInt("currentPanel");
                loadCategoryAdapter(id);
            }
        }
        return currentPanelView;
    }

    /**
     * Enables or disables the mirror button of whichever orientation exists. Clickability follows
     * the flag, the icon's selected state serves as its enabled look, and the label takes an
     * accent or a disabled colour. The null checks let it run before or without the crop layout.
     */
    public void setMirrorEnabled(boolean enabled) {
        if (mirrorHorizontalLayout != null) {
            mirrorHorizontalLayout.setClickable(enabled);
        }
        if (mirrorHorizontalIcon != null) {
            mirrorHorizontalIcon.setSelected(enabled);
        }
        if (mirrorVerticalLayout != null) {
            mirrorVerticalLayout.setClickable(enabled);
        }
        if (mirrorVerticalIcon != null) {
            mirrorVerticalIcon.setSelected(enabled);
        }
        if (mirrorHorizontalLabel != null) {
            int color = enabled ? getResources().getColor(R.color.accent1_200) : getResources().getColor(R.color.localtime_button_disable);
            mirrorHorizontalLabel.setTextColor(color);
        }
        if (mirrorVerticalLabel != null) {
            int color = enabled ? getResources().getColor(R.color.accent1_200) : getResources().getColor(R.color.localtime_button_disable);
            mirrorVerticalLabel.setTextColor(color);
        }
    }

    /**
     * Rotate counterpart of setMirrorEnabled, with the same steps and null checks.
     */
    public void setRotationEnabled(boolean enabled) {
        if (rotationHorizontalLayout != null) {
            rotationHorizontalLayout.setClickable(enabled);
        }
        if (rotationHorizontalIcon != null) {
            rotationHorizontalIcon.setSelected(enabled);
        }
        if (rotationVerticalLayout != null) {
            rotationVerticalLayout.setClickable(enabled);
        }
        if (rotationVerticalIcon != null) {
            rotationVerticalIcon.setSelected(enabled);
        }
        if (rotationHorizontalLabel != null) {
            int color = enabled ? getResources().getColor(R.color.accent1_200) : getResources().getColor(R.color.localtime_button_disable);
            rotationHorizontalLabel.setTextColor(color);
        }
        if (rotationVerticalLabel != null) {
            int color = enabled ? getResources().getColor(R.color.accent1_200) : getResources().getColor(R.color.localtime_button_disable);
            rotationVerticalLabel.setTextColor(color);
        }
    }

    /**
     * Attaches the current adapter to the panel's list. A CategoryTrack gets vertical icons, the
     * scroll view and the adapter; anything else is treated as a ListView. Nothing is attached
     * when loadCategoryAdapter left no adapter. The view at R.id.scroll is cast directly, so it
     * must be a BouncyHScrollView.
     */
    public void setupCategoryPanel(LinearLayout panel) {
        View bottomView = panel.findViewById(R.id.listItems);

        BouncyHScrollView caijianScrollView = panel.findViewById(R.id.scroll);

        if (bottomView instanceof CategoryTrack) {
            CategoryTrack track = (CategoryTrack) bottomView;
            if (categoryAdapter != null) {
                categoryAdapter.setOrientation(IconView.VERTICAL);
                categoryAdapter.setScrollView(caijianScrollView);
                track.setAdapter(categoryAdapter);
                categoryAdapter.setContainer(track);
            }
        } else {
            if (categoryAdapter != null) {
                ListView list = (ListView) panel.findViewById(R.id.listItems);
                list.setAdapter(categoryAdapter);
                categoryAdapter.setContainer(list);
            }
        }
        // The add button is optional in the layout. When it is present, this fragment handles its
        // clicks and updateAddButton sets its visibility and text.
        addButton = (IconView) panel.findViewById(R.id.addButton);
        if (addButton != null) {
            addButton.setOnClickListener(this);
            updateAddButton();
        }
    }

    /**
     * Same as setupCategoryPanel but with the effect layout's ids; the scroll view is passed on
     * without a cast.
     */
    public void setupEffectCategoryPanel(LinearLayout panel) {
        View bottomView = panel.findViewById(R.id.listItems_effect);

        View caijianScrollView = panel.findViewById(R.id.scroll_effect);

        if (bottomView instanceof CategoryTrack) {
            CategoryTrack track = (CategoryTrack) bottomView;
            if (categoryAdapter != null) {
                categoryAdapter.setOrientation(IconView.VERTICAL);
                categoryAdapter.setScrollView(caijianScrollView);
                track.setAdapter(categoryAdapter);
                categoryAdapter.setContainer(track);
            }
        } else {
            if (categoryAdapter != null) {
                ListView list = (ListView) panel.findViewById(R.id.listItems_effect);
                list.setAdapter(categoryAdapter);
                categoryAdapter.setContainer(list);
            }
        }
        addButton = (IconView) panel.findViewById(R.id.addButton_effect);
        if (addButton != null) {
            addButton.setOnClickListener(this);
            updateAddButton();
        }
    }

    /**
     * Wires the rotation_cw and rotation_ccw buttons to rotateImage(true) and rotateImage(false),
     * and the two mirror buttons to flipImage(true) and flipImage(false). Each click is ignored
     * while rotationLocked is true; otherwise it calls the activity once and raises
     * EditorPanelFragment.pendingValue by one.
     */
    public void setupRotationPanel(LinearLayout panel) {
        LinearLayout rotationPanel = (LinearLayout) panel.findViewById(R.id.rotation_panel_id);
        ImageView rotationCW = (ImageView) panel.findViewById(R.id.rotation_cw_id);
        rotationCW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!rotationLocked) {
                    FilterShowActivity activity = (FilterShowActivity) getActivity();
                    activity.rotateImage(true);
                    Log.d("woatxxx", "cropImageSelected: bbb");
                    ++EditorPanelFragment.pendingValue;
                }

            }
        });

        ImageView rotationCCW = (ImageView) panel.findViewById(R.id.rotation_ccw_id);
        rotationCCW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rotationLocked) {
                    FilterShowActivity activity = (FilterShowActivity) getActivity();
                    activity.rotateImage(false);
                    Log.d("woatxxx", "cropImageSelected: ccc");
                    ++EditorPanelFragment.pendingValue;
                }

            }
        });

        ImageView flipH = (ImageView) panel.findViewById(R.id.rotation_mirror_id);
        flipH.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rotationLocked) {
                    FilterShowActivity activity = (FilterShowActivity) getActivity();
                    activity.flipImage(true);
                    Log.d("woatxxx", "cropImageSelected: ddd");
                    ++EditorPanelFragment.pendingValue;
                }

            }
        });

        ImageView flipV = (ImageView) panel.findViewById(R.id.rotation_mirror_updown_id);
        flipV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rotationLocked) {
                    FilterShowActivity activity = (FilterShowActivity) getActivity();
                    activity.flipImage(false);
                    Log.d("woatxxx", "cropImageSelected: eee");
                    ++EditorPanelFragment.pendingValue;
                }

            }
        });

    }

    /**
     * Same wiring as setupCategoryPanel for the crop category layout, except that the scroll view
     * is passed on without a cast.
     */
    public void setupCropCategoryPanel(LinearLayout panel) {
        View bottomView = panel.findViewById(R.id.listItems);
        View caijianScrollView = panel.findViewById(R.id.scroll);

        if (bottomView instanceof CategoryTrack) {
            CategoryTrack track = (CategoryTrack) bottomView;
            if (categoryAdapter != null) {
                categoryAdapter.setOrientation(IconView.VERTICAL);
                categoryAdapter.setScrollView(caijianScrollView);
                track.setAdapter(categoryAdapter);
                categoryAdapter.setContainer(track);
            }
        } else {
            if (categoryAdapter != null) {
                ListView list = (ListView) panel.findViewById(R.id.listItems);
                list.setAdapter(categoryAdapter);
                categoryAdapter.setContainer(list);
            }
        }
        addButton = (IconView) panel.findViewById(R.id.addButton);
        if (addButton != null) {
            addButton.setOnClickListener(this);
            updateAddButton();
        }
    }

    /**
     * Prepares the crop layout. It finds the rotate/mirror control, picks the starting slot from
     * the editor's crop state, wires the ratio buttons for the orientation and keeps the scroll
     * view that matches the ruler type. It then wires the rotation controls, shows the
     * rotate/mirror control and highlights the starting slot.
     */
    public void setupAspectPanel(ViewGroup base, boolean isVertical) {
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        CropEditor edt = (CropEditor) activity.getCurrentEditor();
        rotateMirrorControl = base.findViewById(R.id.rotate_mirror_control);
        int val = edt.getCropState();
        // Starting slot: -1 (set by the rotate button) highlights rotate, -2 (set by the mirror
        // button) highlights mirror, and any other state highlights free crop. Example: a
        // landscape panel with state -2 starts on slot 12.
        if (isVertical) {
            if (val == -1) {
                selectedPosition = 11;
            } else if (edt.getCropState() == -2) {
                selectedPosition = 13;
            } else {
                selectedPosition = 1;
            }
            Log.e("cropPanel", " value 111 " + isVertical);
            setupVerticalAspectButtons(base);
            if (!FilterShowActivity.useVerticalRuler) {
                horizontalScrollView = base.findViewById(R.id.crop_horizontal_scroll_view);
            } else {
                ratioScrollView = base.findViewById(R.id.ratio_crop_scrollview);
            }
        } else {
            if (val == -1) {
                selectedPosition = 10;
            } else if (edt.getCropState() == -2) {
                selectedPosition = 12;
            } else {
                selectedPosition = 6;
            }
            Log.e("cropPanel", " value 222 " + isVertical);
            setupHorizontalAspectButtons(base);
            if (!FilterShowActivity.useVerticalRuler) {
                horizontalScrollView = base.findViewById(R.id.crop_horizontal_scroll_view);
            } else {
                ratioScrollView = base.findViewById(R.id.ratio_crop_scrollview);
            }
        }

        // When restoring, the slot recorded by setPositionSelected replaces the choice above.
        if (FilterShowActivity.restoreCropState) {
            selectedPosition = FilterShowActivity.selectedCropPosition;
        }
        // The orientation is read from the activity here, not from isVertical; createPanel passes
        // the same value for both.
        setupRotationControls(base, activity.verticalCropPanel);
        showRotateMirrorPanel();
        setPositionSelected(selectedPosition, true);
    }

    /**
     * Like setupCategoryPanel, but the scroll view is given to the adapter only if it is a
     * BouncyHScrollView.
     */
    public void setupBouncyCategoryPanel(LinearLayout panel) {
        View bottomView = panel.findViewById(R.id.listItems);
        if (bottomView instanceof CategoryTrack) {
            CategoryTrack track = (CategoryTrack) bottomView;
            if (categoryAdapter != null) {
                categoryAdapter.setOrientation(IconView.VERTICAL);
                View bottomViewscroll = panel.findViewById(R.id.scroll);
                if (bottomViewscroll instanceof BouncyHScrollView) {
                    categoryAdapter.setScrollView((BouncyHScrollView) bottomViewscroll);
                }
                track.setAdapter(categoryAdapter);
                categoryAdapter.setContainer(track);
            }
        } else {
            if (categoryAdapter != null) {
                ListView list = (ListView) panel.findViewById(R.id.listItems);
                list.setAdapter(categoryAdapter);
                categoryAdapter.setContainer(list);
            }
        }
        addButton = (IconView) panel.findViewById(R.id.addButton);
        if (addButton != null) {
            addButton.setOnClickListener(this);
            updateAddButton();
        }
    }

    /**
     * Prepares the content for a panel id. Ids 0, 2, 3, 4 and 7 take an adapter from the activity,
     * store it in categoryAdapter and set its mode; 2 and 3 both use the crop adapter in mode 2.
     * Ids 1, 6, 8, 9, 10, 11 and 12 instead hand a provider's editor params to
     * activity.useRepresentation. Any other id changes nothing except the add button.
     */
    public void loadCategoryAdapter(int panel) {
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        Log.d("cropTEST", "createCategoryPanel: ID " + panel);
        switch (panel) {
            case 0:
                CategoryAdapter adapter = activity.getMainAdapter();
                // categoryAdapter takes the returned value even when it is null, so a missing
                // adapter clears the previous one; ids that use a provider leave categoryAdapter
                // as it was.
                categoryAdapter = adapter;
                if (adapter != null) {
                    adapter.setMode(0);
                }
                // refreshCropPanel runs for ids 0, 2, 3 and 7 whether or not an adapter was found;
                // id 4 does not call it.
                activity.refreshCropPanel();
                break;

            case 1:
                // Ids 1 and 6 behave the same: the crop provider's params go straight to the
                // activity.
                CategoryProvider categoryProvider = activity.getCropProvider();
                if (categoryProvider != null) {
                    EditorParams params = categoryProvider.getEffect();
                    activity.useRepresentation(params);
                }
                break;

            case 2:
                adapter = activity.getCropAdapter();
                categoryAdapter = adapter;
                if (adapter != null) {
                    adapter.setMode(2);
                    Log.d("cropTEST", "createCategoryPanel: 222 " + categoryAdapter.getSelectedIndex());
                }
                activity.refreshCropPanel();
                break;

            case 3:
                adapter = activity.getCropAdapter();
                categoryAdapter = adapter;
                if (adapter != null) {
                    adapter.setMode(2);
                }
                activity.refreshCropPanel();
                break;

            case 4:
                adapter = activity.getExtraAdapter();
                categoryAdapter = adapter;
                if (adapter != null) {
                    adapter.setMode(4);
                }
                break;

            case 6:
                categoryProvider = activity.getCropProvider();
                if (categoryProvider != null) {
                    EditorParams params = categoryProvider.getEffect();
                    activity.useRepresentation(params);
                }
                break;

            case 7:
                adapter = activity.getEffectAdapter();
                categoryAdapter = adapter;
                if (adapter != null) {
                    adapter.setMode(7);
                }
                activity.refreshCropPanel();
                break;

            case 8:
                CategoryProvider provider = activity.getDrawProvider();
                if (provider != null) {
                    Log.d("fixtest", "loadAdapter: DRAW");
                    EditorParams editorParams = provider.getEffect();
                    // Draw params are set to mode 0 here, and to mode 3 for id 9, before the
                    // activity uses them.
                    editorParams.setMode(0);
                    activity.useRepresentation(editorParams);
                }
                break;

            case 9:
                CategoryProvider drawProvider = activity.getDrawProvider();
                if (drawProvider != null) {
                    EditorParams editorParams = drawProvider.getEffect();
                    editorParams.setMode(3);
                    activity.useRepresentation(editorParams);
                }
                break;

            case 10:
                // Ids 10 and 11 share this local for the caption and the watermark provider; the
                // watermark params are cast to the watermark package's EditorParams type.
                CategoryProvider captionOrWatermarkProvider = activity.getCaptionProvider();
                if (captionOrWatermarkProvider != null) {
                    EditorParams editorParams = captionOrWatermarkProvider.getEffect();
                    activity.useRepresentation(editorParams);
                }
                break;

            case 11:
                captionOrWatermarkProvider = activity.getWatermarkProvider();
                if (captionOrWatermarkProvider != null) {
                    // The watermark params are reset before the editor is shown.
                    app.watermark.EditorParams editorParams = (app.watermark.EditorParams) captionOrWatermarkProvider.getEffect();
                    editorParams.reset();
                    activity.useRepresentation(editorParams);
                }
                break;

            case 12:
                CategoryProvider overlayProvider = activity.getOverlayProvider();
                if (overlayProvider != null) {
                    EditorParams editorParams = overlayProvider.getEffect();
                    activity.useRepresentation(editorParams);
                }
                break;

            default:
                break;
        }
        // updateAddButton returns at once when no add button has been found yet, as in onAttach
        // before any view exists.
        updateAddButton();
    }

    /**
     * For panel 7 only, replays a pending look selection: the item at
     * FilterShowActivity.pendingLookIndex is clicked if it exists and its view is a LookItemView.
     * Example: index 3 with 3 items fails the count check, so nothing is clicked.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int panel = ((FilterShowActivity) getActivity()).currentPanel;
        // -1 from the activity means there is no current panel, so nothing is replayed.
        if (panel == -1) {
            return;
        }
        final FilterShowActivity activty = (FilterShowActivity) getActivity();
        switch (panel) {
            case 7:
                int index = FilterShowActivity.pendingLookIndex;
                if (index == -1) {
                    break;
                } else if (categoryAdapter == null || categoryAdapter.getCount() <= index) {
                    break;
                }
                Log.d("cateinto", "index: " + index);
                View view = categoryAdapter.getItem(index).getView();
                if (view instanceof LookItemView) {
                    // The click is posted to the view rather than performed now, so it runs later
                    // on the main thread after this callback returns.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.performClick();
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Delegates to createPanel, so the view depends on panelType and on any saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createPanel(inflater, container, savedInstanceState);
    }

    /**
     * Call before the fragment attaches. onAttach and createPanel each read the value once, and
     * onSaveInstanceState saves it.
     */
    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    /**
     * Runs before onCreateView, so the adapter or params for panelType are ready when createPanel
     * builds the view. visibilityMode becomes the activity's pending mode when a crop state is
     * being restored, and otherwise 2, which shows the rotate/mirror control.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("fixtest", "onAttach: " + panelType);
        loadCategoryAdapter(panelType);
        visibilityMode = FilterShowActivity.restoreCropState ? ((FilterShowActivity) getActivity()).getPendingMode() : 2;
    }

    /**
     * Only a call between onAttach and onCreateView affects the built panel, because onAttach
     * overwrites the value and createPanel reads it once.
     */
    public void setVisibilityMode(int mode) {
        this.visibilityMode = mode;
    }

    /**
     * Shows the add button only when the activity allows it and the current adapter has one,
     * labelling it with the adapter's help text; otherwise it hides the button.
     */
    public void updateAddButton() {
        if (addButton == null) {
            return;
        }
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        if (activity.isAddButtonEnabled() && categoryAdapter != null && categoryAdapter.hasAddButton()) {
            addButton.setVisibility(View.VISIBLE);
            if (categoryAdapter != null) {
                addButton.setText(categoryAdapter.getHelpText());
            }
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only a view with the addButton id is forwarded to the activity; any other view using this
     * listener is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addButton) {
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            activity.onAddButtonClicked();
        }
    }

    /**
     * Highlights the selected ratio again (after the crop was applied elsewhere).
     */
    public void refreshRatio(boolean selected) {
        // With no slot selected (-1), this changes no view but still records -1 as the activity's
        // selected crop position.
        setPositionSelected(selectedPosition, selected);
    }

    /**
     * Enables the rotate and mirror buttons again.
     */
    public void refreshRotate(boolean enabled) {
        // Passing true makes both buttons clickable and marks their icons as selected.
        setRotationEnabled(enabled);
        setMirrorEnabled(enabled);
    }
}
