/*
 * Static helpers shared across the gallery: display and density setup, device and editor
 * detection, media-type checks by file name or metadata, preference getters and setters, dialogs,
 * and geometry. initDisplayConfig fills the static density, screen sizes, editor flags and
 * micro-video pattern that later calls such as scaleToPx, detectSpecialType and isMicroVideoName
 * read. Until it runs, density stays -1 and the editor flags stay false. Preferences live in two
 * stores: the default shared preferences, and the private "Gallery_Preference" file reached
 * through getPrefBoolean and putPrefBoolean. A key written in one store is not seen in the other.
 * Editor detection records a ResolveInfo per editor type number, and showEditorChooserDialog reads
 * it back by the same number to label and launch the chosen editor.
 */
package app.group;

import app.dialog.BottomDialog;
import app.dialog.ProgressDialog2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import androidx.core.text.TextUtilsCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.ProcessingAwarePage;
import com.motorola.cn.gallery.app.search.MultiModalSearchManager;
import com.motorola.cn.gallery.database.GalleryContract;
import com.motorola.cn.gallery.database.GalleryProvider2;
import com.motorola.cn.gallery.ui.ScreenLayout;

import app.compat.SystemUtils;
import readyfor.ReadyForClient;

import album.MediaItem;
import album.BufferHolder;
import album.DataManager;
import album.GroupBucketHelper;
import album.ImageItem;
import album.ImageItem2;
import album.MediaSet;
import album.Path2;
import album.SpecialPhotoResolver;
import album.VideoInfo;

import app.microvideo.MicroVideoParser;

import app.decode.RegionDecodeTask;

import imaging.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GalleryUtils {

    /**
     * Editor ResolveInfo by type number as filled by detectEditors: 1 depth, 2 360 video, 3 360
     * image, 4 layer, 5 portrait, 6 document. It is null until detectEditors runs, and
     * getEditorInfo then returns null. showEditorChooserDialog looks it up with its editorType, so
     * these numbers must stay aligned with the ones its click handler tests.
     */
    private static Map<Integer, ResolveInfo> sEditorResolveMap;

    /**
     * (0, 0) counts as no location. That is also the value getVideoLocation returns when a video
     * has none, so a real point at exactly 0°, 0° is reported as missing too.
     */
    public static boolean hasLocation(double latitude, double longitude) {
        return (latitude != 0.0D || longitude != 0.0D);
    }

    /**
     * Probes six editor activities by explicit component, including disabled ones
     * (MATCH_DISABLED_COMPONENTS). For each one found it records the first ResolveInfo and raises
     * the matching static flag. A fresh map replaces the old one on each call, but the flags are
     * only ever set to true, never cleared. Both 360 probes raise MOD_360_EDITOR_EXIST, so it is
     * true if either the video or the image editor is present.
     */
    private static void detectEditors(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // One Intent is reused for every probe, and only the component changes until the document
        // probe. That probe also adds an action, a category and an image data type, and these stay
        // on the intent, so any probe placed after it would carry them too.
        Intent intent = new Intent("android.intent.action.MAIN");

        // search mod depth editor
        intent.setComponent(new ComponentName("com.motorola.photoeditor", "com.android.gallery3d.filtershow.FilterShowActivity"));
        List<ResolveInfo> depthResolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        sEditorResolveMap = new HashMap<>();
        if (depthResolveInfoList != null && depthResolveInfoList.size() > 0) {
            Logger.debug(TAG, "depth editor exist");
            DEPTH_EDITOR_EXIST = true;
            sEditorResolveMap.put(1, depthResolveInfoList.get(0));
        } else {
            Logger.info(TAG, "depth editor not exist");
        }

        // search mod 360 video editor
        intent.setComponent(new ComponentName("com.motorola.cameramod", "com.motorola.cameramod.edit360.video.Video360EditorActivity"));
        List<ResolveInfo> muxVideoResolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        if (muxVideoResolveInfoList != null && muxVideoResolveInfoList.size() > 0) {
            Logger.debug(TAG, "mod 360 video editor exist");
            MOD_360_EDITOR_EXIST = true;
            sEditorResolveMap.put(2, muxVideoResolveInfoList.get(0));
        } else {
            Logger.info(TAG, "mod 360 video editor not exist");
        }

        // search mod 360 image editor
        intent.setComponent(new ComponentName("com.motorola.cameramod", "com.motorola.cameramod.edit360.image.Image360EditorActivity"));
        List<ResolveInfo> muxImageResolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        if (muxImageResolveInfoList != null && muxImageResolveInfoList.size() > 0) {
            Logger.debug(TAG, "mod 360 image editor exist");
            MOD_360_EDITOR_EXIST = true;
            sEditorResolveMap.put(3, muxImageResolveInfoList.get(0));
        } else {
            Logger.info(TAG, "mod 360 image editor not exist");
        }

        // search mod layer image editor
        intent.setComponent(new ComponentName("com.motorola.photoeditor", "com.android.gallery3d.filtershow.FilterShowLayerActivity"));
        List<ResolveInfo> layerImageResolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        if (layerImageResolveInfoList != null && layerImageResolveInfoList.size() > 0) {
            Logger.debug(TAG, "layer image editor exist");
            LAYER_EDITOR_EXIST = true;
            sEditorResolveMap.put(4, layerImageResolveInfoList.get(0));
        } else {
            Logger.info(TAG, "layer image editor not exist");
        }

        // search mod portrait image editor
        intent.setComponent(new ComponentName("com.motorola.camera2", "com.motorola.camera.provider.photos.PortraitActivity"));
        List<ResolveInfo> portraitImageResolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        if (portraitImageResolveInfoList != null && portraitImageResolveInfoList.size() > 0) {
            Logger.debug(TAG, "portrait image editor exist");
            PORTRAIT_EDITOR_EXIST = true;
            sEditorResolveMap.put(5, portraitImageResolveInfoList.get(0));
        } else {
            Logger.info(TAG, "portrait image editor not exist");
        }

        // search mod document image editor
        intent.setComponent(new ComponentName("com.motorola.camera3", "com.motorola.camera.editor.DocEditorActivity"));
        intent.setAction("android.motorola.action.DOCUMENT_IMAGE_EDITOR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(Uri.parse(""), "image/*");
        List<ResolveInfo> documentImageResolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        if (documentImageResolveInfoList != null && documentImageResolveInfoList.size() > 0) {
            Logger.debug(TAG, "document image editor exist");
            DOCUMENT_EDITOR_EXIST = true;
            sEditorResolveMap.put(6, documentImageResolveInfoList.get(0));
        } else {
            Logger.info(TAG, "document image editor not exist");
        }
    }

    /**
     * Logs the SHA-1 of the app's signing certificate, hex-encoded by toHex, only when exactly one
     * signature is present; with none or several it logs just the count. A missing package returns
     * silently and any digest failure is swallowed, so this never throws into initDisplayConfig.
     */
    private static void logSignature(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        if (packageInfo.signatures == null || packageInfo.signatures.length != 1) {
            Logger.info(TAG, (packageInfo.signatures == null ? 0 : packageInfo.signatures.length) + " signatures found for package (" + context.getPackageName() + "); do not trust");
        } else {
            try {
                MessageDigest mDigest = MessageDigest.getInstance("SHA1");
                mDigest.update(packageInfo.signatures[0].toByteArray());
                Logger.debug(TAG, "signatures hash : " + toHex(mDigest.digest()));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Upper-case hex digits, indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two hex characters per byte, high nibble first, in upper case; a null array gives an
     * empty string. The & 0xFF turns a negative byte into 0–255 before shifting. For example, byte
     * -85 becomes 171 = 0xAB and yields "AB" instead of a sign-extended index.
     */
    static String toHex(final byte[] key) {
        if (key == null) {
            return "";
        }
        final char[] chars = new char[key.length * 2];
        for (int i = 0; i < key.length; i++) {
            final int b = key[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[b >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(chars);
    }

    /**
     * True when the class name of the first running task's top activity contains className as a
     * substring, so a short fragment can match many classes. Only one task is requested, and a
     * null or empty list gives false.
     */
    public static boolean isTopActivity(Activity activity, String className) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // get running task up to one
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
        if (info != null && info.size() > 0) {
            ComponentName top = info.get(0).topActivity;
            if (top.getClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Startup setup of the display state the rest of this class reads, and the order matters.
     * Density and metrics come first because applyLayoutSizes and the size setters use them.
     * detectEditors must run before the device checks below, since the chef and deen branches read
     * DEPTH_EDITOR_EXIST. The micro-video pattern is compiled last, and isMicroVideoName depends
     * on it.
     */
    public static void initDisplayConfig(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        Resources resources = context.getResources();
        ScreenLayout.setPlaceholderColor(resources.getColor(R.color.bitmap_screennail_placeholder));
        applyLayoutSizes(metrics, resources);

        Rect rect = windowManager.getCurrentWindowMetrics().getBounds();
        Logger.debug(TAG, "refresh bound size " + rect.width() + " x " + rect.height() + ",  metrics size " + metrics.widthPixels + " x " + metrics.heightPixels);
        String sizeSource;
        // When ActivityStateUtils.isOnCliDisplay is true, the current window bounds become the
        // screen size; otherwise the default display's metrics do. refreshScreenSize repeats this
        // same choice, so the two must change together.
        if (ActivityStateUtils.isOnCliDisplay(context)) {
            setScreenHeight(rect.height());
            setScreenWidth(rect.width());
            sizeSource = "refresh cli use bound";
        } else {
            setScreenWidth(metrics.widthPixels);
            setScreenHeight(metrics.heightPixels);
            sizeSource = "refresh use metrics size";
        }
        Logger.debug(TAG, sizeSource);

        // Device flags come from Build.DEVICE lower-cased with Locale.US and matched by substring,
        // so any device name containing, for example, "k5" sets isK5Device.
        String device = Build.DEVICE;
        Point realSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(realSize);
        setRealHeight(realSize.y);
        String deviceInfo = device.toLowerCase(Locale.US);
        Logger.debug(GalleryUtils.TAG, "device info " + deviceInfo);
        detectEditors(context);
        logSignature(context);

        if (deviceInfo.contains("k5")) {
            isK5Device = true;
        }

        if (deviceInfo.contains("l18011") || deviceInfo.contains("l18021")) {
            isL18Model = true;
        }

        // Trace of sUseDepthOverride: the chef and deen branches may set it to true, but the
        // robusta check below clears it whenever the device name lacks "robusta". It therefore
        // ends true only when the name contains robusta and also chef or deen (without montana),
        // and a depth editor was found. In every other case it ends false.
        if (deviceInfo.contains("montana")) {
            sUseDepthOverride = false;
            isMontana = true;

        } else if (deviceInfo.contains("chef")) {
            isChefDevice = true;
            if (DEPTH_EDITOR_EXIST) {
                sUseDepthOverride = true;
            }
        } else if (deviceInfo.contains("deen")) {
            isDeenDevice = true;
            if (DEPTH_EDITOR_EXIST) {
                sUseDepthOverride = true;
            }
        }
        if (deviceInfo.contains("robusta")) {
            isRobustaDevice = true;
        } else {
            sUseDepthOverride = false;
        }

        // Built at init time; isMicroVideoName returns false until this has run. The pattern has
        // no anchors and uses an unescaped '.', so find() matches names that merely contain the
        // shape.
        sMicroVideoPattern = Pattern.compile("IMG_[a-zA-Z0-9_]+_MP+.(JPG|jpg|JPEG|jpeg)");
    }

    /**
     * Re-reads density, screen width and height, and real height the same way initDisplayConfig
     * does. It does not recompute thumbnail sizes, editor detection or device flags. The choice
     * between window bounds and display metrics follows the same isOnCliDisplay rule.
     */
    public static void refreshScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        Rect rect = windowManager.getCurrentWindowMetrics().getBounds();
        Logger.debug(TAG, "refresh bound size " + rect.width() + " x " + rect.height() + ",  metrics size " + metrics.widthPixels + " x " + metrics.heightPixels);
        String sizeSource;
        if (ActivityStateUtils.isOnCliDisplay(context)) {
            setScreenHeight(rect.height());
            setScreenWidth(rect.width());
            sizeSource = "refresh cli use bound";
        } else {
            setScreenHeight(metrics.heightPixels);
            setScreenWidth(metrics.widthPixels);
            sizeSource = "refresh use metrics size";
        }
        Logger.debug(TAG, sizeSource);
        Point realSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(realSize);
        setRealHeight(realSize.y);
    }

    /**
     * Sizes are taken from the long and short screen edges, whatever the orientation. The
     * thumbnail target is 90% of the long edge, or 50% when that edge is under 1920, and the
     * second value is a quarter of the short edge. The screennail is half the long edge. For
     * example, 1080×2400 gives 2160, 270 and 1200, while 720×1600 gives 800, 180 and 800.
     */
    private static void applyLayoutSizes(DisplayMetrics metrics, Resources resources) {
        int width = Math.max(metrics.heightPixels, metrics.widthPixels);
        int height = Math.min(metrics.heightPixels, metrics.widthPixels);
        MediaItem.setThumbnailSizes((int) ((width * (width < 1920 ? (float) 0.5 : (float) 0.9))), height / 4);
        ScreenLayout.setScreennailSize(width / 2);
    }

    /**
     * Two bytes per char, low byte first (UTF-16LE without a byte-order mark): "A" (0x0041)
     * becomes 0x41, 0x00. Surrogate pairs are written as their two chars, and a null input throws
     * NullPointerException.
     */
    public static byte[] toUtf16Bytes(String input) {
        byte[] data = new byte[input.length() * 2];
        char[] chars = input.toCharArray();
        int index = 0;
        for (char ch : chars) {
            data[index++] = (byte) (ch & 0xff);
            data[index++] = (byte) (ch >> 8);
        }
        return data;
    }

    /**
     * Lower-cases with Locale.US before hashing, so "IMG.JPG" and "img.jpg" hash alike and the
     * result does not depend on the device locale.
     */
    public static int hashIgnoreCase(String value) {
        return value.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Cover index for a group. It reuses the best-choice index stored for the first item's folder
     * when that index lies in 0..size-1. Otherwise it picks a random index among the first 14
     * items (fewer if the group is smaller) and stores it for next time. For example, 20 items
     * with no stored choice give a random 0–13, and a stored 25 with 20 items is discarded and
     * replaced. The list must be non-empty, since get(0) is read first.
     */
    public static int findCoverIndex(ArrayList<MediaItem> galleryBuffer, Activity activity) {
        int shotCount = galleryBuffer.size();
        int groupId = queryGroupId(galleryBuffer.get(0).getFilePath(), activity);
        if (groupId >= 0 && groupId <= shotCount - 1) {
            return groupId;
        }
        // candidateList.get(0) is the same first item as galleryBuffer.get(0), so the new choice
        // is saved under the folder it was looked up by.
        List<MediaItem> candidateList = new ArrayList<>();
        int topComparatorCount = Math.min(galleryBuffer.size(), 14);
        for (int idx = 0; idx < topComparatorCount; idx++) {
            candidateList.add(galleryBuffer.get(idx));
        }
        int topIndex = (shotCount >= 14 ? 14 : shotCount);
        int newGroupId = randomInt(topIndex);
        String sortedId = candidateList.get(0).getFilePath();
        updateGroupId(sortedId, newGroupId, activity);
        return newGroupId;
    }

    /**
     * Creates a new Random per call. end must be positive or nextInt throws
     * IllegalArgumentException; findCoverIndex always passes at least 1 for a non-empty list.
     */
    public static int randomInt(int end) {
        return new Random().nextInt(end);
    }

    /**
     * The folder key is the path up to, but not including, its last '/'; for example
     * "/sdcard/DCIM/Camera/a.jpg" becomes "/sdcard/DCIM/Camera". A path with no '/' makes
     * substring throw.
     */
    private static void updateGroupId(String firstPath, int groupId, Context context) {
        String leadPath = firstPath.substring(0, firstPath.lastIndexOf('/'));
        ContentResolver resolver = context.getContentResolver();
        GroupBucketHelper.insertBestChoice(resolver, groupId, leadPath);
    }

    /**
     * Reads the stored best choice under the same folder key that updateGroupId writes. A missing
     * value gives -1, which findCoverIndex treats as out of range. A non-numeric stored value
     * makes parseInt throw NumberFormatException.
     */
    private static int queryGroupId(String firstPath, Context context) {
        String leadPath = firstPath.substring(0, firstPath.lastIndexOf('/'));
        ContentResolver resolver = context.getContentResolver();
        String groupId = GroupBucketHelper.getBestChoiceByPath(resolver, leadPath);
        return groupId != null ? Integer.parseInt(groupId) : -1;
    }

    /**
     * The edge, in pixels, that thumbnails are decoded to.
     */
    public static int getThumbnailSize() {
        return MediaItem.getTargetSize(MediaItem.TYPE_THUMBNAIL);
    }

    /**
     * The longest album name that can be typed in.
     */
    public static int getMaxTitleLength() {
        return GalleryAppImpl.getInstance().getResources().getInteger(R.integer.album_new_folder_name_length);
    }

    /**
     * Uses the application instance's display metrics, so it needs no activity.
     */
    public static int dpToPx(int dp) {
        return dpToPx(GalleryAppImpl.getInstance(), dp);
    }

    /**
     * Image requests pause while a list scrolls and resume once it settles.
     */
    public static void setScrollIdle(Activity activity, boolean idle) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // The destroyed check comes first because Glide.with rejects a destroyed activity with an
        // exception.
        if (idle) {
            Glide.with(activity).resumeRequests();
        } else {
            Glide.with(activity).pauseRequests();
        }
    }

    /**
     * An album is being deleted: whoever watches the groups (the album lists) reloads.
     */
    public static void notifyAlbumDelete() {
        GalleryAppImpl.getInstance().getContentResolver()
                .notifyChange(GalleryContract.GroupsContract.groupsUri, null);
    }

    /**
     * An HDR shot: the camera marks its file name with _HDR.
     */
    public static boolean isHdr(MediaItem item) {
        if (item == null) {
            return false;
        }
        String name = item.getName();
        return TextUtils.equals(item.getMimeType(), "image/jpeg") && name != null && name.endsWith("_HDR");
    }

    /**
     * A picture whose size is not known yet (the camera is still writing it) cannot be zoomed.
     */
    public static boolean isZoomDisabled(MediaItem item) {
        // isSpecialPlaceholder returns false for every item, so this reduces to isUnknownSize:
        // zoom is off only when both width and height are at least 99999999.
        return isUnknownSize(item.getWidth(), item.getHeight()) || isSpecialPlaceholder(item);
    }

    /**
     * The album the photo timeline shows: the camera's.
     */
    public static int getCurrentAlbumKey() {
        return Constants.CAMERA_BUCKET_ID;
    }

    /**
     * Entering selection on the album grid starts from the top again while the activity is
     * resetting its pages.
     */
    public static boolean needsScrollReset(AbstractGalleryActivity activity) {
        return activity.isResetState();
    }

    /**
     * The album grid is in folder mode, where folders are picked to be merged.
     */
    public static boolean isMerged(AbstractGalleryActivity activity) {
        return activity.isFolderModeEnabled();
    }

    /**
     * A PC is remote-controlling the phone through ReadyFor.
     */
    public static boolean isOpenDroidRc() {
        ReadyForClient client = GalleryAppImpl.getInstance().getReadyForClient();
        return client != null && client.isActive();
    }

    public static void resetCloudTips() {
        GalleryAppImpl.getInstance().setTipVisible(false);
    }

    /**
     * The first run is over once the media it started with has changed.
     */
    public static void onFirstRunMediaChanged() {
        GalleryAppImpl.getInstance().setFirstRunFlag(false);
    }

    /**
     * The ReadyFor (phone-to-PC) service can be reached on this device.
     */
    public static boolean isReadyForSupported() {
        return GalleryAppImpl.getInstance().getReadyForClient() != null;
    }

    /**
     * The album grid shows the ReadyFor entry besides the albums.
     */
    public static boolean isExtraEntryVisible() {
        return FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR) && isReadyForSupported();
    }

    /**
     * The widget-style page title is not drawn while the window is split.
     */
    public static boolean isHeaderHidden(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    public static boolean isInLockedMode(AbstractGalleryActivity activity) {
        return activity.isPortraitLocked();
    }

    /**
     * The date of a timeline day, given as days since 1 January 1970.
     */
    public static String formatDayLabel(Context context, int day) {
        // day × DAY_IN_MILLIS is computed in long, so large day numbers do not overflow. The
        // product is a UTC midnight, and FORMAT_UTC formats it in UTC, so the date does not move
        // with the device's time zone. For example, day 1 is 86,400,000 ms and is shown as 2
        // January 1970 in the locale's format.
        return DateUtils.formatDateTime(context, day * DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_UTC);
    }

    /**
     * Switches tabs by simulating a click on the photos tab view, so that view's own click handler
     * does the work. Nothing happens when the activity's layout has no such view.
     */
    public static void switchToPhotosTab(Activity activity) {
        View tab = activity.findViewById(R.id.tab_time);
        if (tab != null) {
            tab.performClick();
        }
    }

    public static boolean isSdkAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    /**
     * Returns the bytes available to the app on the primary external storage, computed as block
     * size × available blocks. The log shows whole gigabytes by integer division, so 5,368,709,120
     * bytes logs as 5 GB.
     */
    public static long getAvailableStorage() {
        StatFs statFS = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFS.getBlockSizeLong();
        long freeSpace = blockSize * statFS.getAvailableBlocksLong();
        Logger.debug("GalleryUtils", "available space " + freeSpace + " bytes " + freeSpace / 1024 / 1024 / 1024 + " GB");
        return freeSpace;
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static void setScreenWidth(int width) {
        sScreenWidth = width;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static void setScreenHeight(int height) {
        sScreenHeight = height;
    }

    /**
     * Records the calling thread; checkRenderThread compares the current thread against it.
     */
    public static void setRenderThread() {
        sRenderThread = Thread.currentThread();
    }

    /**
     * Warns at most once per process. The first call made on the recorded render thread logs a
     * stack trace and sets the flag, and every later call returns at once. Before setRenderThread
     * runs, the recorded thread is null, so no call matches.
     */
    public static void checkRenderThread() {
        if (sRenderThreadWarned) return;
        if (Thread.currentThread() == sRenderThread) {
            sRenderThreadWarned = true;
            Throwable t = new Throwable("Should not do this in render thread");
            Logger.warn("GalleryUtils", t);
        }
    }

    /**
     * Stores an int under "density" in the default preferences. This value is separate from the
     * static density field that scaleByDensity uses, and getDensity returns 0 until it is set.
     */
    public static void setDensity(Context context, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("density", value).commit();
    }

    public static int getDensity(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("density", 0);
    }

    /**
     * defaultScaleRatio (28) is also the length the burst-prefix helpers cut a name to when their
     * parsing fails.
     */
    public static int getDefaultScaleRatio() {
        return defaultScaleRatio;
    }

    public static int getFallbackScaleRatio() {
        return fallbackScaleRatio;
    }

    /**
     * The flags from here on are stored in the default shared preferences and written with
     * commit(), which blocks until the value is on disk.
     */
    public static void setCallFromCamera(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("call_from_camera", value).commit();
    }

    public static boolean isCallFromCamera(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("call_from_camera", false);
    }

    public static void setMotoCloudPackage(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("moto_cloud_package_name", value).commit();
    }

    public static boolean isMotoCloudPackage(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("moto_cloud_package_name", false);
    }

    public static void setLongPress(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("long_press", value).commit();
    }

    public static boolean isLongPress(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("long_press", false);
    }

    public static void setLocalTimePageCount(int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance());
        pref.edit().putInt("localtimepage_totlacount", value).commit();
    }

    public static int getLocalTimePageCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance());
        return pref.getInt("localtimepage_totlacount", 0);
    }

    public static void setLocalTimePageTime(long time) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance());
        pref.edit().putLong("localtimepage_totlacount_time", time).commit();
    }

    /**
     * Returns 100 when no time has been saved; the page count above returns 0 in the same case.
     */
    public static long getLocalTimePageTime() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance());
        return pref.getLong("localtimepage_totlacount_time", 100);
    }

    public static void setRealHeight(int height) {
        realHeight = height;
    }

    public static int getScreenRealHeight() {
        return realHeight;
    }

    /**
     * The search-tip values live in the private "Gallery_Preference" file, not in the default
     * preferences used by the methods above. The same key in the other store holds a different
     * value.
     */
    public static void setSearchBigTipLast(long lasttime) {
        SharedPreferences pref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        pref.edit().putLong("search_multimodal_big_tip_last", lasttime).commit();
    }

    public static long getSearchBigTipLast() {
        SharedPreferences pref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        return pref.getLong("search_multimodal_big_tip_last", 0);
    }

    public static void setSearchBigTipCount(int count) {
        SharedPreferences pref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        pref.edit().putInt("search_multimodal_big_tip_count", count).commit();
    }

    public static int getSearchBigTipCount() {
        SharedPreferences pref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        return pref.getInt("search_multimodal_big_tip_count", 0);
    }

    public static void setSearchBigTipShown() {
        putPrefBoolean("search_multimodal_big_tip_shown", true);
    }

    public static boolean isSearchBigTipShown() {
        return getPrefBoolean("search_multimodal_big_tip_shown", false);
    }

    public static void setSearchSmallTipShown() {
        putPrefBoolean("search_multimodal_small_tip_shown", true);
    }

    public static void setSearchMultimodalEnabled(boolean pref) {
        putPrefBoolean("search_multimodal_enable", pref);
    }

    public static void setSearchMultimodalScanned() {
        putPrefBoolean("search_multimodal_scanned", true);
    }

    /**
     * Returns true only when the search feature flag is on, the search manager exists, the system
     * reports search enabled, and the local preference is also true. The local preference defaults
     * to the system value. Tracing the cases: system on returns the local value; system off
     * returns false whether the local value is on or off.
     */
    public static boolean isSearchMultimodalEnabled() {

        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCHTAB)) {
            return false;
        }
        MultiModalSearchManager instance = MultiModalSearchManager.getInstance();
        if (instance == null) {
            return false;
        }

        boolean systemMode = instance.isSystemEnabled();
        boolean liveSearch = getPrefBoolean("search_multimodal_enable", systemMode);
        Logger.debug(TAG, "getSearchMultiModalEnabled systemValue " + systemMode + " localValue " + liveSearch);
        if (systemMode || !liveSearch) {
            return liveSearch;
        }
        return false;
    }

    public static boolean isSearchMultimodalScanned() {
        return getPrefBoolean("search_multimodal_scanned", false);
    }

    public static void markSearchScanned() {
        putPrefBoolean("search_multimodal_scanned", false);
    }

    public static void setCloudNetwork(int pref) {
        SharedPreferences sharedPref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("cloud_network", pref);
        editor.commit();
    }

    /**
     * -1 means no network choice has been saved.
     */
    public static int getCloudNetwork() {
        SharedPreferences sharedPref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        return sharedPref.getInt("cloud_network", -1);
    }

    public static boolean isCloudPath(Path2 path) {
        return "cloud".equals(path.getPrefix());
    }

    /**
     * Needs both a cloud content provider installed (see hasCloudProvider) and the app's cloud
     * manager reporting itself available. The provider check runs first, so getCloudManager is not
     * consulted when no provider exists.
     */
    public static boolean isCloudReady() {
        return hasCloudProvider(GalleryAppImpl.getInstance()) && GalleryAppImpl.getInstance().getCloudManager().isAvailable();
    }

    /**
     * Stores colorMode as 0 when the configuration reports a wide colour gamut and 1 when it does
     * not. When the default display is wide-gamut, it also replaces colorSpace with that display's
     * preferred wide-gamut space; otherwise colorSpace keeps its previous value. Any failure is
     * logged and leaves both fields as they were.
     */
    public static void updateColorMode() {
        try {
            if (GalleryAppImpl.getInstance() == null || GalleryAppImpl.getInstance().getContext() == null
                    || (GalleryAppImpl.getInstance().getContext().getResources() == null))
                return;
            Context context = GalleryAppImpl.getInstance().getContext();
            boolean wide = context.getResources().getConfiguration().isScreenWideColorGamut();
            colorMode = (wide ? 0 : 1);
            Logger.debug(TAG, "updateCurrentColorMode ScreenWideColorGamut  " + wide);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (display != null && display.isWideColorGamut()) {
                colorSpace = display.getPreferredWideGamutColorSpace();
                Logger.debug(TAG, "updateCurrentColorMode getSupportedColorModes  colorSpace: " + colorSpace.getName());
            }
        } catch (Exception e) {
            Logger.errorTrace("GalleryUtils", "updateCurrentColorMode get current color mode exception", e);
        }
    }

    /**
     * Compares with colorModeWide, which is 1, the value updateColorMode stores when the
     * configuration does not report a wide colour gamut. colorMode starts at 0, so this stays
     * false until updateColorMode has run on such a screen.
     */
    public static boolean isWideColorMode() {
        return colorMode == colorModeWide;
    }

    public static ColorSpace getColorSpace() {
        return colorSpace;
    }

    public static void setScreenLockPortrait(boolean pref) {
        putPrefBoolean("screen_lock_portrait", pref);
    }

    public static boolean isScreenLockPortrait() {
        return getPrefBoolean("screen_lock_portrait", false);
    }

    public static void setCloudLoggedIn(boolean loggedIn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance().getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("cloud_log_in", loggedIn).commit();
    }

    public static boolean isCloudLoggedIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance().getContext());
        return prefs.getBoolean("cloud_log_in", false);
    }

    public static void setClassifyStarted() {
        putPrefBoolean("classify_started", true);
    }

    public static boolean isClassifyStarted() {
        return getPrefBoolean("classify_started", false);
    }

    public static void setCtaBasicAgreedOnly(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("cta_basic_agreen_only", value).commit();
    }

    public static boolean isCtaBasicAgreedOnly(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("cta_basic_agreen_only", false);
    }

    public static void setCtaPermissionClicked(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("cta_permission_click", value).commit();
    }

    public static boolean isCtaPermissionClicked(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("cta_permission_click", false);
    }

    /**
     * Both dimensions must be at least 99999999; one large and one normal value still counts as a
     * known size.
     */
    public static boolean isUnknownSize(int width, int height) {
        return (width >= 99999999 && height >= 99999999);
    }

    public static boolean isL18Model() {
        return isL18Model;
    }

    public static boolean isZ2132Model() {
        return (Build.MODEL.contains("Z2132"));
    }

    /**
     * Null when detectEditors has not run or found no editor of that type.
     */
    private static ResolveInfo getEditorInfo(int type) {
        if (sEditorResolveMap != null) {
            return sEditorResolveMap.get(type);
        }
        return null;
    }

    /**
     * Each editor check logs and returns the flag detectEditors set, and all of them stay false
     * until it runs.
     */
    public static boolean isDepthEditorExist() {
        Logger.debug("EditorProbe", "DEPTH_EDITOR_EXIST:" + DEPTH_EDITOR_EXIST);
        return DEPTH_EDITOR_EXIST;
    }

    public static boolean is360EditorExist() {
        Logger.debug("EditorProbe", "MOD_360_EDITOR_EXIST:" + MOD_360_EDITOR_EXIST);
        return MOD_360_EDITOR_EXIST;
    }

    public static boolean isLayerEditorExist() {
        Logger.debug("EditorProbe", "LAYER_EDIT_EXIST:" + LAYER_EDITOR_EXIST);
        return LAYER_EDITOR_EXIST;
    }

    public static boolean isPortraitEditorExist() {
        Logger.debug("EditorProbe", "PORTRAIT_EDIT_EXIST:" + PORTRAIT_EDITOR_EXIST);
        return PORTRAIT_EDITOR_EXIST;
    }

    public static boolean isDocumentEditorExist() {
        Logger.debug(TAG, "DOCUMENT_EDIT_EXIST:" + DOCUMENT_EDITOR_EXIST);
        return DOCUMENT_EDITOR_EXIST;
    }

    /**
     * Classifies an ImageItem2 once, then marks it checked so later calls return at once. For an
     * ImageItem, micro-video naming is tried first: if the file really is a micro video, its
     * VideoInfo is attached when parsed, and classification stops. Otherwise, when any editor was
     * detected, the special-type content provider is queried by media id, and its first column is
     * mapped to one flag. With no editor detected nothing is set and the item stays unchecked, so
     * it is examined again on the next call.
     */
    public static void detectSpecialType(MediaItem dataSource, ContentResolver contentResolver) {
        if (dataSource == null) {
            return;
        }
        if (dataSource instanceof ImageItem2) {
            ImageItem2 imgItem = (ImageItem2) dataSource;
            if (imgItem.isSpecialTypeChecked()) {
                return;
            }
            if (dataSource instanceof ImageItem) {
                ImageItem item = (ImageItem) dataSource;
                String path = item.getFilePath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    String fileName = file.getName();
                    if (isMicroVideoName(fileName)) {
                        // The name pattern only pre-filters; MicroVideoParser checks the file
                        // itself. A confirmed micro video is marked checked even if parseVideoInfo
                        // returns null, in which case neither the flag nor the video info is set.
                        boolean isMicroVideo = MicroVideoParser.isMicroVideo(dataSource.getFilePath(), false);
                        if (isMicroVideo) {
                            VideoInfo info = MicroVideoParser.parseVideoInfo(dataSource.getFilePath());
                            if (info != null) {
                                item.setMicroVideo(isMicroVideo);
                                item.setVideoInfo(info);
                            }
                            imgItem.setSpecialTypeChecked(true);
                            return;
                        }
                    }
                }
            }
            if (GalleryUtils.isDepthEditorExist() || GalleryUtils.is360EditorExist()
                    || GalleryUtils.isLayerEditorExist() || GalleryUtils.isPortraitEditorExist()
                    || GalleryUtils.isDocumentEditorExist()) {
                Cursor cursor = null;
                try {
                    // The query URI is the provider's base with "type/<media id>" appended, and
                    // only the first column of the first row is read.
                    cursor = contentResolver.query(Uri.withAppendedPath(Uri.parse("content://com.motorola.camera3.provider.photos.specialtype"), "type/" + imgItem.getMediaId()), null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        String motorolaType = cursor.getString(0);
                        if (motorolaType != null) {
                            Logger.debug(TAG, "motoralType " + motorolaType);
                            // The depth, 360 image, 360 video and portrait strings compare
                            // ignoring case; the layer, document and stabilization strings compare
                            // exactly. An unmatched or null type sets no flag, but the item is
                            // still marked checked.
                            if ("com.motorola.camera.SpecialType.Depth".equalsIgnoreCase(motorolaType)
                                    || "com.motorola.ts.camera.DEPTH_BOKEH_SPECIAL_TYPE".equalsIgnoreCase(motorolaType)) {
                                imgItem.setDepth(true);
                            } else if ("com.motorola.camera.SpecialType.Image360Type".equalsIgnoreCase(motorolaType)) {
                                imgItem.setImage360(true);
                            } else if ("com.motorola.camera.SpecialType.Video360Type".equalsIgnoreCase(motorolaType)) {
                                imgItem.setVideo360(true);
                            } else if ("com.motorola.camera.SpecialType.Portrait".equalsIgnoreCase(motorolaType)) {
                                imgItem.setPortrait(true);
                            } else if ("com.motorola.camera.SpecialType.Layer".equals(motorolaType)) {
                                imgItem.setLayer(true);
                            } else if ("com.motorola.camera.SpecialType.Doc".equals(motorolaType)) {
                                imgItem.setDocument(true);
                            } else if ("com.motorola.camera.SpecialType.ImageStabilizationAI".equals(motorolaType)) {
                                imgItem.setStabilization(true);
                            }
                        }
                    }
                    imgItem.setSpecialTypeChecked(true);
                } catch (Exception e) {
                    Logger.errorTrace(TAG, "query motorla content provider exception ", e);
                } finally {
                    // A non-null cursor is closed here. A null cursor, from a null query result or
                    // an exception before the query returned, falls back to applySpecialType,
                    // which classifies by file name and marks the item checked. An exception after
                    // the cursor was obtained is only logged, leaving the item unchecked.
                    if (cursor != null) {
                        cursor.close();
                    } else {
                        applySpecialType(imgItem);
                    }
                }
            } else if (GalleryUtils.is360EditorExist()) {
                applySpecialType(imgItem);
            }
        }
    }

    /**
     * Fallback classification by file name. A "360_" name becomes a 360 video when its media type
     * is in isSpecialMediaType's set, and a 360 image only when isSpecialPlaceholder is true. It
     * marks the item checked on every call.
     */
    private static void applySpecialType(ImageItem2 imageItem2) {
        if (is360Item(imageItem2, null)) {
            if (isSpecialMediaType(imageItem2.getMediaType())) {
                imageItem2.setVideo360(true);
            } else if (isSpecialPlaceholder(imageItem2)) {
                imageItem2.setImage360(true);
            }
        }

        imageItem2.setSpecialTypeChecked(true);
    }

    /**
     * Rewrites videoPath on the item's existing VideoInfo in place. It does nothing for
     * non-ImageItem2 items, for items not flagged as micro video, or when no info is attached.
     */
    public static void updateMicroVideoVideoPath(MediaItem item, String videoPath) {
        if (item instanceof ImageItem2) {
            ImageItem2 imageItem = (ImageItem2) item;
            if (imageItem.isMicroVideo()) {
                VideoInfo info = imageItem.getVideoInfo();
                if (info != null) {
                    info.videoPath = videoPath;
                }
            }
        }
    }

    /**
     * Returns false for every item, so isZoomDisabled and applySpecialType reduce to their other
     * conditions.
     */
    public static boolean isSpecialPlaceholder(MediaItem albumComparator) {
        return false;
    }

    /**
     * True for exactly seven media-type values: 4, 6, 8, 10, 11, 18 and 19.
     */
    public static boolean isSpecialMediaType(int i) {
        return i == 4 || i == 6 || i == 8 || i == 10 || i == 11 || i == 18 || i == 19;
    }

    /**
     * Reads the width from the EXIF ImageWidth tag as text, without decoding pixels. An empty path
     * or a read failure gives "". A file without the tag gives null, since
     * ExifInterface.getAttribute returns null for a missing tag.
     */
    public static String getImageWidth(String filePath) {
        String outWidth = "";
        if (TextUtils.isEmpty(filePath)) {
            return outWidth;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            outWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {

        }
        return outWidth;
    }

    /**
     * Same as getImageWidth, but reads the ImageLength tag, which holds the image height.
     */
    public static String getImageHeight(String filePath) {
        String outHeight = "";
        if (TextUtils.isEmpty(filePath)) {
            return outHeight;
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            outHeight = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {

        }
        return outHeight;
    }

    /**
     * Parses the container's location string into {latitude, longitude}. It returns {0, 0} when
     * the URI, the context or the location is missing, or when parsing fails (see hasLocation).
     * Example: in "+37.4220-122.0841/" the second sign is at index 8, so latitude is "+37.4220".
     * No later sign follows, so longitude runs to the last character, excluded, giving
     * "-122.0841". With an altitude, as in "+37.4220-122.0841+30.000/", the sign at index 17 ends
     * the longitude there.
     */
    public static double[] getVideoLocation(Context context, Uri uri) {
        double[] latLong = {0.0, 0.0};
        if (uri != null && context != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                if (!TextUtils.isEmpty(location)) {
                    String trimmed = location.trim();
                    // the longitude starts at the first sign character after the latitude's own
                    // and ends before an optional altitude sign
                    int splitIndex = -1;
                    int endIndex = location.length() - 1;
                    for (int idx = 1; idx < trimmed.length(); idx++) {
                        if (trimmed.charAt(idx) == '-' || trimmed.charAt(idx) == '+') {
                            if (splitIndex == -1) {
                                splitIndex = idx;
                            } else {
                                endIndex = idx;
                                break;
                            }
                        }
                    }
                    // Without a second sign the string is not split and {0, 0} is returned.
                    if (splitIndex != -1) {
                        // Parsed as float before widening to double, so only about seven
                        // significant digits survive.
                        float latitude = Float.parseFloat(location.substring(0, splitIndex));
                        float longitude = Float.parseFloat(location.substring(splitIndex, endIndex));
                        Logger.debug(TAG, "location = [" + latitude + " , " + longitude + " ]");
                        latLong[0] = latitude;
                        latLong[1] = longitude;
                    }
                }
            } catch (Throwable e) {
                Logger.error(TAG, "Exception e : " + e);
            } finally {
                try {
                    retriever.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return latLong;
    }

    /**
     * Zeroes the first 16 entries, then sets entries 0, 5 and 15 to -closeup, 8 to scale, 9 to
     * move, and 10 and 11 to 1. The array needs at least 16 elements or Arrays.fill throws.
     */
    public static void setScaleMatrix(float[] array, float scale, float move, float closeup) {
        Arrays.fill(array, 0, 16, (float) 0.0);
        array[15] = array[5] = array[0] = -closeup;
        array[8] = scale;
        array[9] = move;
        array[10] = array[11] = (float) 1.0;
    }

    /**
     * Opens the document editor for one image with request code 4, the same code the other editor
     * launchers use, so results from every editor arrive under one code. Any launch failure,
     * including a missing activity, is logged instead of thrown.
     */
    private static void startDocumentEditor(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName component = new ComponentName("com.motorola.camera3", "com.motorola.camera.editor.DocEditorActivity");
            intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setComponent(component);
            intent.setAction("android.motorola.action.DOCUMENT_IMAGE_EDITOR");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setDataAndType(uri, "image/*");
            intent.setData(uri);
            activity.startActivityForResult(intent, 4);
        } catch (Exception e) {
            Logger.error(TAG, "startDocumentEditor, Exception = " + e);
        }
    }

    /**
     * Launches the 360 image or video editor by explicit component with the item URI and request
     * code 4. Unlike startDocumentEditor it does not catch, so a missing activity reaches the
     * caller as ActivityNotFoundException.
     */
    public static void start360Editor(Activity activity, Uri uri, boolean isImage) {
        Intent intent = new Intent("android.intent.action.MAIN");
        ComponentName component;
        if (isImage) {
            component = new ComponentName("com.motorola.cameramod", "com.motorola.cameramod.edit360.image.Image360EditorActivity");
        } else {
            component = new ComponentName("com.motorola.cameramod", "com.motorola.cameramod.edit360.video.Video360EditorActivity");
        }

        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setComponent(component);
        intent.setData(uri);
        activity.startActivityForResult(intent, 4);
    }

    private static void startLayerEditor(Activity activity, Uri uri) {
        Intent intent = new Intent("android.intent.action.MAIN");
        ComponentName component = new ComponentName("com.motorola.photoeditor", "com.android.gallery3d.filtershow.FilterShowLayerActivity");
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setComponent(component);
        intent.setData(uri);
        activity.startActivityForResult(intent, 4);
    }

    private static void startPortraitEditor(Activity activity, Uri uri) {
        Intent intent = new Intent("android.intent.action.MAIN");
        ComponentName component = new ComponentName("com.motorola.camera2", "com.motorola.camera.provider.photos.PortraitActivity");
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setComponent(component);
        intent.setData(uri);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * Opens the still-image camera in a new task, clearing any activities above it if it is
     * already running. A missing camera activity is logged rather than thrown.
     */
    public static void startCameraActivity(Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.errorTrace(TAG, "Camera activity previously detected but cannot be found", e);
        }
    }

    /**
     * NEW_TASK lets a non-activity context make this call, and CLEAR_TOP brings an existing
     * instance forward by finishing the activities above it.
     */
    public static void startGalleryActivity(Context context) {
        context.startActivity(new Intent(context, GalleryActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Bottom sheet offering the special editor for editorType alongside the built-in editor. It
     * returns null when the dialog cannot be built, or when the item's special type has no
     * SpecialTypeInfo. Otherwise it returns the shown dialog, even if filling its rows fails part
     * way. editorType uses the detectEditors numbers: 3 opens the 360 image editor, 4 the layer
     * editor, 5 the portrait editor, and 6 the document editor, also setting
     * documentEditRequested. Any other value only dismisses the sheet.
     */
    public static Dialog showEditorChooserDialog(Activity activity, int editorType, ImageItem2 item,
                                                 ProcessingAwarePage.EditorCallback callback) {
        View view;
        BottomDialog dialog;
        try {
            view = LayoutInflater.from(activity).inflate(R.layout.dialog_editor_chooser, null);
            BottomDialog.Builder builder = new BottomDialog.Builder(activity, getActionDialogTheme(activity));
            builder.setCustomView(view);
            dialog = builder.create();
        } catch (Exception e) {
            Logger.error(TAG, "Cannot get ActionDialog Builder, return AlertDialog Builder");
            return null;
        }
        try {
            // The sheet is shown before its rows get their listeners and labels.
            dialog.show();
            SpecialPhotoResolver.SpecialTypeInfo specialInfo = SpecialPhotoResolver.getSpecialType(item.getSpecialType());
            if (specialInfo == null) {
                return null;
            }
            LinearLayout layerEditorLayout = (LinearLayout) view.findViewById(R.id.ll_layer_editor_layout);
            layerEditorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editorType == 3) {
                        start360Editor(activity, item.getContentUri(), true);
                    } else if (editorType == 4) {
                        startLayerEditor(activity, item.getContentUri());
                    } else if (editorType == 5) {
                        startPortraitEditor(activity, item.getContentUri());
                    } else if (editorType == 6) {
                        item.documentEditRequested = true;
                        startDocumentEditor(activity, item.getContentUri());
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // The label and icon come from the ResolveInfo that detectEditors recorded for this
            // type. If none was recorded, this throws NullPointerException, which is caught below.
            // The dialog is then returned without the built-in editor row's listener.
            ResolveInfo resolveInfo = getEditorInfo(editorType);
            TextView titleView = (TextView) layerEditorLayout.findViewById(R.id.tv_layer_editor_title);
            TextView contentView = (TextView) layerEditorLayout.findViewById(R.id.tv_layer_editor_content);
            ImageView iconView = (ImageView) layerEditorLayout.findViewById(R.id.iv_layer_editor_icon);
            titleView.setText(resolveInfo.activityInfo.loadLabel(activity.getPackageManager()));
            contentView.setText(specialInfo.getEditorDescription());
            iconView.setImageDrawable(resolveInfo.activityInfo.loadIcon(activity.getPackageManager()));
            ((LinearLayout) view.findViewById(R.id.ll_photos_editor_layout))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onPhotosEditorChosen();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
            return dialog;
        } catch (Exception e) {
            Logger.error(TAG, "Cannot get ActionDialog Builder, return AlertDialog Builder");
            return dialog;
        }
    }

    /**
     * Maps the display product name to one of four family labels by case-sensitive prefix. An
     * empty or unmatched name falls back to the first label.
     */
    public static String getDeviceModelName() {

        String result = SystemUtils.getDisplayProductName();

        if (!TextUtils.isEmpty(result)) {
            if (result.startsWith("motorola edge")) {
                return "motorola edge";
            } else if (result.startsWith("moto g")) {
                return "moto g";
            } else if (result.startsWith("moto E")) {
                return "moto E";
            } else if (result.startsWith("moto razr")) {
                return "moto razr";
            }
        }

        return "motorola edge";
    }

    /**
     * True when the last path segment starts with "360_". A non-null item's path is used instead
     * of filePath, and a null path gives false.
     */
    public static boolean is360Item(MediaItem item, String filePath) {
        String path = (item != null) ? item.getFilePath() : filePath;
        String[] split;
        if (path != null) {
            split = path.split("/");
            if (split[split.length - 1].startsWith("360_")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the name's prefix up to the BURST marker. The length starts at 3, adds the length of
     * each underscore-split part before the BURST part, then adds 5. For "IMG_20200101_BURST001"
     * that is 3 + 3 + 8 + 5 = 19, giving "IMG_20200101_BURST0". When the computed length exceeds
     * the name, as for "IMG_1" (3 + 3 + 1 = 7 > 5), substring throws. The catch then returns the
     * first 28 characters of a longer name, or "" otherwise; a null name also ends as "".
     */
    public static String getBurstPrefix(MediaItem item) {
        String name = item.getName();
        try {
            String[] parts = name.split("_");
            // prefix length runs up to the BURST marker
            int end = 3;
            for (int idx = 0; idx < parts.length; idx++) {
                if (parts[idx].contains("BURST")) {
                    end += 5;
                    break;
                }
                end += parts[idx].length();
            }
            return name.substring(0, end);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(name) && name.length() > getDefaultScaleRatio()) {
                name = name.substring(0, getDefaultScaleRatio());
            } else {
                name = "";
            }
            Logger.error(TAG, "");
        }
        return name;
    }

    /**
     * Same computation as getBurstPrefix, applied to a bare name. The truncated or empty fallback
     * is used only when the computation throws.
     */
    public static String getBurstPrefixOfName(String name) {
        String prefix;
        try {
            String[] parts = name.split("_");
            // prefix length runs up to the BURST marker
            int end = 3;
            for (int idx = 0; idx < parts.length; idx++) {
                if (parts[idx].contains("BURST")) {
                    end += 5;
                    break;
                }
                end += parts[idx].length();
            }
            return name.substring(0, end);
        } catch (Exception e) {
            prefix = !TextUtils.isEmpty(name) && name.length() > getDefaultScaleRatio()
                    ? name.substring(0, getDefaultScaleRatio()) : "";
            Logger.error(TAG, "");
        }
        return prefix;
    }

    /**
     * Returns an empty list when getBurstPrefix gives "". Otherwise it lists the file path of
     * every item in the item's parent media set, in the set's order, without filtering by prefix.
     */
    public static List<String> getBurstFilePaths(MediaItem item, DataManager dataManager) {
        List<String> paths = new ArrayList<>();
        if (TextUtils.isEmpty(getBurstPrefix(item))) {
            return paths;
        }
        MediaSet mediaSet = dataManager.getMediaSet(item.getPath().getParent().toString());
        if (mediaSet != null) {
            for (MediaItem child : mediaSet.getMediaItems(0, mediaSet.getMediaItemCount())) {
                paths.add(child.getFilePath());
            }
        }
        return paths;
    }

    /**
     * Reads from the private "Gallery_Preference" file; a null or empty key gives false whatever
     * the default.
     */
    private static boolean getPrefBoolean(String key, boolean defValue) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        SharedPreferences sharedPref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, defValue);
    }

    /**
     * Distinguishes an unset key from one stored as false; isTrashEnabled relies on this.
     */
    private static boolean hasPref(String key) {
        SharedPreferences sharedPref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        return sharedPref.contains(key);
    }

    /**
     * Writes with commit(), so the value is on disk when this returns; a null or empty key is
     * ignored.
     */
    private static void putPrefBoolean(String key, boolean pref) {
        if (key == null || key.isEmpty()) {
            return;
        }
        SharedPreferences sharedPref = GalleryAppImpl.getInstance().getSharedPreferences("Gallery_Preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, pref).commit();
    }

    /**
     * The key is "screen_cache_key" plus the suffix; for example, orientation 1 with night mode
     * true gives "screen_cache_key1true".
     */
    public static void setScreenCache(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).edit().putBoolean("screen_cache_key" + key, value).commit();
    }

    public static boolean hasScreenCache(String ext) {
        return PreferenceManager.getDefaultSharedPreferences(GalleryAppImpl.getInstance()).getBoolean("screen_cache_key" + ext, false);
    }

    /**
     * Clears the four combinations saveScreenCache can set: orientation 1 or 2, each with night
     * mode true or false.
     */
    public static void clearScreenCache() {
        setScreenCache("1true", false);
        setScreenCache("1false", false);
        setScreenCache("2true", false);
        setScreenCache("2false", false);
    }

    /**
     * Leaves only the current orientation and night-mode combination marked. hasScreenCache is
     * then true only for the combination the cached image was saved under.
     */
    public static void saveScreenCache() {
        clearScreenCache();
        setScreenCache("" + GalleryAppImpl.getInstance().getOrientation() + isNightMode(), true);
    }

    /**
     * Reads the current GL framebuffer as width × height RGBA pixels, 4 bytes each, so it must run
     * on a thread with a current GL context. glReadPixels returns rows starting from the bottom of
     * the framebuffer, so the bitmap is rotated 180° and flipped horizontally before it is
     * compressed. The result is stored in the image cache under "screen_cache_path", kept in
     * memory as the cached bitmap, and marked by saveScreenCache. The method is synchronized so
     * two captures do not interleave, and failures are printed and dropped.
     */
    public static synchronized void captureScreenCache(int width, int height) {
        try {
            ByteBuffer buf = ByteBuffer.allocate(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buf);
            Bitmap rotate = BitmapUtils.flipHorizontal(BitmapUtils.rotateBitmap(bitmap, 180, true));
            byte[] buffer = BitmapUtils.compressToBytes(rotate);
            GalleryAppImpl.getInstance().getImageCache().putData("screen_cache_path", buffer);
            GalleryAppImpl.getInstance().setCachedBitmap(Bitmap.createBitmap(rotate));
            saveScreenCache();
            rotate.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the bytes captureScreenCache stored back into the application's cached bitmap, as
     * ARGB_8888 in the colour space applyColorSpace picks. Nothing changes when the cache has no
     * entry.
     */
    public static void restoreScreenCache() {
        BufferHolder.Buffer dst = MediaItem.getBufferHolder().getBuffer();
        if (GalleryAppImpl.getInstance().getImageCache().getData("screen_cache_path", dst)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            applyColorSpace(options);
            GalleryAppImpl.getInstance().setCachedBitmap(BitmapFactory.decodeByteArray(dst.data, dst.offset, dst.length, options));
        }
    }

    /**
     * Picks sRGB when isWideColorMode is true, and otherwise the stored colorSpace (Display P3
     * until updateColorMode replaces it). A null options object is ignored.
     */
    public static void applyColorSpace(BitmapFactory.Options options) {
        if (options == null) {
            return;
        }
        options.inPreferredColorSpace = isWideColorMode() ? ColorSpace.get(ColorSpace.Named.SRGB) : colorSpace;
    }

    /**
     * True when the intent's URI, taken from its first ClipData item or else from EXTRA_OUTPUT,
     * contains ".cts.fileprovider".
     */
    public static boolean isCtsIntent(Intent intent) {
        Uri uri = getIntentUri(intent);
        if (uri == null || !uri.toString().contains(".cts.fileprovider")) {
            return false;
        }
        return true;
    }

    /**
     * ClipData takes precedence; EXTRA_OUTPUT is read only when no clip URI was found.
     */
    private static Uri getIntentUri(Intent intent) {
        if (intent == null) {
            Logger.error(TAG, "intent is null");
            return null;
        }
        Uri uri = null;
        ClipData clip = intent.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            uri = clip.getItemAt(0).getUri();
        }
        if (uri == null && intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
            uri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        return uri;
    }

    public static void setVideoEditMute(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("video_edit_mute", value).commit();
    }

    public static boolean isVideoEditMuted(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("video_edit_mute", false);
    }

    public static void setUltraHdr(boolean pref) {
        putPrefBoolean("ultra_hdr_on", pref);
    }

    public static boolean isUltraHdrOn() {
        return getPrefBoolean("ultra_hdr_on", true);
    }

    public static void setTrashSlideStatus(Context context, boolean pref) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("trash_slide_status", pref).commit();
    }

    /**
     * An unset key counts as enabled: the first call writes true and returns true, and later calls
     * return the stored value.
     */
    public static boolean isTrashEnabled() {
        boolean bTrashEnabled;
        if (hasPref("trash_enabled")) {
            bTrashEnabled = getPrefBoolean("trash_enabled", true);
            Logger.debug("GalleryUtils", " |getTrashEnabled |bTrashEnabled = " + bTrashEnabled + " |");
            return bTrashEnabled;
        } else {
            bTrashEnabled = false;
            putPrefBoolean("trash_enabled", true);
            Logger.debug("GalleryUtils", " |getTrashEnabled |bTrashEnabled = " + bTrashEnabled + " |");
            return true;
        }
    }

    public static void setTrashEnabled(boolean enabled) {
        putPrefBoolean("trash_enabled", enabled);
        Logger.debug("GalleryUtils", " |setTrashEnabled |bTrashEnabled = " + enabled + " |");
    }

    public static boolean isFirstToTrash(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("first_to_trash", false);
    }

    /**
     * The value markFirstToTrash writes. Nothing in this class changes it, so that method stores
     * true on every call.
     */
    private static boolean firstToTrashDefault = true;

    /**
     * Uses apply(), so the disk write is queued rather than waited for, unlike the commit() calls
     * elsewhere. A read right afterwards still sees the new value in memory.
     */
    public static void markFirstToTrash(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_to_trash", firstToTrashDefault).apply();
    }

    public static void setFirstToGallery(Context context, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("first_to_gallery", value).commit();
    }

    public static boolean isFirstToGallery(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("first_to_gallery", false);
    }

    public static void setZoomInMaxRatio(Context context, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("zoom_in_maximum_scale_ratio", value).commit();
    }

    public static int getZoomInMaxRatio(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("zoom_in_maximum_scale_ratio", 50);
    }

    public static void setJumpPhotoPage(Context context, boolean begin) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("jump_photopage", begin).commit();
    }

    public static boolean isJumpPhotoPage(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("jump_photopage", false);
    }

    public static void setScreenStayOn(boolean enable) {
        putPrefBoolean("screen_stay_on", enable);
    }

    public static boolean isScreenStayOn() {
        return getPrefBoolean("screen_stay_on", false);
    }

    /**
     * Acts only when the user's stay-on preference is set: true adds FLAG_KEEP_SCREEN_ON to the
     * window, and false clears it. With the preference off, this returns without touching the
     * window.
     */
    public static void keepScreenOn(Activity activity, boolean enable) {
        if (activity == null) {
            return;
        }
        boolean stayOn = isScreenStayOn();
        Logger.debug(TAG, "screen_stay_on " + stayOn);
        if (!stayOn) {
            return;
        }
        Window window = activity.getWindow();
        if (enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Returns 24 when no ratio has been saved.
     */
    public static int getDoubleClickScaleRatio(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("double_click_scale_ratio", 24);
    }

    public static void setDoubleClickScaleRatio(Context context, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("double_click_scale_ratio", value).commit();
    }

    public static boolean isPortraitOrientation(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * The threshold is 100 MiB, or 104,857,600 bytes; having exactly that much is not enough.
     */
    public static boolean hasEnoughStorage() {
        return getAvailableStorage() > 100L * 1048576;
    }

    /**
     * Checks whether a media row with the path's id still exists. Images are looked up in the
     * local media table when canUseLocalMedia allows, and otherwise in MediaStore's images; videos
     * are always looked up in MediaStore's videos. A null path, an empty id, a path that is
     * neither image nor video, or a failed query all give false.
     */
    public static boolean isMediaExist(Path2 source) {
        if (source == null || TextUtils.isEmpty(source.getId()) || !(source.isVideo() || source.isImage())) {
            return false;
        }
        Uri baseUri = source.isImage() ? (canUseLocalMedia() ? GalleryContract.LocalMediaContract.localMediaUri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        boolean result = false;
        ContentResolver contentResolver = GalleryAppImpl.getInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(baseUri, null, "_id=?", new String[]{source.getId()}, null);
            result = (cursor != null && cursor.getCount() > 0);
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * The local media table is used only when neither app flag is set and the provider's database
     * has been created.
     */
    public static boolean canUseLocalMedia() {
        return !GalleryAppImpl.getInstance().isPendingFlag() && !GalleryAppImpl.getInstance().isDeviceFlagX()
                && GalleryProvider2.getInstance().isDatabaseCreated();
    }

    /**
     * Shows a long snackbar pinned to the top centre, 56 dp below the top edge, with centred text
     * and a rounded background. The text view is looked up by resource name under a fixed package
     * name; if it is not found, the text alignment is left unchanged. The corner radius is half of
     * 50 dp in pixels; for example, 150 px at density 3 gives 75 px.
     */
    public static void showSnackbar(Context context, View view, int res) {
        Snackbar snackbar = Snackbar.make(view, res, Snackbar.LENGTH_LONG);
        snackbar.setTextColor(context.getColor(R.color.text_title_zui));
        View snackbarView = snackbar.getView();
        // This cast succeeds only when the snackbar view's layout params are FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.topMargin = dpToPx(context, 56);
        snackbarView.setLayoutParams(layoutParams);
        TextView textView = snackbarView.findViewById(context.getResources().getIdentifier("snackbar_text", "id", "com.motorola.cn.gallery"));
        if (textView != null) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbarView.setBackground(createRoundedDrawable(snackbarView.getWidth() - 300, snackbarView.getHeight(), dpToPx(context, 50) / 2, context.getColor(R.color.suggestion_background)));
        snackbar.show();
    }

    /**
     * Applies the same radius to all four corners: the array holds an x and a y radius per corner,
     * eight values in all.
     */
    public static Drawable createRoundedDrawable(int width, int height, int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        float[] radii = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        Arrays.fill(radii, 0, 8, radius);
        drawable.setCornerRadii(radii);
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * The int cast truncates toward zero; for example, 5 dp at density 2.75 is 13.75 px and
     * becomes 13.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Converts each dp margin to pixels. The view must already have MarginLayoutParams, or the
     * cast throws ClassCastException.
     */
    public static void setMargins(Context context, View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = dpToPx(context, left);
        layoutParams.topMargin = dpToPx(context, top);
        layoutParams.rightMargin = dpToPx(context, right);
        layoutParams.bottomMargin = dpToPx(context, bottom);
        view.setLayoutParams(layoutParams);
    }

    public static void setPaddingDp(Context context, View view, int left, int top, int right, int bottom) {
        view.setPadding(dpToPx(context, left), dpToPx(context, top), dpToPx(context, right), dpToPx(context, bottom));
    }

    /**
     * Matches the configuration's string form rather than a public field, so it depends on how
     * Configuration.toString prints the windowing mode.
     */
    public static boolean isSplitScreenSecondary(Resources resources) {
        if (resources == null) {
            return false;
        }
        return resources.getConfiguration().toString().contains("mWindowingMode=split-screen-secondary");
    }

    /**
     * Both use the static density set by initDisplayConfig or refreshScreenSize. Before either
     * runs, density is -1 and results are negative; scaleToPx(10) gives -10.
     */
    public static int scaleToPx(int units) {
        return Math.round(scaleByDensity(units));
    }

    public static float scaleByDensity(float dpInPixel) {
        return density * dpInPixel;
    }

    /**
     * For example, 1 m at density 2: 39.37 × 160 = 6299.2, doubled to 12598.4, rounded to 12598.
     */
    public static int meterToPixel(float meter) {
        // inches per meter times 160 dpi, scaled by density
        return Math.round(scaleByDensity(meter * 39.37F * 160.0F));
    }

    /**
     * Saves the largest of the bottom, left and right navigation-bar insets, so a bar on either
     * side in landscape is counted, even while it is hidden. A zero result is not saved, so the
     * previous value stays (120 by default). Any error is swallowed.
     */
    @SuppressLint("NewApi")
    public static void saveNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Window window = activity.getWindow();
            if (window == null || window.getDecorView() == null
                    || window.getDecorView().getRootWindowInsets() == null) {
                return;
            }

            Insets navigationBarInsets = window.getDecorView()
                    .getRootWindowInsets().getInsetsIgnoringVisibility(
                            WindowInsets.Type.navigationBars());

            int navigationHeight = Math.max(navigationBarInsets.bottom, Math.max(navigationBarInsets.left, navigationBarInsets.right));
            if (navigationHeight != 0) {
                setNavigationBarHeight(activity, navigationHeight);
            }
        } catch (Throwable e) {
        }
    }

    public static void setNavigationBarHeight(Context context, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("navigation_bar_height", value).commit();
    }

    public static int getNavigationBarHeight(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt("navigation_bar_height", 120);
    }

    /**
     * Starts from the platform's status_bar_height dimension. When the current activity's window
     * has root insets, the larger of the status-bar top and bottom insets replaces it, provided
     * that value is positive. Without a current activity or attached insets, the resource value is
     * returned.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        int statusBarHeight = resources.getDimensionPixelSize(resourceId);
        Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();

        if (activity != null) {
            Window window = activity.getWindow();

            if (window != null && window.getDecorView() != null
                    && window.getDecorView().getRootWindowInsets() != null) {
                Insets systemBarsInsets = window.getDecorView()
                        .getRootWindowInsets().getInsetsIgnoringVisibility(
                                WindowInsets.Type.statusBars());

                int value = Math.max(systemBarsInsets.bottom, systemBarsInsets.top);

                if (value > 0 && value != statusBarHeight) {
                    statusBarHeight = value;
                }
            }
        }
        return statusBarHeight;
    }

    /**
     * Reads the status-bar height id from the platform's internal R class by reflection. Any
     * failure is logged and 0 is returned.
     */
    public static int getStatusBarHeightInternal(Context context) {
        int statusBarHeight = 0;
        try {
            final Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            final Object obj = clazz.newInstance();
            final int resourceId = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            Log.e(TAG, "get statusBarHeight exception ", e);
        }

        return statusBarHeight;
    }

    public static void setCutoutValue(Context context, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("cutout_value", value).commit();
    }

    /**
     * Returns "" when no cutout value has been saved.
     */
    public static String getCutoutValue(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("cutout_value", "");
    }

    public static void setStatusHeight(Context context, int height) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("status_height", height).commit();
    }

    /**
     * In a split window, when isOnCliDisplay is false, returns a context whose orientation follows
     * the display rotation: 90° or 270° gives landscape, and 0° or 180° gives portrait. Otherwise
     * the activity itself is returned.
     */
    public static Context getLocalizedContext(Activity activity) {
        Context context = activity;
        if (isMultiWindowSplit(activity)) {
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                config.orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                config.orientation = Configuration.ORIENTATION_PORTRAIT;
            }
            context = activity.createConfigurationContext(config);
        }
        return context;
    }

    public static boolean isMultiWindowSplit(Activity activity) {
        return activity.isInMultiWindowMode() && !ActivityStateUtils.isOnCliDisplay(activity);
    }

    /**
     * Class.toString gives "class " plus the fully qualified name, so this matches any class whose
     * simple name ends with FoldingGalleryActivity.
     */
    public static boolean isFoldingActivity(Activity activity) {
        if (activity != null) {
            if (activity.getClass().toString().endsWith("FoldingGalleryActivity")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isSplitScreenSecondary, this matches the configuration's string form, here for
     * "freeform". It returns false on the display isOnCliDisplay reports.
     */
    public static boolean isFreeformWindow(Activity activity) {
        if (activity != null && !ActivityStateUtils.isOnCliDisplay(activity)) {
            return activity.getResources().getConfiguration().toString().contains("freeform");
        }
        return false;
    }

    /**
     * Looks for a decor-view child whose resource entry name is navigationBarBackground; children
     * without an id are skipped.
     */
    public static boolean hasNavigationBar(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); ++i) {
                int id = decorView.getChildAt(i).getId();
                String resourceName = null;
                if (id != View.NO_ID) {
                    resourceName = activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId());
                }
                if (resourceName != null && "navigationBarBackground".equals(resourceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prefers the current activity's configuration over the application's, since a window can
     * carry its own configuration.
     */
    public static boolean isLandscape() {
        Configuration config = GalleryAppImpl.getInstance().getResources().getConfiguration();
        Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();
        if (activity != null) {
            config = activity.getResources().getConfiguration();
        }
        return config.orientation != -1
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLayoutRtl() {
        boolean isRtlLayout = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
        Logger.verbose(TAG, " |isLayoutRtl = " + isRtlLayout);
        return isRtlLayout;
    }

    /**
     * Matches ".gif" or its upper-case form only, so a mixed-case ".Gif" gives false.
     */
    public static boolean isGifName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        if (filePath.endsWith(".gif") || filePath.endsWith(".gif".toUpperCase(Locale.getDefault()))) {
            return true;
        }
        return false;
    }

    public static boolean isAppFlagged(Context context) {
        int flags = context.getApplicationInfo().flags;
        return (flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Checks lower-case and all-upper-case extensions only, so mixed case such as ".Jpg" is not
     * matched. A null name throws NullPointerException.
     */
    public static boolean isImageFileName(String pathName) {
        return (pathName.endsWith(".jpg") || pathName.endsWith(".jpeg")
                || pathName.endsWith(".png")
                || pathName.endsWith(".dng")
                || pathName.endsWith(".bmp")
                || pathName.endsWith(".webp")
                || pathName.endsWith(".jpg".toUpperCase(Locale.getDefault()))
                || pathName.endsWith(".jpeg".toUpperCase(Locale.getDefault()))
                || pathName.endsWith(".png".toUpperCase(Locale.getDefault()))
                || pathName.endsWith(".dng".toUpperCase(Locale.getDefault()))
                || pathName.endsWith(".bmp".toUpperCase(Locale.getDefault()))
                || pathName.endsWith(".webp".toUpperCase(Locale.getDefault()))
                || pathName.endsWith(".gif")
                || pathName.endsWith(".gif".toUpperCase(Locale.getDefault()))
                || pathName.endsWith(".wbmp")
                || pathName.endsWith(".wbmp".toUpperCase(Locale.getDefault()))
        );
    }

    /**
     * The file holds an animation (a GIF or an animated WebP).
     */
    public static boolean isGifItem(String filePath) {
        return AnimatedImageChecker.getInstance().isAnimated(filePath);
    }

    /**
     * Runs three checks, cheapest first: the MIME type, then the URL extension, then
     * AnimatedImageChecker on the file itself.
     */
    public static boolean isGifItem(MediaItem item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.equals(item.getMimeType(), "image/gif")) {
            return true;
        }
        String filePath = item.getFilePath();
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        return (extension != null && extension.equalsIgnoreCase("gif"))
                || AnimatedImageChecker.getInstance().isAnimated(filePath);
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixels are allocated. True when the
     * reported MIME type contains gif in lower or upper case.
     */
    public static boolean isGifFile(final String path) {
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, option);
            String sType = option.outMimeType;
            if (TextUtils.isEmpty(sType)) {
                return false;
            }
            if (sType.contains("gif") || sType.contains("GIF")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides by the path's extension alone, ignoring the stored MIME type.
     */
    public static boolean isDng(MediaItem item) {
        if (item == null) {
            return false;
        }
        String mime = MimeTypeMap.getFileExtensionFromUrl(item.getFilePath());
        if (mime != null && mime.equalsIgnoreCase("dng")) {
            return true;
        }
        return false;
    }

    /**
     * Requires a JPEG MIME type and a name ending in "_LAYER"; an empty MIME type or name gives
     * false. isDocumentJpeg and isAiJpeg apply the same test with "_DOC" and "_AI".
     */
    public static boolean isLayerJpeg(MediaItem item) {
        if (item != null) {
            String mimeType = item.getMimeType();
            String name = item.getName();
            if (!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(name)) {
                if (TextUtils.equals(mimeType, "image/jpeg") && name.endsWith("_LAYER")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isDocumentJpeg(MediaItem item) {
        if (item != null) {
            String mimeType = item.getMimeType();
            String name = item.getName();
            if (!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(name)) {
                if (TextUtils.equals(mimeType, "image/jpeg") && name.endsWith("_DOC")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAiJpeg(MediaItem item) {
        if (item != null) {
            String mimeType = item.getMimeType();
            String name = item.getName();
            if (!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(name)) {
                if (TextUtils.equals(mimeType, "image/jpeg") && name.endsWith("_AI")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the system property is exactly the string "true".
     */
    public static boolean isCtaVersionSet() {
        return "true".equals(SystemUtils.getSystemProperty("ro.vendor.cta.version"));
    }

    /**
     * NameNotFoundException is logged and gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("", packageName + " package not found.");
        }
        return false;
    }

    /**
     * Uses 1609 m per mile; for example, 3218 m gives 2.0.
     */
    public static final double metersToMiles(double meters) {
        return meters / 1609;
    }

    /**
     * Haversine distance, with arguments in radians and an Earth radius of 6,367,000 m. For two
     * equator points 0.01 rad apart, a = sin²(0.005) ≈ 0.000025, the central angle is 0.01, and
     * the distance is 63,670 m. max(0, 1 - a) keeps rounding from producing the square root of a
     * negative number.
     */
    public static double greatCircleDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.sin((lat2 - lat1) * 0.5D);
        double dLon = Math.sin((lon2 - lon1) * 0.5D);
        double a = dLat * dLat + dLon * dLon * Math.cos(lat1) * Math.cos(lat2);
        return 6367000 * (2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0.0D, 1.0D - a))));
    }

    /**
     * Takes radians too. When both differences are within one degree (0.0174533 rad), it uses a
     * flat approximation that scales longitude by the cosine of the mean latitude; otherwise it
     * uses the haversine form. For (0, 0) to (0, 0.01), cosMid is 1 and the distance is 0.01 ×
     * 6,367,000 = 63,670 m, matching greatCircleDistance.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // within one degree (in radians) a flat approximation is used
        double dLat = lat1 - lat2;
        if (!(Math.abs(dLat) > 0.017453292519943295)) {
            double dLon = lon1 - lon2;
            if (!(Math.abs(dLon) > 0.017453292519943295)) {
                double cosMid = Math.cos((lat1 + lat2) / 2.0D);
                return Math.sqrt(dLat * dLat + cosMid * cosMid * dLon * dLon) * 6367000;
            }
        }
        return greatCircleDistance(lat1, lon1, lat2, lon2);
    }

    public static void setSmartEye(boolean pref) {
        putPrefBoolean("smart_eye", pref);
    }

    /**
     * Enabled by default, but true only when the AI feature manager also reports the feature
     * available.
     */
    public static boolean isSmartEyeEnabled() {
        return getPrefBoolean("smart_eye", true)
                && AiFeatureManager.getInstance().isSmartEyeAvailable();
    }

    @TargetApi(11)
    public static int getIntentMediaType(Context context, Intent intent) {
        int mediaTypes = 7;
        String type = intent.resolveType(context);
        if (!"*/*".equals(type)) {
            if ("image/*".equals(type)) {
                mediaTypes = 1;
            } else if ("vnd.android.cursor.dir/image".equals(type)) {
                mediaTypes = 8;
            } else if ("video/*".equals(type)) {
                mediaTypes = 2;
            } else if ("vnd.android.cursor.dir/video".equals(type)) {
                mediaTypes = 9;
            }
        }
        return mediaTypes;
    }

    /**
     * With containsPath256 false, any character outside ASCII letters and digits is invalid,
     * including spaces and non-Latin letters. With it true, only \ : . _ * ? " | < > / are
     * invalid. In both modes a single space and any backslash are invalid, while an empty name is
     * valid. For example, "my photo" is invalid in the first mode and valid in the second; "a.b"
     * is invalid in both.
     */
    public static boolean hasInvalidFileChars(CharSequence name, boolean containsPath256) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        String regex = "[^a-zA-Z0-9]";

        if (containsPath256) {
            regex = "[\\\\:._*?\"|<>/]";
        }

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name.toString());
        return matcher.find() || name.equals(" ") || name.toString().contains("\\");
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale; src must hold
     * two double format specifiers.
     */
    public static String formatCoordinates(String src, double value1, double value2) {
        return String.format(Locale.ENGLISH, src, Double.valueOf(value1), Double.valueOf(value2));
    }

    /**
     * duration is in seconds. For example, 3725 splits into 1 h, 2 min and 5 s and uses the hours
     * string, while 125 has no hours and fills the minutes-seconds string with 2 and 5.
     */
    public static String formatDuration(Context context,
                                        int duration) {
        int h, m, s;
        h = duration / 3600;
        m = (duration - h * 3600) / 60;
        s = duration - (h * 3600 + m * 60);
        String durationValue;
        if (h == 0) {
            durationValue = String.format(Locale.US, context.getString(R.string.details_ms), m, s);
        } else {
            durationValue = String.format(Locale.US, context.getString(R.string.details_hms), h, m, s);
        }
        return durationValue;
    }

    /**
     * Returns alpha, red, green, blue in that order, each scaled to 0–1; for example, 0x80FF0000
     * gives {0.502, 1, 0, 0}.
     */
    public static float[] colorToFloats(int rgb) {
        return new float[]{Color.alpha(rgb) / 255.0f, Color.red(rgb) / 255.0f,
                Color.green(rgb) / 255.0f, Color.blue(rgb) / 255.0f};
    }

    /**
     * These builders return null instead of throwing when the themed builder cannot be made, so
     * callers must check for null.
     */
    public static BottomDialog.Builder createDialogBuilder(Activity activity, String Title) {
        try {
            BottomDialog.Builder builder = new BottomDialog.Builder(activity,
                    getActionDialogTheme(activity));
            builder.setTitle(Title);
            return builder;
        } catch (Exception e) {
            Logger.error(TAG, "Cannot get ActionDialog Builder, return AlertDialog Builder");
            return null;
        }
    }

    public static BottomDialog.Builder createDialogBuilder(Activity activity) {
        try {
            BottomDialog.Builder builder = new BottomDialog.Builder(activity,
                    getActionDialogTheme(activity));
            builder.setTitleRes(R.string.please_select);
            return builder;
        } catch (Exception e) {
            Logger.error(TAG, "Cannot get ActionDialog Builder, return AlertDialog Builder");
            return null;
        }
    }

    public static BottomDialog.Builder createMessageDialogBuilder(Activity activity, String message) {
        try {
            BottomDialog.Builder builder = new BottomDialog.Builder(activity,
                    getMessageDialogTheme(activity));
            builder.setMessage(message);
            return builder;
        } catch (Exception e) {
            Logger.error(TAG, "Cannot get MessageDialog Builder");
            return null;
        }
    }

    /**
     * Returns a ProgressDialog2 with msg as its subtitle, not yet shown; null if construction
     * fails.
     */
    public static Dialog createProgressDialog(Activity activity,
                                              String msg) {
        try {
            ProgressDialog2 builder = new ProgressDialog2(activity);
            builder.setSubtitle(msg);
            return builder;
        } catch (Exception e) {
            Logger.error(TAG, "Cannot get ProgressDialogX, return null");
            return null;
        }
    }

    /**
     * Landscape gets the horizontal variant; portrait and undefined orientations get the default
     * theme. getMessageDialogTheme follows the same rule.
     */
    public static int getActionDialogTheme(Context context) {
        int themeId;
        final int orientation = context.getResources().getConfiguration().orientation;
        context.getResources().getConfiguration();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            themeId = R.style.Theme_Zui_ActionDialog_Horizontal;
        } else {
            themeId = R.style.Theme_Zui_ActionDialog;
        }
        return themeId;
    }

    public static int getMessageDialogTheme(Context context) {
        int themeId;
        final int orientation = context.getResources().getConfiguration().orientation;
        context.getResources().getConfiguration();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            themeId = R.style.Theme_Zui_MessageDialog_Horizontal;
        } else {
            themeId = R.style.Theme_Zui_MessageDialog;
        }
        return themeId;
    }

    /**
     * True only for UI_MODE_NIGHT_YES; an undefined night mode counts as day.
     */
    public static boolean isNightMode() {
        int mode = GalleryAppImpl.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return (mode != Configuration.UI_MODE_NIGHT_NO && mode == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * Both must hold: accessibility is enabled and touch exploration is on.
     */
    public static boolean isAccessibilityActive(AbstractGalleryActivity activity) {
        AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * Requests focus first, since the soft keyboard is shown for the focused view. If
     * showSoftInput reports failure, toggleSoftInput is tried as a fallback.
     */
    public static void showKeyboard(final View view) {
        if (view != null && view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null && !imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Returns the per-app heap limit, in megabytes, as reported by ActivityManager.
     */
    public static int getMemoryClassMb() {
        return ((ActivityManager) GalleryAppImpl.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * Returns a cached bitmap for path and wantRegion when the RegionDecodeTask finds one.
     * Otherwise it decodes the region, hands the bitmap to the task, and runs the task on this
     * thread with the same JobContext before returning.
     */
    public static Bitmap decodeRegionWithCache(Bitmap tempBuf, BitmapRegionDecoder regionDecoder,
                                               Rect wantRegion, Path2 path, BitmapFactory.Options options, ThreadPool.JobContext jc) {
        RegionDecodeTask task = new RegionDecodeTask(path, 0L, wantRegion, 0);
        Bitmap result = task.getCachedBitmap(jc, wantRegion);
        if (result != null) {
            return result;
        }
        result = regionDecoder.decodeRegion(wantRegion, options);
        task.setBitmap(result);
        task.run(jc);
        return result;
    }

    /**
     * For example, "IMG_20200101_123456_MP.jpg" matches. A null name, or a call before
     * initDisplayConfig has compiled the pattern, gives false.
     */
    public static boolean isMicroVideoName(String fileName) {
        return fileName != null && sMicroVideoPattern != null && sMicroVideoPattern.matcher(fileName).find();
    }

    /**
     * Decodes a cached image for a content URI without reading the original file. A document JPEG
     * seen while the provider's skip flag is set bypasses the cache once and clears the flag, so
     * the next load uses the cache again; a missing item also clears the flag. An unresolved URI
     * or a cache miss gives null. The decoded bitmap is rotated by the item's rotation.
     */
    public static Bitmap loadImageFromCache(AbstractGalleryActivity context, Uri original) {
        BufferHolder.Buffer buffer = MediaItem.getBufferHolder().getBuffer();
        boolean isCached = false;
        MediaItem item = null;
        Path2 path = context.getDataManager().findPathByUri(original, null);
        if (path != null && path.getObject() != null) {
            item = (MediaItem) context.getDataManager().getMediaObject(path);
            if (item != null && (!isDocumentJpeg(item) || !GalleryProvider2.getInstance().isSkipDocumentCache())) {
                isCached = GalleryAppImpl.getInstance().getImageCache().getImageData(path, item.getCacheKey(),
                        1, buffer);
            } else {
                GalleryProvider2.getInstance().setSkipDocumentCache(false);
            }
        }
        if (isCached) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            GalleryUtils.applyColorSpace(options);
            return BitmapUtils.rotateBitmap(BitmapFactory.decodeByteArray(buffer.data,
                    buffer.offset, buffer.length, options), item.getRotation(), true);
        }
        return null;
    }

    public static boolean isSeriesSupported() {
        return false;
    }

    private static final String TAG = "GalleryUtils";

    private static boolean isChefDevice;

    private static boolean isL18Model;

    private static boolean isK5Device;

    private static boolean isDeenDevice;

    private static boolean isMontana;

    private static boolean isRobustaDevice;

    /**
     * Set only in initDisplayConfig; see the trace there.
     */
    private static boolean sUseDepthOverride;

    /**
     * Public and mutable; getDefaultScaleRatio and the burst-prefix fallbacks both read it.
     */
    public static int defaultScaleRatio = 28;

    private static int fallbackScaleRatio = 25;

    /**
     * -1 until initDisplayConfig or refreshScreenSize reads the display, so density-based results
     * before that are negative.
     */
    private static float density = -1f;

    private static int sScreenWidth;

    private static int sScreenHeight;

    /**
     * The colorMode value isWideColorMode tests for; updateColorMode writes 1 when the
     * configuration is not wide-gamut.
     */
    private static int colorModeWide = 1;

    /**
     * Used by applyColorSpace when isWideColorMode is false. It starts as Display P3 and is
     * replaced by the display's preferred wide-gamut space when updateColorMode finds one.
     */
    private static ColorSpace colorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);

    private static int colorMode;

    /**
     * Volatile because setRenderThread and checkRenderThread can run on different threads.
     */
    private static volatile boolean sRenderThreadWarned;
    private static volatile Thread sRenderThread;

    private static int realHeight;

    /**
     * Compiled by initDisplayConfig and null before that.
     */
    private static Pattern sMicroVideoPattern;

    /**
     * These flags are set to true only by detectEditors; nothing in this class sets them back to
     * false.
     */
    private static boolean DEPTH_EDITOR_EXIST = false;

    private static boolean MOD_360_EDITOR_EXIST = false;

    private static boolean LAYER_EDITOR_EXIST = false;

    private static boolean PORTRAIT_EDITOR_EXIST = false;

    private static boolean DOCUMENT_EDITOR_EXIST = false;

    /**
     * MediaStore's bucket id of a folder: the hash of its lower-cased path.
     */
    public static int getBucketId(String path) {
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Doubles the single quotes, so the text can stand inside '...' in SQL.
     */
    public static String escapeSqlLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * An image by extension via isImageFileName, or a video by BitmapUtils.isVideoFile.
     */
    public static boolean isMediaFileName(String fileName) {
        return isImageFileName(fileName) || BitmapUtils.isVideoFile(fileName);
    }

    /**
     * Keeps the input method from taking the whole screen in landscape, so the dialog around the
     * field stays visible.
     */
    public static void applyLandscapeInputMode(TextView inputField) {
        inputField.setImeOptions(inputField.getImeOptions()
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    /**
     * The user agreed to the CTA notice, or the build has none.
     */
    public static boolean hasCtaPermission(Context context) {
        return !isCtaVersionSet() || PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("cta_agreed", false);
    }

    public static void setCtaAgreed(Context context, boolean agreed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("cta_agreed", agreed).commit();
    }

    /**
     * Written with apply(), like markFirstToTrash, which stores the opposite value under the same
     * key.
     */
    public static void setNotFirstToTrash(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_to_trash", false).apply();
    }

    /**
     * The top inset saved by setStatusHeight, 0 before one is saved.
     */
    public static int getCutoutTopHeight(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("status_height", 0);
    }

    /**
     * Ignores its context and returns the device's stable density, which does not follow the
     * user's display-size setting.
     */
    public static int getDefaultDensityDpi(Context context) {
        return DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    /**
     * The system navigates by gestures rather than by navigation bar buttons.
     */
    public static boolean isGestureNavigation(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    /**
     * A null ActivityManager counts as not low-RAM.
     */
    public static boolean isLowRamDevice() {
        ActivityManager am = GalleryAppImpl.getInstance().getSystemService(ActivityManager.class);
        return am != null && am.isLowRamDevice();
    }

    /**
     * The Lenovo cloud-sync service holds the cloud albums on this device (otherwise the
     * syteza cloud service does, if any).
     */
    public static boolean isLenovoPlatform(Context context) {
        return context.getPackageManager().resolveContentProvider("com.lenovo.leos.cloud.sync.CloudAlbum", 0) != null;
    }

    /**
     * True when either of the two cloud-album provider authorities resolves on this device.
     */
    public static boolean hasCloudProvider(Context context) {
        return isLenovoPlatform(context)
                || context.getPackageManager().resolveContentProvider("com.syteza.cloudservice.CloudAlbum", 0) != null;
    }

    /**
     * The multimodal search service is installed.
     */
    public static boolean isMultiModalSupported() {
        return isPackageInstalled(GalleryAppImpl.getInstance(), "com.motorola.multimodal");
    }

    /**
     * Drag selection follows the long-press flag stored in the default preferences.
     */
    public static boolean isDragSelectEnabled() {
        return isLongPress(GalleryAppImpl.getInstance());
    }

    /**
     * The screen may follow the device's rotation: the user has not locked it to portrait.
     */
    public static boolean isAutoRotateAllowed() {
        return !isScreenLockPortrait();
    }

    /**
     * The gallery runs over the lock screen, where it must not send the user to settings.
     */
    public static boolean isRestrictedMode() {
        return ActivityStateUtils.isSecureMode(GalleryAppImpl.getInstance());
    }

    /**
     * A shot of a burst: its file name carries the _BURST marker.
     */
    public static boolean isBurst(MediaItem item) {
        // Substring match, so "_BURST" anywhere in the name counts.
        return item != null && item.getName() != null && item.getName().contains("_BURST");
    }

    /**
     * A panorama: the camera keeps them in its Panorama folder.
     */
    public static boolean isPanorama(MediaItem item) {
        // Case-insensitive match on "/dcim/camera/panorama/" anywhere in the path; a null item or
        // path gives false.
        String path = item == null ? null : item.getFilePath();
        return path != null && path.toLowerCase(Locale.ROOT).contains("/dcim/camera/panorama/");
    }

    /**
     * The key that a selection keeps for an item: its path.
     */
    public static String getItemKey(MediaItem item) {
        // Throws NullPointerException on a null item.
        return item.getPath().toString();
    }
}
