/*
 * Adapts the ratio choices for a RecyclerView. It tracks one selected position, draws that row
 * highlighted, stores the position in JigsawConfig and reports the chosen ratio to a listener. A
 * click goes through setSelectedPosition, which rebinds every row so the old highlight is cleared
 * and the new one is drawn.
 */
package app.montage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;

import app.jigsaw.JigsawConfig;

import java.util.List;

public class ProportionAdapter extends RecyclerView.Adapter<ProportionAdapter.ProportionViewHolder> {

    private OnProportionSelectedListener listener;
    private List<ProportionItem> items;
    /**
     * The value -1 means no selection, so no row is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;
    /**
     * The context is taken from the parent in onCreateViewHolder and used for text colors in
     * onBindViewHolder, which runs after a holder has been created.
     */
    private Context context;

    public ProportionAdapter(List<ProportionItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ProportionViewHolder holder, int position) {
        ProportionItem item = items.get(position);
        holder.icon.setBackgroundResource(item.getIconRes());
        holder.description.setText(item.getLabel());
        // A new click listener is set on each bind. It reads the holder's adapter position at
        // click time, while the reported ratio comes from the item captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curAdapterPosition = holder.getAdapterPosition();
                if (selectedPosition == curAdapterPosition) {
                    // 如果当前已经是选中状态，则不需要再次选中
                    return;
                }
                setSelectedPosition(curAdapterPosition);
                // The listener is told only after the selection has been stored, so JigsawConfig
                // already holds the new index when onProportionSelected runs.
                if (listener != null) {
                    listener.onProportionSelected(item.getRatio());
                }
            }
        });
        // Both branches set every visual property because views are recycled and would otherwise
        // keep a previous row's highlight.
        if (position == selectedPosition) {
            // 当前item 是选中状态
            holder.colorBackground.setVisibility(View.VISIBLE);
            holder.description.setTextColor(context.getResources().getColor(R.color.white));
            holder.icon.setSelected(true);
        } else {
            // 当前item 非选中状态
            holder.colorBackground.setVisibility(View.GONE);
            holder.description.setTextColor(context.getResources().getColor(R.color.neutral1_500));
            holder.icon.setSelected(false);
        }
    }

    @Override
    public ProportionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.montage_proportion_item_layout, parent, false);
        return new ProportionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty list.
        return items == null ? 0 : items.size();
    }

    public static class ProportionViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorBackground; // 颜色背景 选中状态涂色
        private ImageView icon; // 图标 选中状态和非选中
        private TextView description; // item 的描述文字

        public ProportionViewHolder(View itemView) {
            super(itemView);
            colorBackground = itemView.findViewById(R.id.jigsaw_style_color_bg);
            icon = itemView.findViewById(R.id.proportion_icon);
            description = itemView.findViewById(R.id.proportion_desc);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        JigsawConfig.getInstance().setSelectedCol(selectedPosition);
        // A full refresh redraws both the old and the new selected rows. The index is saved to
        // JigsawConfig on every call, including -1.
        notifyDataSetChanged();
    }

    public void setOnProportionSelectedListener(OnProportionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnProportionSelectedListener {
        void onProportionSelected(float ratio);
    }
}
