/*
 * Supplies per-cell offsets for a RecyclerView grid of spanCount columns.
 */
package app.stickers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int columnSpacing;
    private boolean includeEdge;
    private int rowSpacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spanCount, int rowSpacing, int columnSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position alone.
        int column = position % this.spanCount;

        // Splits the column gap so adjacent cells sum to it: with 5 columns and spacing 16, column
        // 0 gets left 0, right 13, column 1 left 3, right 10, and column 4 left 12, right 0.
        outRect.left = (this.columnSpacing * column) / this.spanCount;
        outRect.right = this.columnSpacing - (((column + 1) * this.columnSpacing) / this.spanCount);
        // Every row except the first gets the row spacing above it
        if (position >= this.spanCount) {
            outRect.top = this.rowSpacing;
        }
    }
}
