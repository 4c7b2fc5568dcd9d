/*
 * Checks that the shared GLRoot passes a touch-down to a registered StringTexture's click callback
 * only when the point lies inside the texture's click bounds, and no longer does so after flush.
 * The shared instance is released after each test.
 */
package gl;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLRootTest {

    @After
    public void release() {
        GLRoot.getInstance().release();
    }

    private static MotionEvent down(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void touchDownOnARegisteredTextClicksItUntilItIsFlushed() {
        final int[] clicks = new int[1];
        StringTexture text = StringTexture.newInstance("Open settings", 20f, 0xff0000ff, false);
        text.setClickCallback(new StringTexture.StringTextureCallback() {
            @Override
            public void onClick() {
                clicks[0]++;
            }
        });
        // Bounds span x 100 to 300 and y 200 to 240: the touch at (50, 220) lies left of them, the
        // one at (150, 220) inside.
        text.setClickBounds(new Rect(100, 200, 300, 240));
        GLRoot.getInstance().register(text);

        GLRoot.getInstance().onTouchDown(down(50, 220));
        assertEquals(0, clicks[0]);
        GLRoot.getInstance().onTouchDown(down(150, 220));
        assertEquals(1, clicks[0]);

        GLRoot.getInstance().flush();
        GLRoot.getInstance().onTouchDown(down(150, 220));
        assertEquals(1, clicks[0]);
    }
}
