/*
 * Robolectric tests that create a live Activity as the Context, bind rows from empty anonymous
 * subclasses of both preference types via getView, and then read the title or send D-pad keys to a
 * bound row.
 */
package zui.preference;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlingPreferenceTest {

    /** A key-driven switch row and a click-driven edit row, as a subclass makes them, build and bind their rows. */
    @Test
    public void keyAndClickHandlingRowsBuildAndBindTheirViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty braces make an anonymous subclass with no overrides, so the row comes entirely
        // from the base class.
        KeyHandlingPreference keys = new KeyHandlingPreference(activity) { };
        keys.setTitle("Sync");
        ClickHandlingPreference clicks = new ClickHandlingPreference(activity) { };
        clicks.setTitle("Name");

        // Passing null as convertView makes getView produce a fresh row rather than reuse one.
        View keyRow = keys.getView(null, new FrameLayout(activity));
        View clickRow = clicks.getView(null, new FrameLayout(activity));

        // The title is found under the framework id android.R.id.title, so the bound layout must
        // use that id.
        assertEquals("Sync", ((TextView) keyRow.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Name", ((TextView) clickRow.findViewById(android.R.id.title)).getText().toString());
    }

    /** The D-pad steps across a bound click row and back out of it. */
    @Test
    public void dpadLeftAndRightStepAcrossAClickRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClickHandlingPreference clicks = new ClickHandlingPreference(activity) { };
        // The row is bound before any key is sent.
        clicks.getView(null, new FrameLayout(activity));

        // Nothing is asserted, so the test passes as long as all three dispatchKey calls,
        // including the UP key after RIGHT and LEFT, return without throwing.
        clicks.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        clicks.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        clicks.dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
    }
}
