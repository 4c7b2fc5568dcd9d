/*
 * Pages through trash previews, one ImageView per page. Pages are created empty, and the image is
 * loaded only when a page becomes primary; the fragment is then told the current path, item and
 * position.
 */
package com.motorola.cn.gallery.trash;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.motorola.cn.gallery.database.GalleryContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrashPreviewPagerAdapter extends PagerAdapter {

    View currentView;

    List<TrashItem> items = new ArrayList<>();

    ContinuousTrashFragment fragment;

    TrashPreviewPagerAdapter(ContinuousTrashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // This local shadows the field; the field is only set in setPrimaryItem().
        View currentView = new ImageView(fragment.getContext());
        currentView.setId(position);
        container.addView(currentView);
        return currentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Log.d("TrashContinousPreviewPagerAdapter", "setPrimaryItem: position:" + position);
        // ViewPager calls setPrimaryItem repeatedly for the same page, and this check loads each
        // page only once.
        if (currentView != object) {
            currentView = (View) object;
            // Path = trash folder path + the item's folder name + "/" + title.
            final String path = GalleryContract.TrashFilesContract.trashFolderPath
                    + items.get(position).getFolderName() + "/" + items.get(position).getTitle();
            com.bumptech.glide.Glide.with(fragment.getContext()).load(Uri.fromFile(new File(path))).into((ImageView) currentView);
            fragment.setCurrentPath(path);
            fragment.setCurrentItem(items.get(position));
            fragment.setCurrentPosition(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged().
        return POSITION_NONE;
    }

    public void setItems(List<TrashItem> items) {
        // Clearing currentView lets the next primary page load even if the same view object comes
        // back.
        currentView = null;
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }
}
