/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, that check the filter
 * catalogue FilterManager hands out. They check that every look past the first renders a thumbnail
 * unlike its photo, that the adjust strip keeps its effects at fixed positions and each one alters
 * a flat grey image, that curves remap mid-grey and that the first preset crops a wide image to a
 * square. Each test builds a small synthetic bitmap, puts a catalogue entry (copied where its
 * value is changed) into a RenderParams and compares the output with the input.
 */
package params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import render.RenderParams;
import render.RenderRequest;
import representation.BasicRepresentation;
import representation.CurvesRepresentation;
import representation.EditorParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterManagerTest {

    /**
     * Fills an 8x8 image row by row (x = i % 8, y = i / 8), with green rising from 40 to 103 so no
     * two pixels match. For example, i = 9 lands at (1, 1) with green 49.
     */
    private static Bitmap colourful() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 64; i++) {
            b.setPixel(i % 8, i / 8, Color.rgb(200, 40 + i, 90));
        }
        return b;
    }

    @Test
    public void everyLookButNoneRendersAThumbnailThatDiffersFromThePhoto() {
        RenderRequest.setProcessor(null); // no editor's service left by an earlier test: rendered here
        List<EditorParams> looks = FilterManager.getManager().getLooks();
        Bitmap photo = colourful();
        // Starts at 1, so the first look is never rendered or checked.
        for (int i = 1; i < looks.size(); i++) {
            RenderParams params = new RenderParams();
            params.setEditor(looks.get(i));
            // A one-element array lets the lambda store its result. The assertion reads result[0]
            // straight after submit, so it needs the callback to have run by then; otherwise it
            // throws NullPointerException.
            final Bitmap[] result = new Bitmap[1];
            RenderRequest.submit(RuntimeEnvironment.getApplication(), photo, params,
                    RenderRequest.ICON_RENDERING, request -> result[0] = request.getBitmap());
            assertFalse(looks.get(i).getName(), result[0].sameAs(photo));
        }
    }

    @Test
    public void theAdjustStripOffersItsAdjustmentsInOrderAndEachChangesAGreyPhoto() {
        List<EditorParams> effects = FilterManager.getManager().getEffects();
        // Fixes the strip order: EXPOSURE at 1 and CURVES at 6, with the loop below covering the
        // five entries from 1 to 5.
        assertEquals("EXPOSURE", effects.get(1).getFilterKey());
        assertEquals("CURVES", effects.get(6).getFilterKey());
        Bitmap grey = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(60, 90, 120));
        for (int i = 1; i <= 5; i++) {
            // Changes a copy() rather than the catalogue entry, which other tests also read. The
            // cast fails if any of entries 1 to 5 is not a BasicRepresentation.
            BasicRepresentation rep = (BasicRepresentation) effects.get(i).copy();
            rep.setValue(60);
            RenderParams params = new RenderParams();
            params.addFilter(rep);
            assertTrue(rep.getFilterKey(), !params.apply(grey, 1f, 0).sameAs(grey));
        }
    }

    @Test
    public void curvesMapTheTonesAndTheTinyPlanetPresetMakesASquare() {
        // The input is wider than it is tall (40x20), so a square output can only come from the
        // preset reshaping it.
        Bitmap grey = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        CurvesRepresentation curves = (CurvesRepresentation) FilterManager.getManager().getEffects().get(6).copy();
        // Sends the middle input to three quarters: 128 is about 0.5, and 0.75 * 255 = 191.25,
        // hence the expected 191 with a tolerance of 1.
        curves.setPoint(0.5f, 0.75f);
        RenderParams params = new RenderParams();
        params.addFilter(curves);
        assertEquals(191, Color.red(params.apply(grey, 1f, 0).getPixel(0, 0)), 1);

        RenderParams planet = new RenderParams();
        planet.addFilter(FilterManager.getManager().getPresets().get(0));
        Bitmap out = planet.apply(grey, 1f, 0);
        // Both sides equal the input's shorter side, 20.
        assertEquals(20, out.getWidth());
        assertEquals(20, out.getHeight());
    }
}
