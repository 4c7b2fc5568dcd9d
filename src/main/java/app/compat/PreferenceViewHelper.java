/*
 * Helps a preference row view with padding, an activated background and text line counting. init
 * must run first: it stores the context and reads the activated background and the start and end
 * padding from styled attributes, which applyPadding and updateBackground then apply to a view.
 * observeTextLines measures title and summary lines once before the next draw and tells the
 * Listener when the total changes.
 */
package app.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import res.StyleableAttrs;

public class PreferenceViewHelper {
    private Drawable activatedBackground;
    private boolean boolChanged;
    private Context context;
    private Drawable defaultBackground;
    private boolean defaultBackgroundCaptured;
    private Listener listener;
    /**
     * Last measured total of title and summary lines; it starts at 0, so a first measurement of 0
     * notifies nobody.
     */
    private int lineCount;
    private int paddingEnd;
    private int paddingStart;

    public interface Listener {
        void onLineCountChanged();
    }

    public PreferenceViewHelper(Listener listener) {
        this.listener = listener;
    }

    public void onViewAttached(View v) {
    }

    /**
     * A side whose stored padding is zero or less keeps the view's current padding, and nothing is
     * set when both are; for example start 16 and end -1 give setPadding(16, top, currentEnd,
     * bottom).
     */
    public void applyPadding(View v) {
        if (v != null && (this.paddingStart > 0 || this.paddingEnd > 0)) {
            int start = this.paddingStart;
            if (start <= 0) {
                start = v.getPaddingStart();
            }
            int end = this.paddingEnd;
            if (end <= 0) {
                end = v.getPaddingEnd();
            }
            v.setPadding(start, v.getPaddingTop(), end, v.getPaddingBottom());
        }
    }

    public Context getContext() {
        return this.context;
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.PreferenceView, defStyleAttr, 0);
        this.activatedBackground = a.getDrawable(StyleableAttrs.PreferenceView_activatedBackground);
        // The default -1 marks the attribute as absent and sends each side to its fallback
        // attribute; if that is absent too, the side stays -1.
        this.paddingStart = a.getDimensionPixelSize(StyleableAttrs.PreferenceView_paddingStart, -1);
        if (this.paddingStart < 0) {
            this.paddingStart = a.getDimensionPixelSize(StyleableAttrs.PreferenceView_fallbackPaddingStart, -1);
        }
        this.paddingEnd = a.getDimensionPixelSize(StyleableAttrs.PreferenceView_paddingEnd, -1);
        if (this.paddingEnd < 0) {
            this.paddingEnd = a.getDimensionPixelSize(StyleableAttrs.PreferenceView_fallbackPaddingEnd, -1);
        }
        a.recycle();
    }

    public void observeTextLines(final View root) {
        final ViewTreeObserver observer = root.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself on the first call makes each observeTextLines call measure once;
                // the isAlive check matters because a dead observer throws on removal.
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                int total = 0;
                TextView title = (TextView) root.findViewById(android.R.id.title);
                if (title != null) {
                    total = 0 + title.getLineCount();
                }
                TextView summary = (TextView) root.findViewById(android.R.id.summary);
                // The summary counts only when there is no title or it starts at or below the
                // title's bottom, so the two are stacked; a 1-line title over a 2-line summary
                // gives 3.
                if (summary != null && (title == null || title.getBottom() <= summary.getTop())) {
                    total += summary.getLineCount();
                }
                if (PreferenceViewHelper.this.lineCount != total) {
                    PreferenceViewHelper.this.lineCount = total;
                    PreferenceViewHelper.this.boolChanged = true;
                }
                if (PreferenceViewHelper.this.boolChanged) {
                    PreferenceViewHelper.this.boolChanged = false;
                    if (!(PreferenceViewHelper.this.listener == null)) {
                        PreferenceViewHelper.this.listener.onLineCountChanged();
                    }
                }
                return true;
            }
        });
    }

    public void updateBackground(View v, boolean activated) {
        if (v != null && this.activatedBackground != null) {
            // The background is captured on the first call only, so every later call with
            // activated false restores that same drawable.
            if (!this.defaultBackgroundCaptured) {
                this.defaultBackground = v.getBackground();
                this.defaultBackgroundCaptured = true;
            }
            Drawable drawable = this.defaultBackground;
            if (activated) {
                drawable = this.activatedBackground;
            }
            v.setBackground(drawable);
        }
    }

    public void setPadding(int start, int end) {
        this.paddingStart = start;
        this.paddingEnd = end;
    }
}
