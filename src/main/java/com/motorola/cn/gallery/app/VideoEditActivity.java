/*
 * Provides the shared screen for trimming and filtering one local video. onCreate checks the
 * intent's media path, reads the video's size and rotation, and builds an NvsTimeline. It then
 * hands off to the subclass through setupEditor and loadPlayer. The OperationBar reports trim
 * changes through onTrimChanged, which updates trimStartTime and trimEndTime, the remaining-time
 * label and the done button. Tapping done opens a save menu; saveVideo names an output file beside
 * the source, registers a compile callback and compiles the chosen timeline range, after which
 * applyEdit runs and the media scanner's listener reports the result and finishes the activity.
 * Trim, filter, position and playback flags survive recreation through the parcelable
 * VideoEditState, and output returned by an external editor takes the same scan-and-finish path.
 */
package com.motorola.cn.gallery.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVolume;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.ui.videoedit.OperationBar;

import album.LocalVideo;
import album.Path2;
import album.SecureAlbumItem;

import app.dialog.BottomDialog;
import app.dialog.ProgressDialog2;
import app.filtershow.ui.VideoFilterAdapter;
import app.checkin.CheckinStore;
import app.group.ActivityStateUtils;
import app.group.Constants;
import app.group.Future;
import app.group.GalleryUtils;

import app.albumcache.BaseActivity;
import core.GalleryApp;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply setupEditor, loadPlayer, the two panel switches, isFilterMode and applyEdit.
 * setupEditor must leave videoTrack non-null, because onCreate reads its volume gain right after
 * the restore block.
 */
public abstract class VideoEditActivity extends BaseActivity implements View.OnClickListener, OperationBar.SeekBarListener,
        OperationBar.TrimListener {

    /**
     * TAG serves both as the log tag and as the Bundle key under which VideoEditState is saved and
     * read back.
     */
    private static final String TAG = "VideoEditActivity";

    /**
     * logMessage writes with this tag at error level, so every logged reason for finishing the
     * activity shows even in filtered logs.
     */
    public final String logTag = "VideoEditActivity";
    protected final Handler handler = new Handler();

    /**
     * Taken from getApplication in onCreate; its data manager resolves the media path and, for
     * secure-album saves, the album set that receives the new item.
     */
    protected GalleryApp galleryApp;

    /**
     * Video trim control
     */
    protected long trimStartTime = 0;
    /**
     * Trim bounds, playhead and total length all use microseconds, the unit formatTime divides by
     * 1,000,000. A trimEndTime of 0 is treated as unset by updateTrimTime and by the restore clamp
     * in onCreate.
     */
    protected long trimEndTime = 0;
    /**
     * On restore this is pulled back to trimStartTime when it lies outside the saved trim range.
     */
    protected long currentPosition = 0;
    protected long totalDuration = 0;

    /**
     * Built in onCreate and shown while a compile runs. It is dismissed by the compile callback,
     * the scan listener, any key press and onDestroy.
     */
    private ProgressDialog2 progressDialog;
    private AlertDialog alertDialog;
    protected OperationBar operationBar;
    protected long stopTime;
    protected String outputDir;
    private Future<Boolean> cancelableTask;

    /**
     * First filled from the media item, then overwritten by readVideoRotation with the stream
     * metadata; both become 0 if that metadata does not parse.
     */
    protected int mediaHeight;
    protected int mediaWidth;

    /**
     * Request code for the external editor launch; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int REQUEST_ROTATE = 1111;

    /**
     * True when the stream rotation is 90 or 270. It swaps the axes of the timeline resolution and
     * selects which axis sets the compile height.
     */
    private boolean isPortrait;

    // Video container and play icon and video thumb in the center of controller
    protected FrameLayout videoContainer;
    private ImageView playIcon;

    // Thumbnail preview when first open VideoEditActivity
    protected FrameLayout picPreviewContainer;
    protected ImageView picPreview;
    protected ImageView picPreviewBack;
    /**
     * Recycled and cleared in onDestroy, so subclasses must not use it after that point.
     */
    protected Bitmap frameBitmap;

    // gif2vedio
    protected int videoType = -1;
    /**
     * Set when the media type is 10; an unedited item of this type is saved directly, without the
     * save menu.
     */
    protected boolean isGifType = false;

    protected boolean isTypeEleven = false;

    private LinearLayout trimBarLayout;
    private TextView leftTimeText;
    private LinearLayout doneContainer;
    private LinearLayout backContainer;
    private ViewGroup playIconContainer;
    /**
     * Absolute path of the source file; onCreate and onResume both finish the activity when it no
     * longer exists.
     */
    protected String videoPath;
    protected LocalVideo mediaItem;

    protected int videoWidth;
    protected int videoHeight;

    private ImageView muteButton;
    /**
     * Loaded from the stored preference in onCreate and written back on every toggle, so the mute
     * choice carries over to later sessions.
     */
    private boolean isMuted;
    private BottomDialog saveMenuDialog;
    /**
     * Not reassigned in this class, so saveVideo compiles on every call that reaches its end.
     */
    private boolean shouldCompile = true;
    private AudioManager audioManager;
    /**
     * Seeded from STREAM_MUSIC in onCreate and then stepped by the volume keys without rereading
     * the system level.
     */
    private int currentVolume;
    private int maxVolume;

    /**
     * Track gain captured in onCreate before the stored mute preference is applied; toggleMute
     * restores playback volume and track gain from it.
     */
    private NvsVolume originalVolume;

    protected volatile boolean isPlaying = false;
    private volatile boolean isLoading = false;
    private volatile boolean isReady = false;
    protected volatile boolean isDoneEnabled = false;
    private volatile boolean isPaused = false;
    private volatile boolean wasPlaying = false;
    /**
     * Read from the intent extra. It enables show-when-locked, the screen-off receiver and adding
     * the saved output to the secure album.
     */
    protected boolean isSecureAlbum;
    /**
     * Registered only in secure-album mode, so turning the screen off closes the editor; onDestroy
     * unregisters it under the same condition.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logMessage("receive screen off finish Activity");
            finish();
        }
    };

    /**
     * Full display size; screenWidth and screenHeight start equal, but in portrait screenHeight is
     * reduced by the title bar and controller heights.
     */
    protected int displayWidth;
    protected int displayHeight;
    protected int screenWidth;
    protected int screenHeight;

    private TextView vueButton;

    /**
     * Singleton from NvsStreamingContext.getInstance. It drives playback and compiling and is
     * stopped before each export.
     */
    protected NvsStreamingContext streamingContext;

    //0 represent the no filter.
    protected int filterIndex = 0;
    protected NvsVideoClip videoClip;
    protected NvsVideoTrack videoTrack;
    protected VideoFilterAdapter filterController;
    protected NvsTimeline timeline;
    /**
     * -1 means no orientation was saved. It is restored from VideoEditState, and when set, each
     * configuration change shows the progress dialog again.
     */
    protected int savedOrientation = -1;


    /**
     * Packaged effect applied to the clip on restore. An empty value or "isFilterValid" counts as
     * no filter in hasFilter, which calls equals on it, so the field must not be null.
     */
    protected String packagedFx = "";
    private Context context;
    protected boolean isExporting = false;
    protected ImageView filterActionIcon;
    protected ImageView trimActionIcon;
    protected RecyclerView filterRecyclerView;
    private LinearLayout filterControlsLayout;
    private final int defaultSpeed = 1;
    /**
     * The scanner may call back off the main thread, so all dialog, toast and finish work is
     * posted with runOnUiThread.
     */
    private MediaScannerConnection.OnScanCompletedListener scanCompletedListener =
            new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, final Uri scannedUri) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Cursor cursor = null;
                            try {
                                if (scannedUri != null) {
                                    // Only the DATA column is requested; the first column of the
                                    // first row is the file path handed to onVideoScanned.
                                    cursor = getContentResolver().query(scannedUri,
                                            new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        String path = cursor.getString(0);
                                        if (path != null) {
                                            onVideoScanned(path);
                                        } else {
                                            Log.d(TAG, "query uri " + scannedUri + " is null");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Query failure is ignored; the save result is still reported
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // The toast, dialog dismissal, result and finish still run when the
                            // query above failed or returned no row.
                            Toast.makeText(VideoEditActivity.this, R.string.save_video_successful, Toast.LENGTH_LONG).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Secure-album saves register the new item by the number in the
                            // scanned URI's last path segment; for example, a segment of 57 adds
                            // id 57. A non-numeric segment throws, which is logged, and the save
                            // still finishes.
                            if (isSecureAlbum && scannedUri != null) {
                                try {
                                    String pathSegment = scannedUri.getLastPathSegment();
                                    int id = Integer.parseInt(pathSegment);
                                    Path2 secureAlbumPath = Path2.fromString(galleryApp.getDataManager()
                                            .getTopSetPath(11))
                                            .getChild(Constants.SECURE_ALBUM_ID);
                                    final SecureAlbumItem item = (SecureAlbumItem) galleryApp.getDataManager()
                                            .getMediaSet(secureAlbumPath);
                                    if (item != null) {
                                        item.addItem(true, id);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "add trim video to secureAlbum exception ", e);
                                }
                            }
                            // The caller receives the scanned content URI as result data; when the
                            // URI is null the result intent carries no data.
                            setResult(Activity.RESULT_OK, new Intent().setData(scannedUri));
                            logMessage("on ScanCompleted finish Activity");
                            VideoEditActivity.this.finish();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    });
                }
            };

    /**
     * Returns the absolute path of the source file's directory, so edited output is written beside
     * the original; saveVideo creates that directory again if it is missing.
     */
    private String createParentDir(String videoPath) {
        File srcFile = new File(videoPath);
        File parent = srcFile.getParentFile();
        if (parent.exists()) {
            parent.mkdirs();
        }
        return parent.getAbsolutePath();
    }

    /**
     * Stops preview, settles the bitrate and output height, and starts an asynchronous compile.
     * The outcome arrives through the callback that setupCompileCallback must register first, as
     * saveVideo does.
     */
    private void exportVideo(String outputPath) {
        isExporting = true;
        streamingContext.stop();
        // The configuration is cleared and then read back. A null result gets a new table with a
        // bitrate of 10,000,000, and an existing table whose bitrate is 0 gets the same value.
        streamingContext.setCompileConfigurations(null);
        Hashtable<String, Object> videoCompileSettings = streamingContext.getCompileConfigurations();
        if (videoCompileSettings == null) {
            videoCompileSettings = new Hashtable<>();
            // Default 10M
            videoCompileSettings.put("bitrate", 10000000);
            streamingContext.setCompileConfigurations(videoCompileSettings);
        } else {
            Object object = videoCompileSettings.get("bitrate");
            // The existing-table branch expects the bitrate entry to be a Double; a missing key or
            // another type throws here.
            double bitrate = (Double) object;
            if (bitrate == 0) {
                videoCompileSettings.put("bitrate", 10000000);
                streamingContext.setCompileConfigurations(videoCompileSettings);
            }
        }
        // For a portrait timeline the output height comes from imageWidth, otherwise from
        // imageHeight. A 1920x1080 stream therefore compiles at height 1080 whether or not it is
        // rotated 90 degrees.
        streamingContext.setCustomCompileVideoHeight(isPortrait ? timeline.getVideoRes().imageWidth :
                timeline.getVideoRes().imageHeight);
        // A valid trim exports only the selected span. Otherwise the range runs from trimStartTime
        // to totalDuration, which is the whole clip when trimStartTime is 0; the last three
        // arguments are fixed values passed to the SDK.
        if (isTrimmed()) {
            streamingContext.compileTimeline(timeline, trimStartTime, trimEndTime,
                    outputPath, 256, 2, 0);

        } else {
            streamingContext.compileTimeline(timeline, trimStartTime, totalDuration,
                    outputPath, 256, 2, 0);
        }
    }

    /**
     * Runs with the source path and the finished output path before the scan starts.
     * originalFileDeleted is true only when the first save-menu item was chosen, and false for
     * output from the external editor.
     */
    protected abstract void applyEdit(boolean originalFileDeleted, String inputPath,
            String outputPath);

    /**
     * Sets the done control directly, without the isDoneEnabled check that updateDoneButton
     * applies.
     */
    public void setDoneEnabled(boolean enabled) {
        doneContainer.setEnabled(enabled);
    }

    protected abstract boolean isFilterMode();

    /**
     * Overwrites mediaWidth and mediaHeight from the stream metadata. A missing value keeps the
     * previous field, and if either value is not a number both become 0. Returns the rotation text
     * unchanged, which may be null.
     */
    protected String readVideoRotation(Uri contentUri) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(this, contentUri);
        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            if (width != null) {
                mediaWidth = Integer.parseInt(width);
            }
            if (height != null) {
                mediaHeight = Integer.parseInt(height);
            }
        } catch (NumberFormatException nume) {
            Log.i(TAG, "----------NumberFormatException-----------");
            mediaWidth = 0;
            mediaHeight = 0;
        }
        Log.e(TAG, "initNvsStreamContext: contentUri:" + contentUri + "  width:  " + width
                + "  height:  " + height + "  duration:  " + duration + "  rotation: " + rotation
                + "  mWidth: " + mediaWidth + "  mHeight: " + mediaHeight);
        return rotation;
    }

    /**
     * Replaces the streaming context's compile callback for this save and captures the output path
     * and delete flag. When the reported flag is false, applyEdit runs and the output is scanned,
     * and the scan listener then finishes the activity. When it is true, a toast appears and the
     * dialog closes, but the activity stays open.
     */
    private void setupCompileCallback(final String videoOutputPath,
            final boolean needDeleteOrgingFile) {
        streamingContext.setCompileCallback2(new NvsStreamingContext.CompileCallback2() {
            @Override
            public void onCompileCompleted(NvsTimeline timeline, boolean b) {
                Log.e(TAG, "onCompileCompleted: " + b);
                if (!b) {
                    applyEdit(needDeleteOrgingFile, videoPath, videoOutputPath);
                    progressDialog.dismiss();
                    MediaScannerConnection.scanFile(context, new String[]{videoOutputPath},
                            null, scanCompletedListener);
                } else {
                    Toast.makeText(VideoEditActivity.this, "生成视频失败", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Checked by saveVideo for edited saves; since it returns true, onSaveNotAllowed is not
     * reached from there.
     */
    private boolean isSaveAllowed() {
        return true;
    }

    /**
     * Builds a 30 fps timeline with 44,100 Hz stereo audio and 1:1 pixels. mediaItem must already
     * be set. If the timeline cannot be created it finishes the activity and returns false, and
     * onCreate then stops.
     */
    private boolean initStreamingContext() {
        streamingContext = NvsStreamingContext.getInstance();
        NvsAudioResolution audioResolution = new NvsAudioResolution();
        audioResolution.sampleRate = 44100;
        audioResolution.channelCount = 2;
        NvsVideoResolution videoResolution = new NvsVideoResolution();
        videoResolution.imagePAR = new NvsRational(1, 1);
        String rotationStr = readVideoRotation(mediaItem.getContentUri());
        // Only the exact strings "90" and "270" count as portrait; a null or "0" rotation keeps
        // landscape axes.
        isPortrait = "90".equals(rotationStr) || "270".equals(rotationStr) ;

        Log.e(TAG, "initNvsStreamContext: mWidth: " + mediaWidth + "  mHeight: " + mediaHeight);
        // Sizes are rounded up, height to a multiple of 2 and width to a multiple of 4, and
        // portrait streams swap axes. For example, landscape 1921x1081 gives imageWidth 1924 and
        // imageHeight 1082, while a 1920x1080 stream rotated 90 degrees gives imageWidth 1080 and
        // imageHeight 1920.
        if (isPortrait) {
            if (mediaWidth % 2 != 0) {
                videoResolution.imageHeight = (mediaWidth / 2) * 2 + 2;
            } else {
                videoResolution.imageHeight = mediaWidth;
            }
            if (mediaHeight % 4 != 0) {
                videoResolution.imageWidth = (mediaHeight / 4) * 4 + 4;
            } else {
                videoResolution.imageWidth = mediaHeight;
            }
        } else {
            if (mediaHeight % 2 != 0) {
                videoResolution.imageHeight = (mediaHeight / 2) * 2 + 2;
            } else {
                videoResolution.imageHeight = mediaHeight;
            }
            if (mediaWidth % 4 != 0) {
                videoResolution.imageWidth = (mediaWidth / 4) * 4 + 4;
            } else {
                videoResolution.imageWidth = mediaWidth;
            }
        }
        NvsRational videoFps = new NvsRational(30, 1);
        timeline = streamingContext.createTimeline(videoResolution, videoFps, audioResolution);
        if (timeline == null) {
            logMessage("create time line fail finish Activity");
            finish();
            return false;
        }
        return true;
    }

    /**
     * Dispatches every clickable view registered in onCreate; the video container and the play
     * icon share the playback toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_container:
                // When muted, the track gain is zeroed before the save options appear, so a
                // compile started from them uses the silenced track.
                if (isMuted && videoTrack != null) {
                    videoTrack.setVolumeGain(0, 0);
                }
                showSaveOptions();
                break;
            case R.id.back_container:
                showFilterPanel();
                logMessage("click back button finish Activity");
                finish();
                break;
            case R.id.video_container:
            case R.id.play_icon_container:
                togglePlayback();
                break;
            case R.id.vue_btn:
                openInVueApp();
                break;
            case R.id.video_edit_mute_button:
                toggleMute();
                break;
            // Trim mode records a usage event and shows the trim controls instead of the filter
            // list; the filter case does the reverse and swaps the selected icon.
            case R.id.trim_action:
                CheckinStore.INSTANCE.recordEvent(GalleryAppImpl.getInstance().getContext(),
                        "g_e_vc");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIDEO_CUT");
                trimActionIcon.setSelected(true);
                filterActionIcon.setSelected(false);
                // Update trim view
                filterControlsLayout.setVisibility(View.VISIBLE);
                filterRecyclerView.setVisibility(View.GONE);
                break;

            case R.id.filte_action:
                CheckinStore.INSTANCE.recordEvent(GalleryAppImpl.getInstance().getContext(),
                        "g_e_vf");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIDEO_FILTER");
                filterControlsLayout.setVisibility(View.GONE);
                filterRecyclerView.setVisibility(View.VISIBLE);
                trimActionIcon.setSelected(false);
                filterActionIcon.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Showing the dialog here relies on onCreate having created progressDialog, which happens
     * before any saved state is applied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: ");
        if (savedOrientation != -1) {
            Log.e(TAG, "onCreate: " + savedOrientation);
            progressDialog.show();
        }
    }

    /**
     * Order matters: views come before listeners, the dialog and app object before the intent
     * checks, and mediaItem and its sizes before initStreamingContext. The timeline comes before
     * setupEditor, and setupEditor before the restore block and the volume read, which both use
     * the track. Each early exit finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStateUtils.setupActivity(this);

        // Split-screen and small-screen sessions are refused before any layout is inflated, so
        // none of the view fields are set on this path.
        if (isInMultiWindowMode() || ActivityStateUtils.isSmallScreen(this)) {
            Toast.makeText(this, R.string.split_screen_not_support,
                    Toast.LENGTH_SHORT).show();
            logMessage("In multi window mode or in small screen finish Activity");
            finish();
            return;
        }
        // Set layout content
        setContentView(R.layout.video_trim_layout);

        Intent rotateIntent = getIntent();
        isSecureAlbum = rotateIntent.getBooleanExtra(GalleryActivity.SECURITY_CAMERA_TAG, false);
        float brightness = rotateIntent.getFloatExtra(GalleryActivity.BRIGHTNESS_EXTRA, -1f);

        setBrightness(brightness);
        Window window = getWindow();
        // Secure-album sessions may show above the lock screen and close when the screen turns
        // off. Other sessions keep the screen on, set button brightness to 0 and go fullscreen.
        if (isSecureAlbum) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            window.setAttributes(params);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        } else {
            keepScreenOn();
            WindowManager.LayoutParams params = window.getAttributes();
            params.buttonBrightness = 0;
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
        }
        // Make status bar translucent
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        context = VideoEditActivity.this;

        // Restore instance state data for savedInstanceState
        if (savedInstanceState != null) {
            // The saved state is read early but applied only after setupEditor, because restoring
            // needs the timeline, clip and filter controller.
            savedState = savedInstanceState.getParcelable(TAG);
        }

        // Initialize UI components
        trimActionIcon = (ImageView) this.findViewById(R.id.trim_action);
        filterActionIcon = (ImageView) this.findViewById(R.id.filte_action);
        trimActionIcon.setSelected(true);
        filterRecyclerView = (RecyclerView) this.findViewById(R.id.videofilter_rcl);
        trimActionIcon.setOnClickListener(this);
        filterActionIcon.setOnClickListener(this);
        backContainer = (LinearLayout) findViewById(R.id.back_container);
        backContainer.setOnClickListener(this);
        doneContainer = (LinearLayout) findViewById(R.id.done_container);
        // Done starts disabled; updateDoneButton or setDoneEnabled enables it later.
        doneContainer.setEnabled(false);
        doneContainer.setOnClickListener(this);

        trimBarLayout = (LinearLayout) findViewById(R.id.trimbar_title);

        leftTimeText = (TextView) trimBarLayout.findViewById(R.id.left_time_text);

        // Initialize video container
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        videoContainer.setOnClickListener(this);
        // Initialize thumbnail preview components
        picPreviewContainer = (FrameLayout) findViewById(R.id.pic_preview_container);
        picPreviewBack = (ImageView) findViewById(R.id.pic_preview_back);
        picPreview = (ImageView) findViewById(R.id.pic_preview);
        operationBar = (OperationBar) findViewById(R.id.controller_view);
        operationBar.setSeekBarListerner(this);
        operationBar.setTrimListener(this);
        vueButton = (TextView) findViewById(R.id.vue_btn);
        // The external-editor button is shown only when that editor's package is installed.
        if (GalleryUtils.isPackageInstalled(this, "video.vue.android")) {
            vueButton.setVisibility(View.VISIBLE);
        } else {
            vueButton.setVisibility(View.GONE);
        }
        vueButton.setOnClickListener(this);
        playIconContainer = (ViewGroup) findViewById(R.id.play_icon_container);
        playIconContainer.setOnClickListener(this);
        playIcon = (ImageView) playIconContainer.findViewById(R.id.play_icon_image);
        // Initialize progress dialog
        progressDialog = new ProgressDialog2(this);
        progressDialog.setProgressStyle(0);
        progressDialog.setSubtitle(getString(R.string.crop_video));
        progressDialog.setOnKeyListener(mDialogKeyListener);
        progressDialog.setCanceledOnTouchOutside(false);
        galleryApp = (GalleryApp) getApplication();

        // get info from intent
        Intent intent = getIntent();

        String filepath = intent.getStringExtra("media-item-path");
        // Rotation passed by the caller, 0 when the extra is absent.
        rotateDegree = intent.getIntExtra("video_roatedegress", 0);
        // Both a missing and an empty path end the activity with the same not-found toast.
        if (filepath == null || filepath.isEmpty()) {
            Toast.makeText(context, R.string.video_not_exit, Toast.LENGTH_LONG).show();
            logMessage("path is null finish activity");

            finish();
            return;
        }

        Path2 path = Path2.fromString(filepath);

        mediaItem = (LocalVideo) galleryApp.getDataManager().getMediaObject(path);
        if (mediaItem == null) {
            Toast.makeText(context, R.string.video_not_exit, Toast.LENGTH_LONG).show();
            logMessage("media item is null finish activity");
            finish();
            return;
        }

        // These sizes are provisional; readVideoRotation replaces them with stream metadata during
        // initStreamingContext.
        mediaHeight = mediaItem.getHeight();
        mediaWidth = mediaItem.getWidth();
        videoPath = mediaItem.getFilePath();
        Log.d(TAG, "video type : " + videoType + " video path : " + videoPath);
        File file = new File(videoPath);
        // Exit if video file not exists
        if (!file.exists()) {
            Toast.makeText(context, R.string.video_not_exit, Toast.LENGTH_LONG).show();
            logMessage("src video file not exists finish Activity");
            finish();
            return;
        }

        // Output goes to the source file's directory.
        outputDir = createParentDir(videoPath);

        videoType = mediaItem.getMediaType();
        // Screen recordings are given type 19, which switches saveVideo to the "vid-sr-" name
        // prefix and the dashed time pattern.
        if (mediaItem.getItemType() == Constants.SUBTYPE_SCREEN_RECORD) {
            videoType = 19;
        }

        isGifType = (videoType == 10);
        isTypeEleven = (videoType == 11);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        screenWidth = displayWidth;
        screenHeight = displayHeight;

        // In portrait the usable height drops by the title bar and controller space. For example,
        // a 2340-pixel display with dimensions of 150 and 300 leaves 1890.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int actionBarHeight =
                    getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height);
            int controllerHeight =
                    getResources().getDimensionPixelSize(R.dimen.controller_space_height);
            screenHeight = screenHeight - actionBarHeight - controllerHeight;
        }
        //open volume key handle
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The maximum bounds the volume-up key in onKeyDown.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (!initStreamingContext()) {
            return;
        }

        setupEditor();

        // Restore activity state data
        if (savedState != null) {
            currentPosition = savedState.currentPosition;
            trimStartTime = savedState.trimStartTime;
            trimEndTime = savedState.trimEndTime;
            packagedFx = savedState.packagedFx;
            filterIndex = savedState.filterIndex;
            savedOrientation = savedState.savedOrientation;
            // Clamps a stale playhead into the trim range. For example, start 2,000,000, end
            // 5,000,000 and position 6,000,000 become position 2,000,000; a trimEndTime of 0
            // disables the upper check.
            if ((currentPosition < trimStartTime && trimStartTime >= 0)
                    || (currentPosition > trimEndTime && trimEndTime > 0)) {
                // Reset position if saved position exceed trim range
                currentPosition = trimStartTime;
            }
            // Restore position and trim time to viewport
            operationBar.setCurrentTime(currentPosition);
            operationBar.updateTrim(currentPosition, totalDuration, trimStartTime, trimEndTime, false);
            // The clip's effects are replaced by the saved packaged effect, and the seek goes to
            // trimStartTime unless it lies beyond totalDuration, in which case it goes to 0.
            if (videoTrack != null) {
                videoClip.removeAllFx();
                videoClip.appendPackagedFx(packagedFx);
                if (trimStartTime <= totalDuration) {
                    streamingContext.seekTimeline(timeline, trimStartTime, 1, 2);
                } else {
                    streamingContext.seekTimeline(timeline, 0, 1, 2);
                }
                showTrimPanel();
                filterController.setSelectedPosition(filterIndex);
            }
            // setSlowRange receives seekPosition, seekDuration and isSeekReady, which
            // onSaveInstanceState never assigns, so they arrive as 0 and false.
            operationBar.setTrimRange(savedState.trimStartTime, savedState.trimEndTime,
                    savedState.isBarDragging);
            operationBar.setSlowRange(savedState.seekPosition, savedState.seekDuration,
                    savedState.isSeekReady);
            isPlaying = savedState.isPlayingState;
            wasPlaying = savedState.wasPlayingState;
            // Done is re-enabled only if it was enabled at save time and playback is not running.
            doneContainer.setEnabled((savedState.isDoneEnabledState) && !isPlaying);
            Log.d(TAG, "mcurrentPosition " + currentPosition + " isPlaying " + isPlaying);
        }
        // With the filter feature off, both mode icons become invisible but keep their space, and
        // the bottom bar loses its background.
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.VIDEOFILTER)) {
            this.findViewById(R.id.bottombar).setBackground(null);
            trimActionIcon.setVisibility(View.INVISIBLE);
            filterActionIcon.setVisibility(View.INVISIBLE);
        }
        filterControlsLayout = (LinearLayout) findViewById(R.id.vidoe_controller_ll);
        muteButton = (ImageView) findViewById(R.id.video_edit_mute_button);
        muteButton.setOnClickListener(this);
        // videoTrack must be non-null here or this throws. Its gain is captured before the stored
        // mute preference is applied, so toggleMute can restore it.
        originalVolume = videoTrack.getVolumeGain();
        isMuted = GalleryUtils.isVideoEditMuted(this);
        // A stored mute silences the device output at once, before loadPlayer starts playback.
        if (isMuted) {
            showMutedIcon();
            if (streamingContext != null) {
                streamingContext.setAudioOutputDeviceVolume(0f);
            }
        } else {
            showUnmutedIcon();
        }
        loadPlayer();
    }

    protected abstract void loadPlayer();

    /**
     * Releases only what was acquired: the receiver under the same secure-album check used to
     * register it, then bitmaps, the pending task and any open dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isSecureAlbum) {
            unregisterReceiver(screenOffReceiver);
        }
        if (operationBar != null) {
            operationBar.recycleBitmaps();
        }
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        if (cancelableTask != null) {
            cancelableTask.cancel();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        frameBitmap = null;
    }

    /**
     * Volume keys step STREAM_MUSIC from the locally tracked level, kept within 0 and maxVolume;
     * for example, at a maximum of 15 another up press stays at 15. The mute key is consumed with
     * no change, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                currentVolume++;
                if (currentVolume > maxVolume) {
                    currentVolume = maxVolume;
                }
                Log.d(TAG, "KEYCODE_VOLUME_DOWN");
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                        AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                currentVolume--;
                if (currentVolume <= 0) {
                    currentVolume = 0;
                }
                Log.d(TAG, "KEYCODE_VOLUME_UP");
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                        AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entering small-screen mode ends the session. Otherwise the default density from GalleryUtils
     * is written into the current resource configuration.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ActivityStateUtils.isSmallScreen(this)) {
            logMessage("in small screen finish Activity");
            finish();
            return;
        }
        int densityDpi = GalleryUtils.getDefaultDensityDpi(context);
        Configuration config = context.getResources().getConfiguration();
        config.densityDpi = densityDpi;
        context.getResources().updateConfiguration(config, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * The source file is checked again on every resume, since it may have been deleted while the
     * activity was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!new File(videoPath).exists()) {
            // Exit if and source video file not exists
            Toast.makeText(context, R.string.video_not_exit, Toast.LENGTH_LONG).show();
            logMessage("onResume src video file not exists finish Activity");
            finish();
            return;
        }

        // canDismissDialog lets subclasses keep the alert open across a resume; here it always
        // allows dismissal.
        if (alertDialog != null && alertDialog.isShowing() && canDismissDialog()) {
            alertDialog.dismiss();
        }
        // Clears the light-status-bar flag on every resume.
        setLowProfileUi(false);
    }

    /**
     * Save activity state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under TAG, the key onCreate reads back. Fields not assigned here are parcelled
        // with their Java defaults.
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // Save state data fields
        VideoEditState state = new VideoEditState();
        state.wasPlayingState = wasPlaying;
        state.isPlayingState = isPlaying;
        state.isDoneEnabledState = doneContainer.isEnabled();
        state.isBarDragging = operationBar.isTrimActive();
        // Save video prooerties
        state.videoWidth = videoWidth;
        state.videoHeight = videoHeight;
        state.currentPosition = currentPosition;
        state.trimStartTime = trimStartTime;
        state.trimEndTime = trimEndTime;
        state.packagedFx = packagedFx;
        state.filterIndex = filterIndex;
        state.savedOrientation = savedOrientation;

        outState.putParcelable(TAG, state);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Restored instance state
     */
    protected VideoEditState savedState;

    /**
     * Saved instance state
     */
    public static class VideoEditState implements Parcelable {

        /**
         * Booleans describing playback, done and trim-bar state at save time; only some are filled
         * by onSaveInstanceState.
         */
        boolean wasPlayingState;
        boolean isPlayingState;
        boolean isDoneEnabledState;
        boolean isLoadedState;
        boolean isSavedState;
        boolean isSeekReady;
        boolean isBarDragging;
        boolean isPreviewReady;

        int videoWidth;
        int videoHeight;
        long currentPosition;
        long trimStartTime;
        long trimEndTime;
        int savedRate;
        int savedOrientation;
        int savedInt;
        int seekPosition;
        int seekDuration;
        String packagedFx;
        int filterIndex;

        int volumeLevel;

        public VideoEditState() {
            // Default constructor
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: eight flags as bytes, then
         * ints and longs with savedRate between currentPosition and trimStartTime, then
         * packagedFx, filterIndex and savedOrientation. Any change to one order must be mirrored
         * in the other.
         */
        public VideoEditState(Parcel source) {
            this.wasPlayingState = source.readByte() == 1;
            this.isPlayingState = source.readByte() == 1;
            this.isDoneEnabledState = source.readByte() == 1;
            this.isLoadedState = source.readByte() == 1;
            this.isSavedState = source.readByte() == 1;
            this.isSeekReady = source.readByte() == 1;
            this.isBarDragging = source.readByte() == 1;
            this.isPreviewReady = source.readByte() == 1;
            this.videoWidth = source.readInt();
            this.videoHeight = source.readInt();
            this.currentPosition = source.readLong();
            this.savedRate = source.readInt();
            this.trimStartTime = source.readLong();
            this.trimEndTime = source.readLong();
            this.seekPosition = source.readInt();
            this.seekDuration = source.readInt();
            this.volumeLevel = source.readInt();
            this.savedInt = source.readInt();
            this.packagedFx = source.readString();
            this.filterIndex = source.readInt();
            this.savedOrientation = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Booleans are written as single bytes, 1 or 0, and the reader treats only 1 as true.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.wasPlayingState ? 1 : 0));
            dest.writeByte((byte) (this.isPlayingState ? 1 : 0));
            dest.writeByte((byte) (this.isDoneEnabledState ? 1 : 0));
            dest.writeByte((byte) (this.isLoadedState ? 1 : 0));
            dest.writeByte((byte) (this.isSavedState ? 1 : 0));
            dest.writeByte((byte) (this.isSeekReady ? 1 : 0));
            dest.writeByte((byte) (this.isBarDragging ? 1 : 0));
            dest.writeByte((byte) (this.isPreviewReady ? 1 : 0));
            dest.writeInt(this.videoWidth);
            dest.writeInt(this.videoHeight);
            dest.writeLong(this.currentPosition);
            dest.writeInt(this.savedRate);
            dest.writeLong(this.trimStartTime);
            dest.writeLong(this.trimEndTime);
            dest.writeInt(this.seekPosition);
            dest.writeInt(this.seekDuration);
            dest.writeInt(this.volumeLevel);
            dest.writeInt(this.savedInt);
            dest.writeString(this.packagedFx);
            dest.writeInt(this.filterIndex);
            dest.writeInt(this.savedOrientation);
        }

        /**
         * Required by the Parcelable contract so that getParcelable in onCreate can rebuild the
         * state.
         */
        public static final Parcelable.Creator<VideoEditState> CREATOR = new Parcelable
                .Creator<VideoEditState>() {
            @Override
            public VideoEditState createFromParcel(Parcel source) {
                return new VideoEditState(source);
            }

            @Override
            public VideoEditState[] newArray(int size) {
                return new VideoEditState[size];
            }
        };
    }

    /**
     * Any key event reaching the progress dialog, including back, cancels a pending task if
     * present and dismisses the dialog; returning true keeps the key from reaching the activity.
     */
    private DialogInterface.OnKeyListener mDialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            Log.d(TAG, "cancel dialog");
            if (cancelableTask != null) {
                cancelableTask.cancel();
            }
            dialog.dismiss();
            return true;
        }
    };
    /**
     * A failure to add the flag is logged and otherwise ignored.
     */
    private void keepScreenOn() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Log.d(TAG, "keep screen on exception", e);
        }
    }

    /**
     * Fades out the thumbnail preview, then lets the subclass show the panel for the current mode.
     */
    private void togglePlayback() {
        hidePicPreview(false);
        if (isFilterMode()) {
            showFilterPanel();
        } else {
            showTrimPanel();
        }
        isFilterMode();
    }

    /**
     * true sets the light-status-bar flag and false clears it; all other system UI flags are kept.
     */
    private void setLowProfileUi(boolean lowProfile) {
        View view = getWindow().getDecorView();
        if (view != null) {
            int flag = view.getSystemUiVisibility();
            int lightStatusBarFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (lowProfile) {
                flag |= lightStatusBarFlag;
            } else {
                flag &= ~lightStatusBarFlag;
            }
            view.setSystemUiVisibility(flag);
        }
    }

    private void showMutedIcon() {
        if (muteButton != null) {
            muteButton.setImageResource(R.drawable.ic_voice_muted);
        }
    }

    private void showUnmutedIcon() {
        if (muteButton != null) {
            muteButton.setImageResource(R.drawable.ic_voice_open);
        }
    }

    /**
     * Any packaged effect other than the two no-filter markers counts as an edit that enables
     * saving.
     */
    protected boolean hasFilter() {
        if (packagedFx.equals("isFilterValid") || packagedFx.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A trim is valid only when it is a strict, non-empty sub-span of a positive duration. For
     * example, with a duration of 10,000,000, start 1,000,000 and end 9,000,000 pass, while start
     * 0 and end 10,000,000 fail because the span equals the duration.
     */
    protected boolean isTrimmed() {
        if (totalDuration <= 0
                || trimStartTime < 0
                || trimEndTime > totalDuration
                || (trimStartTime >= trimEndTime)
                || (trimEndTime - trimStartTime >= totalDuration)) {
            Log.e(TAG, "Trim invalid ");
            return false;
        }
        return true;
    }

    /**
     * True only when both bounds are positive and the span is under one microsecond; a trim
     * starting at 0 never counts.
     */
    protected boolean isShortTrim() {
        return trimStartTime > 0 && trimEndTime > 0 && trimEndTime - trimStartTime < 1;
    }

    /**
     * Any earlier menu is dismissed first, so repeated taps do not stack dialogs.
     */
    private void showSaveOptions() {
        if (saveMenuDialog != null) {
            saveMenuDialog.dismiss();
        }
        if (isTrimmed() || hasFilter()) {
            String[] items = getResources().getStringArray(
                    R.array.video_edit_save_menu);

            saveMenuDialog = GalleryUtils.createDialogBuilder(this)
                    .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Menu item 0 saves and marks the original for deletion; every
                                    // other item keeps it.
                                    saveVideo(which == 0);
                                }
                            }, 2)
                        .setNegativeButtonRes(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();
        } else if (isGifType) {
            // An unedited item of the GIF type is saved straight away and keeps its original;
            // other unedited items do nothing.
            saveVideo(false);
        }
    }

    private void saveVideo(boolean deleteOriginalFile) {
        Log.d(TAG, "current orientation " + getResources().getConfiguration().orientation);
        // Unedited saves always show the dialog; edited saves depend on isSaveAllowed, and the
        // return path calls onSaveNotAllowed.
        if (!(isTrimmed() || hasFilter()) || isSaveAllowed()) {
            progressDialog.show();
        } else {
            onSaveNotAllowed();
            return;
        }
        String videoOutputPath;
        // Screen recordings are named "vid-sr-" plus a dashed date-time pattern; all other items
        // use "VID_" plus a compact date and time. Names have second resolution, and Locale.US
        // keeps the digits ASCII.
        String dateFormat = videoType == 19 ? "yyyy-MM-dd-HH-mm-ss" : "yyyyMMdd_HHmmss";
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
        Date currentDate = new Date(System.currentTimeMillis());
        String outputFileName = (videoType == 19 ? "vid-sr-" : "VID_")
                + dateFormatter.format(currentDate);
        // The directory may have been removed since onCreate, so it is created again before
        // compiling.
        final File file = new File(outputDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        videoOutputPath = file.getAbsolutePath() + File.separator + outputFileName + ".mp4";
        Log.d(TAG, "newVideoPath = " + videoOutputPath + " trimstartTime "
                + trimStartTime / 1000 + " trimEndTime: " + trimEndTime / 1000
                + " delete orginFile " + deleteOriginalFile);
        // The callback must be registered before the compile starts so that it receives this
        // save's completion.
        if (shouldCompile) {
            setupCompileCallback(videoOutputPath, deleteOriginalFile);
            exportVideo(videoOutputPath);
        }
    }

    /**
     * Converts microseconds to mm:ss, or to hh:mm:ss from one hour on. For example, 65,000,000
     * gives "01:05" and 3,725,000,000 gives "01:02:05".
     */
    private String formatTime(long microTime) {
        long totalSeconds = microTime / 1000000;
        long seconds = totalSeconds % 60;
        long mins = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, mins, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", mins, seconds);
        }
    }

    /**
     * Only runs after a real end has been reported. A span shorter than the whole clip shows its
     * length; a full-length span hides the bar but keeps its space.
     */
    private void updateTrimTime() {
        if (trimBarLayout != null && trimEndTime > 0 && trimStartTime >= 0) {
            long trimTime = trimEndTime - trimStartTime;
            if (trimTime < totalDuration) {
                leftTimeText.setText(formatTime(trimTime));
                trimBarLayout.setVisibility(View.VISIBLE);
            } else {
                //only when user trim, then show trim bar
                trimBarLayout.setVisibility(View.INVISIBLE);
            }
            updateDoneButton();
        }
    }

    /**
     * The isDoneEnabled flag gates this method, so done stays as it is until a subclass sets that
     * flag.
     */
    protected void updateDoneButton() {
        boolean isTrimmed = isTrimmed();
        boolean isFiltered = hasFilter();
        if (isDoneEnabled) {
            doneContainer.setEnabled(isTrimmed || isFiltered);
        }
    }

    /**
     * Used for the reason each finish happens.
     */
    public void logMessage(String message) {
        Log.e(logTag, message);
    }

    /**
     * Hook consulted by onResume before dismissing a showing alert.
     */
    protected boolean canDismissDialog() {
        return true;
    }

        /**
         * Called once from onCreate after the timeline exists and before any saved state is
         * applied.
         */
        protected abstract void setupEditor();

        /**
         * Ignored when the operation bar does not exist yet.
         */
        public void setPreviewFrame(Bitmap frame) {
            if (operationBar != null) {
                operationBar.setViewFrameBitmap(frame);
            }
        }

        /**
         * Runs only while the preview is visible. With toEnd false it fades to transparent over
         * 500 ms; with toEnd true it stays opaque for those 500 ms. Either way it is hidden with
         * GONE when the animation ends.
         */
        public void hidePicPreview(boolean toEnd) {
            if (picPreviewContainer != null && picPreviewContainer.getVisibility()
                    == View.VISIBLE) {

                float alpha = 1.0f;
                if (!toEnd) {
                    alpha = 0.0f;
                }
                AlphaAnimation aa = new AlphaAnimation(1.0f, alpha);

                aa.setDuration(500);
                AlphaAnimation.AnimationListener listener = new AlphaAnimation
                        .AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        picPreviewContainer.setVisibility(View.GONE);
                    }
                };
                aa.setAnimationListener(listener);
                picPreviewContainer.startAnimation(aa);
            }
        }

        protected abstract void showTrimPanel();

        protected abstract void showFilterPanel();

        /**
         * The play icon is hidden while playing and shown with the play drawable otherwise.
         */
        public void updatePlayIcon(boolean isPlaying) {
            if (isPlaying) {
                playIcon.setVisibility(View.GONE);
            } else {
                playIcon.setBackgroundResource(R.drawable.ic_movie_play);
                playIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * OperationBar trim callback, in microseconds; it refreshes the trim label and the done
         * button.
         */
        @Override
        public void onTrimChanged(long startTimeUs, long endTimeUs) {
            trimStartTime = startTimeUs;
            trimEndTime = endTimeUs;
            updateTrimTime();
        }

        /**
         * Hook given the scanned file path before the success toast; it does nothing here.
         */
        protected void onVideoScanned(String videoPath) {

        }

        /**
         * Hook for saveVideo's refused branch; it does nothing here.
         */
        protected void onSaveNotAllowed() {
        }

        /**
         * Sends the source path as a one-element JSON array of path objects to the external
         * editor, expecting a result under REQUEST_ROTATE. Any exception while building or
         * launching is only logged.
         */
        private void openInVueApp() {
            Log.d(TAG, "yykkmm  video path : " + videoPath);
            JSONArray arrayList = new JSONArray();
            try {
                JSONObject object = new JSONObject();
                object.put("path", videoPath);
                arrayList.put(object);
                String jsonString = arrayList.toString();
                Log.e(TAG, "yykkmm generated json:" + jsonString);
                Intent rotateIntent = new Intent("video.vue.android.action.VIDEO_EDIT");
                rotateIntent.putExtra("shots", jsonString);
                rotateIntent.putExtra("frame", "PORTRAIT");
                PackageManager pm = getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(rotateIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (activities != null && activities.size() > 0) {
                    this.startActivityForResult(rotateIntent, REQUEST_ROTATE);
                } else {
                    // When no activity can handle the edit action, a store page for the editor is
                    // opened in a new task instead.
                    Intent storeIntent = new Intent();
                    storeIntent.setData(Uri.parse(
                            "leapp://ptn/appinfo.do?packagename=video.vue.android&versioncode=0"
                                    + "&origin=0"));
                    storeIntent.setAction(Intent.ACTION_VIEW);
                    storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(storeIntent);
                }
            } catch (Exception e) {
                Log.e(TAG, "yykkmm Exception e:" + e);
            }
        }

        /**
         * Only external-editor results are handled. A null intent or a non-OK result is logged and
         * the editor stays open.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_ROTATE) {
                if (data == null) {
                    Log.e(TAG, "yykkmm onActivityResult data null,   resultCode:"
                            + resultCode);
                    return;
                }
                Uri outputUri = data.getData();
                if (resultCode == Activity.RESULT_OK && outputUri != null) {
                    String filePath = outputUri.getPath();
                    Log.e(TAG, "yykkmm onActivityResult 渲染成功, outputVideoUri:" + filePath);
                    String videoPath = this.videoPath;
                    try {
                        // The returned file is treated as a new save that keeps the original, and
                        // the scan listener then sets the result and finishes.
                        applyEdit(false, videoPath, filePath);
                        MediaScannerConnection
                                .scanFile(context, new String[]{filePath}, null,
                                        scanCompletedListener);
                        Log.d(TAG, "yykkmm trim finished ");
                    } catch (Exception e) {
                        Log.e(TAG, "yykkmm trim video exception ", e);
                    }
                } else {
                    Log.e(TAG, "yykkmm onActivityResult 渲染失败, outputVideoUri:" + outputUri + " ; "
                            + " resultCode:" + resultCode);
                }
            }
        }

        protected int rotateDegree;

        /**
         * Does nothing until both the streaming context and the captured original gain exist.
         * Muting silences only the device output. Unmuting restores output from the left channel
         * of the original gain and resets the track gain, which the done button may have zeroed.
         * Each change is persisted.
         */
        private void toggleMute() {
            if (streamingContext != null && originalVolume != null) {
                if (!isMuted) {
                    isMuted = true;
                    streamingContext.setAudioOutputDeviceVolume(0f);
                    showMutedIcon();
                    GalleryUtils.setVideoEditMute(this, isMuted);
                } else {
                    isMuted = false;
                    streamingContext.setAudioOutputDeviceVolume(originalVolume.leftVolume);
                    if (videoTrack != null) {
                        videoTrack.setVolumeGain(originalVolume.leftVolume,
                                originalVolume.rightVolume);
                    }
                    showUnmutedIcon();
                    GalleryUtils.setVideoEditMute(this, isMuted);
                }
            }
        }
    }
