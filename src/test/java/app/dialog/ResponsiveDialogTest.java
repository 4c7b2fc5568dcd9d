/*
 * Shows a responsive dialog in layout mode 2 with a subtitle, a prefilled input and a neutral
 * button. It types new text and clicks the button, checking that the listener reads the edited
 * text at click time.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponsiveDialogTest {

    @Test
    public void inputDialogHandsTheTypedTextToItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<CharSequence> typed = new ArrayList<>();
        // The listener needs the dialog, which exists only after show(); a one-element array gives
        // the lambda an effectively final holder.
        ResponsiveDialog[] holder = new ResponsiveDialog[1];
        ResponsiveDialog.Builder builder = new ResponsiveDialog.Builder(activity);
        builder.setSubtitle("Rename");
        builder.setLayoutMode(2);
        builder.setTitle("Old name");
        builder.setNeutralButton("Done", (dialog, which) -> typed.add(holder[0].getMessageText()));
        holder[0] = builder.show();

        assertEquals("Rename", ((TextView) holder[0].findViewById(R.id.subtitle)).getText().toString());
        // In this mode the text given to setTitle is what the input field starts with.
        assertEquals("Old name", holder[0].getInputField().getText().toString());
        assertTrue(holder[0].getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

        holder[0].getInputField().setText("New name");
        holder[0].getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs pending main-looper tasks so the click handler has run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("New name"), typed);
    }
}
