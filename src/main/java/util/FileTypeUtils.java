package util;

import java.util.Locale;

/**
 * Names the file type shown in the details panel from a MIME type, such as "JPEG" for image/jpeg.
 */
public class FileTypeUtils {
    public static String getTypeName(String mimeType) {
        if (mimeType == null) {
            return "";
        }
        int slash = mimeType.indexOf('/');
        String type = slash >= 0 ? mimeType.substring(slash + 1) : mimeType;
        // An "x-" prefix is dropped: image/x-ms-bmp gives "MS-BMP".
        if (type.startsWith("x-")) {
            type = type.substring(2);
        }
        // Locale.ROOT keeps the result the same in every device locale.
        return type.toUpperCase(Locale.ROOT);
    }
}
