/*
 * Checks drag selection on a grid. A 4-column RecyclerView of 50x50 cells laid out 200 wide gives
 * fixed cell positions. A GridSelector started on one item is fed move events through its
 * intercept and touch handlers, and its listener records each change as start-end:selected.
 * Growing the drag must select the new range, and pulling back must unselect what it leaves.
 */
package com.motorola.cn.gallery.trash;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridSelectorTest {

    @Test
    public void dragSelectsTheRangeAndUnselectsWhatItLeaves() {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        grid.setLayoutManager(new GridLayoutManager(grid.getContext(), 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                // Four 50-pixel cells fill each 200-pixel row, so point (x, y) is item 4 * (y /
                // 50) + x / 50.
                cell.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                return new RecyclerView.ViewHolder(cell) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 200, 400);
        List<String> changes = new ArrayList<>();
        GridSelector selector = new GridSelector()
                .withSelectListener((start, end, selected) -> changes.add(start + "-" + end + ":" + selected));

        selector.startDragSelection(1);
        // (125, 75) is row 1, column 2: 4 + 2 = 6. (175, 25) is row 0, column 3: item 3.
        move(selector, grid, 125, 75);   // item 6
        move(selector, grid, 175, 25);   // item 3

        // From item 1 to 6 reports 2 to 6 selected, the start item not being reported. Pulling
        // back to 3 unselects 4 to 6 and keeps 2 and 3.
        assertEquals(List.of("2-6:true", "4-6:false"), changes);
    }

    private static void move(GridSelector selector, RecyclerView grid, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0);
        // A move reaches onTouchEvent only when onInterceptTouchEvent claims it, so a selector
        // that stops intercepting would leave the listener silent.
        if (selector.onInterceptTouchEvent(grid, event)) {
            selector.onTouchEvent(grid, event);
        }
    }
}
