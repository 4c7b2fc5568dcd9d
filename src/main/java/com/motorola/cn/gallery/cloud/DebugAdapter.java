/*
 * RecyclerView adapter that shows each string of the given list in a debug_list_item row. A click
 * on a row's root view is reported to one listener along with the row's adapter position. The list
 * is held by reference, so the caller's later changes show up only after the adapter is notified.
 */
package com.motorola.cn.gallery.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;

import java.util.List;

@SuppressWarnings("unused")
public class DebugAdapter extends RecyclerView.Adapter<DebugAdapter.ItemHolder> {
    private Context context;
    private List<String> list;
    /**
     * Static, so one listener is shared by every DebugAdapter instance, and each setClickListener
     * call replaces it for all of them.
     */
    private static OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        DebugAdapter.clickListener = clickListener;
    }

    public DebugAdapter(Context context, List<String> chatMessageList) {
        this.context = context;
        this.list = chatMessageList;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.tv_debug.setText(list.get(position));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View headView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.debug_list_item, parent, false);
        ItemHolder messageHolder = new ItemHolder(headView);
        return messageHolder;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_debug;
        LinearLayout rootView;

        public ItemHolder(View view) {
            super(view);
            tv_debug = view.findViewById(R.id.tv_debug);
            rootView = view.findViewById(R.id.root_view);
            rootView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition returns RecyclerView.NO_POSITION while a layout is pending, so the
         * listener may receive -1.
         */
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(itemView, getAdapterPosition());
            }
        }
    }
}
