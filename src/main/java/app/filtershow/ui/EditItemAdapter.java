/*
 * Builds the list of edit tools for a RecyclerView from two parallel resource arrays of icons and
 * labels. It drops the watermark and sticker entries when their feature flags are off, and gives
 * each kept entry a numeric id by matching its label. Binding fills each row's icon and label,
 * colours the row by whether it is the single selected position, and wires a click that first
 * reports the item to the listener and then toggles the selection. Every selection change redraws
 * all rows through notifyDataSetChanged.
 */
package app.filtershow.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.FeatureFlags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditItemAdapter extends RecyclerView.Adapter<EditItemAdapter.ItemHolder> {

    private List<EditItem> items;
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected, and any value that is not a valid row index highlights no row.
     */
    private int selectedPosition = -1;

    private ItemClickListener clickListener;

    public EditItemAdapter(Context context) {
        contextRef = new WeakReference<>(context);
        items = new ArrayList<>();
        if(contextRef.get() != null) {

            // Both arrays are read with the same index i, so they must list entries in the same
            // order; the loop runs to icons.length(), so describes needs at least that many
            // entries.
            TypedArray icons = contextRef.get().getResources().obtainTypedArray(R.array.edit_item_icon);
            TypedArray describes = contextRef.get().getResources().obtainTypedArray(R.array.edit_item_describe);
            for (int i = 0; i < icons.length(); i++) {
                String describe = describes.getString(i);
                // Labels are compared with string resources loaded from the same context, so the
                // checks do not depend on which language the resources are in.
                if (describe.equals(contextRef.get().getString(R.string.edit_watermark)) &&
                        !FeatureFlags.isEnabled(FeatureFlags.Feature.WATERMARK)) {
                    continue;
                }
                if (describe.equals(contextRef.get().getString(R.string.edit_sticker)) &&
                        !FeatureFlags.isEnabled(FeatureFlags.Feature.STICKER)) {
                    continue;
                }

                // The id stays -1 when the label matches none of the eight strings. Otherwise
                // filter, crop, adjust, pen, mosaic, add text, watermark and sticker map to 0
                // through 7 in that order, so a label equal to the crop string gets id 1.
                int id = -1;
                if (describe.equals(contextRef.get().getString(R.string.video_trim_text_filter))) {
                    id = 0;
                } else if (describe.equals(contextRef.get().getString(R.string.video_trim_text_crop))) {
                    id = 1;
                } else if (describe.equals(contextRef.get().getString(R.string.photo_edit_adjust))) {
                    id = 2;
                } else if (describe.equals(contextRef.get().getString(R.string.edit_pen_text))) {
                    id = 3;
                } else if (describe.equals(contextRef.get().getString(R.string.mosaic))) {
                    id = 4;
                } else if (describe.equals(contextRef.get().getString(R.string.edit_add_text))) {
                    id = 5;
                } else if (describe.equals(contextRef.get().getString(R.string.edit_watermark))) {
                    id = 6;
                } else if (describe.equals(contextRef.get().getString(R.string.edit_sticker))) {
                    id = 7;
                }

                // Entries that are not resource references yield -1 here.
                int iconId = icons.getResourceId(i, -1);
                EditItem e = new EditItem(iconId, describe, id);
                items.add(e);
            }

            // The arrays are recycled only after the loop, because reading a TypedArray after
            // recycle() throws.
            icons.recycle();
            describes.recycle();
        }

        // The inflater is built from the constructor argument, not from the weak reference, so row
        // creation does not depend on that reference.
        inflater = LayoutInflater.from(context);
    }

    class ItemHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView name;
        private LinearLayout container;

        public ItemHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.edit_icon);
            name = (TextView) itemView.findViewById(R.id.edit_name);
            container = itemView.findViewById(R.id.edit_item_ll);
        }
    }

    /**
     * setSelected on the icon lets a state-list drawable switch its image; the text colour changes
     * only while the context is still reachable.
     */
    private void setItemSelected(ItemHolder holder, boolean isSelected) {
        holder.icon.setSelected(isSelected);
        if(contextRef.get() != null) {
            int color = isSelected ? contextRef.get().getResources().getColor(R.color.accent1_200)
                    : contextRef.get().getResources().getColor(R.color.accent1_10);
            holder.name.setTextColor(color);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (items == null) {
            return;
        }
        EditItem item = items.get(position);
        int resId = item.getIconResId();
        holder.icon.setImageResource(resId);
        holder.name.setText(item.getName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so
                // later inserts or moves do not make it stale. For example, with row 2 selected,
                // clicking row 2 sets -1 and clicking row 4 sets 4.
                int pos = holder.getAdapterPosition();
                if (clickListener != null) {
                    clickListener.onItemClick(item);
                }
                // clicking the selected item again clears the selection
                setSelectedPosition(selectedPosition == pos ? -1 : pos);
            }
        });
        // Holders are reused for other positions, so the selected look must be set again on every
        // bind.
        setItemSelected(holder,position == selectedPosition);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.edit_effect_item, parent, false);
        return new ItemHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(EditItem item);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }
}
