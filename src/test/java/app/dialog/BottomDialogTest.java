/*
 * Builds a bottom dialog with a title, a message given as a string resource, and negative and
 * positive buttons. It then checks the texts shown, clicks the negative button, and checks that
 * only that button was reported and the dialog closed.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest {

    @Test
    public void confirmationShowsItsTextsAndReportsOnlyTheClickedButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
        BottomDialog dialog = new BottomDialog.Builder(activity)
                .setTitle("Delete album?")
                .setMessageRes(R.string.cancel)
                .setNegativeButton("Delete", listener)
                .setPositiveButton("Keep", listener)
                .show();

        assertEquals("Delete album?", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        TextView message = dialog.findViewById(R.id.message);
        // The message set by resource id must show the resolved text and be visible.
        assertEquals(activity.getText(R.string.cancel).toString(), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        Button delete = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Delete", delete.getText().toString());
        assertEquals("Keep", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // No neutral button was set, so that button must be hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        delete.performClick();
        // Running the main looper's pending tasks lets the click handler and the dismissal finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Both buttons share one listener, so this list shows which button fired and how many
        // times.
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertFalse(dialog.isShowing());
    }
}
