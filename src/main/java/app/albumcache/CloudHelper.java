/*
 * Checks and requests the gallery's media access on Android. Static helpers pick the permission
 * set for the running SDK level and report which permissions are not granted. A lazily created
 * singleton opens the system settings screens and shows the consent and storage dialogs. Dialog
 * button handlers write consent flags through GalleryUtils and may pop a ProcessingAwarePage off
 * the state stack. They then open settings, feed a result back into GalleryActivity, or finish it.
 * Screens are started with startActivityForResult, so their results return to the launching
 * activity's onActivityResult.
 */
package app.albumcache;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.PermissionsActivity;
import com.motorola.cn.gallery.app.ActivityStateManager;
import com.motorola.cn.gallery.app.search.PrivacyActivity;
import com.motorola.cn.gallery.app.ProcessingAwarePage;
import com.motorola.cn.gallery.database.GalleryProvider2;
import app.group.GalleryUtils;
import permission.ui.AdvancePermissionDialog;
import permission.ui.PermissionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CloudHelper {

    private static final String TAG = "a0";
    /**
     * Set only by getInstance. Volatile, so another thread's unlocked read sees a fully
     * constructed object.
     */
    private volatile static CloudHelper instance;

    /**
     * Consent dialog built by showCtaPermissionDialog and reused by later calls. Only clearDialog
     * sets it back to null, and the storage dialog is never stored here.
     */
    PermissionDialog dialog;

    /**
     * Requested on Android 13 (TIRAMISU), where the two media read permissions take the place of
     * the storage pair.
     */
    private static final String[] mediaPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
    };
    /**
     * Used on Android 12L (S_V2) and below.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Used from Android 14 (UPSIDE_DOWN_CAKE) on. Adds the permission that covers a user picking
     * only some photos and videos.
     */
    private static final String[] partialMediaPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
    };

    /**
     * Returns the permissions from this SDK level's set that the activity lacks. Returns null
     * rather than an empty array when all are granted. The three branches cover every level: 32
     * and below, exactly 33, and 34 and above. Example: on level 33 with images granted and video
     * denied, the result is a one-element array holding READ_MEDIA_VIDEO.
     */
    public static String[] getDeniedPermissions(Activity activity) {
        Log.d(TAG, " getDeniedPermissions level：" + Build.VERSION.SDK_INT);
        ArrayList<String> deniedPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            for (String permission : partialMediaPermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            for (String permission : mediaPermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            for (String permission : storagePermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }
        // hasPermissions(Context) tests this result for null, so the all-granted case must stay
        // null.
        return deniedPermissions.size() == 0 ? null : deniedPermissions
                .toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Same check as the Activity overload, for callers that hold only a Context, such as the
     * application.
     */
    public static String[] getDeniedPermissions(Context context) {
        Log.d(TAG, " getDeniedPermissions level：" + Build.VERSION.SDK_INT);
        ArrayList<String> deniedPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            for (String permission : partialMediaPermissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            for (String permission : mediaPermissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            for (String permission : storagePermissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }
        return deniedPermissions.size() == 0 ? null : deniedPermissions
                .toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Double-checked locking. The unsynchronized test skips the lock once the instance exists. The
     * second test inside the lock stops two threads that both saw null from each building one.
     */
    public static CloudHelper getInstance() {
        if (instance == null) {
            synchronized (CloudHelper.class) {
                if (instance == null)
                    instance = new CloudHelper();
            }
        }
        return instance;
    }

    /**
     * Runs the same per-level checks as getDeniedPermissions(Activity). Returns true exactly when
     * nothing is denied, instead of returning the list.
     */
    public static boolean hasPermissions(Activity activity) {
        Log.d(TAG, " getDeniedPermissions level：" + Build.VERSION.SDK_INT);
        ArrayList<String> deniedPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            for (String permission : partialMediaPermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            for (String permission : mediaPermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            for (String permission : storagePermissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }
        return deniedPermissions.size() == 0;
    }

    /**
     * True when getDeniedPermissions(Context) returns null, which means every permission for this
     * level is granted.
     */
    public static boolean hasPermissions(Context context) {
        return getDeniedPermissions(context) == null;
    }

    /**
     * Link listener for the storage dialog; clicks on its link have no effect.
     */
    private static void ignoreClick(View view) {

    }

    /**
     * Positive button of the storage dialog. When the activity is an AbstractGalleryActivity whose
     * top state is a ProcessingAwarePage, that page is popped first. The all-files access screen
     * is opened in every case. The dialog parameter shadows the field, so dismiss closes the
     * AdvancePermissionDialog that was passed in.
     */
    private void onPositiveClick(Activity activity, AdvancePermissionDialog dialog, DialogInterface dialogInterface, int position) {
        if (activity instanceof AbstractGalleryActivity) {
            ActivityStateManager manager = ((AbstractGalleryActivity) activity).getStateManager();
            if (manager != null) {
                Object page = manager.getTopState();
                if (page instanceof ProcessingAwarePage) {
                    manager.popState();
                }
            }
        }
        openAllFilesAccessSettings(activity);
        dialog.dismiss();
    }

    /**
     * Negative button of the storage dialog; nothing is done here.
     */
    private static void onNegativeClick(DialogInterface dialog, int position) {

    }

    /**
     * Positive handler of the consent dialog. Position -102 clears the basic-agreed-only flag and
     * -103 sets it; any other position leaves it unchanged. If a media permission is still denied,
     * the provider is told its database is not created. The consent and clicked flags are then set
     * to true.
     */
    private static void onPermissionDialogClick(GalleryActivity activity, DialogInterface dialog, int position) {
        // -102 and -103 are the permission dialog's own button ids
        if (position == -102) {
            GalleryUtils.setCtaBasicAgreedOnly(activity, false);
        } else if (position == -103) {
            GalleryUtils.setCtaBasicAgreedOnly(activity, true);
        }
        if (!hasPermissions(activity)) {
            GalleryProvider2.getInstance().setDatabaseCreated(false);
        }
        GalleryUtils.setCtaAgreed(activity, true);
        GalleryUtils.setCtaPermissionClicked(activity, true);
        dialog.dismiss();

        // Calls the activity's result handler directly with request code 20 and RESULT_OK. This
        // runs the code that handles that request without any screen being launched.
        activity.onActivityResult(20, Activity.RESULT_OK, null);
    }

    /**
     * Negative handler of the consent dialog. Only position -101 withdraws consent and finishes
     * the activity; other positions are ignored.
     */
    private static void onCancelClick(GalleryActivity activity, DialogInterface dialog, int position) {
        if (position == -101) {
            GalleryUtils.setCtaAgreed(activity, false);
            activity.finish();
        }
    }

    /**
     * Returns the stored consent dialog. It is null before the first showCtaPermissionDialog and
     * after clearDialog.
     */
    public PermissionDialog getDialog() {

        return dialog;
    }

    /**
     * Always returns a one-element array holding the app details settings action.
     */
    public String[] getSettingsActions(Activity activity) {
        ArrayList<String> actions = new ArrayList<>();
        actions.add(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        return actions.toArray(new String[actions.size()]);
    }

    /**
     * Below Android 11 (R) the all-files access check does not exist, so the result stays false
     * there.
     */
    public boolean hasAllFilesAccess() {
        boolean hasAllFilesAccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasAllFilesAccess = Environment.isExternalStorageManager();
        }
        Log.d(TAG, " |hasAllFilePermission = " + hasAllFilesAccess + " |");
        return hasAllFilesAccess;
    }

    /**
     * Gives the same result as hasAllFilesAccess.
     */
    public boolean isExternalStorageManager() {
        return hasAllFilesAccess();
    }

    /**
     * Gives the same result as hasPermissions(Context).
     */
    public static boolean isAllGrantedWithContext(Context context) {
        return hasPermissions(context);
    }

    /**
     * Opens the system screen for granting this package all-files access; a null activity does
     * nothing. The result comes back to the activity under request code 21.
     */
    public void openAllFilesAccessSettings(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The package URI points the screen at this app's own switch.
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivityForResult(intent, 21);
        }
    }

    /**
     * Opens this app's details page in system settings, with the result returning under request
     * code 27. A null activity does nothing.
     */
    public void openAppDetailsSettings(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The flattened GalleryActivity component name goes both into a top-level extra and
            // into a bundle stored as a second extra.
            ComponentName cn = new ComponentName(activity, GalleryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(":settings:fragment_args_key", cn.flattenToString());
            intent.putExtra(":settings:fragment_args_key", cn.flattenToString())
                    .putExtra(":settings:show_fragment_args", bundle);
            // SINGLE_TOP stops a new instance from being launched if that screen is already at the
            // top of the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivityForResult(intent, 27);
        }
    }

    /**
     * Launches PermissionsActivity for a result under request code 22; a null activity does
     * nothing.
     */
    public void startPermissionsActivity(Activity activity) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PermissionsActivity.class), 22);
        }
    }

    /**
     * Whether the gallery may act on media: the media permissions are granted.
     */
    public boolean isReady() {
        // Checks against the application object, so it works without a current activity.
        return hasPermissions(GalleryAppImpl.getInstance());
    }

    /**
     * Tells the user, when an action waits on the permissions, that they are needed.
     */
    public void showNotReadyTip() {
        // Launches PermissionsActivity on the current activity through startPermissionsActivity.
        // With no current activity, nothing is shown.
        Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();
        if (activity != null) {
            startPermissionsActivity(activity);
        }
    }

    /**
     * Drops the stored consent dialog, so the next showCtaPermissionDialog builds a new one.
     */
    public void clearDialog() {
        dialog = null;
    }

    /**
     * Shows the storage dialog on the current activity, if there is one. It lists a single entry
     * with the storage access text. It is built fresh on each call and is not kept in the dialog
     * field.
     */
    public void showStoragePermissionDialog() {
        Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();
        if (activity != null) {
            Map<Integer, CharSequence> advancedEntries = new HashMap<>();
            advancedEntries.put(1018, activity.getString(R.string.cta_access_storage));
            AdvancePermissionDialog advancePermissionDialog = new AdvancePermissionDialog(activity);
            // The positive click goes to onPositiveClick along with this dialog object, so that it
            // can be dismissed there. Negative clicks and link clicks do nothing.
            advancePermissionDialog.setLegacyMessage(R.string.app_name)
                    .setDeferred(true)
                    .setLegacyFlag(true)
                    .setEntries(advancedEntries)
                    .setHeadingRes(R.string.custom_permission_header_desc)
                    .setLinkListener(view -> ignoreClick(view))
                    .setPositiveListener((dialog, position) -> onPositiveClick(activity, advancePermissionDialog, dialog, position))
                    .setNegativeListener((dialog, position) -> onNegativeClick(dialog, position))
                    .show();
        }
    }

    /**
     * Shows the consent dialog on the given GalleryActivity; a null activity does nothing. The
     * privacy description turns its privacy title into a link to PrivacyActivity. The stored
     * dialog is reused when present, and nothing is shown once the activity is finishing.
     */
    public void showCtaPermissionDialog(GalleryActivity galleryActivity) {
        Log.d(TAG, "showCTAPermissionDialog");
        // Entry keys are passed to the dialog as they are. Five entries go in the main map and the
        // storage entry goes in the advanced map.
        Map<Integer, Integer> entries = new HashMap<>();
        entries.put(1001, R.string.cta_access_network);
        entries.put(1022, R.string.cta_access_acound_details);
        entries.put(1026, R.string.cta_access_read_phone_infoemation);
        entries.put(1002, R.string.cta_access_location);
        entries.put(1017, R.string.cta_access_photo_video_files);
        Map<Integer, Integer> advancedEntries = new HashMap<>();
        advancedEntries.put(1018, R.string.cta_access_storage);
        if (galleryActivity != null) {
            String privacyTitle = galleryActivity.getString(R.string.privacy_title);
            String privacyDescription = galleryActivity.getString(R.string.privacy_description, privacyTitle);
            SpannableString spannableString = new SpannableString(privacyDescription);
            // Finds the title inside the formatted description. If the text does not contain it,
            // index is -1 and the description is shown without a link.
            int index = privacyDescription.indexOf(privacyTitle);
            if (index >= 0) {
                // Example: a title of length 7 found at index 20 makes characters 20 to 26
                // clickable. With INCLUSIVE_EXCLUSIVE, text inserted at the start of the span
                // joins it, but text inserted at its end does not.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(galleryActivity, PrivacyActivity.class);
                        galleryActivity.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setFakeBoldText(true);
                        // The link color comes from the theme attribute, falling back to the
                        // dialog link color when the theme does not define it. The TypedArray is
                        // recycled once the color is read.
                        TypedArray typedArray = galleryActivity.obtainStyledAttributes(new int[]{R.attr.myui_color_primary});
                        ds.setColor(typedArray.getColor(0, galleryActivity.getColor(R.color.cta_dialog_message_link_color)));
                        typedArray.recycle();
                    }
                }, index, index + privacyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Reuses the dialog from an earlier call, so repeated calls configure and show the
            // same instance.
            if (dialog == null) {
                dialog = new PermissionDialog(galleryActivity);
            }
            // A finishing activity gets no dialog; the stored dialog is kept for a later call.
            if (galleryActivity.isFinishing() || dialog == null) {
                return;
            }
            PermissionDialog currentDialog = dialog;
            // Any exception while configuring or showing the dialog is logged and swallowed, so
            // the caller never sees a failure from here.
            try {
                currentDialog
                        .setSubtitleRes(R.string.app_name)
                        .setIconRes(R.mipmap.ic_launcher_gallery)
                        .setDescriptionRes(R.string.custom_permission_header_desc)
                        .setEntries(entries, advancedEntries)
                        .setPositiveListener((dialogInterface, position) -> onPermissionDialogClick(galleryActivity, dialogInterface, position))
                        .setNegativeListener((dialogInterface, position) -> onCancelClick(galleryActivity, dialogInterface, position))
                        .setCustomNote(spannableString)
                        .setFooterRes(R.string.custom_permission_supplement)
                        .show();
            } catch (Exception e) {
                Log.e(TAG, "Exception e : " + e);
            }
        }
    }

}
