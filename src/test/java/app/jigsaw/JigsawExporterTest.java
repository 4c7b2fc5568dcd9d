/*
 * Builds a two-photo collage in a PuzzleView from two solid-colour bitmaps, exports it through
 * JigsawExporter at 2200x2933 with quality 97, then decodes the written JPEG to check its size and
 * that the left and right halves carry the first and second colours. Before the export, the view
 * must be measured and laid out, then given its layout and images. The test reads the success flag
 * right after saveJigsawToFile, so it expects onSuccess to have run before the call returns.
 */
package app.jigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import puzzle.PuzzleView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawExporterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two photos in the side-by-side layout save as one 3:4 JPEG (the collage's export size)
     * with the first photo on the left and the second on the right.
     */
    @Test
    public void collageOfTwoPhotosSavesAThreeByFourJpeg() throws Exception {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());
        // Offered exactly 600x1000, the view measures itself 800 high: 600 * 4 / 3, a 3:4 frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(800, view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setPuzzleLayout(JigsawFactory.createPiece(0, 3, 2));
        view.setImages(Arrays.asList(solid(Color.RED), solid(Color.BLUE)),
                Arrays.asList(Uri.parse("content://a/1"), Uri.parse("content://a/2")));
        File file = folder.newFile("collage.jpg");
        boolean[] saved = new boolean[1];
        // The output size keeps the same shape: 2200 * 4 / 3 = 2933.3, cut to 2933.
        JigsawExporter.saveJigsawToFile(view, file, 97, new ExportCallback() {
            @Override
            public void onSuccess() {
                saved[0] = true;
            }

            @Override
            public void onError() {
            }
        }, 2200, 2933);

        assertTrue(saved[0]);
        Bitmap result;
        try (FileInputStream in = new FileInputStream(file)) {
            result = BitmapFactory.decodeStream(in);
        }
        assertEquals(2200, result.getWidth());
        assertEquals(2933, result.getHeight());
        // Samples the centres of the two halves, x 550 = 2200 / 4 and x 1650 = 3 * 2200 / 4, at y
        // 1466, about 2933 / 2; loose thresholds allow for JPEG loss.
        assertTrue(Color.red(result.getPixel(550, 1466)) > 200 && Color.blue(result.getPixel(550, 1466)) < 60);
        assertTrue(Color.blue(result.getPixel(1650, 1466)) > 200 && Color.red(result.getPixel(1650, 1466)) < 60);
    }

    /**
     * A 40x30 bitmap filled with one colour.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
