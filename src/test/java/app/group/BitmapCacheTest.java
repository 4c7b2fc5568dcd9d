/*
 * Checks bitmap reuse: the shared BitmapCache hands back a stored bitmap only once and only for a
 * matching width and height, and a BitmapPool with a byte budget evicts and recycles its oldest
 * bitmap to make room, while refusing one larger than the whole budget.
 */
package app.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {

    @Test
    public void aPutBitmapIsReusedForTheSameSizeOnly() {
        BitmapCache cache = BitmapCache.getInstance();
        // The cache is a shared instance, so it is cleared first to keep out bitmaps from other
        // tests.
        cache.clear();
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        assertTrue(cache.put(bitmap));
        // Swapped dimensions miss; the matching get then takes the bitmap out, so a repeat get
        // returns null.
        assertNull(cache.get(90, 160));
        assertSame(bitmap, cache.get(160, 90));
        assertNull(cache.get(160, 90));
    }

    @Test
    public void aFullPoolEvictsAndRecyclesTheOldestBitmap() {
        // 100 bytes: room for one 5x5 ARGB bitmap.
        BitmapPool pool = new BitmapPool(100, null);
        Bitmap first = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        assertTrue(pool.put(first));
        assertTrue(pool.put(second));
        assertTrue(first.isRecycled());
        assertSame(second, pool.take(5, 5));
        // A 6x6 ARGB bitmap needs 6 * 6 * 4 = 144 bytes, more than the 100-byte budget, so put
        // refuses it.
        assertFalse(pool.put(Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888)));
    }
}
