/*
 * Shows one sticker category as a five-column grid, or a notice when the category has no stickers.
 * The constructor reads spacings from resources; onCreateView builds the grid, its spacing
 * decoration and a StickerListAdapter wired to the click listener, and registers the fragment as
 * the adapter's empty listener so the notice appears when the last sticker is deleted. Vertical
 * scroll direction is forwarded to the optional ScrollListener.
 */
package app.stickers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerCategoryInfo;

import app.stickers.StickerListAdapter.OnStickerClickListener;
import app.stickers.StickerListAdapter.OnStickersEmptyListener;

public class StickerCategoryFragment extends Fragment implements OnStickersEmptyListener {
    private StickerListAdapter adapter;
    private StickerCategoryInfo category;
    private Context context;
    private TextView emptyView;
    boolean includeEdge = false;
    private OnStickerClickListener listener;
    int rowSpacing;
    private ScrollListener scrollListener;
    private RecyclerView stickerList;
    int columnSpacing;

    /**
     * Receives the direction of each vertical scroll of the grid; only nonzero deltas produce a
     * call.
     */
    public interface ScrollListener {
        void onScrolledDown();

        void onScrolledUp();
    }

    /**
     * Called by the adapter after its last sticker is deleted. It sets the same visibilities as
     * the empty branch.
     */
    public void onEmpty() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.stickerList.setVisibility(View.GONE);
    }

    public StickerCategoryFragment(StickerCategoryInfo item, Context context, OnStickerClickListener listener, ScrollListener scrollListener) {
        this.category = item;
        this.context = context;
        this.listener = listener;
        this.scrollListener = scrollListener;
        // Dimensions come back as float pixels and are truncated; a result of zero falls back to
        // fixed pixel values below.
        this.rowSpacing = (int) context.getResources().getDimension(R.dimen.sticker_list_row_Spacing);
        this.columnSpacing = (int) context.getResources().getDimension(R.dimen.sticker_list_column_Spacing);
        if (this.rowSpacing == 0) {
            this.rowSpacing = 12;
        }
        if (this.columnSpacing == 0) {
            this.columnSpacing = 16;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_content, container, false);
        this.stickerList = (RecyclerView) view.findViewById(R.id.sticker_list);
        this.emptyView = (TextView) view.findViewById(R.id.no_sticker_notify);
        // The adapter and decoration are set up only when the category starts with stickers; an
        // empty category leaves the list with no adapter.
        if (this.category.getStickers().size() != 0) {
            this.emptyView.setVisibility(View.GONE);
            this.stickerList.setVisibility(View.VISIBLE);
            // The span count of 5 here and in the decoration must agree, and StickerListAdapter
            // also assumes 5 columns when choosing a popup background.
            GridLayoutManager wLayout = new GridLayoutManager(getActivity(), 5);
            this.stickerList.setLayoutManager(wLayout);
            this.stickerList.addItemDecoration(new GridSpacingItemDecoration(5, this.rowSpacing, this.columnSpacing, this.includeEdge));
            this.adapter = new StickerListAdapter(this.context, this.category);
            this.adapter.setStickerClickListener(this.listener);
            this.stickerList.setAdapter(this.adapter);
            // Registering here lets a deletion of the last sticker switch to the empty notice
            // through onEmpty.
            this.adapter.setEmptyListener(this);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.stickerList.setVisibility(View.GONE);
        }
        // The scroll listener is added in both branches, even when the list is hidden.
        this.stickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int x, int y) {
                super.onScrolled(recyclerView, x, y);
                // Positive y means the content moved toward later items; zero calls neither
                // method.
                if (y > 0) {
                    if (StickerCategoryFragment.this.scrollListener != null) {
                        StickerCategoryFragment.this.scrollListener.onScrolledDown();
                    }
                } else if (y < 0 && StickerCategoryFragment.this.scrollListener != null) {
                    StickerCategoryFragment.this.scrollListener.onScrolledUp();
                }
            }
        });
        return view;
    }
}
