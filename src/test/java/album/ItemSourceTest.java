package album;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemSourceTest {

    /** A trashed item's days left: 30 whole days are 30, a part day counts, a past time is none. */
    @Test
    public void daysLeftCountPartDaysUpAndExpiredAsNone() {
        ItemSource source = ItemSource.getInstance(RuntimeEnvironment.getApplication());
        // In seconds, as the strings passed to daysFromNow are.
        long now = System.currentTimeMillis() / 1000;
        assertEquals(30, source.daysFromNow(String.valueOf(now + 30 * 86400)));
        // 36 hours is one and a half days, rounded up to 2.
        assertEquals(2, source.daysFromNow(String.valueOf(now + 36 * 3600)));
        // Twelve hours ago gives 0, never a negative count.
        assertEquals(0, source.daysFromNow(String.valueOf(now - 12 * 3600)));
    }
}
