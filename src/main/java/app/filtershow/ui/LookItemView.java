/*
 * Draws one entry of a filter category strip and reacts to clicks, touches and drags on it. bind()
 * attaches a CategoryProvider and the shared CategoryAdapter and picks either the item's preview
 * bitmap or an add-button bitmap. A click is dispatched by view type and by whether the item is an
 * effect. It applies the item's representation through FilterShowActivity and, when the activity's
 * static currentPanel is 7, also hides the option panel or the curves editor. Drawing chooses a
 * circle indicator, a selected frame or an unselected frame from the adapter's selection and the
 * same static panel value. When the item is interactive, a move beyond the slop starts a drag
 * through the activity.
 */
package app.filtershow.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.category.BouncyHScrollView;
import com.motorola.cn.gallery.filtershow.category.IconView;
import com.motorola.cn.gallery.filtershow.editors.EditorPanelFragment;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.ResumeAnimation;

import app.config.ResourceUtils;
import imaging.BitmapUtils;

public class LookItemView extends IconView implements View.OnClickListener, ResumeAnimation {
    private Paint circlePaint = new Paint();

    private CategoryProvider item;
    private float touchStartX = 0;
    private float touchStartY = 0;
    /**
     * Slop in pixels, compared with the movement along the strip's axis in onTouchEvent.
     */
    private float touchSlop = 20;

    private int unselectedTextColor = Color.WHITE;
    private int selectedTextColor = Color.WHITE;

    CategoryAdapter adapter;

    private boolean selectable = false;

    private long lastClickTime = 0;
    /**
     * Milliseconds allowed between two clicks on an effect item for the second click to apply it.
     */
    private long doubleClickTimeout = 250;

    /**
     * Default size, replaced in the constructor by a dimension resource.
     */
    private int iconSize = 210;

    /**
     * Flips when the already selected position is clicked again and resets to true when another
     * position is clicked.
     */
    private boolean toggleState = true;
    private boolean pendingReset = false;

    private Paint textPaint;
    /**
     * shadowOffset is a third of thumbnailMargin, so a 12 px margin gives a 4 px offset.
     */
    private int shadowOffset, lookLeftMargin, thumbnailMargin;
    private Paint shadowPaint;
    private Drawable selectedFrame;
    private Drawable selectedFrameAlt;
    private Drawable unselectedFrame;
    private EditorPanelFragment editPanel = null;

    public LookItemView(Context context) {
        super(context);
        pendingReset = true;
        setOnClickListener(this);
        Resources res = getResources();
        lookLeftMargin = (int)res.getDimension(R.dimen.look_left);
        thumbnailMargin = res.getDimensionPixelSize(R.dimen.thumbnail_margin);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        unselectedTextColor = res.getColor(R.color.filtershow_categoryview_look_text_unselected);
        selectedTextColor = res.getColor(R.color.filtershow_categoryview_text);
        textPaint.setColor(unselectedTextColor);
        shadowPaint = new Paint(textPaint);
        shadowPaint.setColor(Color.BLACK);
        shadowOffset = thumbnailMargin / 3;
        Resources resources = context.getResources();
        selectedFrame = resources.getDrawable(R.drawable.filter_frame_select_svg);
        // onDraw uses this frame in landscape and selectedFrame otherwise.
        selectedFrameAlt = resources.getDrawable(R.drawable.filter_frame_select_svg);
        unselectedFrame = resources.getDrawable(R.drawable.filter_frame_unselect_svg);

        // The size is fixed when the view is constructed, so a view created while panel 7 is
        // current keeps the effect icon size.
        iconSize = resources.getDimensionPixelSize(FilterShowActivity.currentPanel == 7 ? R.dimen.effect_icon_view_size : R.dimen.icon_view_size);
    }

    private boolean isSelectable() {
        return selectable;
    }

    /**
     * The circle is centred in the view, with a radius of a fifth of the height when orientation
     * is 0 and a fifth of the width otherwise; a 100 px high horizontal view gets a 20 px radius.
     * The halving is integer division, so a width of 101 gives a centre x of 50.
     */
    private void drawCircleIndicator(Canvas canvas) {
        circlePaint.reset();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(selectedTextColor);

        float centerX;
        float centerY;
        float radius;
        if (getOrientation() == 0) {
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            radius = getHeight() / 5;
        } else {
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            radius = getWidth() / 5;
        }
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
    }

    /**
     * Depends on bind() having set adapter and item.
     */
    @Override
    public void removeItem() {
        adapter.remove(item);
    }

    /**
     * View types 1 and 2 count as action items; an unbound view is never one.
     */
    @Override
    public boolean isActionItem() {
        if (item == null) {
            return false;
        }

        return (item.getViewType() == 1
                || item.getViewType() == 2);
    }

    /**
     * The position only gates the call against the adapter's count; the scroll amount comes from
     * v's screen location. A left edge at x = -40 scrolls by -160, leaving a 120 px margin. A view
     * 200 px wide whose visible part ends at 150 scrolls right by 170. Only ScrollView and
     * BouncyHScrollView containers are moved.
     */
    public void scrollToView(View v, int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }

        int [] location = new int[2];
        Rect rect = new Rect();
        v.getLocationOnScreen(location);
        v.getLocalVisibleRect(rect);
        if (location[0] < 0 && adapter.getContainer() != null) {
            if (adapter.getContainer() instanceof ScrollView) {
                ((ScrollView) adapter.getContainer()).smoothScrollBy(location[0] - 120, 0);
            } else if (adapter.getContainer() instanceof BouncyHScrollView) {
                ((BouncyHScrollView) adapter.getContainer()).smoothScrollBy(location[0] - 120, 0);
            }
        }

        if (rect.right < v.getWidth() && adapter.getContainer() != null) {
            if (adapter.getContainer() instanceof ScrollView) {
                ((ScrollView) adapter.getContainer()).smoothScrollBy(v.getWidth() - rect.right + 120, 0);
            } else if (adapter.getContainer() instanceof  BouncyHScrollView) {
                ((BouncyHScrollView) adapter.getContainer()).smoothScrollBy(v.getWidth() - rect.right + 120, 0);
            }

        }
    }

    /**
     * View type 2 is the add button: it gets a fixed bitmap drawn alone and a fixed label in place
     * of the title. isInteractive decides whether onTouchEvent handles drags.
     */
    public void bind(CategoryProvider item, CategoryAdapter adapter) {

        this.item = item;
        setText(item.getTitle());
        this.adapter = adapter;
        this.selectable = item.isInteractive();
        setUseOnlyDrawable(false);

        if (this.item.getViewType() == 2) {
            setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.filtershow_add));
            setUseOnlyDrawable(true);
            setText(getResources().getString(R.string.filtershow_add_button_looks));
        } else {
            setBitmap(this.item.getPreviewBitmap());
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be a CategoryAdapter.ItemTag, or this cast throws; v is this view,
        // since it registered itself as the listener.
        int vPosition = ((CategoryAdapter.ItemTag) v.getTag()).position;
        int selectPosition = adapter.getSelectedIndex();

        if (vPosition == selectPosition) {
            toggleState = !toggleState;
        } else {
            toggleState = true;
        }

        if (!toggleState) {
            pendingReset = false;
        }

        // The adapter's selected index is read before this click changes the selection.
        scrollToView(v, adapter.getSelectedIndex());

        // The view's context must be a FilterShowActivity.
        FilterShowActivity activity = (FilterShowActivity) getContext();

        // Types 2 and 3 return without calling adapter.setSelected, so they never become the
        // selected entry.
        if (item.getViewType() == 2) {
            activity.addSavedStep();
        } else if (item.getViewType() == 3) {
            // nothing to do for this item type
        } else {
            // The first click only records its time. A second click within 250 ms applies the
            // effect: clicks at 1000 and 1200 ms differ by 200 and apply it. The item is selected
            // on every click either way.
            if (item.isEffect()) {

                // a second click within the timeout applies the filter
                if (System.currentTimeMillis() - lastClickTime < doubleClickTimeout) {
                    activity.useRepresentation(item.getEffect());
                }

                lastClickTime = System.currentTimeMillis();
            } else {
                if (FilterShowActivity.currentPanel == 7) {
                    Log.d("cateGroy","onClick: add");
                    // editPanel is looked up only when the static selected position is not 0;
                    // otherwise it keeps its earlier value.
                    if (CategoryAdapter.selectedPosition != 0) {
                        editPanel = (EditorPanelFragment) activity.getSupportFragmentManager().findFragmentByTag("EditorPanel");
                    }
                    // Clicking the selected entry hides the option panel if it shows. Otherwise it
                    // closes the curves editor and restores the main panel container to the same
                    // dimension, as width in landscape or height in portrait.
                    if (adapter.isSelectedView(v)) {
                        if (activity.optionPanel.getVisibility() == View.VISIBLE) {
                            activity.optionPanel.setVisibility(View.GONE);
                        } else if (CategoryAdapter.selectedPosition != 0){
                            if (editPanel.curvesEditorView.getVisibility() == View.VISIBLE) {
                                editPanel.curvesEditorView.setVisibility(View.GONE);
                                activity.setEditorShown(false);

                                if (FilterShowActivity.isLandscape) {
                                    Log.d("newbug", "newbug: 111");
                                    activity.mainPanelContainer.getLayoutParams().width = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                                } else {
                                    Log.d("newbug", "newbug: 222");
                                    activity.mainPanelContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                                }
                            }
                        }
                        // Position 0 applies its effect again when reclicked; the early return
                        // keeps the setSelected call further down from running a second time.
                        if (((CategoryAdapter.ItemTag) v.getTag()).position == 0) {
                            activity.useRepresentation(item.getEffect());
                        }
                        adapter.setSelected(this);
                        return;
                    } else { //未选中
                        // Switching to another entry first closes an open curves editor and
                        // restores the container size, as above.
                        if (editPanel != null && editPanel.curvesEditorView.getVisibility() == View.VISIBLE ) {
                            Log.d("curEdit", "curEdit: 222");
                            editPanel.curvesEditorView.setVisibility(View.GONE);
                            activity.setEditorShown(false);
                            if (FilterShowActivity.isLandscape) {
                                Log.d("newbug", "newbug: 333");
                                activity.mainPanelContainer.getLayoutParams().width = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                            } else {
                                Log.d("newbug", "newbug: 444");
                                activity.mainPanelContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.main_panel_container_heigh);
                            }
                        }
                        // Position 0 is applied only when the render state does not have flag 3
                        // set; every other position always applies its effect.
                        if (((CategoryAdapter.ItemTag) v.getTag()).position == 0) {
                            Log.d("curEdit", "curEdit: 333");
                            if (!FilterPreviewHolder.getInstance().getRenderState().hasFlag((byte) 3)) {
                                activity.useRepresentation(item.getEffect());
                            }
                        } else { //其余选项
                            Log.d("curEdit", "curEdit: 444");
                            activity.useRepresentation(item.getEffect());
                        }
                        // Once the representation is applied, white balance and curves items hide
                        // the option panel.
                        if (item.getEffect().getName().equals("WBALANCE") || item.getEffect().getName().equals("CURVES")) {
                            Log.d("curEdit", "curEdit: 222");
                            activity.optionPanel.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    Log.d("curEdit", "curEdit: 555");
                    // Panel 2 also sets the shared static fxFilterSelected flag before applying
                    // the effect.
                    if(FilterShowActivity.currentPanel == 2)
                    {
                        ResourceUtils.fxFilterSelected = true;
                    }
                    activity.useRepresentation(item.getEffect());
                }
            }
            adapter.setSelected(this);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Type 3 draws only the circle, and effect items draw nothing at all, since both return
        // before super.onDraw. Every other item refreshes its preview for the current size and
        // orientation on each draw.
        if (item != null) {
            if (item.getViewType() == 3) {
                drawCircleIndicator(canvas);
                return;
            } else if (item.isEffect()) {
                return;
            }

            item.updatePreview(new Rect(0, 0, getWidth(), getHeight()), getOrientation());
            if (item.getPreviewBitmap() != null) {
                setBitmap(item.getPreviewBitmap());

                setTextColor(getContext().getResources().
                        getColor(R.color.filtershow_categoryview_text));
            }
        }
        super.onDraw(canvas);

        // adapter must already be set through bind() before the first draw.
        if (adapter.isSelectedView(this) ) {
            if (FilterShowActivity.currentPanel == 7) {
                // In panel 7 a selected entry swaps its bitmap for the selected icon at the static
                // CategoryAdapter.selectedPosition, but only when that index is above -1; the icon
                // is then drawn by the final super.onDraw.
                TypedArray iconsSelected = ((FilterShowActivity) getContext()).getResources().obtainTypedArray(R.array.filtershow_effect_editor_selected);
                if (CategoryAdapter.selectedPosition > -1) {
                    Context baseContext = ((FilterShowActivity)getContext()).getBaseContext();
                    int resIdSelected = iconsSelected.getResourceId(CategoryAdapter.selectedPosition, 0);
                    Bitmap bitmap = BitmapUtils.decodeResource(baseContext,resIdSelected);
                    iconsSelected.recycle();
                    setBitmap(bitmap);

                    setTextColor(getContext().getResources().
                            getColor(R.color.filtershow_categoryview_text_selected));
                }
            } else {
                if(FilterShowActivity.currentPanel == 2) {
                    setTextColor(getContext().getResources().
                            getColor(R.color.filtershow_categoryview_look_text_selected));
                    // The icon is drawn again after the colour change so the label shows in the
                    // selected colour before the frame goes on top.
                    super.onDraw(canvas);
                    // The frame spans lookLeftMargin to lookLeftMargin + iconSize across and 0 to
                    // iconSize down; a margin of 8 and a size of 210 give 8 to 218.
                    drawing.FrameDrawer.drawSelectedFrame(canvas,lookLeftMargin,0,lookLeftMargin+iconSize,iconSize,thumbnailMargin,textPaint,shadowOffset,shadowPaint,FilterShowActivity.isLandscape ? selectedFrameAlt : selectedFrame);
                } else {
                    setTextColor(getContext().getResources().
                            getColor(R.color.filtershow_categoryview_text));
                    drawing.FrameDrawer.drawSelectedFrame(canvas,lookLeftMargin,0,lookLeftMargin+iconSize,iconSize,thumbnailMargin,textPaint,shadowOffset,shadowPaint,FilterShowActivity.isLandscape ? selectedFrameAlt : selectedFrame);
                }
                // Returning here skips the trailing super.onDraw, which keeps the frame above the
                // icon.
                return;
            }
        }
        else {
            // Unselected entries in panel 7 get no frame.
            if(FilterShowActivity.currentPanel == 7) {
                return;
            }
            if(FilterShowActivity.currentPanel == 2) {
                setTextColor(getContext().getResources().
                        getColor(R.color.filtershow_categoryview_look_text_unselected));
                drawing.FrameDrawer.drawUnselectedFrame(canvas,lookLeftMargin,0,lookLeftMargin+iconSize,iconSize,unselectedFrame);
            }
            else {
                drawing.FrameDrawer.drawUnselectedFrame(canvas,lookLeftMargin,0,lookLeftMargin+iconSize,iconSize,unselectedFrame);
            }
        }

        // On the unselected path the icon is drawn again after the frame, over it.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The superclass sees every event first, but its result is returned only for items that
        // are not interactive; interactive items always return true and consume the whole gesture.
        boolean result = super.onTouchEvent(ev);

        FilterShowActivity activity = (FilterShowActivity) getContext();
        int action = ev.getActionMasked();

        if (!isSelectable()) {
            return result;
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchStartY = ev.getY();
            touchStartX = ev.getX();
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Lifting the finger resets any translation applied while dragging.
            setTranslationX(0);
            setTranslationY(0);
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float yDeltaTouch = ev.getY() - touchStartY;
            float xDeltaTouch = ev.getX() - touchStartX;
            float deltaTouch = yDeltaTouch;

            // Orientation 0 measures movement along x, otherwise along y. Starting at x = 100 and
            // moving to 125 gives 25, which exceeds 20 and calls startDrag, and it is called again
            // on every later move beyond the slop.
            if (getOrientation() == 0) {
                deltaTouch = xDeltaTouch;
            }
            // start dragging once the move exceeds the slop
            if (Math.abs(deltaTouch) > touchSlop) {
                activity.startDrag(this,touchStartX,touchStartY);
            }
        }

        return true;
    }
}
