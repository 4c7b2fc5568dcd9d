package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
                .show2();

        assertEquals("Delete album?", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        TextView message = dialog.findViewById(R.id.message);
        assertEquals(activity.getText(R.string.cancel).toString(), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        Button delete = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Delete", delete.getText().toString());
        assertEquals("Keep", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogHandsTheTypedTextToItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<CharSequence> typed = new ArrayList<>();
        ResponsiveDialog[] holder = new ResponsiveDialog[1];
        ResponsiveDialog.Builder builder = new ResponsiveDialog.Builder(activity);
        builder.setSubtitle("Rename");
        builder.setLayoutMode(2);
        builder.setTitle("Old name");
        builder.setNeutralButton("Done", (dialog, which) -> typed.add(holder[0].getMessageText()));
        holder[0] = builder.show3();

        assertEquals("Rename", ((TextView) holder[0].findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Old name", holder[0].getInputField().getText().toString());
        assertTrue(holder[0].getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

        holder[0].getInputField().setText("New name");
        holder[0].getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("New name"), typed);
    }
}
