/*
 * Shows a montage's images in a vertical RecyclerView, each rendered through its own matrix and
 * scale with padding and rounded corners read from JigsawConfig. Selection is one index shared
 * with the montage view. Taps and setSelectedIndex change it and hand the selected holder to
 * montageView.setHandler. onItemMove keeps the index on the same image while a long-press drag
 * reorders the list in place. The list is stored as given and returned by getItems, so moves
 * reorder it for its owner too.
 */
package com.motorola.cn.gallery.jigsaw.montage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;

import java.util.Collections;
import java.util.List;

import app.jigsaw.JigsawConfig;
import app.montage.LongPressDragCallback;
import app.montage.MontageImageState;
import imaging.BitmapUtils;

/**
 * The montage's images one under the other, as they will be saved: each with its matrix and ratio
 * scale, the padding (JigsawConfig level) around it and the corner radius (JigsawConfig style). A
 * tap selects or deselects an image; a long press drags it to another place.
 */
public class MontageAdapter extends RecyclerView.Adapter<MontageAdapter.PieceViewHolder> {

    public interface Listener {
        void onEditBarVisibilityChanged(boolean isShow);
    }

    private final List<MontageImageState> items;
    private final MontageView montageView;
    private Listener listener;
    /**
     * -1 means no image is selected.
     */
    private int selectedIndex = -1;

    public MontageAdapter(List<MontageImageState> items, MontageView montageView) {
        this.items = items;
        this.montageView = montageView;
        // The long-press drag works on the montage view itself, which is a RecyclerView, and is
        // handed this adapter to reorder.
        new ItemTouchHelper(new LongPressDragCallback(this)).attachToRecyclerView(montageView);
    }

    public static class PieceViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PieceViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    @Override
    public PieceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new PieceViewHolder(image);
    }

    @Override
    public void onBindViewHolder(PieceViewHolder holder, int position) {
        MontageImageState item = items.get(position);
        Bitmap src = item.getBitmap();
        // Copied so the scale below never changes the state's own matrix.
        Matrix matrix = new Matrix(item.getMatrix());
        if (item.getScaleX() != 1.0f || item.getScaleY() != 1.0f) {
            // The ratio scale is applied after the state's matrix, about the source's centre: a
            // 1000x800 source scaled 1.2 wide grows about (500, 400). Integer halves are used, so
            // odd sizes shift the centre by half a pixel.
            matrix.postScale(item.getScaleX(), item.getScaleY(), src.getWidth() / 2, src.getHeight() / 2);
        }
        // A new bitmap is drawn on every bind, so a rebind always shows the current matrix and
        // scale.
        Bitmap shown = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        int radius = JigsawConfig.getInstance().getStyle();
        // Style 0 means square corners; any other value is used as the radius.
        if (radius != 0) {
            shown = BitmapUtils.roundCorners(shown, radius);
        }
        holder.image.setImageBitmap(shown);
        int margin = JigsawConfig.getInstance().getLevel();
        // Each image gets the margin on top and both sides and only the last one at the bottom, so
        // neighbours are one margin apart and the column ends with one.
        holder.image.setPadding(margin, margin, margin, position == items.size() - 1 ? margin : 0);
        boolean selected = position == selectedIndex;
        // The background shows through the padding, so the selected image gets an accent frame.
        holder.image.setBackgroundColor(selected
                ? holder.image.getContext().getColor(R.color.accent1_200) : Color.WHITE);
        if (selected) {
            montageView.setHandler(position, holder);
        }
        holder.image.setOnClickListener(v -> {
            // The position is read at click time because drags may have moved this holder since it
            // was bound.
            int index = holder.getAdapterPosition();
            // Tapping the selected image again deselects it and reports the edit bar as hidden.
            boolean select = index != selectedIndex;
            setSelectedIndex(select ? index : -1);
            if (listener != null) {
                listener.onEditBarVisibilityChanged(select);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<MontageImageState> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Selects the image at the index (-1 for none) and hands it to the montage view for editing.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // The holder is null when that row has no attached view, for example when it is scrolled
        // off screen.
        montageView.setHandler(index, index < 0 ? null
                : (PieceViewHolder) montageView.findViewHolderForAdapterPosition(index));
        // Rebinds every row so the old selection loses its frame and the new one gains it.
        notifyDataSetChanged();
    }

    /**
     * Moves the dragged image from one place to the other; the selection follows it.
     */
    public void onItemMove(int from, int to) {
        // Negative positions, such as that of a holder with no position, are ignored.
        if (from < 0 || to < 0) {
            return;
        }
        int step = from < to ? 1 : -1;
        // Adjacent swaps carry the item to its new place and shift the ones between by one, as a
        // remove and insert would.
        for (int i = from; i != to; i += step) {
            Collections.swap(items, i, i + step);
        }
        notifyItemMoved(from, to);
        if (selectedIndex == from) {
            selectedIndex = to;
            montageView.setHandler(to, (PieceViewHolder) montageView.findViewHolderForAdapterPosition(to));
        } else if (Math.min(from, to) <= selectedIndex && selectedIndex <= Math.max(from, to)) {
            selectedIndex -= step;
            montageView.setHandler(selectedIndex,
                    (PieceViewHolder) montageView.findViewHolderForAdapterPosition(selectedIndex));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
