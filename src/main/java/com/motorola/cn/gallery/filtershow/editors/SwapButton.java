package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.Button;

/**
 * The editor's title button; a fling on it swaps to the previous or next parameter of the editor.
 */
public class SwapButton extends Button {
    public static final int ANIMATION_DURATION = 200;

    /**
     * Told which way to slide out, along with the menu item selected at that moment.
     */
    public interface Listener {
        void slideOutLeft(MenuItem selectedMenuItem);

        void slideOutRight(MenuItem selectedMenuItem);
    }

    /**
     * A single listener; setting another replaces it, and null is accepted.
     */
    private Listener listener;

    public SwapButton(Context context) {
        super(context);
    }

    public SwapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }
}
