/*
 * Forwards clicks to a delegate but drops any click that arrives less than 500 ms after the last
 * forwarded one.
 */
package app.group;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - this.lastClickTime >= 500) {
            this.delegate.onClick(v);
            // The time is stamped after the delegate returns, so the window starts when its work
            // ends.
            this.lastClickTime = System.currentTimeMillis();
        }
    }
}
