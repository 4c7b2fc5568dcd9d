/*
 * Binds sticker category entries to rows that show a thumbnail and a selection highlight. Ordinary
 * categories load their thumbnail with Glide from the app assets under
 * sticker/<categoryId>/<thumbnail>, while the category with id "used" shows a fixed drawable
 * instead. A tap on a thumbnail reports the row's adapter position to the registered listener and
 * then moves the highlight to that row, which rebinds every row. The selected index is the only
 * state the rows share; it starts at 1 and can also be set from outside through
 * setSelectedPosition.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerCategoryInfo;

import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {

    /**
     * Called with the adapter position of a tapped thumbnail, before the adapter moves its
     * highlight to that row.
     */
    public interface CategoryClickListener {
        void onCategorySelected(int position);
    }
    private LayoutInflater inflater;
    private List<StickerCategoryInfo> categories;
    private Context context;
    /**
     * Starts at 1, so the second row is highlighted before any tap; a value outside the list
     * highlights no row.
     */
    private int selectedPosition = 1;
    private CategoryClickListener categoryListener;

    public StickerCategoryAdapter(List<StickerCategoryInfo> categories, Context context) {
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        if ((categories != null) && (categories.size() != 0)) {
            String thumbnail = this.categories.get(position).getCategoryThumbnail();
            String categoryId = categories.get(position).getCategoryId();
            if (categoryId.equals("used")) {
                // Clearing the Glide request first stops a load that was started when this
                // recycled holder showed another category from later overwriting the fixed icon.
                Glide.with(context).clear(holder.thumbnailView);
                holder.thumbnailView.setBackgroundResource(R.drawable.sticker_used_tab_icon);
            } else {
                // Resource 0 removes the used-tab background that a recycled holder may still
                // carry.
                holder.thumbnailView.setBackgroundResource(0);
                String splicing = "sticker/";
                String url = splicing + categoryId + "/" + thumbnail;
                Glide.with(context).load("file:///android_asset/" + url).into(holder.thumbnailView);
            }
            holder.selectedBackgroundView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.stickes_classify_item, parent, false);
        final CategoryViewHolder holder = new CategoryViewHolder(view);
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryListener != null) {
                    // The position is read at tap time, not captured at creation, because a holder
                    // is reused for different rows; it can be NO_POSITION (-1) while the row is
                    // being removed, and that value is passed on unchanged.
                    int position = holder.getAdapterPosition();
                    categoryListener.onCategorySelected(position);
                    // The highlight moves only when a listener is set, because this call sits
                    // inside the null check.
                    setSelectedPosition(position);
                }
            }
        });
        return holder;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Every row is rebound, not just the old and new ones, so each thumbnail is requested
        // again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.categories != null ? this.categories.size() : 0;
    }

    public void setCategoryClickListener(CategoryClickListener categorylistener) {
        categoryListener = categorylistener;
    }


    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private ImageView selectedBackgroundView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.sticker_classify_iv);
            selectedBackgroundView = itemView.findViewById(R.id.sticker_selected_bg);
        }
    }
}
