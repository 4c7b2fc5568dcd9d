package app.group;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells from a file's first bytes whether it holds an animation: a GIF, or a WebP whose extended
 * header sets the animation flag.
 */
public class AnimatedImageChecker {
    private static final AnimatedImageChecker INSTANCE = new AnimatedImageChecker();

    private AnimatedImageChecker() {
    }

    public static AnimatedImageChecker getInstance() {
        return INSTANCE;
    }

    public boolean isAnimated(String path) {
        if (path == null) {
            return false;
        }
        // 21 bytes reach the VP8X flags byte at offset 20: RIFF, size and WEBP take 12 bytes, then
        // the VP8X tag and its size take 8.
        byte[] head = new byte[21];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            // A short file or a short read leaves n below 21, and the file is then never taken for
            // a WebP animation.
            n = in.read(head);
        } catch (IOException e) {
            return false;
        }
        // Any GIF counts, even one with a single frame.
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return true;
        }
        // RIFF....WEBPVP8X, then a flags byte whose bit 1 marks an animation.
        return n == 21 && startsWith(head, 0, "RIFF") && startsWith(head, 8, "WEBPVP8X")
                && (head[20] & 0x02) != 0;
    }

    /**
     * Each byte is compared with a char, so tags must be ASCII; the caller keeps offset plus the
     * tag's length within the array.
     */
    private static boolean startsWith(byte[] bytes, int offset, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            if (bytes[offset + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
