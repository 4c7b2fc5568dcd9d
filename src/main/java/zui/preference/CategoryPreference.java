/*
 * Renders a preference category header from a layout chosen by styled attributes, falling back to
 * a built-in category layout. The constructor reads the layout id and the selectable flag, then
 * initialises the PreferenceViewHelper that pads the inflated view. onBindView then shows either
 * the summary or the title, never both, and shows the divider only when neither text is visible.
 */
package zui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.compat.PreferenceViewHelper;
import res.AttrIds;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleableAttrs;

public class CategoryPreference extends PreferenceCategory {

    private View rootView;
    private Context context;
    private PreferenceViewHelper mBase;
    private int layoutId;

    public CategoryPreference(Context context) {
        this(context, null);
    }

    public CategoryPreference(Context context, AttributeSet attrs) {
        // The one- and two-argument constructors end up at the four-argument one with
        // AttrIds.categoryDefStyleAttr and a zero style resource.
        this(context, attrs, AttrIds.categoryDefStyleAttr);
    }

    public CategoryPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CategoryPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mBase = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
            @Override
            public void onLineCountChanged() {
                CategoryPreference.this.notifyChanged();
            }
        });
        this.context = context;
        TypedArray arrs = context.obtainStyledAttributes(
                attrs, StyleableAttrs.categoryAttrs, defStyleAttr, defStyleRes);

        // The layout id is read before recycle. setLayoutResource can later replace it, and both
        // getLayoutResource and onCreateView read this field.
        layoutId = arrs.getResourceId(StyleableAttrs.layoutResource, LayoutRes.categoryLayout);
        setSelectable(arrs.getBoolean(StyleableAttrs.selectable, false));

        arrs.recycle();
        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPreferencePadding(int padingStart, int padingEnd) {
        mBase.setPadding(padingStart, padingEnd);
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        View divider = view.findViewById(IdRes.divider);

        // A visible summary takes priority and hides the title.
        if(summary != null && summary.getVisibility() == View.VISIBLE){
            if (title != null)
                title.setVisibility(View.GONE);
        } else if (title != null && title.getVisibility() == View.VISIBLE) {
            if (summary != null)
                summary.setVisibility(View.GONE);
            title.setTextSize(14);
            title.setLineSpacing(0, 1.3f);
            title.setPadding(0,(int) mBase.getContext().getResources()
                    .getDimension(DimenRes.categoryPaddingVertical), 0,(int) mBase
                    .getContext().getResources()
                    .getDimension(DimenRes.categoryPaddingVertical));
            // Title styling is 14sp text with 1.3 line spacing and equal top and bottom padding
            // from the category dimension. The title's grandparent view is then given colour 0,
            // which is transparent.
            title.setTextColor(mBase.getContext().getResources().getColor(ColorRes.categoryTitleColor));
            ((View)title.getParent().getParent()).setBackgroundColor(0);
        } else {
            // With neither text shown, the divider appears instead, and the early return keeps the
            // last line from hiding it again.
            divider.setVisibility(View.VISIBLE);
            return;
        }
        divider.setVisibility(View.GONE);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the stored layoutId instead of using the superclass view, so a layout set
        // through setLayoutResource applies to the next view created.
        rootView = layoutInflater.inflate(layoutId, parent, false);
        mBase.applyPadding(rootView);
        return rootView;
    }

    @Override
    public void setLayoutResource(int layoutResource) {
        this.layoutId = layoutResource;
    }
}
