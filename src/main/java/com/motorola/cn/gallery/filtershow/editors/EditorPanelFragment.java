/*
 * This fragment builds the bottom editing panel for the editor that the host activity returns for
 * panelId. It picks a layout from the activity's static current panel number and wires the title,
 * undo/redo, cancel and apply controls. Both onAttach and onCreateView look the editor up by
 * panelId, so setPanelId has to be called before the fragment attaches. Cancel and apply first
 * clear the same static state held by the activity, the image view, the brush editor and the
 * preview holder singleton, and then finish with setCurrentPanel(-1). For the crop/rotate panel,
 * apply saves rotation degrees and the mirror ordinal in shared preferences, and cancel reads them
 * back.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.ImageShow;

import java.util.Vector;

import editstate.AngleSettings;
import editstate.CropParams;
import editstate.EditHistory;
import representation.EditorParams;
import editstate.MirrorParams;
import editstate.RotationParams;
import app.checkin.CheckinStore;
import edithistory.Preset;
import extra.TextEditor;

public class EditorPanelFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it. It is reset to 0 each time a fresh layout is inflated,
     * and applyRestoreValue writes it into the preview holder when the crop/rotate panel is
     * cancelled.
     */
    public static int pendingValue;
    /**
     * Static flag that is set true when panel 6 is cancelled; nothing in this class sets it back
     * to false.
     */
    public static boolean cancelPending;
    /**
     * Key used to fetch the editor from the activity; it stays 0 unless setPanelId runs first.
     */
    private int panelId;
    /**
     * Assigned in onAttach and again in onCreateView; it is null when the activity has no editor
     * for panelId, and onCreateView then skips all editor setup.
     */
    public BaseEditor editor;
    /**
     * Cached inflated panel; later onCreateView calls return it as is, so its listeners and view
     * state survive view recreation.
     */
    private LinearLayout panelLayout;
    /**
     * Looked up only for brush editors; for other editors it stays null, so updateUndoButton and
     * updateRestoreButton may only be called on the brush path.
     */
    private ImageButton undoButton;
    private ImageButton restoreButton;
    private boolean attached = false;
    private TextView rotateTitleView;
    private TextView editTitleView;
    /**
     * Container that the preview panel attaches to when the editor's params are CropParams; it is
     * cast to LinearLayout there.
     */
    public View curvesEditorView;

    /**
     * Moves the newest undo entry onto the redo stack, so redo replays in reverse order: undo
     * [a,b,c] with redo [] becomes undo [a,b] with redo [c]. The editor must be a BrushEditor with
     * EditHistory params, and refreshPath redraws the strokes afterwards.
     */
    private void undo() {
        EditHistory params = (EditHistory) editor.getParams();
        final Vector<EditHistory.Entry> undo = params.getUndoStack();
        Vector<EditHistory.Entry> redo = params.getRedoStack();
        if (undo != null) {
            if (undo.size() != 0) {
                final int lastUndo = undo.size() - 1;
                redo.add(undo.get(lastUndo));
                undo.remove(lastUndo);
                updateRestoreButton(true);
            }
            // Checked after the removal, so the button greys out as soon as the last entry leaves,
            // and also when the stack was already empty.
            if (undo.size() == 0) {
                updateUndoButton(false);
            }
        }

        ((BrushEditor) editor).refreshPath();
    }

    /**
     * Sets clickability and swaps the background between the active selector and the disabled
     * drawable; getActivity() must not be null, so this only works while attached.
     */
    private void updateUndoButton(boolean enable) {
        undoButton.setClickable(enable);
        if (enable) {
            undoButton.setBackground(((FilterShowActivity) getActivity()).getDrawable(R.drawable.filtershow_undo_selector));
        } else {
            undoButton.setBackground(((FilterShowActivity) getActivity()).getDrawable(R.drawable.filter_show_undo_disable));
        }
    }

    /**
     * Same toggle as updateUndoButton, applied to the redo (restore) button.
     */
    private void updateRestoreButton(boolean enable) {
        restoreButton.setClickable(enable);
        if (enable) {
            restoreButton.setBackground(((FilterShowActivity) getActivity()).getDrawable(R.drawable.filtershow_restore_selector));
        } else {
            restoreButton.setBackground(((FilterShowActivity) getActivity()).getDrawable(R.drawable.filter_show_restore_disable));
        }
    }

    /**
     * Turns the mirror number read from preferences back into a mode: 0 NONE, 1 VERTICAL, 2
     * HORIZONTAL, 3 BOTH. Any other number, such as 7, gives NONE.
     */
    private MirrorParams.MirrorMode mirrorFromValue(int value) {
        MirrorParams.MirrorMode mirror = MirrorParams.MirrorMode.NONE;
        switch (value) {
            case 0:
                mirror = MirrorParams.MirrorMode.NONE;
                break;
            case 1:
                mirror = MirrorParams.MirrorMode.VERTICAL;
                break;
            case 2:
                mirror = MirrorParams.MirrorMode.HORIZONTAL;
                break;
            case 3:
                mirror = MirrorParams.MirrorMode.BOTH;
                break;
        }
        return mirror;
    }

    /**
     * Only exact quarter turns are matched, so 45 or 360 both fall back to ZERO; a stored 270
     * gives TWO_SEVENTY.
     */
    private RotationParams.Rotation rotationFromDegrees(int degrees) {
        RotationParams.Rotation rotation = RotationParams.Rotation.ZERO;
        switch (degrees) {
            case 0:
                rotation = RotationParams.Rotation.ZERO;
                break;
            case 90:
                rotation = RotationParams.Rotation.NINETY;
                break;
            case 180:
                rotation = RotationParams.Rotation.ONE_EIGHTY;
                break;
            case 270:
                rotation = RotationParams.Rotation.TWO_SEVENTY;
                break;
        }
        return rotation;
    }
    /**
     * Inverse of undo: the newest redo entry goes back onto the undo stack, so undo [a,b] with
     * redo [c] becomes undo [a,b,c] with redo []. Restore is disabled once the redo stack is
     * empty.
     */
    private void redo () {
        EditHistory params = (EditHistory) editor.getParams();
        final Vector<EditHistory.Entry> undo = params.getUndoStack();
        Vector<EditHistory.Entry> redo = params.getRedoStack();
        if (redo != null) {
            if (redo.size() != 0) {
                final int lastRedo = redo.size() - 1;
                undo.add(redo.get(lastRedo));
                redo.remove(lastRedo);
                updateUndoButton(true);
            }
            if (redo.size() == 0) {
                updateRestoreButton(false);
            }
        }

        ((BrushEditor) editor).refreshPath();
    }

    /**
     * Receives the crop or rotate mode chosen in the panel title bar,
     * and the reset request when the panel is cancelled.
     */
    public interface ModeListener {
        /**
         * Receives 1 for crop or 2 for rotate, the same numbers that onClick passes to showPanel.
         */
        public void onModeChanged(int newMode);

        /**
         * Called by the cancel button before any geometry is restored.
         */
        public void onReset();
    }

    /**
     * Reads the activity's pending mode and highlights the matching title. Any mode other than 1
     * or 2 leaves both titles in the dim color.
     */
    private void updateTitleColors() {
        // Skipped when no panel is active, and also when the fragment is detached and getActivity() returns
        // null.
        if (!FilterShowActivity.panelActive) return;
        FilterShowActivity context = (FilterShowActivity) getActivity();

        if (context == null) {
            return;
        }

        int titleMode = context.getPendingMode();

        // Change the title Colors (mode 2 is rotate, mode 1 is crop):
        rotateTitleView.setTextColor((titleMode == 2)
                ? context.getResources().getColor(R.color.accent1_200) : context.getResources().getColor(R.color.accent1_10));
        editTitleView.setTextColor((titleMode == 1)
                ? context.getResources().getColor(R.color.accent1_200) : context.getResources().getColor(R.color.accent1_10));
    }

    /**
     * Handles taps on the crop and rotate titles, and only while the editor is a CropEditor. Each
     * tap records usage, recolours both titles, notifies the mode listener and then asks the
     * activity to show the panel for that mode.
     */
    @Override
    public void onClick(View view) {
        FilterShowActivity context = (FilterShowActivity) getActivity();

        CropEditor cropEditor = this.editor instanceof CropEditor ? (CropEditor) this.editor : null;
        if (cropEditor == null) {
            return;
        }
        int id = view.getId();
        int mode;
        switch (id) {
            case R.id.rotate_title:
                CheckinStore.UsageStats.record(getContext(), "g_e_r");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_ROTATE");
                rotateTitleView.setTextColor(context.getResources().getColor(R.color.accent1_200));
                editTitleView.setTextColor(context.getResources().getColor(R.color.accent1_10));

                // Rotate is mode 2, the value that updateTitleColors checks for the rotate title.
                mode = 2;
                if (cropEditor.getModeListener() != null) {
                    cropEditor.getModeListener().onModeChanged(mode);
                }
                break;
            case R.id.edit_title:
                CheckinStore.UsageStats.record(getContext(), "g_e_c");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_CROP");
                rotateTitleView.setTextColor(context.getResources().getColor(R.color.accent1_10));
                editTitleView.setTextColor(context.getResources().getColor(R.color.accent1_200));

                // Crop is mode 1.
                mode = 1;
                if (cropEditor.getModeListener() != null) {
                    cropEditor.getModeListener().onModeChanged(mode);
                }
                break;
            default:
                // Other view ids return before showPanel, so only the two titles change the panel.
                return;
        }
        // Reached only from the two title cases, so mode is always 1 or 2 here.
        context.showPanel(mode);
    }

    public BaseEditor getEditor() {
        return editor;
    }

    /**
     * The image view of the panel's editor.
     */
    public ImageShow getPanel() {
        // Null when no editor was found for panelId.
        return editor == null ? null : editor.getImageShow();
    }

    public int getPanelId() {
        return panelId;
    }

    /**
     * Must run before the fragment attaches, because onAttach and onCreateView both fetch the
     * editor by this id.
     */
    public void setPanelId(int id) {
        panelId = id;
    }

    /**
     * Used by cancel on panels other than 6. It puts the current preset's value back into the
     * preview holder and redraws; when there is no preset, nothing changes and nothing is redrawn.
     */
    public void applyDefaultValue() {

        FilterPreviewHolder instance = FilterPreviewHolder.getInstance();
        Preset mCurrentPreset = instance.getPreset();
        if (mCurrentPreset != null) {
            instance.setValue(mCurrentPreset.getValue());
            ((FilterShowActivity) getActivity()).invalidateViews();
        }
    }

    /**
     * Used by cancel on panel 6. It writes pendingValue (0 after a fresh inflate) into the preview
     * holder whether or not a preset exists, then redraws.
     */
    public void applyRestoreValue() {

        FilterPreviewHolder instance = FilterPreviewHolder.getInstance();
        instance.getPreset();
        instance.setValue(pendingValue);
        ((FilterShowActivity) getActivity()).invalidateViews();
    }

    /**
     * Once the activity exists, a brush editor's path view is refreshed so that earlier strokes
     * are drawn again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (editor == null) {
            Log.d("longEditor", "onActivityCreated: null");
            return;
        }
        String className = editor.getClass().getName();
        Log.d("longEditor", "onActivityCreated: " + className);
        // The pen and mosaic strokes are shown again once the activity is made.
        if (editor instanceof BrushEditor) {
            ((BrushEditor) editor).pathView.refresh();
        }
    }

    /**
     * Throws ClassCastException unless the host is a FilterShowActivity; the editor found here may
     * be replaced in onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        editor = ((FilterShowActivity) activity).getEditor(panelId);
        Log.d("editorBUg", "onAttach: " + panelId);
    }

    /**
     * Panel 7 is the one whose controls go into the activity's bottom bar; its editor is not
     * paused when the fragment pauses.
     */
    @Override
    public void onPause() {
        if (editor != null && FilterShowActivity.currentPanel != 7) {
            editor.pause();
        }
        super.onPause();
    }

    /**
     * Builds the panel once and caches it. The layout comes from the current panel number, the
     * control listeners are wired, and the editor's controls and preview are then attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FilterShowActivity activity = (FilterShowActivity) getActivity();

        int i;

        // A cached view still inside its old parent must be removed first, because Android refuses
        // to add a view that already has a parent.
        if (panelLayout != null) {
            if (panelLayout.getParent() != null) {
                ((ViewGroup) panelLayout.getParent()).removeView(panelLayout);
            }
            return panelLayout;
        }

        // Panel 6 is crop/rotate, panels 8 and 9 are mosaic and pen.
        if (FilterShowActivity.currentPanel == 6) {
            i = R.layout.filtershow_editor_panel_crop_rotate;
        } else if (FilterShowActivity.currentPanel == 9 || FilterShowActivity.currentPanel == 8) {
            i = R.layout.filtershow_editor_pen_mosaic_panel;
        } else {
            i = R.layout.filtershow_editor_panel;
        }
        // Inflated with no parent and never attached here; the container decides where it goes.
        panelLayout = (LinearLayout) inflater.inflate(i, null);
        panelLayout.findViewById(R.id.panelAccessoryViewList);

        View controlArea = panelLayout.findViewById(R.id.controlArea);
        ImageButton cancelFilter = (ImageButton) panelLayout.findViewById(R.id.cancelFilter);
        ImageButton applyFilter = (ImageButton) panelLayout.findViewById(R.id.applyFilter);
        View mEditorPanelBottombar = panelLayout.findViewById(R.id.editor_panel_bottombar);
        Log.d("curEdit", "onCreateView: mImageCurvesPanel");
        // Found in every layout, but used only when the editor has a preview and CropParams.
        curvesEditorView = panelLayout.findViewById(R.id.image_curves_editor);

        editTitleView = (TextView) panelLayout.findViewById(R.id.edit_title);
        // Only the crop/rotate layout has a rotate title; elsewhere rotateTitleView stays null,
        // which is why the title setup further down checks it.
        if (FilterShowActivity.currentPanel == 6) {
            rotateTitleView = (TextView) panelLayout.findViewById(R.id.rotate_title);

            rotateTitleView.setOnClickListener(this);
            editTitleView.setOnClickListener(this);

            // Runs after both titles are found, because it colours both of them.
            updateTitleColors();
            // The ratio, rotate, mirror and straighten panel sits under the titles; it opens on
            // the crop editor already shown, so the panel is not swapped again.
            app.filtershow.ui.CropPanelFragment cropPanel = new app.filtershow.ui.CropPanelFragment();
            cropPanel.setPanelType(1);
            FilterShowActivity.skipReflect = true;
            activity.showCategoryPanel(cropPanel);
        }
        // Each fresh inflate resets the restore value, so a cancel on this panel restores 0 unless
        // something else set it.
        pendingValue = 0;

        Button mApplyEffectButton = (Button) panelLayout.findViewById(R.id.applyEffect);

        // Undo and redo buttons exist only for brush editors and are shown only for them.
        if (editor instanceof BrushEditor) {

            restoreButton = (ImageButton) panelLayout.findViewById(R.id.restore_path);
            undoButton = (ImageButton) panelLayout.findViewById(R.id.cancel_path);
            restoreButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);

            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undo();
                }
            });
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redo();
                }
            });

            // Button states start from the current stacks. For example, reopening with 2 undo
            // entries and 0 redo entries gives undo enabled and restore disabled.
            EditHistory params = (EditHistory) editor.getParams();
            if (params != null) {
                int undoStackSize = params.getUndoStack().size();
                int redoStackSize = params.getRedoStack().size();

                updateUndoButton(undoStackSize != 0);
                updateRestoreButton(redoStackSize != 0);
            }

            ((BrushEditor) editor).setChangeListener(new ImageShow.Listener() {
                @Override
                public void onChanged() {
                    // Each new stroke can only enable undo; this listener never touches the
                    // restore button.
                    final Vector<EditHistory.Entry> undo = ((EditHistory) editor.getParams()).getUndoStack();
                    if ((undo != null) && (undo.size() != 0)) {
                        updateUndoButton(true);
                    }
                }
            });
        }

        // Cancel discards the panel's changes. It clears the shared state, restores values for the
        // current panel, runs editor-specific cleanup and closes the panel.
        if (cancelFilter != null) {
            cancelFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("cancelTEST", "onClick: ");

                    // Same static reset as the apply button: markers go to -1, the default scale
                    // to 60, the offsets to 0 and the pending flags to false.
                    FilterShowActivity.panelActive = false;
                    ImageShow.offsetX = 0f;
                    ImageShow.offsetY = 0f;
                    BrushEditor.clearRequested = true;
                    FilterShowActivity.rotationPending = false;
                    FilterPreviewHolder.getInstance().markerLeft = -1;
                    FilterPreviewHolder.getInstance().markerTop = -1;
                    FilterPreviewHolder.getInstance().defaultScale = 60.0f;
                    FilterPreviewHolder.getInstance().markerIndex = -1;
                    FilterShowActivity.mirrorPending = false;
                    FilterShowActivity.cropPending = false;
                    FilterPreviewHolder.getInstance().stateBuffer = null;

                    FilterShowActivity fsc = (FilterShowActivity) getActivity();
                    fsc.selectedIndex = -1;
                    // The crop mode listener is told to reset before any geometry is restored
                    // below.
                    if (editor != null && editor instanceof CropEditor) {
                        CropEditor cropEditor = (CropEditor) editor;
                        if (cropEditor.getModeListener() != null) {
                            cropEditor.getModeListener().onReset();
                        }
                    }
                    // On the crop/rotate panel, the restore value goes back in and the editor
                    // buttons are disabled before the rotation and mirror holders are reset.
                    if (FilterShowActivity.currentPanel == 6) {
                        cancelPending = true;
                        applyRestoreValue();
                        fsc.setEditorButtonsEnabled(false);
                        RotationParams rotationP = (RotationParams) fsc.getRotationHolder().get();
                        MirrorParams mirrorP = (MirrorParams) fsc.getMirrorHolder().get();
                        // If geometry was applied earlier, the saved degrees and mirror number are
                        // read back and missing keys read as 0. Saved values 270 and 2 give
                        // TWO_SEVENTY and HORIZONTAL.
                        if (FilterShowActivity.geometrySaved) {
                            Log.d("woqvsac", "onClick: aaaaa");
                            SharedPreferences sp = fsc.getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);

                            int remainingGeometryRotationValue = sp.getInt("geometry_rotation_value", 0);
                            int remainingGeometryMirrorValue = sp.getInt("geometry_mirror_value", 0);

                            rotationP.setRotation(rotationFromDegrees(remainingGeometryRotationValue));
                            mirrorP.setMode(mirrorFromValue(remainingGeometryMirrorValue));
                        } else if (FilterShowActivity.panelActive) {
                            Log.d("woqvsac", "onClick: ccccc");
                            rotationP.setRotation(RotationParams.Rotation.ZERO);
                            mirrorP.setMode(MirrorParams.MirrorMode.NONE);
                        } else if (FilterShowActivity.currentPanel == 6) {
                            RotationParams rotationParams = (RotationParams) fsc.getRotationHolder().get();
                            MirrorParams mirrorParams = (MirrorParams) fsc.getMirrorHolder().get();

                            rotationParams.setRotation(RotationParams.Rotation.ZERO);
                            mirrorParams.setMode(MirrorParams.MirrorMode.NONE);

                            int rValue = rotationParams.getRotation().getDegrees();
                            int mValue = mirrorParams.getMode().ordinal();

                            SharedPreferences sp = fsc.getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
                            // Each value gets its own editor and a synchronous commit.
                            sp.edit().putInt("geometry_rotation_value_cancel", rValue).commit();
                            sp.edit().putInt("geometry_mirror_value_cancel", mValue).commit();
                            fsc.applyGeometry();
                        }
                    } else {
                        // Other panels fall back to the current preset's value.
                        Log.d("cancelTEST", "onClick: 222");
                        applyDefaultValue();
                        fsc.setEditorButtonsEnabled(false);
                    }

                    // Runs after both branches: the bottom bar is hidden, then each editor type
                    // undoes its own pending work.
                    fsc.bottomBar.setVisibility(View.GONE);
                    // Crop cancel also resets the shared angle settings and crop geometry and
                    // disables the geometry, so the next crop session starts from defaults.
                    if (editor instanceof CropEditor) {
                        ((CropEditor) editor).cancelCrop();
                        AngleSettings.getInstance().reset();
                        CropGeometry.reset();
                        CropGeometry.setEnabled(false);
                    }
                    if (editor instanceof CaptionEditor) {
                        ((CaptionEditor) editor).cancelCaption();
                        fsc.hideCaption();
                    }
                    if (editor instanceof TextEditor) {
                        ((TextEditor) editor).cancel();
                    }
                    if (editor instanceof StickerEditor) {
                        ((StickerEditor) editor).invalidateStickers();
                    }
                    // The panel is closed only after every editor-specific cleanup has run.
                    fsc.setCurrentPanel(-1);
                }
            });
        }

        // The editor is fetched again here, after the brush and cancel listeners above were set up
        // with the value from onAttach.
        editor = activity.getEditor(panelId);
        Log.d("editorBUg", "onAttach:bug  " + panelId);
        Log.d("editorBUg", "FilterShowActivity.mCurrentPanel  " + FilterShowActivity.currentPanel);
        if (editor != null) {
            // Titles by panel number: 6 crop with rotate, 8 mosaic, 9 pen, 10 text, 11 watermark,
            // 12 sticker. Other numbers keep the title from the layout.
            if (FilterShowActivity.currentPanel == 6) {
                editTitleView.setText(getString(R.string.crop));
                if (rotateTitleView != null) {
                    rotateTitleView.setText(R.string.rotate);
                }
                // Only a CropEditor redraws its crop when the panel opens.
                if (editor instanceof CropEditor) {
                    ((CropEditor) editor).refreshCrop();
                }
            } else if (FilterShowActivity.currentPanel == 8) {
                editTitleView.setText(getString(R.string.mosaic));
            } else if (FilterShowActivity.currentPanel == 9) {
                editTitleView.setText(getString(R.string.edit_pen_text));
            } else if (FilterShowActivity.currentPanel == 10) {
                editTitleView.setText(getString(R.string.edit_add_text));
            } else if (FilterShowActivity.currentPanel == 11) {
                editTitleView.setText(getString(R.string.edit_watermark));
            } else if (FilterShowActivity.currentPanel == 12) {
                editTitleView.setText(getString(R.string.edit_sticker));
            }

            // Panel 7 hides its own control area and uses the activity's bottom bar as the control
            // container; every other panel hides that bottom bar.
            if (FilterShowActivity.currentPanel == 7) {
                controlArea.setVisibility(View.GONE);
                editor.attachControls(mEditorPanelBottombar, ((FilterShowActivity) getActivity()).bottomBar, mApplyEffectButton, null);
            } else {
                ((FilterShowActivity) getActivity()).bottomBar.setVisibility(View.GONE);
                // Mosaic uses params mode 0 and pen uses mode 3; both need the control area
                // visible.
                if (FilterShowActivity.currentPanel == 8) {
                    controlArea.setVisibility(View.VISIBLE);
                    editor.getParams().setMode(0);
                } else if (FilterShowActivity.currentPanel == 9) {
                    controlArea.setVisibility(View.VISIBLE);
                    editor.getParams().setMode(3);
                } else if (controlArea != null) {
                    controlArea.setVisibility(View.GONE);
                }
                editor.attachControls(mEditorPanelBottombar, controlArea, mApplyEffectButton, null);
            }

            editor.initialize();

            // The brush mode is set again after initialize, so the final mode is 0 or 3 whatever
            // initialize left.
            if (FilterShowActivity.currentPanel == 8) {
                editor.getParams().setMode(0);
            } else if (FilterShowActivity.currentPanel == 9) {
                editor.getParams().setMode(3);
            }

            Log.d("LOOKID", "onCreateView: " + editor.getClass().getName());
            // Editors with CropParams put their preview into the curves container and the others
            // use the bottom-bar view; both casts need those views to be LinearLayouts.
            if (editor.hasPreview()) {
                if ((editor.getParams() instanceof CropParams)) {
                    Log.d("LOOKID", "onCreateView: pan1");
                    editor.attachPanel((LinearLayout) curvesEditorView);
                } else {
                    Log.d("LOOKID", "onCreateView: pan2");
                    editor.attachPanel((LinearLayout) mEditorPanelBottombar);
                }
            } else {
                Log.d("LOOKID", "onCreateView: pan3");
            }
        }

        // Apply commits the panel's edit. It clears the same shared state as cancel, pushes the
        // editor's params or geometry into the preview holder and closes the panel.
        if (applyFilter != null) {
            applyFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("shenrucl", "onClick: begin... " + FilterShowActivity.currentPanel);
                    FilterShowActivity.panelActive = false;
                    ImageShow.offsetX = 0f;
                    ImageShow.offsetY = 0f;
                    BrushEditor.clearRequested = true;
                    FilterShowActivity.rotationPending = false;
                    FilterPreviewHolder.getInstance().markerLeft = -1;
                    FilterPreviewHolder.getInstance().markerTop = -1;
                    FilterPreviewHolder.getInstance().defaultScale = 60.0f;
                    FilterPreviewHolder.getInstance().markerIndex = -1;
                    FilterShowActivity.mirrorPending = false;
                    FilterShowActivity.cropPending = false;
                    FilterPreviewHolder.getInstance().stateBuffer = null;

                    FilterShowActivity fsc = (FilterShowActivity) getActivity();
                    fsc.selectedIndex = -1;
                    // A committed crop with a nonzero rotation turns crop geometry on.
                    if (editor instanceof CropEditor) {

                        ((CropEditor) editor).commitCrop();
                        if (AngleSettings.getInstance().getRotation() != 0) {
                            CropGeometry.setEnabled(true);
                        }
                    }

                    boolean isCaptioning = editor instanceof CaptionEditor;
                    boolean isBrushing = editor instanceof BrushEditor;
                    boolean isWatermarking = editor instanceof WatermarkEditor;
                    boolean isTexting = editor instanceof TextEditor;

                    // Caption, brush, watermark and text editors hand params to the preview
                    // holder. Caption must prepare before its params are read and finish
                    // afterwards; watermark pushes its settings first and is applied as a copy.
                    if (isCaptioning || isBrushing || isWatermarking || isTexting) {

                        EditorParams params = null;

                        if (isCaptioning) {
                            ((CaptionEditor) editor).prepareCaption();

                            params = ((CaptionEditor) editor).getParams();

                            ((CaptionEditor) editor).finishCaption();
                        }

                        if (isBrushing) {
                            params = ((BrushEditor) editor).getParams();
                        }

                        if (isWatermarking) {
                            ((WatermarkEditor) editor).pushSettingsToFilter();
                            params = editor.getParams().copy();
                        }

                        if (isTexting) {
                            ((TextEditor) editor).prepare();
                            params = ((TextEditor) editor).getParams();
                        }

                        // Null or empty params are skipped, so an unused tool adds nothing.
                        if (params != null && !params.isEmpty()) {
                            FilterPreviewHolder.getInstance().apply(params);
                        }
                    }
                    // Every editor commits, whichever of the branches above ran.
                    editor.commitEdit();

                    // Crop settings are rebuilt from the current geometry, with straighten and
                    // rotation taken from the angle settings. A non-empty result is recorded as an
                    // operation whose previous state is a copy of the defaults.
                    boolean isRotating = editor instanceof CropEditor;
                    if (isRotating) {
                        CropGeometry.Settings settings = CropGeometry.fromSettings(CropGeometry.getCurrentSettings());
                        settings.straighten = AngleSettings.getInstance().getStraighten();
                        settings.rotation = AngleSettings.getInstance().getRotation();
                        if (!settings.isEmpty()) {
                            CropGeometry.Settings past = new CropGeometry.Settings();
                            past.copyFrom(CropGeometry.DEFAULT);
                            FilterPreviewHolder.getInstance().addOperation(settings, past);
                        }
                    }

                    FilterPreviewHolder.getInstance().setChanged(true);

                    // Records that geometry was applied and saves rotation degrees with the mirror
                    // ordinal; cancel later reads them back through rotationFromDegrees and
                    // mirrorFromValue.
                    if (FilterShowActivity.currentPanel == 6) {
                        FilterShowActivity.geometrySaved = true;
                        RotationParams rotationParams = (RotationParams) fsc.getRotationHolder().get();
                        MirrorParams mirrorParams = (MirrorParams) fsc.getMirrorHolder().get();
                        int rValue = rotationParams.getRotation().getDegrees();
                        int mValue = mirrorParams.getMode().ordinal();
                        SharedPreferences sp = fsc.getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
                        sp.edit().putInt("geometry_rotation_value", rValue).commit();
                        sp.edit().putInt("geometry_mirror_value", mValue).commit();
                        fsc.applyGeometry();
                    }

                    // Crop, watermark and text editors leave the editor buttons enabled; any other
                    // editor disables them.
                    if (editor instanceof CropEditor
                            || editor instanceof WatermarkEditor 
                            || editor instanceof TextEditor 
                            || editor instanceof TextEditor) {
                        fsc.setEditorButtonsEnabled(true);
                    } else {
                        fsc.setEditorButtonsEnabled(false);
                    }
                    fsc.bottomBar.setVisibility(View.GONE);
                    // Geometry resets only after its settings were recorded above, and the panel
                    // then closes.
                    CropGeometry.reset();
                    fsc.setCurrentPanel(-1);

                    // A text editor is also cancelled after apply, once its params have been taken
                    // and applied above.
                    if (editor instanceof TextEditor) {
                        ((TextEditor) editor).cancel();
                    }
                }
            });
        }
        // Returns the cached layout, the same view that later calls get back after being detached.
        return panelLayout;
    }
}
