/*
 * Builds a ToggleSwitchPreference row with no preference screen and checks that the title, summary
 * and checked state reach the platform title, summary and switch_widget views.
 */
package zui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToggleSwitchPreferenceTest {

    @Test
    public void bindsItsTitleSummaryAndCheckedStateToTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToggleSwitchPreference pref = new ToggleSwitchPreference(activity);
        pref.setTitle("Lock portrait");
        pref.setSummary("Photos stay upright");
        pref.setChecked(true);

        // With no view to reuse (null), getView inflates a new row; the FrameLayout is only its
        // parent for layout parameters.
        View row = pref.getView(null, new FrameLayout(activity));

        assertEquals("Lock portrait", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Photos stay upright", ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
        // The switch_widget view has to implement Checkable for this cast to succeed.
        assertTrue(((Checkable) row.findViewById(android.R.id.switch_widget)).isChecked());
    }
}
