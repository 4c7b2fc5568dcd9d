/*
 * Hosts a sticker picker inside an editor panel. bindView keeps the editor when the base is a
 * StickerEditor, then places this fragment in the given container through the activity's fragment
 * manager. When the view is built, the categories are loaded once and shared by a ViewPager of
 * sticker pages and a horizontal category strip. Page changes move the strip's selection and strip
 * taps move the pager, so the two stay in step. A sticker tap goes to the kept editor, and release
 * takes the fragment back out.
 */
package app.stickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.StickerEditor;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerBean;
import com.motorola.cn.gallery.filtershow.stickers.config.StickerCategoryInfo;

import java.util.List;

import app.sticker.StickerCategoryAdapter;
import app.sticker.StickerCategoryLoader;
import effect.parameter.PanelHost;
import effect.parameter.ParameterOwner;

/**
 * The sticker picker of the sticker editor's panel: one page of stickers per category, with the
 * category strip under it. A tapped sticker is placed on the photo.
 */
public class StickerPanelFragment extends Fragment implements ParameterOwner,
        StickerListAdapter.OnStickerClickListener, StickerCategoryAdapter.CategoryClickListener {
    /**
     * Set only by bindView, and only when the base is a StickerEditor; while it is null, sticker
     * taps do nothing.
     */
    private StickerEditor editor;
    private ViewPager pager;
    private StickerCategoryAdapter categoryAdapter;

    @Override
    public void bindView(ViewGroup container, PanelHost parameter, BaseEditor base) {
        if (base instanceof StickerEditor) {
            editor = (StickerEditor) base;
        }
        // Empties the container first, so the panel shows only this picker once the fragment is
        // placed in it.
        container.removeAllViews();
        // A fragment transaction needs a container id, so a container that has none gets a freshly
        // generated one.
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        ((FragmentActivity) container.getContext()).getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), this, "StickerPanel").commitAllowingStateLoss();
    }

    /**
     * Left empty: the panel host passed here is neither kept nor read.
     */
    @Override
    public void setParameter(PanelHost parameter) {
    }

    /**
     * The sticker pages are built anew, with their categories and listeners, each time the view
     * is; the framework can't make them from saved state, so that state is not restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filtershow_sticker_panel, container, false);
        List<StickerCategoryInfo> categories = StickerCategoryLoader.loadCategories(getContext());
        pager = view.findViewById(R.id.sticker_pager);
        // This fragment is the pagers' click listener, so a tap on any category page comes back to
        // onStickerClick.
        pager.setAdapter(new StickerPagerAdapter(getChildFragmentManager(), categories, getContext(), this, null));
        RecyclerView strip = view.findViewById(R.id.sticker_category_list);
        strip.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        categoryAdapter = new StickerCategoryAdapter(categories, getContext());
        categoryAdapter.setCategoryClickListener(this);
        strip.setAdapter(categoryAdapter);
        // Keeps the strip's highlight on the page the pager shows, whether the page changed by a
        // swipe or through onCategorySelected.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                categoryAdapter.setSelectedPosition(position);
            }
        });
        // The strip starts on the first category after "used".
        if (categories.size() > 1) {
            // Passing false jumps without the scroll animation; with one category or none, the
            // pager stays on page 0.
            pager.setCurrentItem(1, false);
        }
        return view;
    }

    @Override
    public void onStickerClick(StickerBean stickerBean) {
        if (editor != null) {
            editor.addSticker(stickerBean);
        }
    }

    @Override
    public void onCategorySelected(int position) {
        // Does nothing for a negative position, or for a strip tap that comes before onCreateView
        // has made the pager.
        if (pager != null && position >= 0) {
            pager.setCurrentItem(position);
        }
    }

    @Override
    public void release() {
        // Skipped when the fragment is not attached. Committing with state loss allowed lets the
        // removal go through even after the activity has saved its state.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
