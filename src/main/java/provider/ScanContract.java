package provider;

import android.net.Uri;

/**
 * The multimodal app's scan provider: its authority, the "images" table of indexed images
 * (column "id") and the "scan" table of parsed ones (column "image_id").
 */
public final class ScanContract {

    public static final String AUTHORITY = "com.motorola.multimodal.scan";
    /**
     * Base of both table URIs; scanUri() and imagesUri() append "scan" and "images" to it.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private ScanContract() {
    }

    public static final class URIS {

        private URIS() {
        }

        public static Uri scanUri() {
            return Uri.withAppendedPath(AUTHORITY_URI, "scan");
        }

        public static Uri imagesUri() {
            return Uri.withAppendedPath(AUTHORITY_URI, "images");
        }
    }
}
