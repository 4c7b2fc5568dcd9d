/*
 * Shows the trashed items of one folder as a full-height pager over a thumbnail strip. Both views
 * are built in onCreateView and filled from the same loader result, so a page index is also a
 * strip index. The loader starts in onActivityCreated with the fragment's arguments, and the item
 * parcelable found there names the folder to load. Turning a page moves the strip's current index
 * to match.
 */
package com.motorola.cn.gallery.trash;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Pages through the pictures of one trashed continuous-shot (burst) folder of the gallery's own
 * trash, with the strip of their thumbnails under the pager. The folder comes as the TrashItem
 * of the "trash_bundle" arguments.
 */
public class ContinuousTrashFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<TrashItem>> {
    private ViewPager viewPager;
    private ContinuousThumbnailSlidingView slidingView;
    private TrashPreviewPagerAdapter pagerAdapter;
    private String currentPath;
    private TrashItem currentItem;
    private int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        viewPager = new TrashDetailViewPager(getContext());
        // Height 0 with weight 1 gives the pager all the height the strip leaves.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        slidingView = new ContinuousThumbnailSlidingView(getContext(), null);
        // The strip is 100 dp tall, converted to pixels; at density 3.0 that is 300 px.
        root.addView(slidingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (100 * getResources().getDisplayMetrics().density)));
        pagerAdapter = new TrashPreviewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                slidingView.setCurrentIndex(position);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 gets the fragment's arguments, and onCreateLoader reads the folder from
        // them.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<List<TrashItem>> onCreateLoader(int id, Bundle args) {
        // With no arguments or no item under that key, the loader is given a null folder name.
        TrashItem item = args == null ? null : args.getParcelable("com.syteza.gallery.trash_item");
        TrashContinuousLoader loader = new TrashContinuousLoader(getContext(), item == null ? null : item.getFolderName());
        // forceLoad asks the loader to load now rather than waiting for a later start.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<TrashItem>> loader, List<TrashItem> data) {
        // The same list goes to the adapter and the strip, so their indexes stay aligned.
        pagerAdapter.setItems(data);
        slidingView.setData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<TrashItem>> loader) {
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    public void setCurrentItem(TrashItem item) {
        currentItem = item;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        // slidingView exists only after onCreateView, so this must not be called before the view
        // is created.
        slidingView.setCurrentIndex(position);
    }
}
