/*
 * Drives PuzzleView through synthetic touch events under Robolectric. The view is sized to
 * 300x400, given a two-piece layout from JigsawFactory and two bitmaps paired by index with
 * content uris. A listener records which piece the taps select or deselect. Selection state is
 * then read back through the handling-piece getters.
 */
package puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.jigsaw.JigsawFactory;

@RunWith(RobolectricTestRunner.class)
public class PuzzleViewTest {

    /**
     * A tap selects the piece under it (the one the edit bar then works on); a second tap on it
     * deselects it.
     */
    @Test
    public void tapSelectsThenDeselectsAPiece() {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());
        // Measuring and laying out first gives the view a real 300x400 size, so the tap
        // coordinates below fall inside it.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        // Arguments are type 0, style 2 and 2 pieces, the same order the layout tests use.
        view.setPuzzleLayout(JigsawFactory.createPiece(0, 2, 2));
        Uri second = Uri.parse("content://a/2");
        view.setImages(Arrays.asList(bitmap(), bitmap()), Arrays.asList(Uri.parse("content://a/1"), second));
        // -1 means no callback yet, -2 means deselected, and any other value is the index of the
        // selected piece.
        int[] selected = {-1};
        view.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece piece, int index) {
                selected[0] = index;
            }

            @Override
            public void onPieceDeselected() {
                selected[0] = -2;
            }
        });

        // In this layout the point (150, 300), three quarters of the way down, lies in piece 1, so
        // the second uri becomes the handling one.
        tap(view, 150, 300);
        assertEquals(1, selected[0]);
        assertEquals(second, view.getHandlingPieceUri());
        // Tapping the same piece again clears the selection: the deselect callback fires and no
        // piece is handled.
        tap(view, 150, 300);
        assertEquals(-2, selected[0]);
        assertNull(view.getHandlingPiece());
    }

    /**
     * Sends a DOWN and then an UP at the same point 50 ms apart, with no MOVE in between, so the
     * view sees a tap and not a drag.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }
}
