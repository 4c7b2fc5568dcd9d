/*
 * A fragment showing a horizontal strip of thumbnails, one for each layout for the current number
 * of photos. setPieceCount replaces the layout list and drops the cached thumbnails. getThumbnail
 * redraws all of them the next time the adapter binds a row. selectItem stores the highlighted
 * index and refreshes the list. A tap both selects the layout and passes that same layout object
 * from the list to the listener.
 */
package collagestyle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;

import java.util.ArrayList;
import java.util.List;

import app.jigsaw.JigsawFactory;
import puzzle.PieceInfo;
import puzzle.PuzzleLayout;

/**
 * The "layout" tab: a row of thumbnails of the layouts for the current number of photos. Tapping
 * one hands that layout to the listener.
 */
public class CollageFragment extends Fragment {

    public interface Listener {
        void onPuzzleLayoutSelected(PuzzleLayout layout);
    }

    private Listener listener;
    private int pieceCount;
    /**
     * Recreated on each setPieceCount. Its size is the adapter's item count.
     */
    private List<PuzzleLayout> layouts = new ArrayList<>();
    /**
     * Indexed by position, parallel to layouts; empty means it must be redrawn.
     */
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private int selectedIndex;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the adapter; only selectItem does. That is why setPieceCountForStyle calls
     * selectItem(0) after this.
     */
    public void setPieceCount(int pieceCount) {
        this.pieceCount = pieceCount;
        layouts = JigsawFactory.createPieceTypes(pieceCount);
        thumbnails.clear();
    }

    /**
     * Shows the layouts for a new number of photos.
     */
    public void setPieceCountForStyle(int pieceCount) {
        setPieceCount(pieceCount);
        selectItem(0);
    }

    public void selectItem(int index) {
        selectedIndex = index;
        // Before onCreateView has run, only the index is kept; it takes effect when the list first
        // binds. Refreshing the whole list also clears the previous highlight.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setBackgroundColor(inflater.getContext().getColor(R.color.collage_layout_style_bg));
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext(), RecyclerView.HORIZONTAL, false));
        float density = getResources().getDisplayMetrics().density;
        // For example, at density 2.0, size is 128 px and gap is 12 px.
        int size = (int) (64 * density);
        int gap = (int) (6 * density);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                // Items are three quarters as wide as they are tall: 96 × 128 px at density 2.0.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size * 3 / 4, size);
                params.setMargins(gap, gap, gap, gap);
                image.setLayoutParams(params);
                image.setPadding(gap / 2, gap / 2, gap / 2, gap / 2);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ImageView image = (ImageView) holder.itemView;
                // The bitmap is one gap smaller on each axis, matching the gap/2 padding on every
                // side: 84 × 116 px at density 2.0.
                image.setImageBitmap(getThumbnail(position, size * 3 / 4 - gap, size - gap));
                image.setBackgroundColor(position == selectedIndex
                        ? image.getContext().getColor(R.color.accent1_200) : Color.TRANSPARENT);
                image.setOnClickListener(v -> {
                    // Read at tap time rather than captured at bind, so the index matches the
                    // holder's current position.
                    int index = holder.getAdapterPosition();
                    selectItem(index);
                    if (listener != null) {
                        listener.onPuzzleLayoutSelected(layouts.get(index));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return layouts.size();
            }
        };
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Draws the areas of the layout at the position as grey blocks. The drawing is done on a
     * layout of its own, because the one in the list goes to the puzzle view as it is.
     */
    private Bitmap getThumbnail(int position, int width, int height) {
        // True on first use and after setPieceCount has cleared the cache; all thumbnails are then
        // redrawn at this call's size.
        if (thumbnails.size() != layouts.size()) {
            thumbnails.clear();
            List<PuzzleLayout> copies = JigsawFactory.createPieceTypes(pieceCount);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.LTGRAY);
            for (PuzzleLayout layout : copies) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                // Bounds are set before layout() so that the areas come out in the thumbnail's own
                // pixel space.
                layout.setOuterBounds(new RectF(0, 0, width, height));
                layout.layout();
                layout.setPadding(2);
                for (PieceInfo area : layout.getAreas()) {
                    canvas.drawRect(area.getAreaRect(), paint);
                }
                thumbnails.add(bitmap);
            }
        }
        // Thumbnail i is the i-th layout that createPieceTypes returned for the same pieceCount.
        return thumbnails.get(position);
    }
}
