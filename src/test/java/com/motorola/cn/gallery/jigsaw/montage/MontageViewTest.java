/*
 * Checks that MontageView.composeMontage stacks its items top to bottom in one bitmap, scaling
 * each to the widest item's width and putting the margin around and between them. Each item comes
 * from item(), a solid-colour bitmap with an identity matrix, so pixel colours show where each
 * item landed. The second case gives one item a read-only copy of its bitmap. It then checks that
 * composing does not recycle that bitmap and that a second montage from the same list comes out
 * the same size.
 */
package com.motorola.cn.gallery.jigsaw.montage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.montage.MontageImageState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MontageViewTest {

    /**
     * Two images are stacked in one bitmap: the narrower one is scaled to the wider one's width,
     * with the margin around and between them.
     */
    @Test
    public void montageStacksImagesScaledToOneWidth() {
        MontageView view = new MontageView(RuntimeEnvironment.getApplication(), null);
        List<MontageImageState> items = new ArrayList<>();
        items.add(item(200, 100, Color.RED));
        items.add(item(100, 100, Color.BLUE));

        // The second argument is the margin in pixels, used on every edge and between the items.
        Bitmap montage = view.composeMontage(items, 6);

        // The width is the widest item plus a margin on each side: 200 + 12 = 212.
        assertEquals(200 + 2 * 6, montage.getWidth());
        // The red item stays 100 tall and the blue 100x100 item is scaled to 200 wide, so 200
        // tall, giving 100 + 200 + 18 = 318.
        assertEquals(100 + 200 + 3 * 6, montage.getHeight());
        assertEquals(Color.RED, montage.getPixel(100, 50));
        // The blue item spans rows 112 to 311, so row 212 at column 100 falls inside it.
        assertEquals(Color.BLUE, montage.getPixel(100, 6 + 100 + 6 + 100));
        // Pixel (2, 2) lies in the top-left margin, which the montage leaves white.
        assertTrue(montage.getPixel(2, 2) == Color.WHITE);
    }

    /**
     * A narrower photo as decoded (immutable, untransformed) is scaled for the montage from a copy:
     * its own bitmap stays usable for the list and the next montage.
     */
    @Test
    public void montageLeavesANarrowerPhotosOwnBitmapUsable() {
        MontageView view = new MontageView(RuntimeEnvironment.getApplication(), null);
        List<MontageImageState> items = new ArrayList<>();
        items.add(item(200, 100, Color.RED));
        MontageImageState narrow = item(100, 100, Color.BLUE);
        // Copying with isMutable false gives an immutable bitmap, as a decoded photo would be.
        narrow.setBitmap(narrow.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
        items.add(narrow);

        view.composeMontage(items, 6);

        assertFalse(narrow.getBitmap().isRecycled());
        // A second montage from the same list keeping the 318 height shows the narrow item's
        // bitmap still holds its 100x100 content.
        assertEquals(100 + 200 + 3 * 6, view.composeMontage(items, 6).getHeight());
    }

    /**
     * The identity matrix keeps the item untransformed, so only the montage's own width scaling
     * applies.
     */
    private static MontageImageState item(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        MontageImageState state = new MontageImageState();
        state.setBitmap(bitmap);
        state.setMatrix(new Matrix());
        return state;
    }
}
