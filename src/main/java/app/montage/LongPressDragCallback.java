/*
 * Implements an ItemTouchHelper callback that lets montage items be reordered by long-press
 * dragging and forwards each move to the adapter's onItemMove; swiping is turned off.
 */
package app.montage;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.jigsaw.montage.MontageAdapter;

public class LongPressDragCallback extends ItemTouchHelper.Callback {

    private MontageAdapter listener;
    private String tag = "LongPressedDragCallBack";

    public LongPressDragCallback(MontageAdapter listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {//返回可以拖动的方向
        // The drag flags 3 are UP|DOWN (1|2) and the swipe flags 12 are LEFT|RIGHT (4|8) in
        // ItemTouchHelper's direction constants. Swipes do not fire, because
        // isItemViewSwipeEnabled returns false.
        return makeMovementFlags(3, 12);
    }

    @Override
    /**
     * 是否支持长按拖动，是否为可移动项
     */
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (listener != null) {
            listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // This returns true even when there is no listener, so the helper treats the move as done.
        return true;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // Half of the dragged item must pass over another item before that item counts as a move
        // target.
        return 0.5f;
    }

}
