/*
 * Lays out a ListViewX of 480x800 around a plain two-item ArrayAdapter. It checks that each row
 * the adapter makes is shown inside a SlideItemView, and that getWrappedAdapter and
 * getItemAtPosition still expose the caller's adapter and items.
 */
package zui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListViewXTest {

    @Test
    public void showsEachRowOfTheCallersAdapterInsideASlideItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No attribute set is passed.
        ListViewX list = new ListViewX(activity, null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("Camera", "Screenshots"));
        list.setAdapter(adapter);
        // Measuring and laying out makes the list create its child rows, which it does not do
        // before this.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Both rows fit within the 800-pixel height, so both exist as children.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertTrue(row instanceof SlideItemView);
        // The text1 view that simple_list_item_1 makes sits inside the SlideItemView.
        assertEquals("Screenshots", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertSame(adapter, list.getWrappedAdapter());
        // Position lookups pass through to the caller's items.
        assertEquals("Screenshots", list.getItemAtPosition(1));
    }
}
