/*
 * Builds the image editor's main panel: it inflates the bottom buttons and a horizontal list of
 * effect items, and it turns each tap into a numbered editor mode. selectEditorMode stores the
 * mode in the activity's currentSelected, sets the caption flag and dispatches to a per-mode
 * method. Most of those methods skip a mode that is already shown. They then swap a new
 * CropPanelFragment of that panel type into the child container, store the number in
 * selectedCategory and report it to the activity. After the activity is created, a saved
 * currentSelected can be replayed once to bring the same panel back. Mode 5 instead launches a
 * separate mosaic activity.
 */
package app.filtershow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.group.GalleryUtils;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.colorpicker.ColorHueViewDraw;
import com.motorola.cn.gallery.filtershow.controller.DrawToolController;
import com.motorola.cn.gallery.filtershow.controller.MosaicToolController;
import com.motorola.cn.gallery.filtershow.editors.EditorPanelFragment;
import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;
import com.motorola.cn.gallery.ui.mosaic.MosaicActivity;

import editstate.AngleSettings;

import app.checkin.CheckinStore;

import app.config.ResourceUtils;

/**
 * Acts as the click listener of the effects list, so each EditItem tap arrives in onItemClick.
 */
public class MainPanelFragment extends Fragment implements EditItemAdapter.ItemClickListener{
    private ImageView cropButton;
    private ImageView borderButton;
    private ImageView rotationButton;
    private ImageView mosaicButton;
    private ImageView deleteButton;
    private ImageView shareButton;

    private LinearLayout rootLayout;
    /**
     * Panel type now shown in the category container, or -1 when none is shown. The open methods
     * compare against it to skip repeats, and they only overwrite it after the new panel has been
     * committed.
     */
    private int selectedCategory = -1;
    private int lastCategory = -1;
    private LinearLayout bottomLayout;
    private LinearLayout looksLayout;
    private LinearLayout highEditLayout;

    /**
     * Hosts the single child panel fragment. Closing a panel sets the container to INVISIBLE, so
     * it keeps its space, and leaves the fragment inside it.
     */
    private FrameLayout categoryPanelContainer = null;
    private RecyclerView effectsRecyclerView;
    private EditItemAdapter effectsAdapter;
    private LinearLayoutManager effectsLayoutManager;
    /**
     * Set from the activity's screen-lock state in onAttach and sent to the mosaic activity as an
     * extra.
     */
    private boolean mosaicFlag;

    /**
     * The tag passed to replace. Replace also drops any fragment already in the container, so at
     * most one panel from here lives there at a time.
     */
    private static final String CATEGORY_PANEL_TAG = "CategoryPanel";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent. The fragment framework attaches the returned view, so
        // attributes that depend on a parent layout are not applied at inflation.
        rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.filtershow_main_panel, null, false);
        cropButton = (ImageView) rootLayout.findViewById(R.id.crop_image);
        borderButton = (ImageView) rootLayout.findViewById(R.id.borderButton);
        rotationButton = (ImageView) rootLayout.findViewById(R.id.rotation_Image);
        mosaicButton = (ImageView) rootLayout.findViewById(R.id.mosac_Image);
        deleteButton = (ImageView) rootLayout.findViewById(R.id.del_image);
        shareButton = (ImageView) rootLayout.findViewById(R.id.share_image);
        categoryPanelContainer = (FrameLayout) rootLayout.findViewById(R.id.category_panel_container);
        looksLayout = (LinearLayout) rootLayout.findViewById(R.id.looks_layout);
        highEditLayout = (LinearLayout) rootLayout.findViewById(R.id.highEditButton_layout);
        bottomLayout = (LinearLayout) rootLayout.findViewById(R.id.bottom_layout);

        effectsRecyclerView = (RecyclerView) rootLayout.findViewById(R.id.edit_effect_recycleview);
        effectsAdapter = new EditItemAdapter(getActivity());
        effectsLayoutManager = new LinearLayoutManager(getActivity());
        effectsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        effectsRecyclerView.setAdapter(effectsAdapter);
        effectsRecyclerView.setLayoutManager(effectsLayoutManager);
        // Registering this fragment means every effect tap goes through onItemClick and its type
        // mapping.
        effectsAdapter.setOnItemClickListener(this);

        // In the screenshot-launcher case the looks and advanced-edit rows are removed. The bottom
        // row then gets padding of (85, 0, 85, 0) dp in portrait or (0, 70, 0, 70) dp in
        // landscape; otherwise all four values are reset to 0.
        if (FilterShowActivity.isScreenshotsLauncher) {
            looksLayout.setVisibility(View.GONE);
            highEditLayout.setVisibility(View.GONE);
            if (!FilterShowActivity.isLandscape) {
                GalleryUtils.setPaddingDp(getActivity(), bottomLayout, 85, 0, 85, 0);
            } else {
                GalleryUtils.setPaddingDp(getActivity(), bottomLayout, 0, 70, 0, 70);
            }
        } else {
            GalleryUtils.setPaddingDp(getActivity(), bottomLayout, 0, 0, 0, 0);
        }

        // 边框按钮
        borderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode numbers are the cases of selectEditorMode, not the effect item types of
                // onItemClick; the border button opens mode 0.
                selectEditorMode(0);
                ((FilterShowActivity) getActivity()).showSecondaryPanel(false);
            }
        });

        // 加载CropPanelFragment并裁剪
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 reaches openCategoryOne and panel type 1. It has no effect while the
                // preview holder is busy or while panel 1 is already shown. Unlike the border and
                // rotation buttons, this one leaves the secondary panel alone.
                selectEditorMode(1);
            }
        });

        // 旋转按钮
        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 shows panel type 3 through openCategoryThree, and then the secondary
                // panel is hidden.
                selectEditorMode(3);
                ((FilterShowActivity) getActivity()).showSecondaryPanel(false);
            }
        });

        // 马赛克按钮
        mosaicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 5 starts the mosaic activity instead of showing a panel.
                // activity.currentSelected becomes 5, while selectedCategory keeps its old value.
                selectEditorMode(5);
            }
        });

        FilterShowActivity activity = (FilterShowActivity) getActivity();
        // Delete and share are offered only in preview mode, the screenshot launcher's.
        if (FilterShowActivity.isScreenshotsLauncher) {
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        // Deleting is left entirely to the activity. The listener is set in both launch cases, but
        // outside the screenshot launcher the button is GONE.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FilterShowActivity) getActivity()).requestDelete();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingDeleteId works as a static latch: a share starts only while it is -1, and
                // it is set to 1 first so repeated taps start no second share. The activity resets
                // it to -1 on create and when the share chooser comes back cancelled or denied.
                if (FilterShowActivity.pendingDeleteId == -1L) {
                    FilterShowActivity.pendingDeleteId = 1L;
                    ((FilterShowActivity) getActivity()).sharePicture();
                }
            }
        });
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root is kept in a field, so when the view is destroyed it is taken out of any parent
        // that still holds it.
        if (rootLayout != null && rootLayout.getParent() != null) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }
    }

    @Override
    public void onItemClick(EditItem item) {
        // Effect item types map to modes as follows: 0 to mode 2, 1 to the crop flow in mode 6, 2
        // to mode 7, 3 to mode 9, 4 to mode 8, 5 to mode 10, 6 to mode 11 and 7 to mode 12. Any
        // other type is ignored.
        switch (item.getType()) {
            case 0:
                openFilterPanel();
                break;
            case 1:
                openCropPanel();
                break;
            case 2:
                onVibranceSelected();
                break;
            case 3:
                openPenPanel();
                break;
            case 4:
                onMosaicsSelected();
                break;
            case 5:
                resetToDefaultEdit();
                break;
            case 6:
                selectWatermarkMode();
                break;
            case 7:
                selectOverlayMode();
                break;
            default:
                return;
        }
        return;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read once per attach, before any view exists. startMosaicActivity therefore sends the
        // lock state as it was at attach time.
        mosaicFlag = ((FilterShowActivity) activity).isScreenLocked();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 恢复上次选中的编辑模式
        Log.d("mCurrentSelected", "loadCategoryDrawPanel: onActivityCreated");
        Log.d("bottomTEST", "onClick: nenwenwnew");
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        // The restore runs only once, because restoreSelection is cleared before the switch. Only
        // modes 2 and 6 to 10 are replayed; -1 or any other value leaves the panel closed. On a
        // newly created fragment selectedCategory is still -1, so the open methods' repeat checks
        // let the panel open.
        if (activity.restoreSelection) {
            int mCurrentSelected = activity.currentSelected;
            Log.d("mCurrentSelected", "loadCategoryDrawPanel222: OKOKOK " + mCurrentSelected);
            activity.restoreSelection = false;
            switch (mCurrentSelected) {
                case -1:
                    // 不做任何操作
                    break;
                case 2:
                    // openLooksPanel(false) toggles only when panel 2 is already shown, so here it
                    // opens the panel.
                    selectEditorMode(2);
                    activity.toolOptionsView.setVisibility(View.GONE);
                    activity.showSecondaryPanel(false);
                    break;
                case 6:
                    // These are the same first steps openCropPanel takes: the crop is marked not
                    // applied, the selection cleared and the pending cancel reset before mode 6
                    // opens.
                    activity.cropApplied = false;
                    activity.setCropSelection(null, 0);
                    EditorPanelFragment.cancelPending = false;
                    selectEditorMode(6);
                    activity.toolOptionsView.setVisibility(View.GONE);
                    activity.resetImageShow(false);
                    activity.showSecondaryPanel(false);
                    break;
                case 7:
                    selectEditorMode(7);
                    activity.toolOptionsView.setVisibility(View.GONE);
                    activity.showSecondaryPanel(false);
                    break;
                case 8:
                    selectEditorMode(8);
                    // This reads the holder's brushSize after selectEditorMode has called
                    // resetDrawState. The mosaic brush takes the holder's size unless it is -1,
                    // which gives 30. For example, a saved 45 stays 45 and -1 becomes 30.
                    ColorHueViewDraw.hue = 60.0f;
                    DrawToolController.brushSize = 10;
                    if (FilterPreviewHolder.getInstance().brushSize == -1) {
                        MosaicToolController.brushSize = 30;
                    } else {
                        MosaicToolController.brushSize = FilterPreviewHolder.getInstance().brushSize;
                    }
                    activity.toolOptionsView.setVisibility(View.GONE);
                    break;
                case 9:
                    selectEditorMode(9);
                    Log.d("ovwrerrr", "onActivityCreated111: " + FilterPreviewHolder.getInstance().penState);
                    // The mirror of case 8: here the draw brush comes from the holder, with -1
                    // giving 10, and the mosaic brush is fixed at 30.
                    ColorHueViewDraw.hue = 60.0f;
                    Log.d("ovwrerrr", "onActivityCreated222: " + ColorHueViewDraw.hue);
                    if (FilterPreviewHolder.getInstance().brushSize == -1) {
                        DrawToolController.brushSize = 10;
                    } else {
                        DrawToolController.brushSize = FilterPreviewHolder.getInstance().brushSize;
                    }
                    MosaicToolController.brushSize = 30;
                    activity.toolOptionsView.setVisibility(View.GONE);
                    break;
                case 10:
                    // Mode 10 is the only mode for which selectEditorMode sets the caption flag to
                    // true.
                    selectEditorMode(10);
                    activity.toolOptionsView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every mode switch in this class passes through here. It clears the config-change flag and
     * stores mode as activity.currentSelected, which onActivityCreated reads back on restore. Mode
     * 10 sets the caption flag; any other mode clears it and resets the holder's draw state. A
     * value outside 0 to 12 gets only this bookkeeping.
     */
    public void selectEditorMode(int mode) {
        ResourceUtils.setFromConfigChange(getContext(), false);
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        activity.currentSelected = mode;
        if(mode == 10){
            ResourceUtils.setEnterCaption(getContext(), true);
        }else {
            ResourceUtils.setEnterCaption(getContext(), false);
            FilterPreviewHolder.getInstance().resetDrawState();
        }

        // Mode 7 always toggles and mode 2 toggles only through openLooksPanel(false). Every other
        // case opens, or for 5 launches an activity.
        switch (mode) {
            case 0: openBorderPanel();break;
            case 1: openCategoryOne();break;
            case 2: openLooksPanel(false);break;
            case 3: openCategoryThree();break;
            case 4: openCategoryFour();break;
            case 5: startMosaicActivity();break;
            case 6: openCategorySix();break;
            case 7: toggleCategorySeven();break;
            case 8: openMosaicPanel();break;
            case 9: loadDrawPanel();break;
            case 10: openCaptionPanel();break;
            case 11: openWatermarkPanel();break;
            case 12: openOverlayPanel();break;
        }
    }

    /**
     * All the open methods share this sequence. After the repeat check, a new CropPanelFragment
     * typed 12 replaces the container's contents, and only then are selectedCategory and the
     * activity updated. So while showCategoryPanel runs, selectedCategory still holds the previous
     * panel.
     */
    private void openOverlayPanel() {
        if (selectedCategory == 12)
            return;
        boolean animate = isAtOrAfterSelected(12);
        notifyCategoryChanged(selectedCategory, false);


        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(12);

        showCategoryPanel(panel, animate);

        selectedCategory = 12;
        notifyCategoryChanged(12, true);
    }

    /**
     * The same sequence for panel type 11, reached through mode 11 from effect item type 6.
     */
    public void openWatermarkPanel() {
        if (selectedCategory == 11)
            return;

        boolean animate = isAtOrAfterSelected(11);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(11);

        showCategoryPanel(panel, animate);

        selectedCategory = 11;
        notifyCategoryChanged(11, true);

    }

    public void openCategoryFour() {
        if (selectedCategory == 4)
            return;
        ((FilterShowActivity) getActivity()).prepareRotation();
        boolean animate = isAtOrAfterSelected(4);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(4);
        Log.d("mCurrentSelected", "loadCategoryDrawPanel222: vvv" + selectedCategory);

        showCategoryPanel(panel, animate);
        selectedCategory = 4;
        notifyCategoryChanged(4, true);
    }

    /**
     * Panel type 3, opened by the rotation button through mode 3.
     */
    public void openCategoryThree() {
        if (selectedCategory == 3)
            return;
        boolean animate = isAtOrAfterSelected(3);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(3);
        Log.d("mCurrentSelected", "loadCategoryDrawPanel222: hhh" + selectedCategory);

        showCategoryPanel(panel, animate);

        selectedCategory = 3;
        notifyCategoryChanged(3, true);
    }

    private void selectWatermarkMode() {
        selectEditorMode(11);

    }

    private void selectOverlayMode() {
        selectEditorMode(12);
    }

    /**
     * Defaults are set after selectEditorMode(8) returns. Hue 60, draw brush 10, mosaic brush 30
     * and the static paintModeActive therefore apply even when openMosaicPanel dropped the tap
     * because the holder was busy.
     */
    private void onMosaicsSelected() {
        CheckinStore.UsageStats.track(getContext(),"g_e_mo");
        Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_MOSAICS");
        selectEditorMode(8);
        ColorHueViewDraw.hue = 60.0f;
        DrawToolController.brushSize = 10;
        MosaicToolController.brushSize = 30;
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        FilterShowActivity.paintModeActive = true;
        activity.toolOptionsView.setVisibility(View.GONE);
    }
    public void startMosaicActivity() {
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        Intent toMosaic = new Intent(activity, MosaicActivity.class);
        toMosaic.putExtra(GalleryActivity.SECURITY_CAMERA_TAG, mosaicFlag);
        // Started on the activity rather than on this fragment, so the result for request code
        // 1000 reaches the activity's onActivityResult.
        activity.startActivityForResult(toMosaic, 1000);
    }

    private void onVibranceSelected() {
        CheckinStore.UsageStats.track(getContext(),"g_e_v");
        Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIBRANCE");
        // Mode 7 toggles, so tapping this item while panel 7 is open closes it. The adjust reset
        // and the height change below still run.
        selectEditorMode(7);
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        activity.resetAdjustState();
        activity.toolOptionsView.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = activity.mainPanelContainer.getLayoutParams();
        // The height is written into the container's current LayoutParams object in place, so it
        // takes effect when the container is next laid out.
        layoutParams.height = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);


        activity.showSecondaryPanel(false);
    }

    /**
     * Makes the container visible again without touching selectedCategory or the fragment inside
     * it. The null check covers calls made before onCreateView.
     */
    public void showCategoryPanelView() {
        if (categoryPanelContainer != null) {
            categoryPanelContainer.setVisibility(View.VISIBLE);
        }
    }

    public void toggleCategorySeven() {
        // 判断子面板是否显示
        if (selectedCategory == 7) {
            FilterShowActivity activity = (FilterShowActivity) getActivity();
            if (activity.toolOptionsView.getVisibility() == View.VISIBLE) {
                activity.toolOptionsView.setVisibility(View.GONE);
            }
            // 隐藏子控件
            EditorPanelFragment panelFragment = (EditorPanelFragment) activity.getSupportFragmentManager().findFragmentByTag("EditorPanel");
            if (panelFragment != null) {
                if (panelFragment.curvesEditorView.getVisibility() == View.VISIBLE) {
                    panelFragment.curvesEditorView.setVisibility(View.GONE);
                    activity.showSecondaryPanel(false);
                    ViewGroup.LayoutParams layoutParams = activity.mainPanelContainer.getLayoutParams();
                    if (FilterShowActivity.isLandscape) {
                        layoutParams.width = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                    } else {
                        layoutParams.height = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                    }
                }
            }
            categoryPanelContainer.setVisibility(View.INVISIBLE);
            notifyCategoryChanged(-1, true);
            selectedCategory = -1;
        } else {
            boolean animate = isAtOrAfterSelected(7);
            notifyCategoryChanged(selectedCategory, false);

            CropPanelFragment panel = new CropPanelFragment();
            panel.setPanelType(7);
            Log.d("mCurrentSelected", "loadCategoryDrawPanel222: eee" + selectedCategory);

            showCategoryPanel(panel, animate);

            selectedCategory = 7;
            notifyCategoryChanged(7, true);
        }
    }

    public void openMosaicPanel() {
        if (selectedCategory == 8)
            return;
        // A busy preview holder drops the tap rather than queueing it, and selectedCategory keeps
        // its old value. Modes 1, 6 and 9 behave the same way.
        if (FilterPreviewHolder.getInstance().isBusy())
            return;
        boolean animate = isAtOrAfterSelected(8);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(8);
        Log.d("mCurrentSelected", "loadCategoryDrawPanel222: fff" + selectedCategory);

        showCategoryPanel(panel, animate);

        selectedCategory = 8;
        notifyCategoryChanged(8, true);

    }

    private void openFilterPanel() {
        CheckinStore.UsageStats.track(getContext(),"g_e_f");
        Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_FILTER");
        // Mode 2 goes to openLooksPanel(false), so tapping the filter item again closes the looks
        // panel.
        selectEditorMode(2);
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        activity.resetAdjustState();
        activity.toolOptionsView.setVisibility(View.GONE);
        activity.showSecondaryPanel(false);
    }

    /**
     * Pending edits and crop state are cleared before mode 6 opens panel 6. After that, image
     * touch and crop geometry are disabled and reset, the angle settings reset, and the activity
     * enters crop mode. All of these steps also run when openCategorySix returned early because
     * the holder was busy.
     */
    private void openCropPanel() {
        CheckinStore.UsageStats.track(getContext(),"g_e_c");
        Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP");
        FilterPreviewHolder.getInstance().clearPendingEdits();
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        activity.cropApplied = false;
        activity.setCropSelection(null, 0);
        EditorPanelFragment.cancelPending = false;
        selectEditorMode(6);
        activity.resetImageShow(false);
        activity.showSecondaryPanel(false);
        activity.setImageTouchEnabled(false);
        CropGeometry.setEnabled(false);
        CropGeometry.reset();
        AngleSettings.getInstance().reset();
        activity.enterCropMode();

    }

    private void openPenPanel() {
        CheckinStore.UsageStats.track(getContext(),"g_e_p");
        Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_PEN");
        // The same tool defaults as onMosaicsSelected, here through mode 9. They apply even if
        // loadDrawPanel returned early.
        selectEditorMode(9);
        ColorHueViewDraw.hue = 60.0f;
        DrawToolController.brushSize = 10;
        MosaicToolController.brushSize = 30;
        FilterShowActivity activity = (FilterShowActivity) getActivity();
        FilterShowActivity.paintModeActive = true;
        activity.toolOptionsView.setVisibility(View.GONE);

    }

    private void resetToDefaultEdit() {
        FilterPreviewHolder.getInstance().clearPendingEdits();
        ResourceUtils.setConfigurationJustHappened(getContext(), false);
        ResourceUtils.setEnterCaption(getContext(), false);
        // selectEditorMode(10) sets the caption flag to true again, so it ends true. Pending edits
        // and the configuration flag stay cleared.
        selectEditorMode(10);
    }

    public void loadDrawPanel() {
        Log.d("mCurrentSelected", "loadCategoryDrawPanel: " + selectedCategory);
        if (selectedCategory == 9)
            return;
        if (FilterPreviewHolder.getInstance().isBusy())
            return;
        boolean animate = isAtOrAfterSelected(9);

        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(9);
        Log.d("mCurrentSelected", "loadCategoryDrawPanel222: ggg" + selectedCategory);

        showCategoryPanel(panel, animate);

        selectedCategory = 9;
        notifyCategoryChanged(9, true);

    }

    /**
     * True when the requested category is not below the current one. With nothing selected (-1),
     * every category from 0 to 12 gives true; asking for 2 while 7 is selected gives false.
     */
    private boolean isAtOrAfterSelected(int category) {
        return category >= selectedCategory;
    }

    private void showCategoryPanel(CropPanelFragment panel, boolean animate) {
        Log.d("mCurrentSelected", "loadCategoryDrawPanel222: " + selectedCategory);
        // Uses the child fragment manager, so the panel belongs to this fragment. commit throws
        // IllegalStateException once this fragment's state has been saved.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FilterShowActivity act = (FilterShowActivity) getActivity();

        act.getSupportFragmentManager()
                .findFragmentByTag("EditorPanel");


        ft.replace(R.id.category_panel_container, panel, CATEGORY_PANEL_TAG);
        // commit is asynchronous: the panel attaches on a later pass of the main looper, while the
        // container becomes visible right away.
        ft.commit();
        categoryPanelContainer.setVisibility(View.VISIBLE);
    }

    private void notifyCategoryChanged(int category, boolean selected) {
        // Only calls with selected true reach the activity. Each switch therefore reports just the
        // new category, or -1 on close.
        if (selected) {
            FilterShowActivity act = (FilterShowActivity) getActivity();
            act.updateSelectedCategory(category);
        }
    }

    /**
     * Panel type 6, reached through mode 6 from the crop flow and from the restore path.
     */
    public void openCategorySix() {
        if (selectedCategory == 6)
            return;
        if (FilterPreviewHolder.getInstance().isBusy())
            return;
        boolean animate = isAtOrAfterSelected(6);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(6);

        showCategoryPanel(panel, animate);

        selectedCategory = 6;
        notifyCategoryChanged(6, true);
    }

    public void openLooksPanel(boolean isLastIndex) {
        if (selectedCategory == 7) {
            //如果当前模式是调色板的话， 关闭调色板
            EditorPanelFragment panelFragment = (EditorPanelFragment) ((FilterShowActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("EditorPanel");
            if (panelFragment != null) {
                if (panelFragment.curvesEditorView.getVisibility() == View.VISIBLE) {
                    panelFragment.curvesEditorView.setVisibility(View.GONE);
                }
            }


        }
        // isLastIndex picks toggle or rebuild. With false, a second selection of 2 hides the
        // container and reports -1. With true, as updateLooks passes, there is no repeat check, so
        // an open panel 2 is replaced with a new one.
        if (!isLastIndex && selectedCategory == 2) {
            categoryPanelContainer.setVisibility(View.INVISIBLE);
            notifyCategoryChanged(-1, true);
            selectedCategory = -1;
            return;
        }

        boolean animate = isAtOrAfterSelected(2);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(2);

        showCategoryPanel(panel, animate);

        selectedCategory = 2;
        notifyCategoryChanged(2, true);
    }

    /**
     * Panel type 1, opened by the crop button through mode 1.
     */
    public void openCategoryOne() {
        if (selectedCategory == 1)
            return;
        if (FilterPreviewHolder.getInstance().isBusy())
            return;
        boolean animate = isAtOrAfterSelected(1);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(1);
        showCategoryPanel(panel, animate);

        selectedCategory = 1;
        notifyCategoryChanged(1, true);
    }

    public void openCaptionPanel() {
        // reloadCaptionPanel sets selectedCategory to -1 before calling here, so this check lets
        // the rebuild through.
        if (selectedCategory == 10)
            return;
        boolean animate = isAtOrAfterSelected(10);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(10);
        Log.d("mCurrentSelected", "loadCategoryDrawPanel222: bbb" + selectedCategory);

        showCategoryPanel(panel, animate);

        selectedCategory = 10;
        notifyCategoryChanged(10, true);
    }

    /**
     * Opened by the border button through mode 0.
     */
    public void openBorderPanel() {
        if (selectedCategory == 0)
            return;
        boolean animate = isAtOrAfterSelected(0);
        notifyCategoryChanged(selectedCategory, false);

        CropPanelFragment panel = new CropPanelFragment();
        panel.setPanelType(0);
        Log.d("mCurrentSelected", "loadCategoryDrawPanel222: bbb" + selectedCategory);

        showCategoryPanel(panel, animate);

        selectedCategory = 0;
        notifyCategoryChanged(0, true);
    }

    /**
     * The looks were filled again: an open looks panel is built again with them.
     */
    public void updateLooks(boolean rebuild) {
        // Acts only while panel 2 is shown and the view exists; otherwise nothing changes.
        if (selectedCategory == 2 && categoryPanelContainer != null) {
            openLooksPanel(true);
        }
    }

    /**
     * An open caption panel is built again (after a configuration change).
     */
    public void reloadCaptionPanel() {
        if (selectedCategory == 10 && categoryPanelContainer != null) {
            // Called directly rather than through selectEditorMode, so currentSelected, the
            // caption flag and the draw state stay as they are.
            selectedCategory = -1;
            openCaptionPanel();
        }
    }
}
