/*
 * Shows video filters as cells with a name and a thumbnail, highlights one position and passes
 * taps to a listener. The items come from the constructor and the thumbnails from setBitmaps,
 * matched by index. setSelectedPosition redraws every row, so only the chosen one shows its
 * selection background and the selected text color.
 */
package app.filtershow.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.ArrayList;

import videofilter.VideoFilterItem;

public class VideoFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemClickListener listener;
    private ArrayList<VideoFilterItem> items;
    private ArrayList<Bitmap> bitmaps;
    /**
     * With -1, onBindViewHolder does not set the selection view, so a recycled row keeps its
     * earlier visibility.
     */
    private int selectedPosition = 0; // 初始选中位置为0

    public VideoFilterAdapter(ArrayList<VideoFilterItem> items) {
        this.items = items;
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every row, so both the old and the new selected rows are redrawn.
        notifyDataSetChanged(); // 刷新界面
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("TAG", "onBindViewHolder: " + items.get(position).getName());
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        viewHolder.titleView.setText(items.get(position).getName());
        Resources resources = GalleryAppImpl.getInstance().getContext().getResources();
        int normalColor = resources.getColor(R.color.video_filter_normal_text_color);
        int selectedColor = resources.getColor(R.color.video_filter_selected_text_color);
        viewHolder.titleView.setTextColor(normalColor);


        // When set, bitmaps needs an entry for every position, or binding throws
        // IndexOutOfBoundsException.
        if (bitmaps != null) {
            viewHolder.thumbnailView.setImageBitmap(bitmaps.get(position));
        }
        if (selectedPosition != -1) {
            if (selectedPosition == position) {
                viewHolder.selectionView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setTextColor(selectedColor);
            } else {
                viewHolder.selectionView.setVisibility(View.GONE);
                viewHolder.titleView.setTextColor(normalColor);
            }
        }
        // The bound position is captured at bind time. setListener must be called before the first
        // tap, because the click calls the listener directly.
        holder.itemView.setOnClickListener(view -> notifyItemClick(position, view));
    }

    private void notifyItemClick(int position, View view) {
        listener.onItemClick(position);
    }

    public void setListener(ItemClickListener listener) {

        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videofilter_item, parent, false);
        return new FilterViewHolder(view);
    }

    /**
     * Looks up the three child views once per inflated row, so binding does no findViewById calls.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView thumbnailView;
        private final ImageView selectionView; // 用于显示选中效果

        public FilterViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.filter_name);
            thumbnailView = itemView.findViewById(R.id.filter_img);
            selectionView = itemView.findViewById(R.id.select_bg); // 初始化选中指示
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
