/*
 * Binds CategoryProvider items to LookItemView cells in a filter strip hosted by a ListView or a
 * CategoryTrack. The selection is an index, selectedIndex, mirrored into the static
 * selectedPosition and, in mode 7, into FilterShowActivity.selectedEffectIndex. After a selection
 * change, only the old and new child views are repainted. The mode from setMode decides the
 * starting selection, the help text, which RenderParams type selectByEffect matches, and whether
 * remove acts at all. Each added provider keeps a reference back to this adapter, so a finished
 * render can refresh the list. clear and imageLoaded release the providers' preview bitmaps.
 */
package app.filtershow.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.category.CategoryTrack;
import com.motorola.cn.gallery.filtershow.category.IconView;

import app.checkin.CheckinStore;

import params.AddItemRepresentation;
import representation.EditorParams;

import render.RenderParams;

public class CategoryAdapter extends ArrayAdapter<CategoryProvider> {
    /**
     * Static, so every adapter instance shares one value.
     */
    public static int selectedPosition = -1;

    private View container;
    private View footerView;
    private int orientation;

    private int itemSize;
    /**
     * -1 is LayoutParams.MATCH_PARENT, so cells fill the parent's width until setItemWidth is
     * called.
     */
    private int itemWidth = -1;

    private int selectedIndex;

    private boolean dragging = false;
    private String helpText;

    private Context context;
    int mode;

    public CategoryAdapter(Context context) {
        this(context, 0);
    }

    public CategoryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        float scale = context.getResources().getDisplayMetrics().density;
        // 100 dp in pixels; at density 2.0 that is 200.
        itemSize = (int) (100 * scale);
        this.context = context;
    }

    /**
     * ListView children are indexed from the first visible row, so the adapter position is
     * shifted; a CategoryTrack is indexed by absolute position. Any other container is cast to
     * CategoryTrack, so setContainer must have been called first. A child that is off screen comes
     * back null and is skipped.
     */
    private void invalidateChild(int position) {
        View child = null;

        if (container instanceof ListView) {
            ListView view = (ListView) container;
            child = view.getChildAt(position - view.getFirstVisiblePosition());
        } else {
            child = ((CategoryTrack) container).getChildAt(position);
        }

        if (child != null) {
            child.invalidate();
        }
    }

    @Override
    public void add(CategoryProvider object) {
        super.add(object);
        // The back reference lets the provider call notifyDataSetChanged when its preview render
        // finishes.
        object.setAdapter(this);
    }

    public String getHelpText() {
        return helpText;
    }

    public View getFooterView() {
        return this.footerView;
    }

    @Override
    public void clear() {
        // Bitmaps are released before super.clear, because the items can no longer be reached
        // afterwards.
        for (int i = 0; i < getCount(); i++) {
            CategoryProvider item = getItem(i);
            item.recycleBitmap();
        }
        super.clear();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the first item whose effect is an AddItemRepresentation, whatever is currently
     * selected.
     */
    public EditorParams getSelectedEffect() {
        for (int i = 0; i < getCount(); i++) {
            CategoryProvider cp = getItem(i);
            if (cp.getEffect() != null && cp.getEffect() instanceof AddItemRepresentation) {
                return cp.getEffect();
            }
        }
        return null;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Modes 0 and 2 select the first item, while other modes clear the selection to -1. helpText
     * is set only for modes 2 and 4 and otherwise keeps its earlier value.
     */
    public void setMode(int mode) {
        this.mode = mode;
        selectedIndex = -1;
        if (mode == 2) {
            selectedIndex = 0;
            helpText = getContext().getString(R.string.filtershow_add_button_looks);
        }
        if (mode == 0) {
            selectedIndex = 0;
        }
        if (mode == 4) {
            helpText = getContext().getString(R.string.filtershow_add_button_versions);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LookItemView view = null;

        if (convertView == null) {
            view = new LookItemView(getContext());
        } else {
            view = (LookItemView) convertView;
        }

        // Views are reused, so the orientation, binding, layout and tag are all reset on every
        // call.
        view.setOrientation(orientation);

        CategoryProvider provider = getItem(position);
        view.bind(provider, this);

        provider.setView(view);

        int width = itemWidth;
        int height = itemSize;

        // Type 3 takes half the width when VERTICAL and half the height otherwise. Type 2 takes
        // half the height when HORIZONTAL; for example, itemSize 200 gives 100.
        if (provider.getViewType() == 3) {
            if (orientation == IconView.VERTICAL) {
                width /= 2;
            } else {
                height /= 2;
            }
        }

        if (provider.getViewType() == 2 && orientation == IconView.HORIZONTAL) {
            height = height / 2;
        }

        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(width, height);
        // setMargins replaces all four margins, so for editor 7 the margins below override this
        // landscape top margin.
        if (FilterShowActivity.isLandscape) {
            paras.setMargins(0, (int) context.getResources().getDimension(R.dimen.video_edit_video_filter_item_margin_top), 0, 0);
        }

        if (FilterShowActivity.editorId == 7) {
            if (!FilterShowActivity.isLandscape) {
                int marginRight = (int) context.getResources().getDimension(R.dimen.height_edit_item_right_margin);
                paras.setMargins(0, 0, marginRight, 0);
            } else {
                int marginTop = (int) context.getResources().getDimension(R.dimen.height_edit_item_top_margin);
                paras.setMargins(0, marginTop, 0, 0);
            }
        }
        view.setLayoutParams(paras);

        // The tag records the position this recycled view now shows; isSelectedView, setSelected
        // and clearSelection read it.
        ItemTag tag = new ItemTag();
        tag.item = provider;
        tag.position = position;
        view.setTag(tag);

        view.invalidate();

        return view;
    }

    /**
     * The view must have come from getView, or it has no ItemTag.
     */
    public boolean isSelectedView(View view) {
        ItemTag tag = (ItemTag) view.getTag();
        return tag.position == selectedIndex;
    }

    /**
     * Mode 2 looks up the editor of type 2 and mode 0 the editor of type 1; in other modes, or
     * when nothing matches by name (ignoring case), the selection falls back to item 0. The list
     * is refreshed only when the index actually changes.
     */
    public void selectByEffect(RenderParams params) {
        if(null == params) {
            return;
        }

        EditorParams editor = null;
        if (mode == 2) {
            int index = params.indexOfType(2);
            if (index != -1) {
                editor = params.getEditor(index);
            }
        } else if (mode == 0) {
            int index = params.indexOfType(1);
            if (index != -1) {
                editor = params.getEditor(index);
            }
        }

        int newSelection = 0;

        if (editor != null) {
            for (int i = 0; i < getCount(); i++) {
                CategoryProvider cp = getItem(i);
                EditorParams effect = cp.getEffect();
                if (effect != null && editor.getName().equalsIgnoreCase(effect.getName())) {
                    newSelection = i;
                    break;
                }
            }
        }

        if (selectedIndex != newSelection) {
            selectedIndex = newSelection;
            notifyDataSetChanged();
        }
    }

    /**
     * Removal is ignored outside modes 2 and 4. The context must be the FilterShowActivity, which
     * is told to drop the item from its selected list or its saved steps.
     */
    @Override
    public void remove(CategoryProvider object) {
        if (mode != 4 && mode != 2) {
            return;
        }
        super.remove(object);
        FilterShowActivity activity = (FilterShowActivity) getContext();
        if (mode == 2) {
            activity.removeSelected(object);
        } else if (mode == 4) {
            activity.removeSavedStep(object);
        }
    }

    /**
     * Calling super.remove skips the mode check and the activity callback; only the first add item
     * is removed.
     */
    public void removeAddButtonItem() {
        for (int i = 0; i < getCount(); i++) {
            CategoryProvider cp = getItem(i);
            if (cp.getEffect() != null && cp.getEffect() instanceof AddItemRepresentation) {
                super.remove(cp);
                return;
            }
        }
    }

    public void setContainer(View container) {
        this.container = container;
        Log.d("scroll_to", "setContainer: ");
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setFooterView(View view) {
        footerView = view;
    }

    /**
     * Positions 0 to 6 each record one usage event, and later positions record none. The old cell
     * is repainted first and then the new one, so both highlights update.
     */
    public void setSelected(View view) {
        Log.d("cateGroy", "setSelected: mSelectedPosition");
        int oldSelectedIndex = selectedIndex;
        ItemTag tag = (ItemTag) view.getTag();
        selectedIndex = tag.position;

        switch (tag.position) {
            case 0://GALLERY_CLICK_VIBRANCE_AUTO
            {
                CheckinStore.instance.recordEvent(getContext(), "g_e_va");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIBRANCE_AUTO");
                break;
            }

            case 1: //GALLERY_CLICK_VIBRANCE_EXPOSURE
            {
                CheckinStore.instance.recordEvent(getContext(), "g_e_ve");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIBRANCE_EXPOSURE");
                break;
            }

            case 2: //GALLERY_CLICK_VIBRANCE_CONTRAST
            {
                CheckinStore.instance.recordEvent(getContext(), "g_e_co");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIBRANCE_CONTRAST");
                break;
            }

            case 3: //GALLERY_CLICK_VIBRANCE_VIBRANCE
            {
                CheckinStore.instance.recordEvent(getContext(), "g_e_vv");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIBRANCE_VIBRANCE");
                break;
            }

            case 4: //GALLERY_CLICK_VIBRANCE_SHADOWS
            {
                CheckinStore.instance.recordEvent(getContext(), "g_e_vs");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIBRANCE_SHADOWS");
                break;
            }

            case 5: //GALLERY_CLICK_VIBRANCE_HIGHLIGHTS
            {
                CheckinStore.instance.recordEvent(getContext(), "g_e_hl");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIBRANCE_HIGHLIGHTS");
                break;
            }

            case 6: //GALLERY_CLICK_VIBRANCE_CURVES
            {
                CheckinStore.instance.recordEvent(getContext(), "g_e_vcu");
                Log.d("CheckinPrefsUsageStats", "GALLERY_CLICK_VIBRANCE_CURVES");
                break;
            }
        }

        selectedPosition = selectedIndex;
        if (mode == 7) {
            FilterShowActivity.selectedEffectIndex = selectedIndex;
        }
        if (oldSelectedIndex != -1) {
            invalidateChild(oldSelectedIndex);
        }
        invalidateChild(selectedIndex);
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Resets all three selection copies, including the activity's, whatever the mode.
     */
    public void clearSelection(View view) {
        Log.d("cateGroy", "setSelected: mSelectedPosition 222");
        int oldSelectedIndex = selectedIndex;
        ItemTag tag = (ItemTag) view.getTag();
        selectedIndex = -1;
        selectedPosition = -1;
        FilterShowActivity.selectedEffectIndex = -1;
        if (oldSelectedIndex != -1) {
            invalidateChild(oldSelectedIndex);
        }
        invalidateChild(selectedIndex);
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Attached to each cell by getView, pairing the view with its provider and adapter position.
     */
    public class ItemTag {
        public CategoryProvider item;
        public int position;
    }

    private View scrollView;
    private boolean showAddButton = false;

    /**
     * The view that scrolls the strip (its scroll view when there is one).
     */
    public View getContainer() {
        return scrollView != null ? scrollView : container;
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    public int getItemSize() {
        return itemSize;
    }

    public boolean hasAddButton() {
        return showAddButton;
    }

    public void setShowAddButton(boolean show) {
        showAddButton = show;
    }

    /**
     * The photo is (re)loaded: the thumbnails are rendered again.
     */
    public void imageLoaded() {
        // Releasing the previews and refreshing makes the cells request new renders of the
        // reloaded photo.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).recycleBitmap();
        }
        notifyDataSetChanged();
    }

    public void resetSelection() {
        selectedIndex = 0;
    }

    /**
     * The tiny planet preset of the strip, or null.
     */
    public EditorParams getTinyPlanet() {
        // Returns the first match in adapter order.
        for (int i = 0; i < getCount(); i++) {
            EditorParams effect = getItem(i).getEffect();
            if (effect != null && effect.getFilterType() == EditorParams.TYPE_TINYPLANET) {
                return effect;
            }
        }
        return null;
    }
}
