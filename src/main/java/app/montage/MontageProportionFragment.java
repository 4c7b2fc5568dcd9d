/*
 * Shows five aspect-ratio choices in a five-column grid and connects the selection to the hosting
 * CollageActivity. onAttach keeps a weak reference to the activity. onCreateView rebuilds the
 * ratio list, sets up the grid and adapter, and restores the saved selection from JigsawConfig. It
 * then pushes that ratio to the activity as the starting value, and later picks reach the activity
 * as the adapter's listener.
 */
package app.montage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.jigsaw.GridSpacingItemDecoration;
import app.jigsaw.JigsawConfig;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.jigsaw.CollageActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MontageProportionFragment extends Fragment {
    private RecyclerView proportionList;
    private List<ProportionItem> proportionItems = new ArrayList<>();
    private ProportionAdapter adapter;
    private WeakReference<CollageActivity> activityRef;

    /**
     * With five ratios and five columns, all choices fit on one row.
     */
    int spanCount = 5; // 5 columns
    int spacing = 35;
    boolean includeEdge = false;

    private void initProportions(){
        // The list is cleared first because onCreateView calls this method every time the view is
        // created, and without clearing the entries would be appended again.
        proportionItems.clear();
        // The ratio is width over height as a float. The 1.0f factor prevents integer division,
        // which would make 3/4 equal to 0 instead of 0.75.
        ProportionItem item0 = new ProportionItem(R.drawable.collage_proportion_image_3_4_selector,"3:4",3*1.0f/4);
        proportionItems.add(item0);
        ProportionItem item1 = new ProportionItem(R.drawable.collage_proportion_image_4_3_selector, "4:3", 4 * 1.0f / 3);
        proportionItems.add(item1);
        ProportionItem item2 = new ProportionItem(R.drawable.collage_proportion_image_1_1_selector, "1:1", 1);
        proportionItems.add(item2);
        ProportionItem item3 = new ProportionItem(R.drawable.collage_proportion_image_9_16_selector, "9:16", 9 * 1.0f / 16);
        proportionItems.add(item3);
        ProportionItem item4 = new ProportionItem(R.drawable.collage_proportion_image_16_9_selector, "16:9", 16 * 1.0f / 9);
        proportionItems.add(item4);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is not a CollageActivity, and the weak reference does not
        // keep the activity alive.
        activityRef = new WeakReference<>((CollageActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.montage_fragment_layout, container, false);
        proportionList = root.findViewById(R.id.montage_proportion_list);
        initProportions();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        proportionList.setLayoutManager(layoutManager);
        // Add item decoration to add spacing between items
        proportionList.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        adapter = new ProportionAdapter(proportionItems);
        proportionList.setAdapter(adapter);

        int index = JigsawConfig.getInstance().getSelectedCol();
        // A value of -1 means no saved choice, so the first entry, 3:4, is used; a saved 2 selects
        // 1:1.
        index = (index == -1) ? 0 : index;
        // setSelectedPosition also writes the index back to JigsawConfig, so the default of 0 is
        // saved as well.
        adapter.setSelectedPosition(index);
        // If the weak reference has been cleared, no listener is set and no ratio is pushed. The
        // index must lie between 0 and 4, or proportionItems.get throws.
        if (activityRef.get() != null){
            adapter.setOnProportionSelectedListener(activityRef.get());
            activityRef.get().setRatio(proportionItems.get(index).getRatio());
        }
        return root;
    }
}
