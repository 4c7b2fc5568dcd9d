/*
 * Hosts a ListPreference in a PreferenceFragment that is attached to a Robolectric activity. It
 * opens the preference's dialog, checks that the list shows both entries with the current value
 * checked, and clicks the second row. It then drains the main looper and checks that the value and
 * entry changed and the dialog closed.
 */
package zui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import app.dialog.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListPreferenceTest {

    /**
     * An empty subclass, because PreferenceFragment is abstract and cannot be created directly.
     */
    public static class Settings extends PreferenceFragment {
    }

    @Test
    public void tappingARowOfItsDialogStoresThatValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceFragment fragment = new Settings();
        // commitNow attaches the fragment at once, so its preference manager can be used on the
        // next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PreferenceScreen screen = fragment.getPreferenceManager().createPreferenceScreen(activity);
        fragment.setPreferenceScreen(screen);
        ListPreference pref = new ListPreference(activity);
        pref.setKey("cloud_network");
        screen.addPreference(pref);
        pref.setDialogTitle("Sync over");
        pref.setEntries(new CharSequence[]{"WLAN only", "Any network"});
        pref.setEntryValues(new CharSequence[]{"0", "1"});
        // Value "0" matches entry index 0, which is why row 0 shows as checked below.
        pref.setValue("0");

        pref.showDialog(null);
        Dialog dialog = pref.getDialog();
        // The dialog must be a BaseDialog; if it is not, the cast throws ClassCastException.
        ListView list = ((BaseDialog) dialog).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, list.getCheckedItemPosition());

        // Clicks position 1 with id 1; no row view is passed.
        list.performItemClick(null, 1, 1);
        // Runs the work posted on the main looper, so the stored value and the dismissal are
        // finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", pref.getValue());
        assertEquals("Any network", pref.getEntry().toString());
        assertFalse(dialog.isShowing());
    }
}
