/*
 * Builds small GIF files in memory and checks that gif_view in the gifplayer layout animates them.
 * gif and write are package-level helpers that GifPlayerActivityTest also uses. The test binds the
 * layout, sets the file's Uri on the view and steps the main looper 100 ms at a time, expecting
 * red, then blue, then red again because the image loops.
 */
package com.motorola.cn.gallery.app.gif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import androidx.databinding.DataBindingUtil;

import com.motorola.cn.gallery.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import binding.GifPlayerBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

    /** A looping 2x2 GIF whose frames are filled with the given palette indexes (0 red, 1 blue), 100 ms each. */
    static byte[] gif(int... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        out.writeBytes(new byte[]{2, 0, 2, 0, (byte) 0x80, 0, 0});
        out.writeBytes(new byte[]{(byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF});
        out.writeBytes(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.writeBytes("NETSCAPE2.0".getBytes());
        out.writeBytes(new byte[]{3, 1, 0, 0, 0});
        // One frame is written per argument, so gif(0, 1) gives two frames, red then blue; with no
        // arguments no frames are written.
        for (int index : frames) {
            out.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 4, 10, 0, 0, 0});
            out.writeBytes(new byte[]{0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0});
            // LZW with 2-bit minimum code size: a clear code (4) before each of the four pixels
            // keeps every code 3 bits wide; 5 ends the data.
            int[] codes = {4, index, 4, index, 4, index, 4, index, 5};
            // The nine 3-bit codes take 27 bits, and code i sits at bits 3i to 3i+2. For index 1,
            // the first three codes add 4, 1 << 3 = 8 and 4 << 6 = 256.
            long bits = 0;
            for (int i = 0; i < codes.length; i++) {
                bits |= (long) codes[i] << (3 * i);
            }
            // The 27 bits fit in the four bytes taken from bits, written low byte first because
            // GIF's LZW stream is packed from the least significant bit.
            out.writeBytes(new byte[]{2, 4, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16),
                    (byte) (bits >> 24), 0});
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    /**
     * Creates or overwrites the file; dir must already exist or FileOutputStream throws.
     */
    static File write(File dir, String name, byte[] content) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    @Test
    public void gifplayerLayoutShowsEachFrameInTurn() throws Exception {
        // A bare Activity is enough, since it only supplies a context, a cache dir and a window
        // for the layout.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        File file = write(activity.getCacheDir(), "two.gif", gif(0, 1));

        GifPlayerBinding binding = DataBindingUtil.setContentView(activity, R.layout.gifplayer);
        binding.gifView.setImageURI(Uri.fromFile(file));

        // The first frame is decoded by setImageURI itself, without idling the looper.
        assertEquals(Color.RED, ((BitmapDrawable) binding.gifView.getDrawable()).getBitmap().getPixel(1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.BLUE, ((BitmapDrawable) binding.gifView.getDrawable()).getBitmap().getPixel(1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After a second 100 ms the animation wraps to the first frame, because the GIF loops.
        assertEquals(Color.RED, ((BitmapDrawable) binding.gifView.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
