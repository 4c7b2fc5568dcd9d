/*
 * Writes a grey 40x30 JPEG into a DCIM folder under the app's files directory. It asks
 * TempFileUtil where a save-as-new copy should go, then saves the photo through ImageSaver with a
 * single exposure filter. It decodes the result to check its size and that it got brighter, and
 * checks that a photo that does not exist gets no save file.
 */
package saving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.motorola.cn.gallery.filtershow.filters.ImageFilterExposure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import render.RenderParams;
import representation.BasicRepresentation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {

    @Test
    public void savingAsNewWritesAnEditedJpegBesideThePhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder is created first, because the photo is written straight into it below.
        File dir = new File(context.getFilesDir(), "DCIM");
        dir.mkdirs();
        File photo = new File(dir, "photo.jpg");
        Bitmap grey = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream os = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        Uri uri = Uri.fromFile(photo);

        // The new file must sit in the same folder as the photo.
        File out = TempFileUtil.getSaveFile(context, uri);
        assertEquals(dir, out.getParentFile());
        // Built by hand with its filter class set, instead of being taken from the FilterManager
        // catalogue.
        BasicRepresentation exposure = new BasicRepresentation("exposure");
        exposure.setFilterClass(ImageFilterExposure.class);
        exposure.setValue(50);
        RenderParams params = new RenderParams();
        params.addFilter(exposure);
        assertTrue(ImageSaver.save(context, uri, params, out));

        Bitmap saved;
        try (FileInputStream in = new FileInputStream(out)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull(saved);
        assertEquals(40, saved.getWidth());
        // Checks the centre pixel. Red started at 100 and must now exceed 130; a threshold is used
        // because JPEG compression shifts exact values.
        assertTrue(Color.red(saved.getPixel(20, 15)) > 130);
        // A photo path with no file behind it gives null rather than a save file.
        assertNull(TempFileUtil.getSaveFile(context, Uri.fromFile(new File(dir, "gone.jpg"))));
    }
}
