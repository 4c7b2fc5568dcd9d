package permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Permission checks for another package: whether it holds a permission, and the intent that opens
 * the multimodal app's screen for granting it.
 */
public final class PermissionHelper {

    /** The photo-reading permission the multimodal service needs to scan the gallery (API 33+). */
    public static final String TARGET = Manifest.permission.READ_MEDIA_IMAGES;

    private static final String MULTIMODAL_PACKAGE = "com.motorola.multimodal";
    private static final String ACTION_REQUEST_PERMISSION = "com.motorola.multimodal.action.REQUEST_PERMISSION";

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String permission, String packageName) {
        // Asks about packageName, not about this app; true only for PERMISSION_GRANTED.
        return context.getPackageManager().checkPermission(permission, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only builds the intent; the caller is left to start it.
     */
    public static Intent buildIntent(String permission) {
        Intent intent = new Intent(ACTION_REQUEST_PERMISSION);
        // Bound to the multimodal package so only that app can receive the request.
        intent.setPackage(MULTIMODAL_PACKAGE);
        intent.putExtra("permission", permission);
        return intent;
    }
}
