/*
 * Adapter over a flat list of rows, where title items mark where each group begins. Drags reorder
 * the shared list in place through move, and the list is never copied. The caller reads the same
 * list back through getItems. Two view types keep bold title views and plain album views apart
 * when RecyclerView reuses them.
 */
package com.motorola.cn.gallery.app.albumsort;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import album.MediaSet;

/**
 * The albums of the sort screen in their current order: a title row starts each group (system
 * albums, other albums), and the album rows under it can be dragged to a new place.
 */
public class SortAlbumAdapter extends RecyclerView.Adapter<SortAlbumAdapter.ItemHolder> {
    /**
     * Separate view types keep reused holders apart, so the bold face set on title views never
     * carries over to album rows.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ALBUM = 1;

    /**
     * One row: an album.
     */
    public static class SortItem {
        private final MediaSet mediaSet;
        /**
         * 0 for album rows; only title rows read it.
         */
        private final int resId;

        SortItem(MediaSet mediaSet, int resId) {
            this.mediaSet = mediaSet;
            this.resId = resId;
        }

        public SortItem(MediaSet mediaSet) {
            this(mediaSet, 0);
        }

        public MediaSet getMediaSet() {
            return mediaSet;
        }

        public int getResId() {
            return resId;
        }
    }

    /**
     * The title row that starts a group; resId is its title.
     */
    public static class SystemTitleItem extends SortItem {
        public SystemTitleItem(int resId) {
            // A title row has no album; onBindViewHolder shows its resId instead.
            super(null, resId);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ItemHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    /**
     * The caller's own list; move reorders it in place.
     */
    private final List<SortItem> items;

    public SortAlbumAdapter(List<SortItem> items) {
        this.items = items;
    }

    public List<SortItem> getItems() {
        return items;
    }

    public boolean isTitle(int position) {
        return items.get(position) instanceof SystemTitleItem;
    }

    /**
     * Moves an album row; the first title stays first, so no album goes above it.
     */
    public boolean move(int from, int to) {
        // Position 0 is the first title, so no album lands above it. The second title can still be
        // passed, which moves an album into the other group.
        if (isTitle(from) || to <= 0) {
            return false;
        }
        // Adjacent swaps shift every row in between by one, which matches what notifyItemMoved
        // reports. For example, [T0, A, B, T1, C] with move(4, 1) becomes [T0, C, A, B, T1].
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return isTitle(position) ? TYPE_TITLE : TYPE_ALBUM;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // Converts 16 dp to pixels for the current display density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_TITLE) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return new ItemHolder(text);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        SortItem item = items.get(position);
        if (item instanceof SystemTitleItem) {
            // Titles bind a string resource, and album rows bind the album's name.
            holder.text.setText(item.getResId());
        } else {
            holder.text.setText(item.getMediaSet().getName());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
