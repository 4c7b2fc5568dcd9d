/*
 * Serves one StickerCategoryFragment per category to a ViewPager. All fragments are built up front
 * in the constructor, in category order, and getItem hands out the prebuilt one, so fragment index
 * matches category index.
 */
package app.stickers;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.motorola.cn.gallery.filtershow.stickers.config.StickerCategoryInfo;

import java.util.ArrayList;
import java.util.List;

import app.stickers.StickerCategoryFragment.ScrollListener;
import app.stickers.StickerListAdapter.OnStickerClickListener;

public class StickerPagerAdapter extends FragmentPagerAdapter {
    private List<StickerCategoryInfo> categories;
    private Context context;
    private List<StickerCategoryFragment> fragments;

    @Override
    public Fragment getItem(int position) {
        if (this.fragments != null) {
            return this.fragments.get(position);
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, which makes the pager drop and rebuild every page on
        // notifyDataSetChanged instead of keeping existing ones.
        return -2;
    }

    @Override
    public int getCount() {
        return this.categories != null ? this.categories.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names each attached fragment by this id, so the id follows the
        // category's hashCode rather than its index.
        return this.categories.get(position).hashCode();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public StickerPagerAdapter(FragmentManager fm, List<StickerCategoryInfo> list, Context context, OnStickerClickListener listener, ScrollListener scrollListener) {
        super(fm);
        this.context = context;
        this.categories = list;
        this.fragments = new ArrayList<>();
        // A null list leaves no fragments, and getCount then reports zero.
        if (this.categories != null) {
            for (StickerCategoryInfo item : this.categories) {
                this.fragments.add(new StickerCategoryFragment(item, this.context, listener, scrollListener));
            }
        }
    }
}
