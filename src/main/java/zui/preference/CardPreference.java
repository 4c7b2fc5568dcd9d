/*
 * Draws a preference as one row of a rounded card. onCreateView takes the platform row, pads it
 * through a PreferenceViewHelper, restyles the title and adds a layout listener to the container
 * view. On each layout pass, the static setBackground paints a filled rectangle. Its corners are
 * rounded only at the top of the first row and the bottom of the last row in the parent group, so
 * rows next to each other read as one card. The helper's line-count callback calls notifyChanged
 * so the row is bound again.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.compat.PreferenceViewHelper;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;

import java.util.Arrays;

public class CardPreference extends Preference {

    private View mRootView;
    /**
     * Field initialisers run after super() and before the constructor bodies, so the helper
     * already exists when each constructor calls init.
     */
    private PreferenceViewHelper mBase = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });

    public CardPreference(Context context) {
        super(context);
        mBase.init(context, null, 0, 0);
    }

    public CardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBase.init(context, attrs, 0, 0);
    }

    public CardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBase.init(context, attrs, defStyleAttr, 0);
    }

    public CardPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Radii come as four (x, y) pairs in the order top-left, top-right, bottom-right, bottom-left,
     * as GradientDrawable.setCornerRadii expects. The preference's order value is used as its
     * position. With 3 rows, order 0 fills the first four values (top corners), order 2 fills the
     * last four (bottom corners), and order 1 keeps square corners.
     */
    public static void setBackground(int width, int height, View view, Preference preference){
        GradientDrawable gadient = new GradientDrawable();
        gadient.setSize(width, height);
        float[] radius={0, 0, 0, 0, 0, 0, 0, 0};
        PreferenceGroup parent = preference.getParent();
        // A preference with no parent group gets no new background, and the view keeps whatever it
        // had.
        if(parent == null){
            Log.d("ZuiPreference","getParent null");
            return;
        }
        int count = parent.getPreferenceCount();
        int index = preference.getOrder();
        int cornerRadius = (int) preference.getContext().getResources().getDimension(DimenRes.cardCornerRadius);
        if(index == 0){
            Arrays.fill(radius,0,4,cornerRadius);
        }
        if(index == count - 1){
            Arrays.fill(radius,4,8,cornerRadius);
        }
        // A single-row group is rounded on every corner even when its order value is not 0, a case
        // the two checks above would miss.
        if (count == 1) {
            Arrays.fill(radius,0,8,cornerRadius);
        }
        gadient.setCornerRadii(radius);
        gadient.setColor(preference.getContext().getColor(ColorRes.cardBackgroundColor));
        gadient.setShape(GradientDrawable.RECTANGLE);
        view.setBackground(gadient);
    }

    protected boolean autoAdjustHeight() {
        return false;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mRootView = super.onCreateView(parent);
        mBase.applyPadding(mRootView);
        if(mRootView != null){
            TextView title = (TextView)mRootView.findViewById(android.R.id.title);
            if (title != null) {
                title.setTextSize(16);
                title.setLineSpacing(0, 1.5f);
                title.setTextColor(mBase.getContext().getResources().getColor(ColorRes.titleColor));
            }
        }
        // The listener runs setBackground again on every layout pass, so the card shape follows
        // size changes and the row's current place in the group.
        final View container = mRootView.findViewById(IdRes.container);
        if(container != null){
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                      setBackground(right - left, bottom - top, container, CardPreference.this);
                }
            });
        }
        return mRootView;
    }

    /**
     * mRootView is set only in onCreateView, so before the view exists the helper receives null.
     */
    public void setActivated(boolean activate) {
        mBase.updateBackground(mRootView, activate);
    }

    public void setPreferencePadding(int padingStart, int padingEnd) {
        mBase.setPadding(padingStart, padingEnd);
    }
}
