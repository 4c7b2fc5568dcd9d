/*
 * Arranges 2 to 9 picked photos into either a puzzle layout (PuzzleView) or a vertical montage
 * (MontageView), then saves the result as a JPEG. onCreate checks the window and the intent's
 * photo list, builds the views, and hands the URIs to a CollageImageLoader that owns the bitmap
 * and URI lists. The loader's callbacks (onFull, onBatchDone, onRemoved, onPieceAdded) push its
 * current lists back into both views. Tab clicks swap a fragment in one shared container and set
 * currentMode, which decides whether rotate, mirror, delete and save act on the puzzle or the
 * montage. Both save paths end in a media scan whose listener either opens the gallery or returns
 * the URI to the caller.
 */
package com.motorola.cn.gallery.jigsaw;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.jigsaw.montage.CollagePreviewView;
import com.motorola.cn.gallery.jigsaw.montage.MontageAdapter;
import com.motorola.cn.gallery.jigsaw.montage.MontageView;

import app.dialog.BottomDialog;
import app.dialog.ProgressDialog2;

import app.jigsaw.ExportCallback;
import app.jigsaw.JigsawConfig;
import app.jigsaw.JigsawExporter;
import app.jigsaw.JigsawFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import puzzle.PuzzleLayout;
import puzzle.PuzzlePiece;
import puzzle.PuzzleView;

import collagestyle.CollageFragment;
import app.montage.MontageImageState;
import app.montage.MontageProportionFragment;
import app.montage.ProportionAdapter;
import edging.EdgingFragment;

import special.SpecialPuzzleLayout;
import styled.StyledPuzzleLayout;
import themed.ThemedPuzzleLayout;

import app.group.ActivityStateUtils;
import app.group.GalleryUtils;
import app.group.ToastUtil;

/**
 * The activity is the single callback target for the image loader, the layout and edging
 * fragments, the montage adapter, the proportion list and the compact preview, so all of them
 * change shared state through its fields.
 */
public class CollageActivity extends AppCompatActivity implements
        CollageImageLoader.LoadCallback,
        View.OnClickListener,
        CollageFragment.Listener,
        EdgingFragment.Listener,
        MontageAdapter.Listener,
        ProportionAdapter.OnProportionSelectedListener,
        CollagePreviewView.ItemClickListener {
    /**
     * Extra names attached to every pick intent built by startGalleryPick, carrying the pick
     * limit, the pick flag and whether the pick replaces a piece.
     */
    public static String pickMaxCountKey = "collage_pick_max_count";
    public static String pickKey = "collage_pick";
    public static String replaceKey = "collage_replace";
    private String logTag = getClass().getName();
    /**
     * Holds the authoritative bitmap and URI lists; callbacks read
     * presenter.getBitmaps()/getUris() each time instead of keeping a local copy.
     */
    private CollageImageLoader presenter;
    private ImageButton enlargeButton;
    private ImageButton scaleDownButton;
    private TextView tabLayoutView;
    private TextView tabMontageView;
    private TextView tabEdgingView;
    private ImageButton addPhotoButton;
    private LinearLayout rotateLayout;
    private LinearLayout replaceLayout;
    private LinearLayout mirrorLayout;
    private LinearLayout deleteLayout;
    private LinearLayout editLayout;
    private ImageButton cancelButton;
    private ImageButton saveButton;
    private CollagePreviewView montagePreview;
    private PuzzleView puzzleView;
    private MontageView montageView;
    private MontageAdapter montageAdapter;
    private PuzzleLayout currentLayout;
    private List<PuzzleLayout> layouts;
    /**
     * Starts as the intent's photo count and is re-read from the loader after photos are added or
     * removed; the value 9 greys out the add button and blocks further picks.
     */
    private int photoCount;
    /**
     * Only the list passed in by the intent; later additions and removals live in the loader, not
     * here.
     */
    private ArrayList<Uri> imageUris;
    private boolean fromGallery;
    private LinearLayout montageRoundLayout;
    private LinearLayout enlargeScaleLayout;
    private String collageFragmentTag = "collage_fragment";
    private String roundPaddingFragmentTag = "round_and_padding_fragment";
    private String montageFragmentTag = "montage_fragment";
    /**
     * Passed as the width argument of the puzzle export in saveCollage.
     */
    private final int targetWidth = 2200;
    /**
     * Stays -1 until a tab is shown; onCreate calls showLayoutTab, so puzzle mode is the starting
     * mode.
     */
    private int currentMode = -1;// modePuzzle or modeMontage
    private int modePuzzle = 0;
    private int modeMontage = 1;
    private final int stateHidden = 0;
    private final int stateShown = 1;
    // stateShown: full montage list, stateHidden: compact preview
    private int montageDisplayMode = stateShown;

    /**
     * Created in onCreate and dismissed in onFull, once the initial images are loaded.
     */
    private ProgressDialog2 loadingDialog = null;
    /**
     * Shown when save is tapped; cleared on export error, export success or scan completion,
     * whichever comes first.
     */
    private ProgressDialog2 savingDialog = null;

    /**
     * Passed through to JigsawExporter.saveJigsawToFile along with the view and target file.
     */
    private final int exportRequestCode = 97;

    /**
     * Opens GalleryActivity explicitly for image content; the picked URIs come back in
     * onActivityResult under requestCode, where 100 means replace and 1000 means add.
     */
    private void startGalleryPick(int maxCount, boolean replace, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(pickMaxCountKey, maxCount);
        intent.putExtra(pickKey, true);
        intent.putExtra(replaceKey, replace);
        intent.setClass(this, com.motorola.cn.gallery.app.GalleryActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Delete is enabled only while more than two photos remain, which keeps a collage at two
     * photos or more; the label colour and icon follow the same flag.
     */
    private void setDeleteEnabled(boolean enabled) {
        deleteLayout.setEnabled(enabled);
        setActionTextColor(enabled, R.id.delete_tv);
        findViewById(R.id.collage_edit_delete).setBackgroundResource(
            enabled ?
                R.drawable.collage_delete_selector :
                R.drawable.collage_edit_delete_gray);
    }

    /**
     * Assumes the "jigsawImagePaths" bundle and its list exist; onCreate checks both before
     * calling this. The layout list is built for the photo count read here.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("jigsawImagePaths");
        imageUris = bundle.getParcelableArrayList("media-image-paths");
        photoCount = imageUris.size();
        layouts = JigsawFactory.createPieceTypes(photoCount);
        fromGallery = intent.getBooleanExtra("call_by_gallery", false);
        Log.d(logTag, "isCallByGallery:::::" + fromGallery);
    }

    /**
     * Selecting a piece shows the edit bar, and deselecting hides it. With 3 photos, selecting a
     * piece enables delete; with 2, it stays grey.
     */
    private void initPuzzleView() {
        puzzleView = findViewById(R.id.puzzle_view);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setSelectedLineColor(getResources().getColor(R.color.accent1_200));
        puzzleView.setAnimateDuration(300);
        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece piece, int index) {
                editLayout.setVisibility(View.VISIBLE);
                if (imageUris != null) {
                    setDeleteEnabled(photoCount > 2);
                }
            }

            @Override
            public void onPieceDeselected() {
                editLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The montage's save callback scans the written file, so the montage save path ends in the
     * same scanListener as the puzzle save.
     */
    private void initMontageView() {
        montagePreview = findViewById(R.id.montage_effect_preview);
        enlargeScaleLayout = findViewById(R.id.enlarge_and_scale_down);
        enlargeButton = findViewById(R.id.enlarge);
        scaleDownButton = findViewById(R.id.scale_down);
        montageRoundLayout = findViewById(R.id.montage_round_ll);
        montageView = findViewById(R.id.montage_view);
        montageView.setSaveMontageEffectCallback(new MontageView.SaveCallback() {
            @Override
            public void onSaved(File f) {
                scanSavedFile(CollageActivity.this, f.getAbsolutePath());
            }

            @Override
            public void onSaveFailed() {
                Toast.makeText(CollageActivity.this, R.string.save_jigsaw_pic_fail, Toast.LENGTH_LONG).show();
                // A failed montage save closes the screen after the toast, so nothing is left
                // half-saved on screen.
                finish();
            }
        });

        enlargeButton.setOnClickListener(this);
        scaleDownButton.setOnClickListener(this);
        montagePreview.setmItemClickListener(this);
    }

    /**
     * Must run before any tab method, since those read these fields. initPuzzleView and
     * initMontageView come last because the piece listener uses editLayout and deleteLayout, which
     * are assigned above.
     */
    private void initViews() {
        tabLayoutView = findViewById(R.id.tab_collage_layout);
        tabLayoutView.setOnClickListener(this);

        tabMontageView = findViewById(R.id.tab_collage_montage);
        tabMontageView.setOnClickListener(this);

        tabEdgingView = findViewById(R.id.tab_collage_edging);
        tabEdgingView.setOnClickListener(this);

        addPhotoButton = findViewById(R.id.add_photo);
        addPhotoButton.setOnClickListener(this);
        // Nine is the photo limit, so a full collage shows the disabled add icon from the start.
        addPhotoButton.setImageResource(photoCount == 9 ?
                R.drawable.collage_add_photo_disable :
                R.drawable.collage_add_photo_selector);

        cancelButton = findViewById(R.id.cancel_collage);
        cancelButton.setOnClickListener(this);

        saveButton = findViewById(R.id.save_collage);
        saveButton.setOnClickListener(this);

        replaceLayout = findViewById(R.id.collage_edit_replace_ll);
        replaceLayout.setOnClickListener(this);
        rotateLayout = findViewById(R.id.collage_edit_rotate_ll);
        rotateLayout.setOnClickListener(this);
        mirrorLayout = findViewById(R.id.collage_edit_mirror_ll);
        mirrorLayout.setOnClickListener(this);
        deleteLayout = findViewById(R.id.collage_edit_delete_ll);
        deleteLayout.setOnClickListener(this);
        editLayout = findViewById(R.id.collage_edit_ll);
        initPuzzleView();
        initMontageView();
    }

    /**
     * A new CollageFragment replaces the container content on every visit, so it always gets the
     * current photoCount. The montage views are hidden and the edit bar is anchored below the
     * preview area.
     */
    private void showLayoutTab() {
        currentMode = modePuzzle;
        FragmentManager fm = getSupportFragmentManager();
        CollageFragment f = new CollageFragment();
        f.setPieceCount(photoCount);
        f.setListener(this);
        fm.beginTransaction()
                .replace(R.id.collage_style_container, f, collageFragmentTag)
                .commit();

        tabLayoutView.setTextColor(getResources().getColor(R.color.accent1_0));
        tabMontageView.setTextColor(getResources().getColor(R.color.neutral1_500));
        tabEdgingView.setTextColor(getResources().getColor(R.color.neutral1_500));
        montageRoundLayout.setVisibility(View.GONE);
        montageView.setVisibility(View.GONE);
        montagePreview.setVisibility(View.GONE);
        puzzleView.setVisibility(View.VISIBLE);
        // The tabs switch the edit bar between BELOW and ALIGN_BOTTOM, so the other rule is
        // removed first and only one anchor is active at a time.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_BOTTOM);
        params.addRule(RelativeLayout.BELOW, R.id.effect_preview);
        editLayout.setLayoutParams(params);
        enlargeScaleLayout.setVisibility(View.GONE);
    }

    /**
     * The montage adapter is built once, on the first visit that finds loaded bitmaps; if the
     * loader is still empty, it stays null until a later visit. Photos added afterwards reach the
     * montage through montageView.addBitmaps in onBatchDone.
     */
    private void showMontageTab() {
        currentMode = modeMontage;
        if (montageAdapter == null && presenter.getBitmaps().size() != 0) {
            List<MontageImageState> items = new ArrayList<MontageImageState>();
            for (int i = 0; i < presenter.getBitmaps().size(); i++) {
                MontageImageState mi = new MontageImageState();
                // Each montage item starts with an identity matrix, so no rotation, flip or scale
                // is carried over from the puzzle view.
                mi.setMatrix(new Matrix());
                mi.setUri((Uri) presenter.getUris().get(i));
                mi.setBitmap((Bitmap) presenter.getBitmaps().get(i));
                items.add(mi);
            }
            montageAdapter = new MontageAdapter(items, montageView);
            montageAdapter.setListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            montageView.setLayoutManager(layoutManager);
            montageView.setAdapter(montageAdapter);
        }

        FragmentManager fm = getSupportFragmentManager();
        MontageProportionFragment f = new MontageProportionFragment();
        fm.beginTransaction().replace(R.id.collage_style_container,
                f,
                montageFragmentTag)
                .commit();

        tabLayoutView.setTextColor(getResources().getColor(R.color.neutral1_500));
        tabMontageView.setTextColor(getResources().getColor(R.color.accent1_0));
        tabEdgingView.setTextColor(getResources().getColor(R.color.neutral1_500));
        // Restores whichever montage view the user left with the enlarge or scale-down buttons:
        // the full list with its controls, or the compact preview.
        if (montageDisplayMode == stateShown) {
            montageRoundLayout.setVisibility(View.VISIBLE);
            montageView.setVisibility(View.VISIBLE);
            montagePreview.setVisibility(View.GONE);
        } else if (montageDisplayMode == stateHidden) {
            montageRoundLayout.setVisibility(View.GONE);
            montageView.setVisibility(View.GONE);
            montagePreview.setVisibility(View.VISIBLE);
        }
        if (puzzleView != null) {
            puzzleView.setVisibility(View.GONE);
        }
        // Anchors the edit bar to the bottom of the preview area, with a small margin, instead of
        // below it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
        params.removeRule(RelativeLayout.BELOW);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.effect_preview);
        params.bottomMargin = 10;
        editLayout.setLayoutParams(params);
        enlargeScaleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves currentMode and the preview views unchanged, so save, rotate and delete keep acting
     * on whichever of puzzle or montage was last shown. commit() is only scheduled, so setting the
     * listener just after it still happens before the fragment is attached.
     */
    private void showEdgingTab() {
        FragmentManager fm = getSupportFragmentManager();
        EdgingFragment f = new EdgingFragment();
        fm.beginTransaction().replace(R.id.collage_style_container,
                f,
                roundPaddingFragmentTag)
                .commit();
        f.setListener(this);
        tabLayoutView.setTextColor(getResources().getColor(R.color.neutral1_500));
        tabMontageView.setTextColor(getResources().getColor(R.color.neutral1_500));
        tabEdgingView.setTextColor(getResources().getColor(R.color.accent1_0));
    }

    /**
     * Takes the selected piece's URI from the view that matches currentMode and removes it through
     * the loader. The views are not touched here; when currentMode is still -1, nothing is
     * removed.
     */
    private void deleteSelectedPiece() {
        Uri uri = null;
        if (currentMode == modePuzzle) {
            if (puzzleView != null) {
                uri = puzzleView.getHandlingPiece().getUri();
            }
        } else if (currentMode == modeMontage) {
            if (montageView != null) {
                uri = montageView.getHandlerPieceUri();
            }
        }
        if (uri != null)
            presenter.removeAndNotify(uri);
    }

    /**
     * Runs when the media scanner has indexed the saved file. It resets the shared padding level
     * and style to 0, then either opens the new image in the gallery (when called from the
     * gallery) or returns its content URI to the caller with RESULT_OK.
     */
    private MediaScannerConnection.OnScanCompletedListener scanListener =
            new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    dismissSavingDialog();
                    JigsawConfig.getInstance().setLevel(0);
                    JigsawConfig.getInstance().setStyle(0);
                    if (fromGallery) {
                        File f = new File(path);
                        openSavedFile(f);
                    } else {
                        Intent intent = new Intent();
                        intent.setDataAndType(uri, "image/jpeg");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            };

    /**
     * Scans one path with no MIME type given, leaving the scanner to infer it; completion goes to
     * scanListener.
     */
    private void scanSavedFile(Context context, String path) {
        MediaScannerConnection.scanFile(
                context,
                new String[]{path},
                null,
                scanListener);
    }

    /**
     * Builds a gallery path from "/local/all/" plus the bucket id of the file's parent directory,
     * opens the image in GalleryActivity, then closes this screen.
     */
    private void openSavedFile(File f) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), "image/jpeg");
        intent.putExtra("jigsaw_media_path", "/local/all/"
                + GalleryUtils.getBucketId(f.getParent()));
        intent.setClass(this, GalleryActivity.class);
        startActivity(intent);
        // The scan's listener runs on a binder thread, which has no looper for a toast.
        runOnUiThread(() -> Toast.makeText(CollageActivity.this,
                R.string.save_best_selected_video_successful,
                Toast.LENGTH_LONG).show());
        finish();
    }

    /**
     * The JPEG file is created under a name part chosen by fromGallery ("Collage" or "Camera"). On
     * success, the dialog is dismissed and nulled before scanning, so the dismiss in scanListener
     * finds savingDialog null and does nothing.
     */
    private void saveCollage() {
        File f = JigsawExporter.createJpegFile(CollageActivity.this, fromGallery ? "Collage" : "Camera");
        JigsawExporter.saveJigsawToFile(puzzleView, f, exportRequestCode, new ExportCallback() {
            @Override
            public void onError() {
                dismissSavingDialog();
                Toast.makeText(CollageActivity.this, R.string.save_jigsaw_pic_fail, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onSuccess() {
                dismissSavingDialog();
                scanSavedFile(CollageActivity.this, f.getAbsolutePath());
            }
        }, targetWidth, 2933);
    }

    /**
     * Switches a label between the edit-text colour and the disabled colour; id must name a
     * TextView in this layout.
     */
    private void setActionTextColor(boolean enable, int id) {
        TextView tv = findViewById(id);
        tv.setTextColor(getResources().getColor(
                enable ?
                        R.color.action_collage_edit_text_selector :
                        R.color.localtime_button_disable));
    }

    /**
     * Shared by back and cancel. The negative button only closes the dialog; the positive button
     * finishes the activity without saving.
     */
    private void confirmGiveUp() {
        BottomDialog.Builder builder = GalleryUtils.createMessageDialogBuilder(this, getString(R.string.give_up_collage_msg));
        builder.setNegativeButtonRes(R.string.jigsaw_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButtonRes(R.string.jigsaw_give_up_update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Copies the montage's current item states into the compact preview, hides the full list and
     * edit bar, and clears the selection by passing -1.
     */
    private void showMontagePreview() {
        montagePreview.setVisibility(View.VISIBLE);
        montageView.setVisibility(View.GONE);
        montageRoundLayout.setVisibility(View.GONE);
        List<MontageImageState> items = montageView.getMontageData();
        montagePreview.setMontageData(items);
        editLayout.setVisibility(View.GONE);
        montageView.setSelectItem(-1);
    }

    /**
     * Resolves the layout descriptor at index into a concrete layout. The animation flag is 0 for
     * SpecialPuzzleLayout and 1 for the others. Every entry that is not a StyledPuzzleLayout must
     * be a ThemedPuzzleLayout, or the cast throws. An empty or null list leaves the current layout
     * unchanged.
     */
    private void applyPuzzleLayout(int index) {
        if (layouts == null || layouts.size() == 0) {
            return;
        }
        PuzzleLayout playout = layouts.get(index);
        int useAni = !(playout instanceof SpecialPuzzleLayout) ? 1 : 0;
        int pieceStyle = playout instanceof StyledPuzzleLayout
                ? ((StyledPuzzleLayout) playout).getPieceStyle()
                : ((ThemedPuzzleLayout) playout).getPieceStyle();
        currentLayout = JigsawFactory.createPiece(useAni, pieceStyle, photoCount);
        puzzleView.setPuzzleLayout(currentLayout);
    }

    /**
     * Not shown while finishing; the dialog cannot be cancelled, so it stays until one of the save
     * callbacks dismisses it.
     */
    private void showSavingDialog() {
        if (isFinishing()) return;
        savingDialog = new ProgressDialog2(this);
        savingDialog.setCancelable(false);
        savingDialog.setProgressStyle(0);
        savingDialog.setSubtitle(getString(R.string.save_and_processing));
        savingDialog.show();
    }

    /**
     * The reference is only cleared when the dialog was actually showing and the activity is still
     * alive; otherwise it is kept as is.
     */
    private void dismissSavingDialog() {
        if (savingDialog != null && savingDialog.isShowing() &&
                !isDestroyed() && !isFinishing()) {
            savingDialog.dismiss();
            savingDialog = null;
        }
    }

    public void showLoadingDialog() {
        if (isFinishing()) return;
        loadingDialog = new ProgressDialog2(this);
        loadingDialog.setSubtitle(getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Unlike the saving dialog, the reference is always cleared, even when the dismiss is skipped
     * because the activity is finishing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() &&
                !isDestroyed() && !isFinishing()) {
            loadingDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog = null;
        }
    }

    /**
     * Tapping an item in the compact preview reopens the full montage list with that position
     * selected and shows the edit bar and the scale-down button.
     */
    @Override
    public void onItemClick(int position) {
        if (montageView != null) {
            montageRoundLayout.setVisibility(View.VISIBLE);
            montageView.setVisibility(View.VISIBLE);
            montageView.setSelectItem(position);
        }
        editLayout.setVisibility(View.VISIBLE);
        enlargeButton.setVisibility(View.GONE);
        scaleDownButton.setVisibility(View.VISIBLE);
    }

    /**
     * The corner value is stored in JigsawConfig and applied to all three views, so puzzle,
     * montage and preview stay in step.
     */
    @Override
    public void onRadianChanged(int radian) {
        JigsawConfig.getInstance().setStyle(radian);
        puzzleView.setPieceRadian(radian);
        montageView.refreshMontage();
        montagePreview.refresh();
    }

    /**
     * The padding level follows the same pattern: it is stored in JigsawConfig, then pushed to the
     * puzzle, the montage adapter and the preview margin.
     */
    @Override
    public void onPaddingChanged(int margin) {
        JigsawConfig.getInstance().setLevel(margin);
        puzzleView.setPiecePadding(margin);
        montageView.notifyAdapter();
        montagePreview.setMargin(margin);
    }

    /**
     * After a removal, layouts are rebuilt for the new count, layout 0 is applied, and the open
     * layout fragment is told the count and has its first item selected. For example, going from 4
     * to 3 photos keeps delete enabled, while going from 3 to 2 disables it.
     */
    @Override
    public void onRemoved() {
        if (presenter.getBitmaps() != null &&
                presenter.getBitmaps().size() != 0) {
            layouts = JigsawFactory.createPieceTypes(presenter.getBitmaps().size());
            photoCount = presenter.getBitmaps().size();
            applyPuzzleLayout(0);
            puzzleView.setImages(presenter.getBitmaps(), presenter.getUris());
            setDeleteEnabled(photoCount > 2);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(collageFragmentTag);
            if (fragment != null) {
                ((CollageFragment) fragment).setPieceCountForStyle(photoCount);
                ((CollageFragment) fragment).selectItem(0);
            }

        }
        editLayout.setVisibility(View.INVISIBLE);
        // The montage drops its selected item here, separately from the puzzle, which is rebuilt
        // from the loader lists above.
        montageView.deleteSelected();
        addPhotoButton.setImageResource(photoCount == 9 ?
                R.drawable.collage_add_photo_disable :
                R.drawable.collage_add_photo_selector);
    }

    /**
     * The proportion value goes through applyRadian to the montage scale factors, not to the
     * puzzle.
     */
    @Override
    public void onProportionSelected(float radius) {
        applyRadian(radius);
    }

    /**
     * Same path as onProportionSelected, for callers outside the adapter listener.
     */
    public void setRatio(float ratio) {
        applyRadian(ratio);
    }

    /**
     * Called after newly picked photos are loaded. It rebuilds the puzzle like onRemoved, appends
     * the loader lists to the montage, and refreshes the preview only while it is visible.
     */
    @Override
    public void onBatchDone() {
        if (presenter.getBitmaps() != null &&
                presenter.getBitmaps().size() != 0) {
            layouts = JigsawFactory.createPieceTypes(presenter.getBitmaps().size());
            photoCount = presenter.getBitmaps().size();
            applyPuzzleLayout(0);
            puzzleView.setImages(presenter.getBitmaps(), presenter.getUris());
            setDeleteEnabled(photoCount > 2);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(collageFragmentTag);
            if (fragment != null) {
                ((CollageFragment) fragment).setPieceCountForStyle(photoCount);
                ((CollageFragment) fragment).selectItem(0);
            }
        }
        editLayout.setVisibility(View.INVISIBLE);
        if (montageView != null)
            montageView.addBitmaps(presenter.getBitmaps(), presenter.getUris());
        if (montagePreview != null && montagePreview.getVisibility() == View.VISIBLE) {
            List<MontageImageState> items = montageView.getMontageData();
            montagePreview.setMontageData(items);
        }
        addPhotoButton.setImageResource(photoCount == 9 ?
                R.drawable.collage_add_photo_disable :
                R.drawable.collage_add_photo_selector);
    }

    /**
     * The callback may arrive before or after initViews, hence the null check.
     */
    @Override
    public void onEditBarVisibilityChanged(boolean isShow) {
        if (editLayout != null)
            editLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Applies the chosen layout, then fills it; if the loader holds no bitmaps yet, it reloads
     * them instead of setting images. Any open piece selection's edit bar is hidden.
     */
    @Override
    public void onPuzzleLayoutSelected(PuzzleLayout palyout) {
        if (puzzleView != null) {
            puzzleView.setPuzzleLayout(palyout);
            if (presenter.getBitmaps().size() == 0) {
                presenter.reloadAll();
            } else {
                puzzleView.setImages(presenter.getBitmaps(), presenter.getUris());
            }
            editLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ends the initial load: the placeholder background and loading dialog are removed, and layout
     * 0 is filled with the loaded images.
     */
    @Override
    public void onFull() {
        findViewById(R.id.loading_photo_bg).setVisibility(View.GONE);
        dismissLoadingDialog();
        if (presenter.getBitmaps() != null) {
            applyPuzzleLayout(0);
            puzzleView.setImages(presenter.getBitmaps(), presenter.getUris());
        }
    }

    /**
     * Replacement result: the selected piece's old URI is dropped from the loader before the new
     * bitmap replaces the selection in both views, so the loader does not keep both.
     */
    @Override
    public void onPieceAdded(Bitmap b, Uri u) {
        Uri replacedUri = puzzleView.getHandlingPieceUri();
        if (replacedUri != null) {
            presenter.removeUri(replacedUri);
        }
        puzzleView.replaceSelected(b, u);
        montageView.replaceSelected(b, u);
    }

    /**
     * Only URIs in ClipData are read; a result without ClipData leaves pickList empty and is
     * ignored, as are cancelled results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (null == data) return;
        ClipData cd = data.getClipData();
        List<Uri> pickList = new ArrayList<>();
        if (cd != null) {
            for (int i = 0; i < cd.getItemCount(); i++) {
                pickList.add(cd.getItemAt(i).getUri());
            }
        }
        if (pickList.size() == 0) return;
        switch (requestCode) {
            // A replace pick uses only the first URI; the loader then reports the bitmap through
            // onPieceAdded.
            case 100: {//for replace
                Uri replacement = pickList.get(0);
                if (presenter != null) {
                    presenter.addUri(replacement);
                }
                break;
            }
            // An add pick loads every URI; the views are updated in onBatchDone.
            case 1000: {//for add
                if (presenter != null) {
                    presenter.loadUris(pickList);
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmGiveUp();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The pick limit is the remaining room: with 6 photos loaded, max is 9 - 6 = 3.
            case R.id.add_photo: {
                if (photoCount == 9) {
                    ToastUtil.showToast(this,
                            getResources().getString(R.string.jigsaw_image_count_error));
                    return;
                }
                JigsawConfig.getInstance().resetSelection();
                int max = 9 - presenter.getBitmaps().size();
                startGalleryPick(max, false, 1000);
                break;
            }
            case R.id.cancel_collage: {
                confirmGiveUp();
                break;
            }
            // The save button is disabled right away so repeated taps do not start a second
            // export. Puzzle mode exports through JigsawExporter; otherwise the montage saves
            // itself and reports through its SaveCallback.
            case R.id.save_collage: {
                showSavingDialog();
                saveButton.setEnabled(false);
                if (currentMode == modePuzzle) {
                    saveCollage();
                } else {
                    if (montageView != null)
                        montageView.saveMontage();
                }
                break;
            }
            case R.id.tab_collage_layout: {
                showLayoutTab();
                break;
            }
            case R.id.tab_collage_montage: {
                showMontageTab();
                break;
            }
            case R.id.tab_collage_edging: {
                showEdgingTab();
                break;
            }
            case R.id.collage_edit_replace_ll: {
                startGalleryPick(1, true, 100);
                break;
            }
            // Puzzle pieces turn by 90 degrees per tap; the montage uses its own rotate step.
            case R.id.collage_edit_rotate_ll: {
                if (currentMode == modePuzzle) {
                    if (puzzleView != null)
                        puzzleView.rotateSelected(90.0F);
                } else if (currentMode == modeMontage) {
                    if (montageView != null)
                        montageView.rotateSelected();
                }
                break;
            }
            case R.id.collage_edit_mirror_ll: {
                if (currentMode == modePuzzle) {
                    if (puzzleView != null)
                        puzzleView.flipSelected();
                } else if (currentMode == modeMontage) {
                    if (montageView != null)
                        montageView.flipSelectedHorizontal();
                }
                break;
            }
            case R.id.collage_edit_delete_ll: {
                JigsawConfig.getInstance().resetSelection();
                deleteSelectedPiece();
                break;
            }
            // Enlarge switches to the full montage list and records stateShown, so showMontageTab
            // restores it on the next visit.
            case R.id.enlarge: {
                enlargeButton.setVisibility(View.GONE);
                scaleDownButton.setVisibility(View.VISIBLE);
                montagePreview.setVisibility(View.GONE);
                montageRoundLayout.setVisibility(View.VISIBLE);
                montageView.setVisibility(View.VISIBLE);
                montageDisplayMode = stateShown;
                break;
            }
            // Scale-down refreshes and shows the compact preview and records stateHidden.
            case R.id.scale_down: {
                enlargeButton.setVisibility(View.VISIBLE);
                scaleDownButton.setVisibility(View.GONE);
                showMontagePreview();
                montageDisplayMode = stateHidden;
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * JigsawConfig is reset first so no padding or style carries over. Multi-window or small
     * windows finish at once, and counts outside 2 to 9 finish with a toast. readIntentData runs
     * only after this check, since it relies on the bundle. Views exist before the loader is
     * started, because its callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JigsawConfig.getInstance().reset();
        setContentView(R.layout.jigsaw_process_activity);
        boolean unsupportedWindow = ActivityStateUtils.isInMultiWindowMode(this)
                || ActivityStateUtils.isSmallWindow(this);
        Bundle photos = getIntent().getBundleExtra("jigsawImagePaths");
        List<Uri> picked = photos == null ? null : photos.getParcelableArrayList("media-image-paths");
        if (unsupportedWindow) {
            finish();
        } else if (picked == null || picked.size() < 2 || picked.size() > 9) {
            // A collage takes 2 to 9 photos.
            ToastUtil.showToast(this, getString(R.string.jigsaw_image_count_error));
            finish();
        } else {
            readIntentData();
            initViews();
            presenter = new CollageImageLoader(this);
            presenter.setListener(this);
            presenter.setPieceCount(photoCount);
            presenter.setUriList(imageUris);
            presenter.reloadAll();
            showLayoutTab();
            showLoadingDialog();
        }
    }

    /**
     * presenter is null when onCreate finished early, so the cache is cleared only for a loader
     * that was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.clearGlideCache();
        }
    }

    /**
     * Any multi-window change, entering or leaving, closes the screen after a toast.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        ToastUtil.showToast(this, getResources().getString(R.string.jigsaw_not_support_multi_window_mode));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Applies the value to the montage's scale factors, then copies the montage state into the
     * preview only if the preview is visible, so a hidden preview is filled later by
     * showMontagePreview.
     */
    public void applyRadian(float radian) {
        if (montageView != null) {
            montageView.applyScaleFactors(radian);
        }
        if (montagePreview != null && montagePreview.getVisibility() == View.VISIBLE) {
            List<MontageImageState> items = montageView.getMontageData();
            montagePreview.setMontageData(items);
        }
    }
}
