/*
 * Activity base class that, when the theme supplies no action bar, wraps each screen in its own
 * layout of a toolbar above a content frame. Later setContentView calls are then routed into that
 * frame. A landscape or default theme is chosen before the superclass sets up the window.
 * Orientation is checked again on each resume, so toolbar padding changes apply only in landscape
 * outside multi-window mode. Key events are also passed to the selected item of a ListView found
 * in the window.
 */
package zui.appcompat.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import res.IdRes;
import res.LayoutRes;
import res.StyleRes;

import zui.appcompat.widget.ZuiAppcompatToolbar;
import zui.preference.ClickHandlingPreference;
import zui.preference.KeyHandlingPreference;
import zui.widget.ListViewX;

public class ZuiAppCompatActivity extends AppCompatActivity {

    private ZuiAppcompatToolbar mToolbar;
    private FrameLayout mContent;

    private boolean mIsHorizontal;
    private ListView mListView;

    public ZuiAppCompatActivity() {
    }

    /**
     * Called from onCreateView, so the search repeats as views are inflated until a ListView with
     * android.R.id.list is found. After that the early return makes it a no-op, and a ListViewX is
     * never taken.
     */
    private void ensureListView() {
        if (this.mListView != null) {
            return;
        }
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            View lv = decorView.findViewById(android.R.id.list);
            if (lv instanceof ListView && !(lv instanceof ListViewX)) {
                this.mListView = (ListView) lv;
            }
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // The superclass handles the event first, and its result is returned unchanged. The
        // selected item only sees the event afterwards.
        boolean handled = super.dispatchKeyEvent(event);
        if (this.mListView != null) {
            Object item = this.mListView.getSelectedItem();
            // KeyHandlingPreference is tested first, so an item implementing both types only gets
            // handleKey.
            if (item instanceof KeyHandlingPreference) {
                ((KeyHandlingPreference) item).handleKey(event);
            } else if (item instanceof ClickHandlingPreference) {
                ((ClickHandlingPreference) item).dispatchKey(event);
            }
        }

        return handled;
    }

    public ZuiAppcompatToolbar getZuiToolbar() {
        return this.mToolbar;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. Multi-window mode counts as
        // not horizontal.
        this.mIsHorizontal = (this.getResources().getConfiguration().orientation == 2) && !this.isInMultiWindowMode();
        // setTheme must come before super.onCreate so the chosen theme is in effect when the
        // window is set up.
        setTheme(this.mIsHorizontal ? StyleRes.themeHorizontal : StyleRes.themeDefault);
        super.onCreate(savedInstanceState);
        // With no action bar from the theme, the wrapper layout goes in through
        // super.setContentView, since mContent is still null here, and its toolbar becomes the
        // support action bar. Otherwise mContent and mToolbar stay null, and content goes straight
        // to the window.
        if (this.getSupportActionBar() == null) {
            super.setContentView(LayoutRes.activityContent);
            this.mContent = this.findViewById(IdRes.content);
            this.mToolbar = this.findViewById(IdRes.toolbar);
            this.setSupportActionBar(this.mToolbar);
        }

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(name, context, attrs);
        this.ensureListView();
        return v;
    }

    protected void onResume() {
        // Recomputed because orientation or multi-window state may have changed while the activity
        // was paused.
        this.mIsHorizontal = (this.getResources().getConfiguration().orientation == 2) && !this.isInMultiWindowMode();
        super.onResume();
    }

    /**
     * In landscape, sets the toolbar's horizontal padding; a value &lt;= 0 keeps the current one.
     *
     * @param start padding in pixels for the left side
     * @param end   padding in pixels for the right side
     */
    public void setActionBarHorizontalPaddings(int start, int end) {
        if (this.mIsHorizontal) {
            ZuiAppcompatToolbar toolbar = this.mToolbar;
            // Example: start 24 and end 0 set the left padding to 24 and keep the current end
            // padding. If both values are 0 or less, the toolbar is left untouched.
            if (toolbar != null && (start > 0 || end > 0)) {
                int left = start <= 0 ? toolbar.getPaddingStart() : start;
                int right = end <= 0 ? toolbar.getPaddingEnd() : end;
                toolbar.setPadding(left, toolbar.getPaddingTop(), right, toolbar.getPaddingBottom());
            }

        }
    }

    public void setContentView(int layoutResID) {
        if (this.mContent != null) {
            // Clearing the frame makes each call replace earlier content instead of stacking it,
            // while the toolbar outside the frame stays.
            this.mContent.removeAllViews();
            LayoutInflater.from(this).inflate(layoutResID, this.mContent);
        } else {
            super.setContentView(layoutResID);
        }

    }

    public void setContentView(View view) {
        if (this.mContent != null) {
            this.mContent.removeAllViews();
            this.mContent.addView(view);
        } else {
            super.setContentView(view);
        }

    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same replace-within-frame rule as the other overloads, and the caller's layout params
        // are kept.
        if (this.mContent != null) {
            this.mContent.removeAllViews();
            this.mContent.addView(view, params);
        } else {
            super.setContentView(view, params);
        }

    }
}
