package metadata;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * The EXIF tags of one image, read from its file or stream, to be changed and written back.
 */
public class ExifWriter {
    private ExifInterface exif;

    /**
     * Each load replaces the tags of any image loaded before.
     */
    public void loadFromStream(InputStream input) throws IOException {
        exif = new ExifInterface(input);
    }

    /**
     * Saving changes back in place through ExifInterface needs a file source, as here, not a
     * stream.
     */
    public void loadFromPath(String path) throws IOException {
        exif = new ExifInterface(path);
    }
}
