/*
 * Styles a platform switch preference as a card row. onCreateView pads the row through the
 * PreferenceViewHelper and sets the title and summary size and colour. It also attaches a layout
 * listener that reuses CardPreference.setBackground to round the corners for the row's place in
 * its group. onBindView keeps the bound switch when it is this library's Switch, and setChecked
 * then turns on forced vibration on it before the state changes.
 */
package zui.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.compat.PreferenceViewHelper;
import res.ColorRes;
import res.IdRes;
import zui.widget.Switch;

public class ToggleSwitchPreference extends SwitchPreference {

    private Switch switchWidget;
    private View rootView;
    private PreferenceViewHelper mBase;

    public ToggleSwitchPreference(Context context) {
        super(context);
        mBase = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
            @Override
            public void onLineCountChanged() {
                ToggleSwitchPreference.this.notifyChanged();
            }
        });
        mBase.init(context, null, 0, 0);
    }

    public void setPreferencePadding(int padingStart, int padingEnd) {
        mBase.setPadding(padingStart, padingEnd);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View widget = view.findViewById(android.R.id.switch_widget);
        // Only this library's Switch is kept, since setChecked needs its setForceVibration call.
        if (widget != null && widget instanceof Switch) {
            switchWidget = (Switch) widget;
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        rootView = super.onCreateView(parent);
        mBase.applyPadding(rootView);
        TextView title = (TextView)rootView.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextSize(16);
            title.setLineSpacing(0, 1.5f);
            title.setTextColor(mBase.getContext().getResources().getColor(ColorRes.titleColor));
        }
        TextView summary = (TextView)rootView.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTextSize(14);
            summary.setTextColor(mBase.getContext().getResources().getColor(ColorRes.summaryColor));
        }
        final View container = rootView.findViewById(IdRes.container);
        if(container != null){
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // This runs on every layout pass, so the corners follow the row's size and its
                    // current position in the group.
                    CardPreference.setBackground(right - left, bottom - top, container, ToggleSwitchPreference.this);
                }
            });
        }
        return rootView;
    }

    @Override
    public void setChecked(boolean checked) {
        // Before binding there is no switch view, so the state changes without forced vibration.
        if (switchWidget != null) {
            // 有反馈
            switchWidget.setForceVibration(true);
        }
        super.setChecked(checked);
    }
}
