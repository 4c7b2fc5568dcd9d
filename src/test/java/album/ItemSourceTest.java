package album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ItemSourceTest {

    /** A trashed item's days left: 30 whole days are 30, a part day counts, a past time is none. */
    @Test
    public void daysLeftCountPartDaysUpAndExpiredAsNone() {
        ItemSource source = ItemSource.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis() / 1000;
        assertEquals(30, source.daysFromNow(String.valueOf(now + 30 * 86400)));
        assertEquals(2, source.daysFromNow(String.valueOf(now + 36 * 3600)));
        assertEquals(0, source.daysFromNow(String.valueOf(now - 12 * 3600)));
    }

    /** A day of another month of this year is in this year and not in this month. */
    @Test
    public void aDayOfAnotherMonthIsInThisYearNotThisMonth() {
        ItemSource.getInstance(RuntimeEnvironment.getApplication());
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.MONTH, day.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.DECEMBER : Calendar.JANUARY);
        long start = ItemSource.getStartOfDay(day.getTimeInMillis());
        ItemSource.ItemInfo item = new ItemSource.ItemInfo(start, start + 24 * 3600 * 1000 - 1, "d", 1);
        assertTrue(ItemSource.isInThisYear(item));
        assertFalse(ItemSource.isInThisMonth(item));
    }
}
