/*
 * Shows an AnchoredDialog at a button inside a Robolectric activity, with a menu callback that
 * fills the menu, then checks that the dialog's list mirrors the menu items and that tapping a row
 * reports that item's id. The main looper is idled after the tap so any posted click handling has
 * run before the check.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnchoredDialogTest {

    @Test
    public void popupMenuListsTheCallbacksItemsAndReportsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        FrameLayout root = new FrameLayout(activity);
        // Gives the anchor a fixed 200x100 size inside the content view the dialog is shown
        // against.
        root.addView(anchor, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        List<Integer> tapped = new ArrayList<>();
        AnchoredDialog dialog = new AnchoredDialog.Builder(activity)
                .setMenuCallback(new AnchoredDialog.MenuCallback() {
                    @Override
                    public void onMenuItemClick(MenuItem menuItem) {
                        tapped.add(menuItem.getItemId());
                    }

                    @Override
                    public void onMenuCreated(Menu menu, View anchorView) {
                        // menu.add takes group, item id, order and title: ids 7 and 8 in orders 0
                        // and 1, so list row 1 is "Hide".
                        menu.add(0, 7, 0, "Rename");
                        menu.add(0, 8, 1, "Hide");
                    }
                })
                .create();

        dialog.showAtView(anchor);
        ListView list = dialog.getListView();
        assertTrue(dialog.isShowing());
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1 without a recycled view to read the label in its text1 view.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Hide", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // The click passes row id 1, yet the callback must receive 8, the id of the menu item at
        // that position.
        list.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(8), tapped);
    }
}
