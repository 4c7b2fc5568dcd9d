/*
 * Binds a category's stickers to grid cells, loading each icon from the app's assets with Glide
 * and reporting taps to a click listener. For the category with id "used", a long press opens a
 * popup anchored above the cell that can move the sticker to the front or, after a confirmation
 * dialog, delete it; both actions change the list and the sticker history database, then redraw
 * the whole list. Deleting the last sticker notifies the empty listener.
 */
package app.stickers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerBean;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerCategoryInfo;

import java.util.Collections;
import java.util.List;

import app.dialog.BottomDialog;
import app.group.GalleryUtils;
import app.sticker.StickerHistoryDb;

public class StickerListAdapter extends RecyclerView.Adapter {
    private StickerCategoryInfo category;
    private Context context;
    private OnStickersEmptyListener emptyListener;
    private LayoutInflater inflater;
    private int selectedPosition = -1;
    private OnStickerClickListener stickerClickListener;

    public interface OnStickerClickListener {
        void onStickerClick(StickerBean stickerBean);
    }

    public interface OnStickersEmptyListener {
        void onEmpty();
    }

    public int getItemCount() {
        // A null category shows no cells.
        return this.category != null ? this.category.getStickers().size() : 0;
    }

    public StickerListAdapter(Context context, StickerCategoryInfo item) {
        this.category = item;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setStickerClickListener(OnStickerClickListener listener) {
        this.stickerClickListener = listener;
    }

    public void setEmptyListener(OnStickersEmptyListener listener) {
        this.emptyListener = listener;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.category != null) {
            if (holder instanceof StickerViewHolder) {
                List<StickerBean> stickerBeans = this.category.getStickers();
                if (stickerBeans != null && stickerBeans.size() != 0) {
                    Glide.with(this.context).load("file:///android_asset/" + ("sticker/" + ((StickerBean) stickerBeans.get(position)).getCategoryId() + "/" + ((StickerBean) stickerBeans.get(position)).getStickerIcon())).into(((StickerViewHolder) holder).image);
                }
            }
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.stickers_content_item, parent, false);
        final StickerViewHolder holder = new StickerViewHolder(view);
        // The listener is attached once per holder, so the position is read at click time from
        // getAdapterPosition rather than captured at creation.
        holder.root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (StickerListAdapter.this.stickerClickListener != null) {
                    int curerntPosition = holder.getAdapterPosition();
                    StickerBean sticker = (StickerBean) StickerListAdapter.this.category.getStickers().get(curerntPosition);
                    StickerListAdapter.this.stickerClickListener.onStickerClick(sticker);
                    // Marking the selection redraws every cell through notifyDataSetChanged.
                    StickerListAdapter.this.setSelectedPosition(curerntPosition);
                }
            }
        });
        // Only the recently used category can be managed by long press
        if (this.category.getCategoryId().equals("used")) {
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Read at press time, so the popup acts on the sticker now shown in this cell.
                    int curerntPosition = holder.getAdapterPosition();
                    StickerListAdapter.this.showManagerPopup(holder.root, (StickerBean) StickerListAdapter.this.category.getStickers().get(curerntPosition), curerntPosition);
                    return true;
                }
            });
        }
        return holder;
    }

    private void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    private void showManagerPopup(View view, final StickerBean sticker, final int position) {
        if (this.context != null) {
            View root = LayoutInflater.from(this.context).inflate(R.layout.used_stickers_manager, null);
            // -2 is WRAP_CONTENT for both width and height.
            final PopupWindow popupWindow = new PopupWindow(root, -2, -2);
            popupWindow.setOutsideTouchable(true);
            LinearLayout rootView = (LinearLayout) root.findViewById(R.id.sticker_manager_root_view);
            // position % 5 is the grid column, matching the five columns set by
            // StickerCategoryFragment: column 0 gets a left-edge background, column 4 a right-edge
            // one, and position 7 lands in column 2 and gets the middle one.
            switch (position % 5) {
                case 0:
                    rootView.setBackgroundResource(R.drawable.used_sticker_manager_bg_left);
                    break;
                case 4:
                    rootView.setBackgroundResource(R.drawable.used_sticker_manager_bg_right);
                    break;
                default:
                    rootView.setBackgroundResource(R.drawable.used_sticker_manager_bg);
                    break;
            }
            root.findViewById(R.id.used_sticker_move).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The sticker is marked used in the history database, then swapped with the
                    // first item, so the old first sticker takes this one's place rather than
                    // every sticker shifting down by one.
                    StickerHistoryDb.getInstance(StickerListAdapter.this.context).markUsed(sticker.getStickerId());
                    Collections.swap(StickerListAdapter.this.category.getStickers(), 0, position);
                    popupWindow.dismiss();
                    StickerListAdapter.this.notifyDataSetChanged();
                }
            });
            // The first cell is already at the front, so the move action is disabled and its icon
            // and text are greyed.
            if (position == 0) {
                root.findViewById(R.id.used_sticker_move).setEnabled(false);
                root.findViewById(R.id.sticker_move_icon).setBackgroundResource(R.drawable.used_sticker_manager_move_disable);
                ((TextView) root.findViewById(R.id.sticker_move_desc)).setTextColor(this.context.getResources().getColor(R.color.sticker_move_disable_color, null));
            } else {
                root.findViewById(R.id.used_sticker_move).setEnabled(true);
                root.findViewById(R.id.sticker_move_icon).setBackgroundResource(R.drawable.used_sticker_manager_move);
                ((TextView) root.findViewById(R.id.sticker_move_desc)).setTextColor(this.context.getResources().getColor(R.color.black, null));
            }
            root.findViewById(R.id.used_sticker_delete).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The popup closes before the dialog opens, and the position captured at long
                    // press is passed on.
                    StickerListAdapter.this.showDeleteDialog(sticker, position);
                }
            });
            // The popup is measured before showing because its size sets the offsets; with an
            // anchor 100 wide and 80 tall and a popup 60 wide and 40 tall, the offsets are x 20
            // and y -120, putting the popup's bottom on the anchor's top.
            int width = measureWidth(root);
            int height = measureHeight(root);
            // Centered horizontally above the anchor view
            popupWindow.showAsDropDown(view, (view.getWidth() / 2) - (width / 2), -(view.getHeight() + height));
        }
    }

    private void showDeleteDialog(final StickerBean sticker, final int position) {
        // The context must be a FilterShowActivity, or this cast throws ClassCastException.
        BottomDialog.Builder builder = GalleryUtils.createDialogBuilder((FilterShowActivity) this.context, this.context.getString(R.string.delete_used_sticker));
        // Confirm sits on the builder's negative button and cancel on its positive one.
        builder.setNegativeButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removing by index shifts later stickers up; the row leaves the list first, then
                // the history database.
                StickerListAdapter.this.category.getStickers().remove(position);
                StickerHistoryDb.getInstance(StickerListAdapter.this.context).deleteSticker(sticker.getStickerId());
                dialog.dismiss();
                StickerListAdapter.this.notifyDataSetChanged();
                // onEmpty fires only when this deletion empties the list and a listener is set.
                if (StickerListAdapter.this.category.getStickers().size() == 0 && StickerListAdapter.this.emptyListener != null) {
                    StickerListAdapter.this.emptyListener.onEmpty();
                }
            }
        });
        builder.setPositiveButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private int measureWidth(View v) {
        // UNSPECIFIED lets the view take its natural size.
        // measureHeight measures again in the same way.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredWidth();
    }

    private int measureHeight(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    /**
     * Holds the icon view and the clickable root of one cell.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout root;

        public StickerViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.sticker_iv);
            this.root = (RelativeLayout) view.findViewById(R.id.stickers_item_root);
        }
    }
}
