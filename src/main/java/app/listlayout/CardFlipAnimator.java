/*
 * Animates items from a start rectangle into their current layout slot, shrinking a non-square
 * thumbnail to a square. Progress comes from the ScrollAnimator base through setProgress. draw
 * advances it by frame time, refreshes each item's end rectangle from the ItemRectProvider and
 * paints it with drawFlip. As a SlotFilter it refuses the animated slots, so the normal slot
 * renderer leaves them to this class.
 */
package app.listlayout;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.motorola.cn.gallery.ui.FrameClock;

import album.Path2;

import gl.GLCanvas;
import gl.ItemView;

import java.util.ArrayList;

import anim.ScrollAnimator;

public class CardFlipAnimator extends ScrollAnimator implements LocalTimeAlbumSlotRenderer.SlotFilter {
    private static final Interpolator FLIP_INTERPOLATOR = new DecelerateInterpolator(1.5f);
    private ArrayList<ItemState> items = new ArrayList<>();
    private float progress;
    private ItemRectProvider rectProvider;
    private RectF currentRect = new RectF();
    private RectF targetRect = new RectF();


    public interface ItemRectProvider {
        int indexOf(Path2 path2);

        Rect rectOf(int i);
    }

    public static class ItemState {
        public Rect endRect;
        public Path2 item;
        public int slot;
        public Rect startRect;
        public ItemView view;
    }

    public CardFlipAnimator() {
        setDuration(300);
        setInterpolator(FLIP_INTERPOLATOR);
    }

    /**
     * Slot indexes are resolved once here from each item's path, not per frame; draw only
     * refreshes the end rectangle for the stored index.
     */
    public void setRectProvider(ItemRectProvider provider) {
        this.rectProvider = provider;
        if (provider != null) {
            int count = this.items.size();
            for (int i = 0; i < count; i++) {
                ItemState state = this.items.get(i);
                state.slot = provider.indexOf(state.item);
            }
        }
    }

    /**
     * Draws the middle square of the texture at full opacity and the two leftover strips (left and
     * right for a wide view, top and bottom otherwise) with alpha 1 - p, so the strips fade out.
     * Nothing is drawn until the view has loaded.
     */
    private void drawFlip(GLCanvas canvas, ItemState item) {
        if (item.view.isLoaded()) {
            float newCX;
            float newCY;
            float newHalfDist;
            float newWidth;
            float newHeight;
            float oldWidth = (float) item.view.getWidth();
            float oldHeight = (float) item.view.getHeight();
            Rect startRect = item.startRect;
            Rect endRect = item.endRect;
            // Worked case: a 400x300 view starting in a 400x300 rect and ending in a 150x150 slot
            // gives newScale = 150/300 = 0.5. At p = 0 the square is 300 wide with 50-pixel strips
            // on each side; at p = 1 it is 150 wide and the strips are invisible.
            float newScale = (float) endRect.height() / ((float) Math.min(startRect.width(), startRect.height()));
            float p = this.progress;
            float scale = (p * newScale) + (1.0f * (1.0f - p));
            float cx = (((float) endRect.centerX()) * p) + (((float) startRect.centerX()) * (1.0f - p));
            float cy = (((float) endRect.centerY()) * p) + (((float) startRect.centerY()) * (1.0f - p));
            float distance = ((float) startRect.height()) * scale;
            float halfDist = 0.5f * distance;
            float dist2 = ((float) startRect.width()) * scale;
            if (oldWidth > oldHeight) {
                this.currentRect.set(cx - halfDist, cy - halfDist, halfDist + cx, cy + halfDist);
                // The source square spans the horizontal middle of the texture, from (width -
                // height)/2 to (width + height)/2, using integer division.
                newCX = (float) ((item.view.getWidth() - item.view.getHeight()) / 2);
                newCY = (float) ((item.view.getWidth() + item.view.getHeight()) / 2);
                this.targetRect.set(newCX, 0.0f, newCY, (float) item.view.getHeight());
                canvas.drawTexture(item.view, this.targetRect, this.currentRect);
                // The state is restored after the last strip draw below, so the reduced alpha
                // applies only to the two strips.
                canvas.save( 1);
                canvas.multiplyAlpha(1.0f - p);
                newHalfDist = dist2 * 0.5f;
                this.currentRect.set(cx - newHalfDist, cy - halfDist, cx - halfDist, cy + halfDist);
                this.targetRect.set(0.0f, 0.0f, newCX, (float) item.view.getHeight());
                canvas.drawTexture(item.view, this.targetRect, this.currentRect);
                this.currentRect.set(cx + halfDist, cy - halfDist, cx + newHalfDist, cy + halfDist);
                this.targetRect.set(newCY, 0.0f, (float) item.view.getWidth(), (float) item.view.getHeight());
            } else {
                // For a tall or square view the square side comes from the start width rather than
                // the height.
                halfDist = dist2 * 0.5f;
                this.currentRect.set(cx - halfDist, cy - halfDist, halfDist + cx, cy + halfDist);
                newWidth = (float) ((item.view.getHeight() - item.view.getWidth()) / 2);
                newHeight = (float) ((item.view.getHeight() + item.view.getWidth()) / 2);
                this.targetRect.set(0.0f, newWidth, (float) item.view.getWidth(), newHeight);
                canvas.drawTexture(item.view, this.targetRect, this.currentRect);
                canvas.save( 1);
                canvas.multiplyAlpha(1.0f - p);
                newHalfDist = distance * 0.5f;
                this.currentRect.set(cx - halfDist, cy - newHalfDist, cx + halfDist, cy - halfDist);
                this.targetRect.set(0.0f, 0.0f, (float) item.view.getWidth(), newWidth);
                canvas.drawTexture(item.view, this.targetRect, this.currentRect);
                this.currentRect.set(cx - halfDist, cy + halfDist, cx + halfDist, cy + newHalfDist);
                this.targetRect.set(0.0f, newHeight, (float) item.view.getWidth(), (float) item.view.getHeight());
            }
            // Draws the second strip set up by whichever branch ran.
            canvas.drawTexture(item.view, this.targetRect, this.currentRect);
            canvas.restore();
        }
    }

    @Override
    public boolean accepts(int slot) {
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            // A slot owned by an animated item is refused so it is not drawn twice.
            if (this.items.get(i).slot == slot) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean draw(GLCanvas canvas) {
        boolean terminated = calculate(FrameClock.now());
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            ItemState item = this.items.get(i);
            // Items with a negative slot are skipped. For the rest the provider must be set, since
            // the end rectangle is fetched every frame so the item follows layout changes.
            if (item.slot >= 0) {
                item.endRect = this.rectProvider.rectOf(item.slot);
                drawFlip(canvas, item);
            }
        }
        return terminated;
    }
}
