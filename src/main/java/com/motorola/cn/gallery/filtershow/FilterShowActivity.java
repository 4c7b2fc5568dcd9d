/*
 * Runs the photo editor screen. onCreate checks the launch first: screen size, split screen, a
 * single item, and a data uri from a media content authority. It then binds ProcessingService.
 * startEditing builds the shared FilterPreviewHolder, the editors, the layout, the category
 * adapters and the main panel, and LoadImageTask then decodes the photo off the main thread. Edits
 * go through applyRepresentation and its variants, which copy the holder's RenderParams, add,
 * replace or remove one EditorParams, and apply the copy; showEditorPanel swaps the panel
 * fragments to match. Saving asks whether to overwrite or write a new file, writes through
 * ImageShow, and a media-scan callback then returns the result, opens a share chooser or closes
 * the screen. Many public static fields carry state to panels and editors, so onCreate and
 * onDestroy reset them.
 */
package com.motorola.cn.gallery.filtershow;

import app.albumcache.CloudHelper;
import core.GalleryApp;
import app.caption.CaptionItem;
import app.config.EditorContainerManager;
import app.config.ResourceUtils;
import app.dialog.BottomDialog;
import app.dialog.ProgressDialog2;
import app.filtershow.ui.CategoryAdapter;
import app.filtershow.ui.CategoryProvider;
import app.filtershow.ui.CropPanelFragment;
import com.motorola.cn.gallery.filtershow.imageshow.ResumeAnimation;
import app.filtershow.ui.LookItemView;
import app.filtershow.ui.MainPanelFragment;
import app.group.ActivityStateUtils;
import app.group.BitmapCache;
import app.group.Constants;
import app.group.GalleryUtils;
import app.group.Logger;
import app.group.BrightnessUtils;
import app.sticker.StickerHistoryDb;
import app.watermark.DeviceInfoLoader;

import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import album.Path2;
import album.SecureAlbumItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.PermissionsActivity;
import com.motorola.cn.gallery.database.GalleryContract;
import com.motorola.cn.gallery.database.GalleryProvider2;
import com.motorola.cn.gallery.filtershow.controller.HighEditSeekBarImage;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.BasicEditor;
import com.motorola.cn.gallery.filtershow.editors.BrushEditor;
import com.motorola.cn.gallery.filtershow.editors.CaptionEditor;
import com.motorola.cn.gallery.filtershow.editors.ColorsEditor;
import com.motorola.cn.gallery.filtershow.editors.CropEditor;
import com.motorola.cn.gallery.filtershow.editors.CurvesEditor;
import com.motorola.cn.gallery.filtershow.editors.EditorPanelFragment;
import com.motorola.cn.gallery.filtershow.editors.OverlayEditor;
import com.motorola.cn.gallery.filtershow.editors.RedEyeEditor;
import com.motorola.cn.gallery.filtershow.editors.RotateEditor;
import com.motorola.cn.gallery.filtershow.editors.StickerEditor;
import com.motorola.cn.gallery.filtershow.editors.StraightenEditor;
import com.motorola.cn.gallery.filtershow.editors.TinyPlanetEditor;
import com.motorola.cn.gallery.filtershow.editors.WatermarkEditor;
import com.motorola.cn.gallery.filtershow.filters.ImageFilter;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.ImageCrop;
import com.motorola.cn.gallery.filtershow.imageshow.ImageShow;
import com.motorola.cn.gallery.filtershow.imageshow.ShowOriginalState;
import com.motorola.cn.gallery.filtershow.pipeline.ProcessingService;
import com.motorola.cn.gallery.filtershow.provider.SharedImageProvider;

import data.MediaSetUtils;
import extra.DrawEditor;
import extra.EditorRegistry;
import extra.TextEditor;
import edithistory.HistoryManager;
import indicator.IndicatorStyle;
import media.MimeTypeUtil;
import notice.NoticeDialogFragment;
import notice.VersionChanges;
import params.AddItemRepresentation;
import editstate.AngleSettings;
import params.BaseFiltersManager;
import representation.EditorParams;
import params.FilterManager;
import params.FlipRepresentation;
import representation.RotateRepresentation;
import representation.StraightenRepresentation;
import params.VersionRepresentation;
import editstate.MirrorParams;
import editstate.RotationParams;
import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;
import java.util.concurrent.atomic.AtomicReference;
import render.RenderContext;
import render.RenderParams;
import saving.EditStateLoader;
import saving.TempFileUtil;
import state.StateAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Filter show activity
 */
@SuppressLint("NewApi")
public class FilterShowActivity extends FragmentActivity implements
        AdapterView.OnItemClickListener, ShareActionProvider.OnShareTargetSelectedListener,
        DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener,
        PopupMenu.OnDismissListener {

    /**
     * Request code of the pickImage chooser; onActivityResult loads the returned uri when it comes
     * back with RESULT_OK.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final String TAG = "FilterShowActivity";
    public static String KEY_GROUP_ID = "group_id";
    public static String KEY_PHOTO_TAKE_TIME = "photo_take_time";
    public static String KEY_PHOTO_CAPTURE_INFO = "photo_capture_info";
    public static String KEY_IS_SELF = "is_self";
    public static String KEY_IS_SCREENSHOT = "is_screenshot";
    public static String KEY_IS_PANO = "is_pano";
    public static String KEY_IS_PANAPHOTO = "is_panaphoto";
    public static String KEY_IS_SCREENSHOTS_LAUNCHER = "is_screenshots_launcher";
    /**
     * One-shot switch: when it is set, the next showEditorPanel shows only the image, opens no
     * panel, and clears it again.
     */
    public static boolean skipReflect;
    /**
     * Set from the configuration in onCreate and onConfigurationChanged. It decides whether panels
     * are sized by width or by height, skips the cutout top-bar work in landscape, and triggers
     * the re-centring of the control area.
     */
    public static boolean isLandscape;
    /**
     * Static, so it outlives each activity instance; onCreate zeroes it together with
     * exitRequested, the two reset flags and orientationChanged, so a new editing session does not
     * inherit them.
     */
    public static int pendingCount;
    public static boolean exitRequested;
    /**
     * The panel open in the main panel (the EditorPanelFragment titles: 7 adjust, 8 mosaic, 9
     * pen, 10 text, 11 watermark, 12 stickers), -1 when none.
     */
    public static int currentPanel = -1;
    public static boolean panelActive;
    public static boolean isVerticalLayout;
    public static boolean useVerticalRuler;
    /**
     * The crop tool last used (1 a ratio, 3 a rotation or mirror) and the crop panel state kept
     * across a rebuild of the panel.
     */
    public static int cropOperation;
    public static boolean restoreCropState;
    public static boolean selectedCropVertical;
    public static int selectedCropPosition;
    public static boolean cropPending;
    public static boolean rotationPending;
    public static boolean mirrorPending;
    public static boolean geometrySaved;
    public static boolean paintModeActive;
    public static boolean colorButtonClicked;
    public static boolean drawEraserSelected;
    public static boolean mosaicEraserSelected;
    /**
     * Put back to -1 by resetAdjustState.
     */
    public static int selectedEffectIndex = -1;
    public static int pendingLookIndex = -1;
    public static boolean stateReset;
    public static boolean firstResetFlag;
    public static boolean secondResetFlag;
    public static boolean orientationChanged;
    /**
     * True while a save or a share write is under way. startSave and sharePicture set it; the scan
     * listeners and onDestroy clear it.
     */
    public static boolean saveRequested;
    /**
     * onCreate sets this to false for ACTION_EDIT launches. The scan listeners then finish at
     * once; otherwise they finish after returnDelay through handler.
     */
    public static boolean finishAfterSave = true;
    /**
     * Reset to -1 in onCreate, and whenever the share chooser (request 98) comes back cancelled or
     * with the 20001 result.
     */
    public static long pendingDeleteId = -1L;

    public static int lastOrientation;
    public static int lastEditorId = -1;
    public static int lastLookId = -1;
    /**
     * Kept equal to currentPanel by setCurrentPanel. fillCaptions, onConfigurationChanged,
     * showEditorPanel and setSaveEnabled branch on it, and useRepresentation forces it to 10 when
     * one caption replaces another.
     */
    public static int editorId = -1;
    public boolean configChanged = false;
    public boolean fullscreenFlag = false;
    /**
     * The holder built by setupFilterHost. startEditing and LoadImageTask.onPostExecute install it
     * as the FilterPreviewHolder instance, and syncHistoryManager hands its HistoryManager to
     * whichever instance is current.
     */
    FilterPreviewHolder filterHost = null;
    private ImageShow imageShow = null;
    GalleryApp galleryApp;
    public FrameLayout mainPanelContainer;
    Context hostContext = null;
    public HighEditSeekBarImage primarySeekBar;
    public View controlArea;
    public View cropMargin;
    private View controlLayout;
    /**
     * Read only by applyPreviewRepresentation: a value of 8 or 9 during a configuration change
     * skips the render.
     */
    public int editorType = -1;
    /**
     * Chooses the load path in LoadImageTask. True re-binds the holder to this activity and uses
     * loadImageSync; false uses loadImage. onConfigurationChanged sets it from whether the holder
     * still has an activity.
     */
    public boolean needsReload = false;
    public boolean batchFlag;
    /**
     * Holds screen coordinates; getTouchPointInView subtracts a view's screen position from it.
     */
    public Point touchPoint = new Point();
    public static boolean isSelfLaunch;
    public static boolean isScreenshot;
    public static boolean isPanaPhoto;
    public static boolean isScreenshotsLauncher;
    private boolean panoLaunch;
    private int galleryId;
    private final int firstMode = 1;
    private final int maxTasks = 2;
    private RelativeLayout cropTopBarParent = null;
    private RelativeLayout cropTopBar = null;
    private ImageView cancelButton = null;
    private TextView cancelText = null;
    private TextView saveText = null;
    /**
     * 1 when the overwrite option is chosen, which makes onImageSaved delete the input photo after
     * the new file is scanned; 2 when the edit goes to a separate file.
     */
    private int saveType;
    /**
     * Built lazily by showSaveTypeDialog and reused. onConfigurationChanged dismisses and drops it
     * when it is showing, so the next call inflates it again for the new layout.
     */
    private BottomDialog saveTypeDialog;
    private BottomDialog deleteDialog;
    /**
     * Set by showStorageFullDialog; onResume dismisses it once there is enough storage again.
     */
    private BottomDialog storageDialog;
    /**
     * The load in progress. onPostExecute nulls it after a successful load, and
     * onConfigurationChanged treats a null task with no image loaded as nothing loaded yet.
     */
    private LoadImageTask loadTask;
    /**
     * True from showLoadingDialog to hideLoadingDialog. While it is set, dispatchTouchEvent
     * swallows every touch and startLoadBitmap starts no second load.
     */
    private boolean loading = false;
    private EditorContainerManager editorManager =
            new EditorContainerManager(this);
    private BaseEditor currentEditor = null;
    /**
     * Cleared before each load and set only when onProgressUpdate receives true; while it is false
     * after a load, the presets selection is reset.
     */
    private boolean imageLoaded = false;
    private ProgressDialog2 savingDialog = null;
    private boolean nonEditFlag = false;
    private boolean panoSave = false;
    /**
     * Absolute paths of the temporary files written by sharePicture; onDestroy deletes some or all
     * of them for screenshot-launcher sessions.
     */
    private ArrayList<String> createdFiles = new ArrayList<>();
    /**
     * The ImageShow views that invalidateViews redraws and that setupEditors hands to the editor
     * manager; loadXml appends each newly inflated one.
     */
    private final Vector<ImageShow> imageShows = new Vector<>();
    private String intentAction = "";
    private File tempFile = null;
    private int currentIndex;
    private String setPath;
    private boolean sharePrepared = false;
    /**
     * Uri found by restoreEditState. handleIntent loads it instead of the intent data, and a
     * failed load of it falls back to inputUri. initResources clears it, so it has to be set after
     * initResources runs.
     */
    private Uri editUri = null;
    /**
     * Render state recovered by restoreEditState. It is applied once the bitmap has loaded, in
     * place of the empty preset, and then cleared.
     */
    private RenderParams pendingFilter = null;
    /**
     * The intent data as read by handleIntent. It picks the save location and is what gets shared,
     * deleted or overwritten.
     */
    private Uri inputUri = null;
    private ArrayList<CategoryProvider> selectedReps =
            new ArrayList<>();
    private CategoryAdapter looksAdapter = null;
    private CategoryAdapter bordersAdapter = null;
    private CategoryAdapter effectsAdapter = null;
    private CategoryAdapter presetsAdapter = null;
    private CategoryAdapter historyAdapter = null;
    private CategoryAdapter currentLookAdapter = null;
    private CategoryAdapter originalAdapter = null;
    private CategoryAdapter captionAdapter = null;
    private CategoryAdapter tempAdapter = null;
    private CategoryAdapter overlayAdapter = null;
    /**
     * Snapshots added by addSavedStep and listed by refreshHistory; stepCounter numbers them from
     * 1.
     */
    private Vector<VersionRepresentation> savedSteps = new Vector<>();
    private int stepCounter = 0;
    /**
     * Drag of a look item, started by startDrag and carried out in dispatchTouchEvent;
     * dragDistance keeps the last absolute offset, which decides on release whether the item is
     * removed.
     */
    private boolean dragging = false;
    private View dragView = null;
    private float dragDistance = 0.0f;
    private float dragStartX = 0.0f;
    private float dragStartY = 0.0f;
    /**
     * Guards unbindService. onDestroy and the scan listeners all call unbindProcessingService, and
     * the flag lets only the first call unbind.
     */
    private volatile boolean processingServiceBound = false;
    /**
     * Tracked through onShow and onDismiss, so that onConfigurationChanged can dismiss whatever
     * dialog is up.
     */
    private DialogInterface shownDialog = null;
    /**
     * Held weakly; hideProgressDialog and showProgressDialog do nothing when the reference is null
     * or its dialog has been collected.
     */
    private WeakReference<ProgressDialog> progressDialog;
    private PopupMenu popupMenu = null;
    private ShareActionProvider shareProvider;
    private ProcessingService processingService;
    /**
     * Request code for PermissionsActivity. A cancelled result ends the whole task with
     * finishAffinity.
     */
    private int permissionRequestCode = 11;

    /**
     * Refreshed by updatePendingState from the holder; setSaveEnabled enables saving while
     * editorId is 6 only when this is true.
     */
    private boolean hasPendingState = false;
    /**
     * True while a share save is in flight. The scan listener then opens the share chooser instead
     * of finishing, and keeps the service bound for screenshot launches. startSave sets it back to
     * false.
     */
    boolean isSharing = false;
    /**
     * Comes from the intent's security-camera extra. When set, the window shows over the lock
     * screen, turning the screen off closes the editor, and saved photos are added to the secure
     * album.
     */
    boolean isScreenLock;
    /**
     * Half the measured width of control_layout in landscape; loadXml uses it to centre the
     * control area.
     */
    private float controlCenterX = 0f;
    private boolean pendingCheck = false;
    private boolean panelReady = false;
    private boolean configDirty = false;
    private int textAreaLeft = 0;
    boolean lastScanResult = false;
    public View bottomBar;
    public View toolOptionsView;
    public View optionPanel;
    public boolean verticalCropPanel;
    public int currentSelected = -1;
    public boolean restoreSelection;
    public boolean cropApplied;
    public int selectedIndex = -1;
    final boolean isImage = true;
    private CategoryProvider cropProvider;
    private CategoryProvider drawProvider;
    private CategoryProvider watermarkProvider;
    private CategoryProvider captionProvider;
    private CategoryProvider overlayProvider;
    /**
     * Milliseconds the scan listeners wait before finishing through handler when finishAfterSave
     * is set.
     */
    private final int returnDelay = 200;
    /**
     * Crop panel mode that showPanel passes to CropPanelFragment.setVisibilityMode; it starts at
     * 2.
     */
    private int pendingMode = 2;
    /**
     * Counts share-chooser results equal to 20001. When no save asked for full cleanup, onDestroy
     * deletes at most this many temporary share files.
     */
    private int shareRetryCount = 0;
    /**
     * The service is usable only after onServiceConnected. LoadImageTask.onPostExecute and
     * ProcessImageTask call it directly, so the binding made in onCreate must have connected
     * before a load finishes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            processingService = ((ProcessingService.LocalBinder) service).getService();
            processingService.setFiltershowActivity(FilterShowActivity.this);
            processingService.setupPipeline();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            processingService = null;
        }
    };
    /**
     * Registered only for lock-screen launches, so that turning the screen off closes the editor.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FilterShowActivity.this.finish();
        }
    };

    /**
     * Registered in onCreate for a fixed broadcast action, so other components can close the
     * editor.
     */
    private final BroadcastReceiver destroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FilterShowActivity.this.finish();
        }
    };
    private ProgressDialog2 loadingDialog = null;
    boolean destroying = false;
    private boolean deleteTempOnExit = false;
    /**
     * Any plain message finishes the activity; the scan listeners send an empty one after
     * returnDelay. Runnables given to post, as startLoadBitmap does, run their own code and never
     * reach handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };
    /**
     * Set by useRepresentation when a caption source exists; it decides whether a new caption
     * inherits the old caption's info.
     */
    private boolean hasCaptionSource = false;
    /**
     * When not null, useRepresentation hands this to the caption editor in place of the incoming
     * change.
     */
    private EditorParams pendingEditor = null;
    // The fuller copy of the save logic: it also turns the gallery's media observer back on (off
    // since saveImage) and syncs the new photo into the gallery before the result goes back.
    private MediaScannerConnection.OnScanCompletedListener saveScanListener = new ScanCompletedListener(this);

    /**
     * Follows the same steps as SaveScanListener, but on this activity's own fields;
     * scanDeletedFile hands it to the scan of each temporary file deleted in onDestroy.
     */
    private MediaScannerConnection.OnScanCompletedListener deleteScanListener =
            new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The service stays bound only for a screenshot-launcher share, where the chooser is
            // still to open.
            if (!isScreenshotsLauncher || !isSharing) {
                unbindProcessingService();
            }
            // The last path segment of a media uri is its numeric id; a non-numeric segment throws
            // NumberFormatException, which is caught and logged like any other failure here.
            if (isScreenLock && uri != null) {
                String result = uri.getLastPathSegment();
                try {
                    int id = Integer.parseInt(result);
                    Path2 secureItemPath = Path2.fromString(galleryApp.getDataManager().getTopSetPath(11))
                            .getChild(Constants.SECURE_ALBUM_ID);
                    SecureAlbumItem secureItem =
                            (SecureAlbumItem) galleryApp.getDataManager().getMediaObject(secureItemPath);
                    if (secureItem != null) {
                        secureItem.addItem(false, id);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "add edit pic to secureAlbum exception ", e);
                }
            }
            // Screenshot launches build a gallery view intent but do not start it here. Only a
            // share opens a chooser, with request code 98, so that onActivityResult sees how it
            // ended.
            if (isScreenshotsLauncher) {
                Log.i(TAG, "screenshotLaunch");
                Intent resultIntent = new Intent();
                resultIntent.setDataAndType(uri, "image/png");
                resultIntent.setAction(Intent.ACTION_VIEW);
                final ComponentName component
                        = new ComponentName("com.motorola.cn.gallery",
                        "com.motorola.cn.gallery.app.GalleryActivity");
                resultIntent.setComponent(component);
                if (isSharing && !destroying) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra("extraDataType", 10);
                    intent.putExtra("extraDataValue", "98");
                    Log.d("awiudof", "sharePic: ffffffffffff");
                    startActivityForResult(Intent.createChooser(intent,
                            hostContext.getString(R.string.share)), 98);
                }
            } else {
                // Other launches hand the new uri back to the caller as the result.
                setResult(Activity.RESULT_OK, new Intent().setData(uri));
            }

            // The closing steps run only when not sharing; a share keeps the activity open for the
            // chooser result.
            if (!isSharing) {
                hideProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        insertPanoGroupMember(path);
                    }
                });
                saveRequested = false;
                hideSavingDialog();
                // With finishAfterSave true, the empty message fires after 200 ms and
                // handleMessage finishes; for ACTION_EDIT launches the activity finishes at once.
                if (finishAfterSave) {
                    handler.sendEmptyMessageDelayed(0, returnDelay);
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        finishCaptionEdit();
        finish();
    }

    /**
     * Index 0 is the only entry fillCaptions adds; returns null before the adapters exist.
     */
    public CategoryProvider getCaptionItem() {
        if (captionAdapter == null) {
            return null;
        }
        return (CategoryProvider) captionAdapter.getItem(0);
    }

    /**
     * Rebuilds the caption adapter from a copy of the manager's caption representation. In the
     * text panel (editorId 10), when that copy differs from the current caption filter, the
     * current one's text is reset (to the input hint if it ends up empty) and its style is copied
     * into the new copy, so the panel reopens with the same look. With no caption representation
     * at all, the activity finishes.
     */
    private void fillCaptions() {
        if (captionAdapter != null) {
            captionAdapter.clear();
        }
        captionAdapter = new CategoryAdapter(this);
        EditorParams mainParams = FilterPreviewHolder.getInstance().getCurrentFilter();
        BaseFiltersManager manager = FilterManager.getManager();
        EditorParams lookParams = null;
        if (manager.getCaptionRepresentation() != null) {
            lookParams = manager.getCaptionRepresentation().copy();
        }
        if (mainParams != null && mainParams instanceof CaptionItem) {
            if (editorId == 10) {
                if (lookParams != null) {
                    if (!lookParams.same(mainParams)) {
                        ((CaptionItem) mainParams).resetText();
                        if (((CaptionItem) mainParams).getInputText().isEmpty()) {
                            ((CaptionItem) mainParams).setInputText(getString(R.string.caption_input_hint));
                        }
                        ((CaptionItem) lookParams).copyStyleFrom(mainParams);
                    }
                }
            }
        }
        if (lookParams != null) {
            captionAdapter.add(new CategoryProvider(this, lookParams));
        } else {
            Log.i(TAG, "-----get captionFilterRepresentation fail------");
            finish();
        }
    }

    /**
     * Like fillCaptions, but wraps the manager's caption representation itself rather than a copy,
     * and carries no style over; a null representation is still added as an item.
     */
    public void resetCaptions() {
        if (captionAdapter != null) {
            captionAdapter.clear();
        }
        captionAdapter = new CategoryAdapter(this);
        EditorParams mainParams = null;
        FilterManager manager = FilterManager.getManager();
        mainParams = manager.getCaptionRepresentation();
        captionAdapter.add(new CategoryProvider(this, mainParams));

    }

    /**
     * Holds the straighten representation as its only item; getOriginalItem returns it, and
     * resetGeometry resets it in place.
     */
    private void fillOriginals() {
        EditorParams lookParams = FilterManager.getManager().getStraightenRepresentation();

        if (originalAdapter != null) {
            originalAdapter.clear();
        }
        originalAdapter = new CategoryAdapter(this);

        if (lookParams != null) {
            originalAdapter.add(new CategoryProvider(this, lookParams));
        }
    }

    public CategoryProvider getOriginalItem() {
        if (originalAdapter == null) {
            return null;
        }
        return (CategoryProvider) originalAdapter.getItem(0);
    }

    /**
     * Registers each editor type with the container manager; startEditing calls it before loadXml,
     * whose setupEditors gives the manager its container and views.
     */
    private void registerEditors() {
        editorManager.addEditor(new BasicEditor());
        editorManager.addEditor(new BrushEditor());
        editorManager.addEditor(new StickerEditor());
        editorManager.addEditor(new ColorsEditor());
        editorManager.addEditor(new CurvesEditor());
        editorManager.addEditor(new TextEditor());
        editorManager.addEditor(new DrawEditor());
        editorManager.addEditor(new OverlayEditor());
        editorManager.addEditor(new CropEditor());
        editorManager.addEditor(new RedEyeEditor());
        editorManager.addEditor(new RotateEditor());
        editorManager.addEditor(new StraightenEditor());
        editorManager.addEditor(new CaptionEditor());
        editorManager.addEditor(new TinyPlanetEditor());
        editorManager.addEditor(new WatermarkEditor());
    }

    private void fillPresets() {
        ArrayList<EditorParams> reps = FilterManager.getManager().getPresets();

        if (presetsAdapter != null) {
            presetsAdapter.clear();
        }
        presetsAdapter = new CategoryAdapter(this);
        // A preset with a text id gets its display name from that string resource.
        for (EditorParams rep : reps) {
            if (rep.getTextId() != 0) {
                rep.setName(getString(rep.getTextId()));
            }
            presetsAdapter.add(new CategoryProvider(this, rep));
        }
    }

    public CategoryAdapter getPresetsAdapter() {
        return presetsAdapter;
    }

    /**
     * Sizes the look items from the action item height. Because this also runs on configuration
     * changes, any MainPanelFragment already on screen is told to redraw its looks from the new
     * adapter.
     */
    private void fillLooks() {
        ArrayList<EditorParams> reps = FilterManager.getManager().getLooks();

        if (looksAdapter != null) {
            looksAdapter.clear();
        }
        looksAdapter = new CategoryAdapter(this);
        int actionHeight = (int) getResources().getDimension(R.dimen.action_item_height);
        looksAdapter.setItemSize(actionHeight);

        for (EditorParams rep : reps) {
            looksAdapter.add(new CategoryProvider(this, rep, 0));
        }
        Log.d("cropTEST", "fillLooks: " + looksAdapter.getItemSize());
        Fragment remainingFragment = getSupportFragmentManager().findFragmentByTag("MainPanel");
        if ((remainingFragment != null) && (remainingFragment instanceof MainPanelFragment)) {
            ((MainPanelFragment) remainingFragment).updateLooks(true);
        }
    }

    public CategoryAdapter getLooksAdapter() {
        return looksAdapter;
    }

    private void fillBorders() {
        ArrayList<EditorParams> reps = FilterManager.getManager().getBorders();

        // Names every border "borders" and the first one "none", then lets a text id override
        // either name; for example, three borders without text ids read none, borders, borders.
        int index = 0;
        while (index < reps.size()) {
            EditorParams rep = reps.get(index);
            rep.setName(getString(R.string.borders));
            if (index == 0) {
                rep.setName(getString(R.string.none));
            }
            index++;
        }

        if (bordersAdapter != null) {
            bordersAdapter.clear();
        }
        bordersAdapter = new CategoryAdapter(this);
        for (EditorParams rep : reps) {
            if (rep.getTextId() != 0) {
                rep.setName(getString(rep.getTextId()));
            }
            bordersAdapter.add(new CategoryProvider(this, rep, 0));
        }
    }

    public CategoryAdapter getBordersAdapter() {
        return bordersAdapter;
    }

    /**
     * Makes sure the effects list has an add item: if the manager's list contains none, one
     * flagged as an add button is appended at the end.
     */
    private void fillEffects() {

        ArrayList<EditorParams> reps = FilterManager.getManager().getEffects();

        if (effectsAdapter != null) {
            effectsAdapter.clear();
        }
        effectsAdapter = new CategoryAdapter(this);
        boolean hasAdd = false;
        for (EditorParams rep : reps) {
            effectsAdapter.add(new CategoryProvider(this, rep));
            if (rep instanceof AddItemRepresentation) {
                hasAdd = true;
            }
        }
        // If it doesn't exist, add an add-effect item
        if (! hasAdd) {
            AddItemRepresentation rep = new AddItemRepresentation();
            CategoryProvider cat = new CategoryProvider(this, rep);
            cat.setAddButton(true);
            effectsAdapter.add(cat);
        }
    }

    /**
     * Position-based: returns the fifth effect, so it depends on the order of the manager's
     * effects list.
     */
    public CategoryProvider getFifthEffect() {
        if (effectsAdapter == null) {
            return null;
        }
        return (CategoryProvider) effectsAdapter.getItem(4);
    }

    /**
     * The flip item is the fourth effect; toggleFlip and previewFlip rely on that position.
     */
    public CategoryProvider getFlipItem() {
        if (effectsAdapter == null) {
            return null;
        }
        return (CategoryProvider) effectsAdapter.getItem(3);
    }

    /**
     * Starts empty with the add button on; refreshHistory fills it.
     */
    private void fillHistory() {
        if (historyAdapter != null) {
            historyAdapter.clear();
        }
        historyAdapter = new CategoryAdapter(this);
        historyAdapter.setShowAddButton(true);
    }

    public CategoryAdapter getHistoryAdapter() {
        return historyAdapter;
    }

    /**
     * Holds the rotate representation as its only item, which getRotateItem returns;
     * resetGeometry, rotateImage, prepareRotation and applyGeometry change that object in place.
     */
    private void fillCurrentLook() {
        EditorParams lookParams = FilterManager.getManager().getRotateRepresentation();

        if (currentLookAdapter != null) {
            currentLookAdapter.clear();
        }
        currentLookAdapter = new CategoryAdapter(this);

        if (lookParams != null) {
            currentLookAdapter.add(new CategoryProvider(this, lookParams));
        }
    }

    /**
     * Fills the watermark representation with the capture info and time from the intent extras,
     * and the two device-info picture paths found in onCreate, before wrapping it; so onCreate
     * must have run first.
     */
    private void fillTemp() {
        EditorParams lookParams = FilterManager.getManager().getWatermarkRepresentation();
        if (lookParams instanceof app.watermark.EditorParams) {
            app.watermark.EditorParams watermarkRep = (app.watermark.EditorParams) lookParams;
            watermarkRep.setCaptureInfo(captionExtra);
            watermarkRep.setCaptureTime(captionInput);
            watermarkRep.setDeviceInfoText(cameraInfoA);
            watermarkRep.setAltDeviceInfoText(cameraInfoB);
        }
        if (tempAdapter != null) {
            tempAdapter.clear();
        }
        tempAdapter = new CategoryAdapter(this);

        if (lookParams != null) {
            tempAdapter.add(new CategoryProvider(this, lookParams));
        }
    }

    public CategoryProvider getTempItem() {
        if (tempAdapter == null) {
            return null;
        }
        return (CategoryProvider) tempAdapter.getItem(0);
    }

    private void fillOverlay() {
        EditorParams lookParams = FilterManager.getManager().getOverlayRepresentation();

        if (overlayAdapter != null) {
            overlayAdapter.clear();
        }
        overlayAdapter = new CategoryAdapter(this);

        if (lookParams != null) {
            overlayAdapter.add(new CategoryProvider(this, lookParams));
        }
    }

    public CategoryProvider getOverlayItem() {
        if (overlayAdapter == null) {
            return null;
        }
        return (CategoryProvider) overlayAdapter.getItem(0);
    }

    /**
     * Fills all category adapters
     */
    public void fillCategories() {
        // fillCaptions can finish the activity when no caption representation exists, and
        // fillLooks refreshes any MainPanelFragment on screen; the other calls only rebuild their
        // adapters.
        fillLooks();
        fillBorders();
        fillEffects();
        fillPresets();
        fillHistory();
        fillCurrentLook();
        fillOriginals();
        fillCaptions();
        fillTemp();
        fillOverlay();

    }

    /**
     * Snapshots a copy of the holder's current render state as a numbered version (the third call
     * yields a step named "3"), then redraws the history list.
     */
    public void addSavedStep() {
        RenderParams state = new RenderParams(FilterPreviewHolder.getInstance().getRenderState());
        stepCounter++;
        VersionRepresentation rep = new VersionRepresentation("" + stepCounter, state, -1);
        savedSteps.add(rep);
        refreshHistory();
    }

    /**
     * Checks the launch before any editing UI is built. Small screens and split screen close at
     * once, missing permissions are requested, and flags and statics are reset. A data uri whose
     * authority neither contains "media" nor equals the one other accepted provider is refused.
     * Valid launches bind ProcessingService and show the splash layout; startEditing builds the
     * editor itself. The early returns skip registering destroyReceiver, which is why onDestroy
     * wraps its unregister in a try.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("showActivity", "onCreate: ");
        if (ActivityStateUtils.isSmallScreen(this)) {
            overridePendingTransition(0, 0);
            Log.d("FilterShowActivity", "small screen close FilterShowActivity");
            finish();
            return;
        }
        configDirty = false;
        configChanged = false;
        lastEditorId = -1;
        lastLookId = -1;
        stateReset = false;
        pendingCount = 0;
        exitRequested = false;
        firstResetFlag = false;
        secondResetFlag = false;
        orientationChanged = false;
        textAreaLeft = (int) getResources().getDimension(R.dimen.control_textArea_left);
        int ori = this.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        // The permission request does not stop creation; a cancelled request later closes the task
        // in onActivityResult.
        if (!CloudHelper.hasPermissions(this)) {
            Intent i = new Intent(this, PermissionsActivity.class);
            startActivityForResult(i, permissionRequestCode);
        }
        createdFiles = new ArrayList<>();
        pendingDeleteId = -1L;
        Log.d("FilterShow", "filtershowActivity oncreate isInMultiWindowMode " + isInMultiWindowMode());
        if (isInMultiWindowMode()) {
            Toast.makeText(this, R.string.split_screen_not_support, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Applies the caller's screen brightness; a missing extra passes -1.0f through unchanged.
        BrightnessUtils.setWindowBrightness(this, this.getIntent().getFloatExtra(GalleryActivity.EXTRA_SCREEN_BRIGHTNESS, -1.0f));
        isScreenLock = getIntent().getBooleanExtra(GalleryActivity.SECURITY_CAMERA_TAG, false);
        Window window = getWindow();
        // Lock-screen launches show over the keyguard and listen for screen-off to close.
        if (isScreenLock) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            window.setAttributes(attrs);
            IntentFilter intent = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, intent);
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        hostContext = this;
        configChanging = false;

        // Empties the shared bitmap cache on a background thread so that stale previews from an
        // earlier session are dropped.
        clearBitmapCacheAsync();
        Intent intent = getIntent();
        if (intent != null) {
            isSelfLaunch = intent.getBooleanExtra(KEY_IS_SELF, false);
            isScreenshot = intent.getBooleanExtra(KEY_IS_SCREENSHOT, false);
            isPanaPhoto = intent.getBooleanExtra(KEY_IS_PANAPHOTO, false);
            isScreenshotsLauncher = intent.getBooleanExtra(KEY_IS_SCREENSHOTS_LAUNCHER, false);
            panoLaunch = intent.getBooleanExtra(KEY_IS_PANO, false);
            galleryId = intent.getIntExtra(KEY_GROUP_ID, -1);
            currentIndex = intent.getIntExtra("current_index", 0);
            setPath = intent.getStringExtra("set_path");
            String action = intent.getAction();
            Log.d(TAG,"============action============" + action);
            // ACTION_EDIT callers get the activity closed at once after a save; every other action
            // closes after returnDelay.
            if (Intent.ACTION_EDIT.equals(action)) {
                finishAfterSave = false;
            } else {
                finishAfterSave = true;
            }
            // The take time and capture info reach the watermark through fillTemp.
            captionInput = intent.getStringExtra(KEY_PHOTO_TAKE_TIME);
            captionExtra = intent.getStringExtra(KEY_PHOTO_CAPTURE_INFO);
        }

        // Only a single item can be edited; clip data with two or more items is refused.
        if (intent.getClipData() != null && intent.getClipData().getItemCount() > 1) {
            Toast.makeText(this, R.string.photo_edit_count_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A missing uri finishes the activity but does not return, so the registrations below
        // still run.
        if (intent.getData() == null) {
            Toast.makeText(this, R.string.no_such_item, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Uri uri = intent.getData();
            String scheme = uri.getAuthority();
            // For example, a MediaStore uri, whose authority is "media", passes; a null authority
            // or the authority of an unrelated provider is refused with a toast.
            if (scheme == null || (!scheme.contains("media")
                    && !"com.google.android.apps.photos.contentprovider".equals(scheme))) {
                Toast.makeText(this, R.string.filtershow_unsupported_image, Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }
            // Bound here so that the service has connected by the time a load completes.
            bindProcessingService();
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
            setContentView(R.layout.filtershow_splashscreen);
        }
        nextgenFlag = false;
        IntentFilter intent2 = new IntentFilter("com.intent.filtershowactivity_destory");
        registerReceiver(destroyReceiver, intent2);
        galleryApp = (GalleryApp) getApplication();
        createDeleteDialog();
        ResourceUtils.captionChanged = false;
        // The white and black picture paths become the watermark's device info texts in fillTemp.
        DeviceInfoLoader dil = new DeviceInfoLoader(this);
        cameraInfoA = dil.getWhitePicPath();
        cameraInfoB = dil.getBlackPicPath();
    }

    /**
     * Rebuilds the main panel only when the fragment tagged MainPanel is not a MainPanelFragment,
     * as after showEditorPanel put an editor panel in its place, then shows the plain image again.
     */
    public void reloadMainPanel(boolean readGrad) {
        if (getSupportFragmentManager().findFragmentByTag("MainPanel") instanceof MainPanelFragment) {
            return;
        }
        loadMainPanel();
        resetImageShow(readGrad);

    }

    public int getEditorId() {
        return editorId;
    }

    public void setEditorId(int editorId) {
        FilterShowActivity.editorId = editorId;
    }

    /**
     * Records the batch flag, then toggles the fourth effect, which is the flip item.
     */
    public void toggleFlip(boolean isF) {
        this.batchFlag = isF;
        toggleRepresentation(getFlipItem().getEffect(), isF);
    }

    public void toggleRotate(boolean isF) {
        toggleRepresentation(getRotateItem().getEffect(), isF);
    }

    public void previewRotate(boolean isF) {
        previewRepresentation(getRotateItem().getEffect(), isF);
    }

    public void previewFlip(boolean isF) {
        this.batchFlag = isF;
        previewRepresentation(getFlipItem().getEffect(), isF);
    }

    /**
     * Uses currentLookAdapter without a null check, so fillCurrentLook must have run first.
     */
    public CategoryProvider getRotateItem() {
        return currentLookAdapter.getItem(0);
    }

    /**
     * Resets the three geometry representations in place, not through the render state: flip to
     * NONE, rotation to ZERO and straighten to its default.
     */
    public void resetGeometry() {
        RotateRepresentation angleParam = (RotateRepresentation) getRotateItem().getEffect();
        FlipRepresentation flipParam = FilterManager.getManager().getFlipRepresentation();
        StraightenRepresentation straightenParam = (StraightenRepresentation) getOriginalItem().getEffect();

        flipParam.setFlip(FlipRepresentation.Direction.NONE);
        angleParam.setRotation(RotateRepresentation.Rotation.ZERO);
        straightenParam.reset();
    }

    /**
     * Lets a CaptionEditor commit its typing before the activity closes.
     */
    private void finishCaptionEdit() {
        if (currentEditor != null && currentEditor instanceof CaptionEditor) {
            ((CaptionEditor) currentEditor).finishEditing();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return false;
    }

    /**
     * A launch whose action equals "action_nextgen_edit", ignoring case, counts as a nextgen edit.
     */
    public boolean isNotNextgenEdit() {
        return !"action_nextgen_edit".equalsIgnoreCase(intentAction);
    }

    /**
     * Links a saved panorama to its gallery group. Only for pano launches with a positive group id
     * and an existing regular file, it inserts a membership row of type 2 for that path.
     */
    final void insertPanoGroupMember(String path) {
        if (panoLaunch && galleryId > 0 && path != null) {
            File mfile = new File(path);
            if (mfile.isFile() && mfile.exists()) {
                ContentValues values = new ContentValues();
                values.put("system_id", galleryId);
                values.put("path", path);
                values.put("type", 2);
                ContentResolver cr = this.getContentResolver();
                cr.insert(GalleryContract.GroupMembershipsContract.groupMembershipsUri, values);
                Log.i(TAG, "insert pano file successful");
            }
        }
    }

    public void requestDelete() {
        showDeleteDialog();
    }

    /**
     * Asks before deleting; the delete button removes inputUri through deleteImage and closes the
     * editor, and cancel does nothing.
     */
    private void showDeleteDialog() {
        BottomDialog.Builder builder = GalleryUtils.createMessageDialogBuilder(this,
                getString(R.string.delete_one_image));
        builder.setNegativeButtonRes(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FilterShowActivity.this.deleteImage(FilterShowActivity.this.inputUri);
                FilterShowActivity.this.finish();
            }
        });
        builder.setPositiveButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Marks the item as trashed rather than deleting it, with a single update operation in one
     * batch; a failed batch is only logged.
     */
    private void moveToTrash(Uri uri) {
        ContentResolver resolver = getContentResolver();
        ArrayList<ContentProviderOperation> operation =
                new ArrayList<>();
        ContentProviderOperation.Builder operationUpdate =
                ContentProviderOperation.newUpdate(uri);
        ContentValues updateValues = new ContentValues();
        updateValues.put(MediaStore.Images.Media.IS_TRASHED, 1);
        operationUpdate.withValues(updateValues);
        operation.add(operationUpdate.build());
        try {
            resolver.applyBatch(MediaStore.AUTHORITY, operation);
        } catch (RemoteException | OperationApplicationException e) {
            Logger.error(TAG, "batchDeleteItemToTrash", e);
        }
    }

    private void deleteOriginal(Uri uri) {
        String mC = inputUri.toString();
        int d = mC.lastIndexOf("/");
        String originFile = mC.substring(d + 1);
        String whereClause = "(" + originFile + ")";

        GalleryProvider2.getInstance().unregisterObservers();
        ContentResolver ct = getContentResolver();
        Uri uris = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{originFile};

        if (GalleryUtils.isTrashEnabled()) {
            moveToTrash(uri);
        } else if (!TextUtils.isEmpty(whereClause)) {
            ct.delete(uris, selection, selectionArgs);
        }
        GalleryProvider2.getInstance().registerMediaObserver();
        if (!TextUtils.isEmpty(whereClause)) {
            Uri locuris = GalleryContract.LocalMediaContract.localMediaUri;
            ct.delete(locuris, selection, selectionArgs);
        }
    }

    /**
     * Loads the photo named by the intent, or editUri when restoreEditState found one. A name
     * ending in ".gif" is refused, and a missing uri opens the picker instead.
     */
    private void handleIntent() {
        final Intent intent = getIntent();
        if (intent.getBooleanExtra("launch-fullscreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        intentAction = intent.getAction();
        Uri uri = intent.getData();
        inputUri = uri;
        if (editUri != null) {
            uri = editUri;
        }
        if (uri != null) {
            String type = MimeTypeUtil.getFileName(this, uri);
            if (!TextUtils.isEmpty(type) && type.endsWith(".gif")) {
                Toast.makeText(this, R.string.pic_not_support_edit, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            startLoadBitmap(uri);
        } else {
            pickImage();
        }
    }

    private void updateVersion(VersionRepresentation filterRep) {
    }

    private void onStepDeleted(int versionId) {
    }

    /**
     * Handles the removed and updated versions, then clears both lists so that they are not
     * handled twice.
     */
    public void processVersionChanges(VersionChanges changes) {
        for (VersionRepresentation rep : changes.getRemoved()) {
            onStepDeleted(rep.getVersionId());
        }
        for (VersionRepresentation rep : changes.getUpdated()) {
            updateVersion(rep);
        }
        changes.clearRemoved();
        changes.clearUpdated();
    }

    /**
     * A null result leaves editUri and pendingFilter as they were.
     */
    private void restoreEditState() {
        EditStateLoader.Result ai = EditStateLoader.load(getBaseContext(), filterHost, getIntent().getData());
        if (ai == null) {
            return;
        }
        editUri = ai.uri;
        pendingFilter = ai.preset;
    }

    public boolean isNonEdit() {
        return nonEditFlag;
    }

    /**
     * Marks the service bound right after bindService returns, before the connection arrives, so a
     * later unbind call is always let through.
     */
    void bindProcessingService() {
        bindService(new Intent(this, ProcessingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        processingServiceBound = true;
    }

    void unbindProcessingService() {
        if (processingServiceBound) {
            processingServiceBound = false;
            unbindService(serviceConnection);
        }
    }

    /**
     * A permission result returns early only on OK; cancel ends the task and falls through. From
     * the share chooser (98), cancel drops the pending delete and closes, while 20001 counts a
     * retry and keeps the screen. A picker result loads the chosen image. Request 1000 with data
     * passes the returned uri on as the result and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == permissionRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                return;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finishAffinity();
            }
        }
        int resultDenied = 20001;
        if (requestCode == 98 && resultCode == Activity.RESULT_CANCELED) {
            pendingDeleteId = -1L;
            finish();
        } else if (requestCode == 98 && resultCode == resultDenied) {
            shareRetryCount++;
            pendingDeleteId = -1L;
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_LOAD_IMAGE) {
            Uri selectedImageUri = intent.getData();
            startLoadBitmap(selectedImageUri);
        }
        if (requestCode == 1000 && intent != null) {
            Uri uri = intent.getData();
            setResult(Activity.RESULT_OK, new Intent().setData(uri));
            finish();
        }
    }

    /**
     * Dismisses the progress dialog, clears the shared angle and temporary bitmap, and cancels any
     * load with cancel(false), which does not interrupt the decoding thread, before closing.
     */
    public void exitEditor() {
        Log.d(TAG, ":::start hide saving progress:::");
        hideProgressDialog();
        Log.d(TAG, ":::end saving progress:::");
        AngleSettings.getInstance().reset();
        FilterPreviewHolder.getInstance().clearTempBitmap();
        Log.d(TAG, ":::start cancel load bitmap task:::");
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        Log.d(TAG, ":::end cancel load bitmap task:::");
        finish();
        Log.d(TAG, "::finish activity end:::");
    }

    /**
     * Runs a dialog asking the user to exit the activity with unsaved changes
     */
    private void showExitDialog() {
        // A null imageShow counts as modified, so the user is asked before leaving even when the
        // layout never loaded; an unmodified photo exits without a prompt.
        if (imageShow == null || imageShow.hasModifications()) {
            BottomDialog.Builder builder = GalleryUtils.createMessageDialogBuilder(this,
                    getString(R.string.unsaved));
            builder.setNegativeButtonRes(R.string.save_and_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves as Done does; the editor closes once the save is written.
                    showSaveTypeDialog();
                }
            });
            builder.setPositiveButtonRes(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitEditor();
                }
            });
            builder.show();
        } else {
            exitEditor();
        }
    }

    @Override
    public void onBackPressed() {
        // Also turns off the show-original state, so a press-and-hold preview does not stay active
        // under the exit prompt.
        showExitDialog();
        ShowOriginalState.reset();
        ShowOriginalState.setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The share listener is detached while paused and attached again in onResume.
        if (shareProvider != null) {
            shareProvider.setOnShareTargetSelectedListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shareProvider != null) {
            shareProvider.setOnShareTargetSelectedListener(this);
        }
        Dialog tipDialog = storageDialog;
        // A storage warning closes on its own once space has been freed while the screen was away.
        if (tipDialog != null && tipDialog.isShowing() && GalleryUtils.hasEnoughStorage()) {
            storageDialog.dismiss();
        }

        // Draws into the short-edge cutout and clears the light status bar flag on every resume.
        enableCutoutLayout();
        setLightStatusBar(false);
    }

    /**
     * Rebuilds the whole editing UI for the new configuration. If the shared holder lost its
     * activity, this activity adopts it and reloads the intent first. The layout, categories and
     * main panel are then recreated, open popups and dialogs are dismissed, and a caption edit in
     * the text panel (editorId 10) is re-applied and its panel reloaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GalleryUtils.refreshScreenSize(this);
        if (FilterPreviewHolder.getInstance().getActivity() == null) {
            filterHost = FilterPreviewHolder.getInstance();
            filterHost.setActivity(this);
            handleIntent();
        }
        // Evaluated after the possible re-adoption above, so it is true only when the holder still
        // has no activity.
        needsReload = (FilterPreviewHolder.getInstance().getActivity() == null);
        configDirty = true;
        configChanged = true;
        orientationChanged = false;
        configChanging = true;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        if (isInMultiWindowMode()) {
            finish();
            return;
        }

        initResources();
        // A null filterHost means startEditing never ran; the splash layout stays until it does.
        if (filterHost == null) {
            return;
        }
        loadXml();
        fillCategories();
        loadMainPanel();
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        if (shownDialog != null) {
            shownDialog.dismiss();
            shownDialog = null;
        }
        // Nothing loaded and no load running: the presets start with no selection.
        if (!imageLoaded && loadTask == null) {
            presetsAdapter.resetSelection();
        }

        if (editorId == 10) {
            EditorParams mParameter = FilterPreviewHolder.getInstance().getCurrentFilter();
            if (mParameter != null) {
                useRepresentation(mParameter);
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("MainPanel");

            if ((fragment != null) && (fragment instanceof MainPanelFragment)) {
                ((MainPanelFragment) fragment).reloadCaptionPanel();
            }
            ResourceUtils.captionRestored = true;
        }
        // The save choice dialog is dropped so that showSaveTypeDialog inflates it again for the
        // new layout.
        final Dialog modeDialog = saveTypeDialog;
        if (modeDialog != null && modeDialog.isShowing()) {
            saveTypeDialog.dismiss();
            saveTypeDialog = null;
        }
    }

    /**
     * The light status bar flag asks for dark status icons; passing false clears it and keeps
     * every other UI flag.
     */
    private void setLightStatusBar(boolean isShow) {
        View view = getWindow().getDecorView();
        if (view != null) {
            int systemUiVisibility = view.getSystemUiVisibility();
            view.setSystemUiVisibility(isShow
                    ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Replaces all system UI visibility flags with LAYOUT_FULLSCREEN, so a light status bar flag
     * set earlier is dropped, and lets content extend into the short-edge display cutout.
     */
    private void enableCutoutLayout() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attributes);
    }

    /**
     * Decodes the photo into the shared FilterPreviewHolder on the thread pool, then wires the
     * result into the service, the adapters and the render state on the main thread.
     */
    private class LoadImageTask extends AsyncTask<Uri, Boolean, Boolean> {
        int screenMaxSide = 0;

        public LoadImageTask() {
            // Computed on the main thread when the task is created, since the display is read
            // through the activity; the longest screen side bounds the decode.
            screenMaxSide = getScreenMaxSide();
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            // After a configuration change the holder is re-bound to this activity and loaded
            // synchronously; otherwise loadImage is told whether this is a screenshot-launcher
            // session.
            if (needsReload) {
                filterHost = FilterPreviewHolder.getInstance();
                filterHost.setActivity(FilterShowActivity.this);
                boolean loaded = FilterPreviewHolder.getInstance().loadImageSync(params[0], screenMaxSide);
                if (!loaded) {
                    return false;
                }
            } else {
                boolean loaded = FilterPreviewHolder.getInstance().loadImage(params[0], screenMaxSide, FilterShowActivity.isScreenshotsLauncher);
                if (!loaded) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The master is restored before the cancel check, so a cancelled load still leaves the
            // holder pointing at this activity's host. The load has ended: its dialog closes.
            FilterPreviewHolder.setInstance(filterHost);
            hideLoadingDialog();
            if (isCancelled()) {
                return;
            }
            // If editUri named something other than the input, the load is retried once on
            // inputUri without the saved preset; if the input itself fails, the editor closes.
            // hideLoadingDialog has already cleared loading, so the retry is not refused.
            if (!result) {
                if (editUri != null && !editUri.equals(inputUri)) {
                    editUri = inputUri;
                    pendingFilter = null;
                    Toast.makeText(FilterShowActivity.this,
                            R.string.cannot_edit_original, Toast.LENGTH_SHORT).show();
                    startLoadBitmap(editUri);
                } else {
                    cannotLoadImage();
                }
                return;
            }
            // A missing RenderScript context stops setup here, with the image view already
            // visible.
            if (RenderContext.getRenderScript() == null) {
                Log.v(TAG, "RenderScript context destroyed during load");
                return;
            }
            findViewById(R.id.imageShow).setVisibility(View.VISIBLE);
            Bitmap tempBitmap = FilterPreviewHolder.getInstance().getOriginalBitmap();
            if (tempBitmap == null) {
                Log.e(TAG, "bitmap null");
                return;
            }
            FilterShowActivity.this.processingService.setOriginalBitmap(tempBitmap);
            // Example: a 1080-pixel-wide preview bitmap of a 4320-pixel-wide image gives a factor
            // of 0.25.
            float scaleFactor = (float) tempBitmap.getWidth() / FilterPreviewHolder.getInstance().getImageRect().width();
            FilterShowActivity.this.processingService.setPreviewScaleFactor(scaleFactor);
            if (!imageLoaded) {
                presetsAdapter.resetSelection();
            }
            looksAdapter.imageLoaded();
            bordersAdapter.imageLoaded();
            effectsAdapter.imageLoaded();
            presetsAdapter.imageLoaded();
            loadTask = null;
            FilterPreviewHolder.getInstance().postUpdate();
            // A restored edit state is applied as both the pending and the current state;
            // otherwise an empty preset starts the history.
            if (pendingFilter != null) {
                FilterPreviewHolder.getInstance().setPendingRenderState(pendingFilter);
                Log.d("woatxxx", "removeFilterRepresentation: iiiiiiiii");
                FilterPreviewHolder.getInstance().applyRenderState(pendingFilter, pendingFilter.getLastRepresentation(), true);
                pendingFilter = null;
            } else {
                applyEmptyPreset();
            }
            FilterPreviewHolder.getInstance().setLoaded(true);
            // A tiny planet launch action opens the tiny planet preset directly.
            if ("com.android.camera.action.TINY_PLANET".equals(intentAction)) {
                useRepresentation(presetsAdapter.getTinyPlanet());
            }
            // The high-resolution preview is prepared only after the render state is in place.
            new ProcessImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            FilterPreviewHolder.getInstance().postUpdate();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            super.onProgressUpdate(values);
            if (isCancelled()) {
                return;
            }
            // Only a true progress value marks the image as loaded; a cancelled task ignores
            // progress.
            if (values[0]) {
                imageLoaded = true;
            }
        }
    }

    /**
     * With high-resolution support, uses the original bitmap as the high-resolution preview and
     * hands it to the service; onPostExecute then gives the service the width ratio of that bitmap
     * to the image rect, as LoadImageTask does for the preview.
     */
    private class ProcessImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            FilterPreviewHolder preview = FilterPreviewHolder.getInstance();
            Rect imageBounds = preview.getImageRect();
            if (preview.supportsHighRes()) {
                if (preview.getOriginalBitmap().getWidth() * 2 > imageBounds.width()) {
                    imageBounds.width();
                }
                new Rect();
                Bitmap bmap = preview.getOriginalBitmap();
                preview.setHighresBitmap(bmap);
                FilterShowActivity.this.processingService.setHighresPreviewBitmap(bmap);
                preview.postUpdate();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean r) {
            Bitmap bmap = FilterPreviewHolder.getInstance().getHighresBitmap();
            if (bmap != null) {
                float scaleFactor = (float) bmap.getWidth() / FilterPreviewHolder.getInstance().getImageRect().width();
                FilterShowActivity.this.processingService.setHighresPreviewScaleFactor(scaleFactor);
            }
            FilterPreviewHolder.getInstance().postUpdate();
        }
    }

    /**
     * Inflates the editor layout and wires it. The crop top bar is moved below any cutout, the
     * cancel controls lead to the exit prompt and the save control to the save choice. Each new
     * ImageShow is registered, the editors are attached to it, and the shared holder gets
     * filterHost's history. Without a navigation bar, the main view gets bottom padding.
     */
    private void loadXml() {
        setContentView(R.layout.filtershow_activity);
        controlArea = findViewById(R.id.mcontrolArea);
        // The adjust slider's area: panel 7 puts its slider there, and mode changes hide it.
        bottomBar = toolOptionsView = optionPanel = controlArea;
        primarySeekBar = (HighEditSeekBarImage) findViewById(R.id.mprimarySeekBar);
        controlLayout = findViewById(R.id.control_layout);
        // In landscape the control area is shifted once, after the first layout, when widths are
        // known; the listener removes itself so that it runs only once.
        if (isLandscape && controlLayout != null) {
            controlLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    controlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Example: a 400-pixel-wide layout gives a centre of 200; at density 3, 38 dp
                    // is 114 px, so the translation is 200 - 57 = 143.
                    controlCenterX = controlLayout.getMeasuredWidth() / 2;
                    Log.d("controlLayout", "onGlobalLayout: " + controlCenterX);
                    int halfControlWidth = GalleryUtils.dpToPx(FilterShowActivity.this, 38) / 2;
                    controlArea.setTranslationX(controlCenterX - halfControlWidth);
                }
            });
        }
        cropMargin = findViewById(R.id.crop_margin);
        cancelButton = (ImageView) findViewById(R.id.crop_top_bar_cancel);
        cancelText = (TextView) findViewById(R.id.crop_top_bar_cancel_text);
        cropTopBarParent = (RelativeLayout) findViewById(R.id.crop_top_bar_parent);
        cropTopBar = (RelativeLayout) findViewById(R.id.crop_top_bar);
        adjustTopBarForCutout(cropTopBarParent, cropTopBar);
        mainPanelContainer = (FrameLayout) findViewById(R.id.main_panel_container);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, ":::start click cancel btn:::");
                ShowOriginalState.setEnabled(false);
                Log.d(TAG, ":::show exit editor dialog:::");
                showExitDialog();
                Log.d(TAG, ":::start clear all edit steps:::");
                FilterPreviewHolder.getInstance().clearHistory();
                Log.d(TAG, ":::click cancel btn end:::");
            }
        });
        saveText = (TextView) findViewById(R.id.crop_top_bar_save);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveTypeDialog();
            }
        });
        imageShow = (ImageShow) findViewById(R.id.imageShow);
        imageShows.add(imageShow);
        setupEditors();
        Log.d("hardKill", "loadXML: aaa");
        editorManager.hideEditors(false);
        imageShow.attach();
        syncHistoryManager();
        FrameLayout mainViewLayout = (FrameLayout) findViewById(R.id.mainView);
        boolean hasNaviagationBar = GalleryUtils.hasNavigationBar(this);
        if (!hasNaviagationBar) {
            Log.d(TAG, "navigation bar not exist");
            mainViewLayout.setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.edit_bottom_padding));
        }

    }

    /**
     * Example: a 1080 x 2400 display gives 2400, whatever the orientation.
     */
    private int getScreenMaxSide() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.max(metrics.heightPixels, metrics.widthPixels);
    }

    /**
     * Portrait only. A stored cutout value of four "|"-separated numbers is reused; with no stored
     * value, the cutout is measured from the window insets.
     */
    private void adjustTopBarForCutout(View cropTopBarParent, View cropTopBar) {
        if (isLandscape) {
            return;
        }
        String cutoutValue = GalleryUtils.getCutoutValue(this);
        if (!TextUtils.isEmpty(cutoutValue)) {
            String[] cutoutArrays = cutoutValue.split("\\|");
            if (cutoutArrays != null && cutoutArrays.length == 4) {
                // These parses throw NumberFormatException on a non-numeric part before any layout
                // is changed; their results are not kept.
                Integer.parseInt(cutoutArrays[0]);
                Integer.parseInt(cutoutArrays[1]);
                Integer.parseInt(cutoutArrays[2]);
                Integer.parseInt(cutoutArrays[3]);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropTopBarParent.getLayoutParams();
                params.topMargin = GalleryUtils.getCutoutTopHeight(this) + GalleryUtils.dpToPx(this, 10);
                cropTopBarParent.setLayoutParams(params);
                cropTopBar.setBackgroundColor(0);

                LinearLayout.LayoutParams cropTopParams = (LinearLayout.LayoutParams) cropMargin.getLayoutParams();
                cropTopParams.height = GalleryUtils.getCutoutTopHeight(this) + GalleryUtils.dpToPx(this, 38);
                cropMargin.setLayoutParams(cropTopParams);
            }
        } else {
            detectDisplayCutout(getWindow().getDecorView(), cropTopBarParent, cropTopBar);
        }
    }

    /**
     * After the decor view is laid out, reads the display cutout and adjusts the crop top bar
     *
     * @param view    decorView
     * @param topView Top layout of cropping
     */
    private void detectDisplayCutout(final View view, final View topView, final View bottomView) {
        // Posted so that it runs after the decor view is attached, when root window insets are
        // available.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                List<Rect> rects = null;
                DisplayCutout dc = null;
                if (view.getRootWindowInsets() != null) {
                    dc = view.getRootWindowInsets().getDisplayCutout();
                }
                if (dc != null) {
                    rects = dc.getBoundingRects();
                }
                // No cutout: "-1|-1|-1|-1" is stored so the check is not repeated, and the status
                // bar height stands in for the cutout height when none is known.
                if (rects == null || rects.size() == 0) {
                    Logger.debug("FilterShowActivity", "不是刘海屏");
                    GalleryUtils.setCutoutValue(FilterShowActivity.this, "-1|-1|-1|-1");
                    if (GalleryUtils.getCutoutTopHeight(FilterShowActivity.this) == -1) {
                        GalleryUtils.setStatusHeight(FilterShowActivity.this, GalleryUtils.getStatusBarHeight(FilterShowActivity.this));
                    }
                    applyCutoutMargins("-1|-1|-1|-1", topView, bottomView);
                    return;
                }
                Logger.debug("FilterShowActivity", "刘海屏数量:" + rects.size());
                // A single cutout is stored as left|top|right|bottom, for example "400|0|680|90";
                // several cutouts are only logged and leave the layout as it is.
                if (rects.size() == 1) {
                    String rectStr = rects.get(0).left + "|" + rects.get(0).top + "|"
                            + rects.get(0).right + "|" + rects.get(0).bottom;
                    GalleryUtils.setCutoutValue(FilterShowActivity.this, rectStr);
                    if (GalleryUtils.getCutoutTopHeight(FilterShowActivity.this) == -1) {
                        GalleryUtils.setStatusHeight(FilterShowActivity.this, GalleryUtils.getStatusBarHeight(FilterShowActivity.this));
                    }
                    applyCutoutMargins(rectStr, topView, bottomView);
                }
                for (Rect rect : rects) {
                    Logger.debug("FilterShowActivity", "刘海屏区域：" + rect);
                }
            }
        });
    }

    /**
     * Needs a four-part value. The top bar's margin becomes the cutout top height plus 10 dp, and
     * crop_margin's height that height plus 38 dp; for example, 90 px at density 3 gives 120 px
     * and 204 px.
     */
    private void applyCutoutMargins(String cutoutValue, View topView, View bottomView) {
        if (!TextUtils.isEmpty(cutoutValue)) {
            String[] cutoutArrays = cutoutValue.split("\\|");
            if (null == cutoutArrays || cutoutArrays.length != 4) {
                return;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();
            params.topMargin = GalleryUtils.getCutoutTopHeight(this) + GalleryUtils.dpToPx(this, 10);
            topView.setLayoutParams(params);
            bottomView.setBackgroundColor(0);

            LinearLayout.LayoutParams cropTopParams = (LinearLayout.LayoutParams) cropMargin.getLayoutParams();
            cropTopParams.height = GalleryUtils.getCutoutTopHeight(this) + GalleryUtils.dpToPx(this, 38);
            cropMargin.setLayoutParams(cropTopParams);
        }
    }

    /**
     * Initialize the editors with their container and ImageShow views
     */
    private void setupEditors() {
        // Runs inside loadXml after the new ImageShow is added, so the editors receive the current
        // view list.
        editorManager.setContainer((FrameLayout) findViewById(R.id.editorContainer));
        EditorRegistry.register(editorManager);
        editorManager.setImageShows(imageShows);
    }

    /**
     * Cleans up in order: temporary share files for screenshot launches, the running load, static
     * state, the service binding, receivers, dialogs, the shared angle and original-view state,
     * and the sticker history database.
     */
    @Override
    protected void onDestroy() {
        destroying = true;
        if (isScreenshotsLauncher) {
            // After a save, every created file is deleted and scanned. Otherwise only the first
            // min(size, shareRetryCount) are; for example, 3 files with one retry delete only the
            // first.
            if (deleteTempOnExit) {
                deleteTempOnExit = false;
                for (int i = 0; i < createdFiles.size(); i++) {
                    File file = new File(createdFiles.get(i));
                    file.delete();
                    scanDeletedFile(this, file.toString());
                }
            } else {
                int sum = 0;
                if (createdFiles.size() < shareRetryCount) {
                    sum = createdFiles.size();
                } else {
                    sum = shareRetryCount;
                }
                for (int i = 0; i < sum; i++) {
                    File file = new File(createdFiles.get(i));
                    file.delete();
                    scanDeletedFile(this, file.toString());
                }
            }
        }
        AsyncTask task = loadTask;
        if (task != null) {
            task.cancel(false);
        }
        saveRequested = false;
        StickerEditor.released = true;
        setCurrentPanel(-1);
        unbindProcessingService();
        if (isScreenLock) {
            try {
                // The screen-off receiver exists only for lock-screen launches, and
                // destroyReceiver is skipped by the early returns in onCreate, so both unregisters
                // catch the exception.
                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy : Screen Off Receiver not registered");
            }
        }
        try {
            unregisterReceiver(destroyReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy : mFilterShowActivityDestroyReceiver Receiver not registered");
        }
        Dialog tipDialog = storageDialog;
        if (tipDialog != null && tipDialog.isShowing()) {
            storageDialog.dismiss();
        }
        AngleSettings.getInstance().reset();
        ShowOriginalState.reset();
        ShowOriginalState.setEnabled(false);
        hideLoadingDialog();
        StickerHistoryDb.getInstance(this).close();
        super.onDestroy();
    }

    /**
     * Prepared in onCreate; its delete button removes inputUri through deleteImage and closes the
     * editor.
     */
    private void createDeleteDialog() {
        deleteDialog = GalleryUtils.createMessageDialogBuilder(this, getString(R.string.delete_one_image))
                .setOnCancelListener(null)
                .setNegativeButtonRes(R.string.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteImage(inputUri);
                        finish();
                    }
                })
                .setPositiveButtonRes(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

    }

    private void deleteImage(Uri uri) {
        if (uri.toString().startsWith("content://")) {
            ContentResolver cr = getContentResolver();
            cr.delete(uri, null, null);
        } else {
            String path = getFilePath(this, uri);
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * file and scheme-less uris give their path. A content uri gives its "_data" column from the
     * first row. Any other scheme, a null cursor or an empty result gives null.
     */
    private String getFilePath(Context context, Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_data");
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Sizes the indicator and crop touch targets from dp for the current density, and clears
     * editUri, so restoreEditState has to run after it.
     */
    private void initResources() {
        Resources res = getResources();
        IndicatorStyle.setTextSize((int) dpToPx(14));
        IndicatorStyle.setTrianglePadding((int) dpToPx(4));
        IndicatorStyle.setTriangleSize((int) dpToPx(10));
        ImageCrop.setCropIndicator(res.getDrawable(R.drawable.camera_crop),
                (int) res.getDimension(R.dimen.crop_indicator_size));
        ImageCrop.setTouchTolerance((int) dpToPx(3));
        editUri = null;
    }

    /**
     * Example: at density 3, 14 dp becomes 42 px.
     */
    public float dpToPx(float dp) {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics()));
    }

    private void clearBitmapCacheAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BitmapCache.getInstance().clear();
                return null;
            }
        }.execute();
    }

    /**
     * The scan result goes to saveScanListener, which finishes the save flow.
     */
    private void requestScanFile(Context context, String photoPath) {
        Log.d(TAG, "requestScanFile");
        MediaScannerConnection.scanFile(context, new String[]{photoPath}, null, saveScanListener);
    }

    private void scanDeletedFile(Context context, String photoPath) {
        MediaScannerConnection.scanFile(context, new String[]{photoPath}, null, deleteScanListener);
    }

    public static boolean configChanging;

    /**
     * Dismisses only a dialog that is still referenced and showing, and only while the activity is
     * neither destroyed nor finishing.
     */
    final void hideProgressDialog() {
        ProgressDialog dialog = (progressDialog != null) ? progressDialog.get() : null;
        if (dialog != null && dialog.isShowing() && !isDestroyed() &&
                !isFinishing()) {
            dialog.dismiss();
        }
    }

    public ProcessingService getProcessingService() {
        return processingService;
    }

    /**
     * Records the start in window coordinates, the view's window position plus the touch offset; a
     * null view clears dragging but then fails at getLocationInWindow.
     */
    public void startDrag(View view, float x, float y) {
        dragging = view != null;
        dragView = view;
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        dragStartX = loc[0] + x;
        dragStartY = loc[1] + y;
    }

    /**
     * Example: a touch at (500, 1200) over a view whose screen position is (100, 1000) gives (400,
     * 200).
     */
    public Point getTouchPointInView(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        Point p = touchPoint;

        int deltaX = p.x - loc[0];
        int deltaY = p.y - loc[1];
        return new Point(deltaX, deltaY);
    }

    /**
     * Non-cancelable, so the user cannot leave while the image is written; hideSavingDialog closes
     * it from the scan listener.
     */
    public void showSavingDialog() {
        if (isFinishing()) {
            return;
        }
        savingDialog = new ProgressDialog2(this);
        savingDialog.setCancelable(false);
        savingDialog.setProgressStyle(0);
        savingDialog.setSubtitle(getString(R.string.save_and_processing));
        savingDialog.show();
    }

    /**
     * Replaces any loading dialog still showing and sets loading, which blocks touches and further
     * loads until hideLoadingDialog.
     */
    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed() &&
                !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loading = true;
        loadingDialog = new ProgressDialog2(this);
        loadingDialog.setSubtitle(getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Always clears the reference and the loading flag, even when the activity is finishing and
     * the dialog cannot be dismissed.
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed() &&
                !isFinishing()) {
            loadingDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        loading = false;
    }

    /**
     * The reference is cleared only together with a dismissal, so a dialog left while finishing
     * stays referenced.
     */
    public void hideSavingDialog() {
        if (savingDialog != null && savingDialog.isShowing() && !isDestroyed() &&
                !isFinishing()) {
            savingDialog.dismiss();
            savingDialog = null;
        }
    }

    public void saveImage() {
        File tmpDir = TempFileUtil.getSaveFile(this, inputUri);
        // Marks this session's temporary files for full deletion in onDestroy.
        deleteTempOnExit = true;
        GalleryProvider2.getInstance().unregisterObservers();
        Log.d(TAG, "saveImage");
        imageShow.saveImage(this, tmpDir);
    }

    /**
     * Scans the written file so that the listener can return or share it; an overwrite save
     * (saveType 1) also deletes the input photo.
     */
    public void onImageSaved(String path, boolean lastScanResult) {
        this.lastScanResult = lastScanResult;
        requestScanFile(this, path);
        if (saveType == 1) {
            deleteOriginal(inputUri);
        }
    }

    public void updatePendingState() {
        hasPendingState = FilterPreviewHolder.getInstance().hasStateChanges();
    }

    /**
     * Does nothing while the splash layout is shown. Otherwise it puts a new MainPanelFragment
     * tagged "MainPanel" in the container and sets the container's height to the panel dimension.
     */
    public void loadMainPanel() {
        Log.d("mCurrentSelected","loadMainPanel: 111");
        if (findViewById(R.id.main_panel_container) == null) {
            return;
        }
        Log.d("mCurrentSelected","loadMainPanel: 222");
        MainPanelFragment mainPanel = new MainPanelFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FrameLayout mainPanelContainer = (FrameLayout) findViewById(R.id.main_panel_container);
        ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
        transaction.replace(R.id.main_panel_container, mainPanel, "MainPanel");
        transaction.commit();
    }

    /**
     * The panel dimension becomes the width in landscape and the height in portrait.
     */
    public void updateMainPanelSize() {
        FrameLayout mainPanelContainer = (FrameLayout) findViewById(R.id.main_panel_container);
        boolean isLandscape = FilterShowActivity.isLandscape;
        ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
        int panelSize = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
        if (isLandscape) {
            layoutParams.width = panelSize;
        } else {
            layoutParams.height = panelSize;
        }
    }

    /**
     * Passes bounds and mode only when a CropEditor is active.
     */
    public void setCropBounds(RectF bounds, int mode) {
        if (currentEditor != null && currentEditor instanceof CropEditor) {
            ((CropEditor) currentEditor).setCropBounds(bounds);
            ((CropEditor) currentEditor).setCropMode(mode);
        }
    }

    /**
     * Builds the editor after the launch was accepted, in an order with reasons: filterHost
     * becomes the instance, setupFilterHost replaces it with a fresh holder, and initResources
     * clears editUri before restoreEditState may set it. handleIntent comes last, since it reads
     * editUri and starts the load that consumes pendingFilter.
     */
    public void startEditing() {
        FilterPreviewHolder.setInstance(filterHost);
        ImageFilter.setResources(this);
        setupFilterHost();
        initResources();
        registerEditors();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadXml();
        fillCategories();
        // The geometry objects are the process's: a new photo starts unturned.
        resetGeometry();
        loadMainPanel();
        restoreEditState();
        handleIntent();
    }

    /**
     * Consumes the crop panel's pending ratio and rotate refresh flags; each flag is cleared even
     * when no crop panel is attached.
     */
    public void refreshCropPanel() {
        if (ResourceUtils.cropRatioPending == true) {
            CropPanelFragment cropPanel = getCategoryPanel();
            if (cropPanel != null) {
                cropPanel.refreshRatio(true);
            }
            ResourceUtils.cropRatioPending = false;
        }
        if (ResourceUtils.cropRotatePending == true) {
            CropPanelFragment cropPanel = getCategoryPanel();
            if (cropPanel != null) {
                cropPanel.refreshRotate(true);
            }
            ResourceUtils.cropRotatePending = false;
        }
    }

    /*get crop panelFragment*/
    public CropPanelFragment getCategoryPanel() {
        // Assumes a fragment tagged MainPanel is attached; the child tagged "CategoryPanel" is
        // returned only when it is a CropPanelFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MainPanel")
                .getChildFragmentManager().findFragmentByTag("CategoryPanel");
        if ((fragment != null) && (fragment instanceof CropPanelFragment)) {
            return (CropPanelFragment) fragment;
        }
        return null;
    }

    /*replace the child category panel of the main panel*/
    public void showCategoryPanel(CropPanelFragment panel) {
        // Same precondition as getCategoryPanel: a MainPanel fragment must be attached to host the
        // child panel.
        Fragment remainingFragment = getSupportFragmentManager().findFragmentByTag("MainPanel");
        FragmentTransaction transaction = remainingFragment.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.state_child_panel_container,
                panel, "CategoryPanel");
        transaction.commit();
    }

    /**
     * Searches a window of 32 items starting 16 before currentIndex; for example, index 40 scans
     * items 24 to 55, and a match at position 5 returns 29. With no set path, no set or no match
     * it returns 0.
     */
    public int getPathIndex(Path2 path) {
        if (TextUtils.isEmpty(setPath)) {
            return 0;
        }
        MediaSet mediaSet = MediaSetUtils.toMediaSet(
                ((GalleryApp) getApplication()).getDataManager().getMediaObjectByPath(setPath));
        int start = Math.max(currentIndex - 16, 0);
        if (mediaSet != null) {
            mediaSet.reload();
            ArrayList<MediaItem> list = mediaSet.getMediaItems(start, 32);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                MediaObject item = list.get(i);
                if (item != null && item.getPath() == path) {
                    return i + start;
                }
            }
        }
        return 0;
    }

    public void setPendingMode(int pendingMode) {
        this.pendingMode = pendingMode;
    }

    public int getPendingMode() {
        return pendingMode;
    }

    /**
     * Opens the panel for an editor. The image-only editor, or a pending skipReflect, shows just
     * the image. Otherwise an EditorPanelFragment for the editor's id is placed by editorId: the
     * adjust panel (7) goes into state_panel_container beside the main panel, while the others
     * replace the fragment tagged MainPanel, with watermark (11) and stickers (12) using their own
     * heights.
     */
    public void showEditorPanel(EditorParams editor, BaseEditor baseEditor) {
        if (editor.getEditorId() == R.id.imageOnlyEditor) {
            Log.d("fixtest", "reflectCurrentFilter: CURRENT222");
            baseEditor.showImageOnly();
            return;
        }
        if (skipReflect) {
            Log.d("fixtest", "reflectCurrentFilter: CURRENT111");
            skipReflect = false;
            baseEditor.showImageOnly();
        } else {
            int resID = baseEditor.getEditorId();

            // The Runnable is run at once on the calling thread; nothing is posted.
            new Runnable() {
                @Override
                public void run() {
                    Log.d("curEdit", "run: look ID "+ editorId);
                    if(editorId == 7){
                        EditorPanelFragment panel = new EditorPanelFragment();
                        panel.setPanelId(resID);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        FrameLayout mainPanelContainer = (FrameLayout) findViewById(R.id.main_panel_container);
                        Log.d("curEdit", "run: ");
                        // Curves needs a taller container in portrait and a fixed 143 dp width in
                        // landscape; every other adjust editor uses the standard panel size.
                        if(baseEditor.getLocalRepresentation().getFilterKey().equals("CURVES")){
                            if(!isLandscape){
                                ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
                                layoutParams.height = (int) getResources().getDimension(R.dimen.curves_main_panel_container_heigh);
                            }else {
                                ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
                                layoutParams.width = GalleryUtils.dpToPx(FilterShowActivity.this,143);
                            }
                        }else {
                            if(!isLandscape){
                                ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
                                layoutParams.height = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                            }else {
                                ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
                                layoutParams.width=(int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                            }
                        }
                        transaction.replace(R.id.state_panel_container, panel, "EditorPanel");
                        // Allows state loss, since the panel can be opened after
                        // onSaveInstanceState.
                        transaction.commitAllowingStateLoss();
                        return;
                    }
                    else if(editorId == 11){
                        EditorPanelFragment panel = new EditorPanelFragment();
                        panel.setPanelId(resID);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(getSupportFragmentManager().findFragmentByTag("MainPanel"));
                        FrameLayout mainPanelContainer = (FrameLayout) findViewById(R.id.main_panel_container);
                        ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
                        // Watermark and stickers set only the height, in either orientation.
                        layoutParams.height=(int) getResources().getDimension(R.dimen.watermark_main_panel_container_heigh);
                        transaction.replace(R.id.main_panel_container, panel, "MainPanel");
                        transaction.commitAllowingStateLoss();
                    } else if(editorId == 12){
                        EditorPanelFragment panel = new EditorPanelFragment();
                        panel.setPanelId(resID);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(getSupportFragmentManager().findFragmentByTag("MainPanel"));
                        FrameLayout mainPanelContainer = (FrameLayout) findViewById(R.id.main_panel_container);
                        ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
                        layoutParams.height=(int) getResources().getDimension(R.dimen.sticker_main_panel_container_heigh);
                        transaction.replace(R.id.main_panel_container, panel, "MainPanel");
                        transaction.commitAllowingStateLoss();
                    }
                    else {
                        Log.d("cancelTEST", "run: aaaaa");
                        EditorPanelFragment panel = new EditorPanelFragment();
                        panel.setPanelId(resID);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(getSupportFragmentManager().findFragmentByTag("MainPanel"));
                        FrameLayout mainPanelContainer = (FrameLayout) findViewById(R.id.main_panel_container);
                        boolean isLandscape = FilterShowActivity.isLandscape;
                        ViewGroup.LayoutParams layoutParams = mainPanelContainer.getLayoutParams();
                        int maine_panel_containerHeigh=(int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                        if(isLandscape){
                            layoutParams.width=maine_panel_containerHeigh;

                        }else {
                            layoutParams.height=maine_panel_containerHeigh;
                        }
                        transaction.replace(R.id.main_panel_container, panel, "MainPanel");
                        transaction.commitAllowingStateLoss();
                    }
                }
            }.run();
        }
    }

    /**
     * Applies one representation as a new render state. A non-rotate, non-flip change that is
     * already the current filter is skipped, since rotate and flip are changed in place and must
     * be re-applied. A representation not yet in the state is added as a copy, while an existing
     * one is replaced when it supports replacing and differs; the new state is then applied and
     * the change becomes the current filter.
     */
    public void applyRepresentation(EditorParams change) {
        if (change == null) {
            return;
        }
        boolean isRotate = change instanceof RotateRepresentation;
        if (!isRotate && !(change instanceof FlipRepresentation)
                && FilterPreviewHolder.getInstance().getCurrentFilter() == change) {
            return;
        }
        // Rotations, flips and version switches animate before the new state is applied.
        if (change instanceof VersionRepresentation || isRotate ||
                (change instanceof FlipRepresentation)) {
            FilterPreviewHolder.getInstance().animateRotation(change);
        }
        RenderParams state = FilterPreviewHolder.getInstance().getRenderState();
        RenderParams newState = new RenderParams(state);

        EditorParams old = newState.getRepresentation(change);
        if (old == null) {
            change = change.copy();
            newState.addFilter(change);
        } else if (change.supportsReplace() && !old.same(change)) {
            newState.removeFilter(old);
            newState.addFilter(change);
        }
        // Also runs when the state already held an equal representation, so the image is
        // re-rendered either way.
        FilterPreviewHolder.getInstance().applyRenderState(newState, change, true);
        FilterPreviewHolder.getInstance().setCurrentFilter(change);
    }

    /**
     * Same add-or-replace logic as applyRepresentation, used for previews: only version switches
     * animate, and the render is skipped for editorType 8 or 9 while configChanging.
     */
    public void applyPreviewRepresentation(EditorParams change) {
        if (change == null) {
            return;
        }
        if (!(change instanceof RotateRepresentation) && !(change instanceof FlipRepresentation)) {
            if (FilterPreviewHolder.getInstance().getCurrentFilter() == change) {
                return;
            }
        }
        if (change instanceof VersionRepresentation) {
            FilterPreviewHolder.getInstance().animateRotation(change);
        }
        RenderParams state = FilterPreviewHolder.getInstance().getRenderState();
        RenderParams newState = new RenderParams(state);

        EditorParams old = newState.getRepresentation(change);
        if (old == null) {
            change = change.copy();
            newState.addFilter(change);
        } else {
            if (change.supportsReplace()) {
                if (!old.same(change)) {
                    newState.removeFilter(old);
                    newState.addFilter(change);
                }
            }
        }

        Log.d("woatxxx", "removeFilterRepresentation: cccccccc "+editorType);
        if(!((editorType == 8 || editorType == 9)&& configChanging)){
            FilterPreviewHolder.getInstance().applyRenderState(newState, change, true);
        }

        FilterPreviewHolder.getInstance().setCurrentFilter(change);
    }

    /**
     * Lets the user pick any image; onActivityResult loads it under RESULT_LOAD_IMAGE.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)),
                RESULT_LOAD_IMAGE);
    }

    /**
     * Switches a representation on or off. Rotate and flip first take the showOriginal setting. A
     * removable representation already in the state is removed and the current filter cleared;
     * anything else is applied and its editor and panel are opened.
     */
    public void toggleRepresentation(EditorParams change, boolean showOriginal) {
        if (change == null) {
            return;
        }
        if (change instanceof RotateRepresentation) {
            RotateRepresentation currentRotate = (RotateRepresentation) change;
            if (showOriginal) {
                currentRotate.showOriginal();
            } else {
                currentRotate.showEdited();
            }
        }
        if (change instanceof FlipRepresentation) {
            ((FlipRepresentation) change).setShowOriginal(showOriginal);
        }
        if (change.isRemovable()) {
            RenderParams state = FilterPreviewHolder.getInstance().getRenderState();
            EditorParams old = state.getRepresentation(change);
            if (old != null) {
                RenderParams newState = new RenderParams(state);
                newState.removeFilter(change);
                EditorParams paramsBase = change.copy();
                Log.d("woatxxx", "removeFilterRepresentation: ddddddddd");
                FilterPreviewHolder.getInstance().applyRenderState(newState, paramsBase, true);
                FilterPreviewHolder.getInstance().setCurrentFilter(null);
                return;
            }
        }
        applyRepresentation(change);
        if (currentEditor != null) {
            currentEditor.detach();
        }
        currentEditor = editorManager.showEditor(change.getEditorId());
        Log.d("fixtest", "reflectCurrentFilter: CURRENT111_111");
        showEditorPanel(change, currentEditor);
    }

    /**
     * Same toggle as toggleRepresentation, but it applies through applyPreviewRepresentation and
     * opens no editor.
     */
    public void previewRepresentation(EditorParams change, boolean showOriginal) {
        if (change == null) {
            return;
        }
        if (change instanceof RotateRepresentation) {
            RotateRepresentation currentRotate = (RotateRepresentation) change;
            if (showOriginal) {
                currentRotate.showOriginal();
            } else {
                currentRotate.showEdited();
            }
        }
        if (change instanceof FlipRepresentation) {
            ((FlipRepresentation) change).setShowOriginal(showOriginal);
        }
        if (change.isRemovable()) {
            RenderParams state = FilterPreviewHolder.getInstance().getRenderState();
            EditorParams old = state.getRepresentation(change);
            if (old != null) {
                RenderParams newState = new RenderParams(state);
                newState.removeFilter(change);
                EditorParams paramsBase = change.copy();
                Log.d("woatxxx", "removeFilterRepresentation: eeeeeee");
                FilterPreviewHolder.getInstance().applyRenderState(newState, paramsBase, true);
                FilterPreviewHolder.getInstance().setCurrentFilter(null);
                return;
            }
        }
        applyPreviewRepresentation(change);
    }

    public void showNoticeDialog() {
        NoticeDialogFragment mNoticeDialogFragment = new NoticeDialogFragment();
        mNoticeDialogFragment.show(getSupportFragmentManager(), "NoticeDialogFragment");
    }

    /**
     * Applies an empty RenderParams through filterHost, so a photo without a restored state starts
     * its history from no edits.
     */
    public void applyEmptyPreset() {
        RenderParams state = new RenderParams();
        Log.d("woatxxx", "removeFilterRepresentation: ggggggg");
        filterHost.applyRenderState(state, state.getLastRepresentation(), true);
    }

    /**
     * Creates a fresh holder with new history and state adapter bound to this activity.
     * High-resolution previews are enabled only when the heap limit exceeds 128 MiB; a 256 MiB
     * heap enables them, and exactly 128 MiB does not.
     */
    public void setupFilterHost() {
        HistoryManager history = new HistoryManager();
        StateAdapter previewLoader = new StateAdapter(this, 0);
        FilterPreviewHolder.clearInstance();
        filterHost = FilterPreviewHolder.getInstance();
        filterHost.setHistory(history);
        filterHost.setStateAdapter(previewLoader);
        filterHost.setActivity(this);
        if (Runtime.getRuntime().maxMemory() > 128 * 1024 * 1024) {
            filterHost.setSupportsHighRes(true);
        } else {
            filterHost.setSupportsHighRes(false);
        }
    }

    /**
     * Used after layout rebuilds, so the current holder keeps filterHost's undo history.
     */
    public void syncHistoryManager() {
        FilterPreviewHolder.getInstance().setHistory(filterHost.getHistory());
    }

    /**
     * A modified photo is first written to a temporary file, recorded for cleanup in onDestroy,
     * and the scan listener opens the chooser. An unmodified photo shares inputUri directly under
     * request code 98.
     */
    public void sharePicture() {
        if (imageShow.hasModifications()) {
            Log.d("awiudof", "sharePic: aaaaaaaaaaa");
            isSharing = true;
            saveRequested = true;
            File file = TempFileUtil.getSaveFile(this, inputUri);
            createdFiles.add(file.getAbsolutePath());
            imageShow.saveImage(this, file);
        } else {
            Log.d("awiudof", "sharePic: bbbbbbbbb");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, inputUri);
            intent.putExtra("extraDataType", 10);
            intent.putExtra("extraDataValue", "98");
            startActivityForResult(Intent.createChooser(intent, hostContext.getString(R.string.share)),
                    98);
        }
    }

    /**
     * Hides the editors and shows the plain image (faded in when animate is set), then clears the
     * current look and filter so that nothing is selected.
     */
    public void resetImageShow(boolean animate) {
        Log.d("fixtest", "loadXML: ccc");
        editorManager.hideEditors(animate);
        View view = imageShow;
        if (animate) {
            ResourceUtils.fadeIn(view);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        FilterPreviewHolder.getInstance().setCurrentLookAction(null);
        FilterPreviewHolder.getInstance().setCurrentFilter(null);
    }

    /**
     * Overwriting is offered only when trash is enabled, so the replaced photo can be recovered;
     * otherwise that option is greyed out and disabled. Either option records saveType and starts
     * the save.
     */
    private void showSaveTypeDialog() {
        if (saveTypeDialog == null) {
            BottomDialog.Builder builder = GalleryUtils.createDialogBuilder(this);
            builder.setMessageResNotCancelable(R.string.choose_save_method);
            View dialogView = getLayoutInflater().inflate(R.layout.edit_pic_save_type_choose_layout, null);
            final TextView overlayOriginalPic = (TextView) dialogView.findViewById(R.id.overlay_original_pic);
            TextView saveOtherFile = (TextView) dialogView.findViewById(R.id.save_other_file);
            TextView cancelChoose = (TextView) dialogView.findViewById(R.id.cancel_choose);
            if (GalleryUtils.isTrashEnabled()) {
                overlayOriginalPic.setEnabled(true);
                overlayOriginalPic.setTextColor(getResources().getColor(
                        R.color.save_type_text_color, null));
            } else {
                overlayOriginalPic.setEnabled(false);
                overlayOriginalPic.setTextColor(getResources().getColor(
                        R.color.collage_layout_style_bg, null));
            }
            overlayOriginalPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveType = 1;
                    saveTypeDialog.dismiss();
                    startSave();
                }
            });
            saveOtherFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveType = 2;
                    saveTypeDialog.dismiss();
                    startSave();
                }
            });

            cancelChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveTypeDialog.dismiss();
                }
            });
            builder.setCustomView(dialogView);

            saveTypeDialog = builder.create();
        }
        saveTypeDialog.show();
    }

    public static boolean nextgenFlag;

    /**
     * Saves the edited image after checking the free storage space
     */
    private void startSave() {
        // Clears isSharing so that the scan listener treats this write as a save, not a share.
        ResourceUtils.saveStarted = true;
        isSharing = false;
        // Without enough storage, only the warning is shown and nothing is written.
        if (!GalleryUtils.hasEnoughStorage()) {
            showStorageFullDialog();
        } else {
            saveText.setEnabled(false);
            saveRequested = true;
            showSavingDialog();
            //清除select状态
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("EditorPanel");
            if ((fragment != null) && (fragment instanceof EditorPanelFragment)) {
                EditorPanelFragment localEditorPanelFragment = (EditorPanelFragment) fragment;
                if (localEditorPanelFragment.getPanel() != null) {
                    localEditorPanelFragment.getPanel().clearSelection();
                }
            }
            //Refresh the label height
            if (getMainPanelEditor() != null && getMainPanelEditor() instanceof CaptionEditor) {
                ((CaptionEditor) getMainPanelEditor()).refreshLabelHeight();
            }
            //judge file existence
            if (TempFileUtil.getSaveFile(this, inputUri) == null) {
                Log.e(TAG, "file not exist");
                Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                saveImage();
            }
        }
    }

    /**
     * Insufficient storage dialog box
     */
    private void showStorageFullDialog() {
        // The OK button goes through onBackPressed, that is, the exit prompt.
        storageDialog = new BottomDialog.Builder(this)
                .setMessageRes(R.string.storage_no_space_text).setNegativeButtonRes(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        }
                ).create();
        storageDialog.setCanceledOnTouchOutside(false);
        storageDialog.show();
    }

    private String captionInput;//View label capture time
    /**
     * Capture info extra; fillTemp gives it to the watermark as its capture info.
     */
    private String captionExtra;
    /**
     * White picture path from DeviceInfoLoader; fillTemp makes it the watermark's device info
     * text.
     */
    private String cameraInfoA;
    /**
     * Black picture path; fillTemp makes it the watermark's alternate device info text.
     */
    private String cameraInfoB;

    /**
     * Applies a representation chosen from a panel and opens its editor. Rotation is shown as the
     * original, and a removable representation already in the state is removed instead. When one
     * caption replaces another, the new caption either drops or inherits the old one's info, font
     * and extra, and opens in the text panel (editorId 10) with pendingEditor or the change.
     */
    public void useRepresentation(EditorParams change) {
        if (change == null) {
            return;
        }
        if (change instanceof RotateRepresentation) {
            ((RotateRepresentation) change).showOriginal();
        }
        if (change instanceof FlipRepresentation) {
            FlipRepresentation flip = (FlipRepresentation) change;
        }
        if (change.isRemovable()) {
            RenderParams state = FilterPreviewHolder.getInstance().getRenderState();
            if (state.getRepresentation(change) != null) {
                RenderParams newState = new RenderParams(state);
                newState.removeFilter(change);
                EditorParams paramsBase = change.copy();
                Log.d("woatxxx", "removeFilterRepresentation: fffffffff");
                FilterPreviewHolder.getInstance().applyRenderState(newState, paramsBase, true);
                FilterPreviewHolder.getInstance().setCurrentFilter(null);
                return;
            }
        }
        // The caption source counts only when an editor is open, captions were made before, and
        // the setting is not the default.
        EditorParams oldFilter = null;
        if (currentEditor != null) {
            oldFilter = currentEditor.getLocalRepresentation();
            if (ResourceUtils.getCaptionTimes(this) > 0 && !ResourceUtils.isCaptionDefault(this)) {
                hasCaptionSource = true;
            } else {
                hasCaptionSource = false;
            }
        } else {
            hasCaptionSource = false;
        }

        boolean newLabel = change instanceof CaptionItem;
        if (newLabel && (oldFilter instanceof CaptionItem)) {
            //Handle processing information and enter tags
            String inputText = getString(R.string.caption_input_hint);
            // With no source and no caption input, the new caption starts without item info or
            // extra; otherwise it inherits them and the old editor commits and detaches first.
            if (!hasCaptionSource && !ResourceUtils.hasCaptionInput(this)) {
                CaptionItem captionItem = (CaptionItem) change;
                captionItem.setItemInfo(null);
                captionItem.setExtra(null);
            } else {
                //Add label inheritance capture information and input information
                CaptionItem captionRes = (CaptionItem) oldFilter;
                inputText = captionRes.getInputText();

                CaptionItem captionItem = (CaptionItem) change;
                captionItem.setItemInfo(captionRes.getItemInfo());
                captionItem.setFontInfo(captionRes.getFontInfo());
                captionItem.setExtra(captionRes.getExtra());

                currentEditor.commitLocalRepresentation();
                currentEditor.detach();
            }
            // An empty inherited text is replaced by the input hint.
            if (TextUtils.isEmpty(inputText)) {
                inputText = getString(R.string.caption_input_hint);
                ((CaptionItem) change).setInputText(inputText);
            }
        }
        applyRepresentation(change);

        EditorParams target = pendingEditor;
        if (target == null) {
            target = change;
        }

        // For the caption-to-caption case, the editor shown is for the change, but its local
        // representation and the current filter are the target.
        if (newLabel && (oldFilter instanceof CaptionItem)) {
            editorId = 10;
            if (currentEditor != null) {
                currentEditor.detach();
            }
            currentEditor = editorManager.showEditor(change.getEditorId());
            FilterPreviewHolder.getInstance().setCurrentFilter(target);
            currentEditor.setLocalRepresentation(target);
            showEditorPanel(target, currentEditor);
            return;
        }
        if (currentEditor != null) {
            currentEditor.detach();
        }
        Log.d("fixtest", "reflectCurrentFilter: getEditorId " + change.getEditorId());
        currentEditor = editorManager.showEditor(change.getEditorId());
        Log.d("fixtest", "reflectCurrentFilter: CURRENT111_222");
        showEditorPanel(change, currentEditor);
    }

    public Uri getInputUri() {
        return inputUri;
    }

    /**
     * Tells the user and closes; used when neither editUri nor inputUri could be decoded.
     */
    public void cannotLoadImage() {
        Toast.makeText(this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Update the adapters from the current preset
     */
    public void syncAdapters() {
        // Selects in the looks and borders adapters whichever items match the holder's render
        // state; does nothing before filterHost exists.
        if (filterHost == null) {
            return;
        }
        RenderParams state = filterHost.getRenderState();
        looksAdapter.selectByEffect(state);
        bordersAdapter.selectByEffect(state);
    }

    /**
     * Drops the step's snapshot and rebuilds the history list.
     */
    public void removeSavedStep(CategoryProvider c) {
        savedSteps.remove(c.getEffect());
        refreshHistory();

    }

    public void selectVersion(CategoryProvider c) {
        VersionRepresentation filterRep = (VersionRepresentation) c.getEffect();
    }

    /**
     * Rebuilds the history list as: an "original" entry with an empty state, a "current" entry
     * with a copy of the live state, an extra provider only when saved steps exist, and then each
     * saved step marked removable.
     */
    public void refreshHistory() {
        historyAdapter.clear();
        VersionRepresentation originalRep = new VersionRepresentation(
                getString(R.string.filtershow_version_original), new RenderParams(), -1);
        historyAdapter.add(new CategoryProvider(this, originalRep, 0));
        RenderParams currentState = new RenderParams(FilterPreviewHolder.getInstance().getRenderState());
        VersionRepresentation currentRep = new VersionRepresentation(
                getString(R.string.filtershow_version_current), currentState, -1);
        historyAdapter.add(new CategoryProvider(this, currentRep, 0));
        if (savedSteps.size() > 0) {
            historyAdapter.add(new CategoryProvider(this, 3));
        }
        for (VersionRepresentation step : savedSteps) {
            historyAdapter.add(new CategoryProvider(this, step, 0, true));
        }
        historyAdapter.notifyDataSetInvalidated();
    }

    /**
     * Keeps each provider at most once.
     */
    public void addSelected(CategoryProvider c) {
        if (selectedReps.contains(c)) {
            return;
        }
        selectedReps.add(c);
    }

    /**
     * Removes the representation from a copy of the state and applies it; if the removed one was
     * the current filter, the last remaining representation becomes current.
     */
    public void removeRepresentation(EditorParams rep) {
        if (rep == null) {
            return;
        }
        RenderParams state = FilterPreviewHolder.getInstance().getRenderState();
        RenderParams newState = new RenderParams(state);
        newState.removeFilter(rep);
        Log.d("woatxxx", "removeFilterRepresentation: aaaaaaa");
        FilterPreviewHolder.getInstance().applyRenderState(newState, newState.getLastRepresentation(), true);
        if (FilterPreviewHolder.getInstance().getCurrentFilter() == rep) {
            EditorParams last = newState.getLastRepresentation();
            FilterPreviewHolder.getInstance().setCurrentFilter(last);
        }
    }

    /**
     * The save control always stays visible. It is clickable, in the accent colour, only when
     * enabled and either editorId is not 6 or there are pending state changes; otherwise it is
     * unclickable, in the disabled colour.
     */
    public void setSaveEnabled(boolean enabled) {
        saveText.setEnabled(enabled);
        int colorId = R.color.localtime_button_disable;
        if (enabled && (editorId != 6 || hasPendingState)) {
            saveText.setVisibility(View.VISIBLE);
            saveText.setClickable(true);
            colorId = R.color.accent1_200;
        } else {
            saveText.setVisibility(View.VISIBLE);
            saveText.setClickable(false);
        }
        saveText.setTextColor(getResources().getColor(colorId));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch is swallowed while a photo loads.
        if (isLoading()) {
            return true;
        }
        if (dragging) {
            int orientation = LinearLayout.VERTICAL;
            if (dragView instanceof LookItemView) {
                orientation = ((LookItemView) dragView).getOrientation();
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float change = ev.getY() - dragStartY;
                float range = dragView.getHeight();
                if (orientation == LinearLayout.HORIZONTAL) {
                    change = ev.getX() - dragStartX;
                    dragView.setTranslationX(change);
                    range = dragView.getWidth();
                } else {
                    dragView.setTranslationY(change);
                }
                change = Math.abs(change);

                // Example: dragging a 200-pixel-tall item 50 px gives an alpha of 0.75; at 200 px
                // or more it is fully transparent.
                float alphaRatio = Math.min(1.0f, change / range);
                dragView.setAlpha(1.0f - alphaRatio);
                dragDistance = change;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL ||
                    ev.getActionMasked() == MotionEvent.ACTION_UP) {
                dragView.setTranslationX(0.f);
                dragView.setTranslationY(0.f);
                dragView.setAlpha(1.0f);
                dragging = false;
                float change = dragView.getHeight();
                if (orientation == LinearLayout.HORIZONTAL) {
                    change = dragView.getWidth();
                }
                // Releasing after dragging further than the item's own size removes the item; a
                // shorter drag springs back.
                if (dragDistance > change) {
                    ((ResumeAnimation) dragView).removeItem();
                }
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tells the shared image provider the temporary file is being prepared, shows progress, and
     * writes the image; completeSaveImage later marks it ready.
     */
    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        Uri tempFileUri = Uri.withAppendedPath(SharedImageProvider.CONTENT_URI,
                Uri.encode(tempFile.getAbsolutePath()));
        ContentValues values = new ContentValues();
        values.put("prepare", true);
        getContentResolver().insert(tempFileUri, values);
        sharePrepared = true;
        showProgressDialog(null);
        imageShow.saveImage(this, tempFile);
        return true;
    }

    /**
     * Only re-shows an existing dialog; the title is not used.
     */
    private void showProgressDialog(String title) {
        if (progressDialog != null) {
            ProgressDialog dialog = progressDialog.get();
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Marks the shared temporary file ready when one was prepared, returns the uri as the result,
     * and closes.
     */
    public void completeSaveImage(Uri uri) {
        if (sharePrepared && tempFile != null) {
            Uri tempFileUri = Uri.withAppendedPath(SharedImageProvider.CONTENT_URI,
                    Uri.encode(tempFile.getAbsolutePath()));
            ContentValues values = new ContentValues();
            values.put("prepare", false);
            getContentResolver().insert(tempFileUri, values);
        }
        setResult(Activity.RESULT_OK, new Intent().setData(uri));
        hideProgressDialog();
        finish();
    }

    public void handleSavedImage(String uri) {
    }

    /**
     * Item-click Process to select filter in MainPanelFragment
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("woatxxx", "removeFilterRepresentation: jjjjjjj 11111111111111");
        // Applies the history state at the clicked position, then redraws every registered
        // ImageShow.
        filterHost.applyStateAt(position);
        invalidateViews();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Remembered so that a configuration change can dismiss it.
        shownDialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        shownDialog = null;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        // Ignores dismissals after the menu was already dropped; otherwise it detaches the
        // listener and forgets the menu.
        if (this.popupMenu == null) {
            return;
        }
        this.popupMenu.setOnDismissListener(null);
        this.popupMenu = null;
    }

    public void registerPopupMenu(PopupMenu menu) {
        // Only the latest registered menu is tracked and dismissed on a configuration change.
        popupMenu = menu;
        popupMenu.setOnDismissListener(this);
    }

    public void invalidateViews() {
        for (ImageShow show : imageShows) {
            show.updateImage();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public BaseEditor getEditor(int editor) {
        return editorManager.getEditor(editor);
    }

    /**
     * Returns an editor only while an EditorPanelFragment has replaced the main panel, which
     * showEditorPanel does for every mode except adjust (7); otherwise it returns null.
     */
    public BaseEditor getMainPanelEditor() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MainPanel");
        if (fragment != null && fragment instanceof EditorPanelFragment) {
            EditorPanelFragment panel = ((EditorPanelFragment) fragment);
            return getEditor(panel.getPanelId());
        }
        return null;
    }

    public boolean isScreenLocked() {
        return isScreenLock;
    }

    /**
     * Hides the image until the new bitmap is ready. While a load is running, the request is
     * dropped; otherwise the dialog and task start from a runnable posted on handler.
     */
    private void startLoadBitmap(Uri uri) {
        View view = findViewById(R.id.imageShow);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        if (loading) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                imageLoaded = false;
                loadTask = new LoadImageTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Uri[]{uri});
            }
        });
    }

    /**
     * Completes a save once its file is scanned. The service is released unless a screenshot share
     * is pending, a lock-screen save joins the secure album, screenshot shares open the chooser,
     * and other launches return the uri. Unless sharing, the dialogs close, a panorama is linked
     * to its group, and the activity finishes after 200 ms or at once.
     */
    private class SaveScanListener implements MediaScannerConnection.OnScanCompletedListener {
        private final FilterShowActivity activity;

        SaveScanListener(FilterShowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {
            if (!isScreenshotsLauncher || !activity.isSharing) {
                activity.unbindProcessingService();
            }
            // A non-numeric last segment throws NumberFormatException, which is caught and logged.
            if (activity.isScreenLock && uri != null) {
                String result = uri.getLastPathSegment();
                try {
                    int resultId = Integer.parseInt(result);
                    final Path2 secureItemPath = Path2.fromString(activity.galleryApp.getDataManager().getTopSetPath(11))
                            .getChild(Constants.SECURE_ALBUM_ID);
                    SecureAlbumItem secureItem =
                            (SecureAlbumItem) activity.galleryApp.getDataManager().getMediaObject(secureItemPath);
                    if (secureItem != null) {
                        secureItem.addItem(false, resultId);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "add edit pic to secureAlbum exception ", e);
                }
            }
            if (isScreenshotsLauncher) {
                Log.i(TAG, "screenshotLaunch");
                Intent resultIntent = new Intent();
                resultIntent.setDataAndType(uri, "image/png");
                resultIntent.setAction(Intent.ACTION_VIEW);
                final ComponentName component
                        = new ComponentName("com.motorola.cn.gallery",
                        "com.motorola.cn.gallery.app.GalleryActivity");
                resultIntent.setComponent(component);
                if (activity.isSharing && !activity.destroying) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra("extraDataType", 10);
                    intent.putExtra("extraDataValue", "98");
                    Log.d("awiudof", "sharePic: ffffffffffff");
                    activity.startActivityForResult(Intent.createChooser(intent,
                                    activity.hostContext.getString(R.string.share)), 98);
                }
            } else {
                activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
            }
            if (!activity.isSharing) {
                activity.hideProgressDialog();
                // The panorama group insert is handed to runOnUiThread rather than run in the scan
                // callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.insertPanoGroupMember(path);
                    }
                });
                saveRequested = false;
                activity.hideSavingDialog();
                if (finishAfterSave) {
                    activity.handler.sendEmptyMessageDelayed(0, 200L);
                } else {
                    activity.finish();
                }
            }
        }
    }


    public BaseEditor getCurrentEditor() {
        return currentEditor;
    }

    /**
     * Lets other components block touches and loads directly, without showing the loading dialog.
     */
    public void setLoading(boolean value) {
        loading = value;
    }

    /**
     * The open panel is also the editor mode (editorId) the activity's own checks read.
     */
    public void setCurrentPanel(int panel) {
        currentPanel = panel;
        editorId = panel;
    }

    public void removeSelected(CategoryProvider c) {
        selectedReps.remove(c);
    }

    /**
     * The crop panel shows its crop (1) or rotate (2) tools.
     */
    public void showPanel(int mode) {
        setPendingMode(mode);
        CropPanelFragment panel = getCategoryPanel();
        if (panel != null) {
            panel.setVisibilityMode(mode);
        }
    }

    public CategoryAdapter getMainAdapter() {
        return bordersAdapter;
    }

    public CategoryAdapter getCropAdapter() {
        return looksAdapter;
    }

    public CategoryAdapter getExtraAdapter() {
        return presetsAdapter;
    }

    public CategoryAdapter getEffectAdapter() {
        return effectsAdapter;
    }

    /**
     * Caches the first non-null provider; while the representation is null it returns null and
     * keeps trying on later calls.
     */
    private CategoryProvider provider(CategoryProvider cached, EditorParams rep) {
        return cached != null ? cached : (rep == null ? null : new CategoryProvider(this, rep));
    }

    public CategoryProvider getCropProvider() {
        return cropProvider = provider(cropProvider, FilterManager.getManager().getCropRepresentation());
    }

    public CategoryProvider getDrawProvider() {
        return drawProvider = provider(drawProvider, FilterManager.getManager().getDrawRepresentation());
    }

    public CategoryProvider getWatermarkProvider() {
        return watermarkProvider = provider(watermarkProvider, FilterManager.getManager().getWatermarkRepresentation());
    }

    public CategoryProvider getCaptionProvider() {
        return captionProvider = provider(captionProvider, FilterManager.getManager().getCaptionRepresentation());
    }

    public CategoryProvider getOverlayProvider() {
        return overlayProvider = provider(overlayProvider, FilterManager.getManager().getOverlayRepresentation());
    }

    /**
     * Turns the photo a quarter to the right (or left).
     */
    public void rotateImage(boolean right) {
        // Switches the shared rotate item to its edited view, turns it a quarter in the given
        // direction, and applies it.
        RotateRepresentation rotate = (RotateRepresentation) getRotateItem().getEffect();
        rotate.showEdited();
        rotate.rotate(right ? RotateRepresentation.Direction.RIGHT : RotateRepresentation.Direction.LEFT);
        applyRepresentation(rotate);
    }

    /**
     * Mirrors the photo left to right (or top to bottom), undoing the same mirror done before.
     */
    public void flipImage(boolean horizontal) {
        // Toggles one axis of the current flip; for example, HORIZONTAL plus a vertical flip gives
        // BOTH, and BOTH plus a horizontal flip gives VERTICAL.
        FlipRepresentation flip = FilterManager.getManager().getFlipRepresentation();
        flip.setShowOriginal(false);
        FlipRepresentation.Direction d = flip.getFlip();
        boolean h = d == FlipRepresentation.Direction.HORIZONTAL || d == FlipRepresentation.Direction.BOTH;
        boolean v = d == FlipRepresentation.Direction.VERTICAL || d == FlipRepresentation.Direction.BOTH;
        if (horizontal) {
            h = !h;
        } else {
            v = !v;
        }
        flip.setFlip(h && v ? FlipRepresentation.Direction.BOTH : h ? FlipRepresentation.Direction.HORIZONTAL
                : v ? FlipRepresentation.Direction.VERTICAL : FlipRepresentation.Direction.NONE);
        applyRepresentation(flip);
    }

    /**
     * Marks the crop operation as a rotation or mirror, turns the photo, and reloads the crop
     * panel's pending values from it.
     */
    public void rotateCrop(boolean right) {
        cropOperation = 3;
        rotateImage(right);
        prepareRotation();
    }

    public void mirrorCrop(boolean horizontal) {
        cropOperation = 3;
        flipImage(horizontal);
        prepareRotation();
    }

    public void setEditorShown(boolean shown) {
        View container = findViewById(R.id.editorContainer);
        if (container != null) {
            // Hiding the editor container brings the plain image back into view.
            container.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (!shown && imageShow != null) {
            imageShow.setVisibility(View.VISIBLE);
        }
    }

    public void setImageTouchEnabled(boolean enabled) {
        if (imageShow != null) {
            imageShow.setEnabled(enabled);
        }
    }

    public void refreshLookAdapters() {
        syncAdapters();
    }

    /**
     * Pending rotation and mirror for the crop panel; applyGeometry copies them into the real
     * representations.
     */
    private final AtomicReference<RotationParams> rotationHolder = new AtomicReference<>(new RotationParams());
    private final AtomicReference<MirrorParams> mirrorHolder = new AtomicReference<>(new MirrorParams());

    /**
     * The rotation set in the crop panel and not yet applied.
     */
    public AtomicReference<RotationParams> getRotationHolder() {
        return rotationHolder;
    }

    /**
     * The mirror set in the crop panel and not yet applied.
     */
    public AtomicReference<MirrorParams> getMirrorHolder() {
        return mirrorHolder;
    }

    /**
     * The crop panel starts from the rotation and mirror the photo has now.
     */
    public void prepareRotation() {
        // Copies the photo's current rotation and flip into the holders by enum position, so
        // RotateRepresentation.Rotation and RotationParams.Rotation, and
        // FlipRepresentation.Direction and MirrorParams.MirrorMode, must list matching values in
        // the same order.
        RotateRepresentation rotate = (RotateRepresentation) getRotateItem().getEffect();
        rotationHolder.get().setRotation(RotationParams.Rotation.values()[rotate.getRotation().ordinal()]);
        FlipRepresentation flip = FilterManager.getManager().getFlipRepresentation();
        mirrorHolder.get().setMode(MirrorParams.MirrorMode.values()[flip.getFlip().ordinal()]);
    }

    /**
     * Applies the rotation, mirror and straighten angle set in the crop panel to the photo.
     */
    public void applyGeometry() {
        // Applies the straighten angle, then the rotation and the mirror from the holders, each as
        // its own render step, mapping enums by position as prepareRotation does.
        StraightenRepresentation straighten = FilterManager.getManager().getStraightenRepresentation();
        straighten.setStraighten(AngleSettings.getInstance().getStraighten());
        applyRepresentation(straighten);
        RotateRepresentation rotate = (RotateRepresentation) getRotateItem().getEffect();
        rotate.showEdited();
        rotate.setRotation(RotateRepresentation.Rotation.values()[rotationHolder.get().getRotation().ordinal()]);
        applyRepresentation(rotate);
        FlipRepresentation flip = FilterManager.getManager().getFlipRepresentation();
        flip.setShowOriginal(false);
        flip.setFlip(FlipRepresentation.Direction.values()[mirrorHolder.get().getMode().ordinal()]);
        applyRepresentation(flip);
    }

    public void enterCropMode() {
        // Enables crop geometry, then starts the pending rotation and mirror from the photo's
        // current ones.
        CropGeometry.setEnabled(true);
        prepareRotation();
    }

    public void setEditorButtonsEnabled(boolean enabled) {
        if (cancelText != null) {
            cancelText.setEnabled(enabled);
        }
        if (saveText != null) {
            saveText.setEnabled(enabled);
        }
    }

    public void showSecondaryPanel(boolean show) {
        // optionPanel is the same view as controlArea, so this shows or hides the adjust slider
        // area.
        if (optionPanel != null) {
            optionPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void updateSelectedCategory(int category) {
        // Also makes the category the open panel and editor mode.
        currentSelected = category;
        setCurrentPanel(category);
    }

    public void resetAdjustState() {
        selectedEffectIndex = -1;
    }

    public void setCropSelection(View view, int position) {
        selectedCropPosition = position;
        if (view != null) {
            view.setSelected(true);
        }
    }

    public void hideCaption() {
        // Hides the current editor's secondary view, when it has one.
        if (currentEditor != null && currentEditor.getSecondaryView() != null) {
            currentEditor.getSecondaryView().setVisibility(View.GONE);
        }
    }

    /**
     * The add button saves the current edit as a step; there is nothing to save before an edit.
     */
    public boolean isAddButtonEnabled() {
        // True once the holder's state differs from the loaded photo.
        return FilterPreviewHolder.getInstance().hasStateChanges();
    }

    public void onAddButtonClicked() {
        // addSavedStep already refreshes the history; the list is rebuilt once more here.
        addSavedStep();
        refreshHistory();
    }
}
