/*
 * Starts a minimal ZuiAppCompatActivity subclass under Robolectric. It checks that the activity's
 * toolbar is the R.id.toolbar view and serves as the support action bar, and that content given to
 * setContentView is placed inside R.id.content.
 */
package zui.appcompat.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZuiAppCompatActivityTest {

    /**
     * Public and static so Robolectric can create it without an enclosing test instance.
     */
    public static class Screen extends ZuiAppCompatActivity {
        TextView body;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            body = new TextView(this);
            setContentView(body);
        }
    }

    @Test
    public void contentGoesBelowItsOwnToolbar() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        assertSame(screen.findViewById(R.id.toolbar), screen.getZuiToolbar());
        assertNotNull(screen.getSupportActionBar());
        // The body passed to setContentView ends up as a direct child of R.id.content.
        assertSame(screen.findViewById(R.id.content), screen.body.getParent());
    }
}
