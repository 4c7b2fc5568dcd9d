/*
 * Robolectric tests that show a PermissionDialog in a bare activity, with one entry (1001), and
 * click its platform buttons. The positive and negative listeners both append their `which` value
 * to answers. The tests then check the exact code reported and that the dialog has closed.
 */
package permission.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    /**
     * JUnit builds a fresh test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<Integer> answers = new ArrayList<>();

    /**
     * Shared by both tests: the same entry and listeners, and the dialog is already showing when
     * it returns.
     */
    private PermissionDialog showConsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialog dialog = new PermissionDialog(activity)
                .setEntries(Collections.singletonMap(1001, R.string.permission_text_1001), null)
                .setPositiveListener((d, which) -> answers.add(which))
                .setNegativeListener((d, which) -> answers.add(which));
        dialog.show();
        return dialog;
    }

    @Test
    public void consentShowsItsEntryAndReportsAcceptance() {
        PermissionDialog dialog = showConsent();
        TextView summary = dialog.findViewById(R.id.summaryId);
        // With just entry 1001, the summary is the basic-permission text.
        assertEquals(dialog.getContext().getString(R.string.permission_summary_basic), summary.getText().toString());
        assertTrue(dialog.isShowing());

        ((Button) dialog.findViewById(android.R.id.button1)).performClick();

        // Exactly one callback arrives, with -102 rather than the platform's BUTTON_POSITIVE value
        // of -1.
        assertEquals(Collections.singletonList(-102), answers);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void decliningBasicOnlyConsentReportsTheRefusalAndCloses() {
        PermissionDialog dialog = showConsent();

        ((Button) dialog.findViewById(android.R.id.button2)).performClick();

        // The negative button reports -100 once and also dismisses the dialog.
        assertEquals(Collections.singletonList(-100), answers);
        assertFalse(dialog.isShowing());
    }
}
