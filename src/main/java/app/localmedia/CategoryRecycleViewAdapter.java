/*
 * Shows a single row of category albums, each cell a square thumbnail of the album's first item
 * with its title. getItemCount caps the cell count by a column count chosen from orientation,
 * multi-window mode and whether the category index is the events string. Spacing comes from an
 * item decoration added once on attach, which for events also puts vertical space under every row
 * but the last. A tap wraps the album in a merged category album and starts the gallery activity
 * from the app's current activity with a fade.
 */
package app.localmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.search.CategoryManager;

import album.DataManager;
import album.MediaSet;
import album.MergeAlbum;
import album.Path2;

import java.util.List;

import transform.ResizeTransformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.group.GalleryUtils;
import app.label.Album;

public class CategoryRecycleViewAdapter extends RecyclerView.Adapter<CategoryRecycleViewAdapter.CategoryViewHolder> implements CategoryProvider {
    private final String TAG = "CategoryRecycleViewAdapter";
    private List<Album> categories;
    private MergeAlbum lastRoute;
    private RecyclerView recyclerView;
    /**
     * Right-hand gap after every cell in pixels, read on attach and applied by the decoration.
     */
    private int itemSpace =0;
    /**
     * A string resource id; compared with R.string.category_events to pick the events layout.
     */
    private int categoryIndex;
    /**
     * Side length of each cell's container; the default -1 equals LayoutParams.MATCH_PARENT, so
     * cells fill the parent unless setThumbnailSize is called before views are created.
     */
    private int thumbnailSize= -1;
    private ItemSpacingDecoration itemDecoration =null;
    /**
     * Set on every getItemCount call and read by the decoration to count rows.
     */
    private int visibleCount;
    RequestOptions thumbnailOptions = (RequestOptions)
            new RequestOptions().skipMemoryCache(false).centerCrop().disallowHardwareConfig().dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    RequestOptions placeholderOptions =
            new RequestOptions().frame(1000L).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Reloads only when a CategoryManager instance exists, and does not notify the RecyclerView.
     */
    @Override
    public void refresh() {
        CategoryManager cm = CategoryManager.getInstance();
        if(cm != null) {
            cm.refresh();
            categories = cm.getResults(categoryIndex);
        }
    }

    /**
     * Matches on name rather than title and returns the first hit, or null.
     */
    @Override
    public Album getCategory(String path) {
        Log.d("CategoryRecycleViewAdapter", "getCategory "+path);
        for(Album c: categories) {
            if(c.getName().equals(path))
                return c;
        }
        return  null;
    }

    @Override
    public int getItemCount() {
        // At most one row of categories is shown
        int col;
        // Events allow six columns in portrait or multi-window and seven in landscape; other
        // categories allow three and seven.
        if(categoryIndex == R.string.category_events){
            int orientation = recyclerView.getResources().getConfiguration().orientation;
            col = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 6 : 7;
            Context context = recyclerView.getContext();
            if(context instanceof Activity) {
                if(((Activity) context).isInMultiWindowMode() ){
                    col = 6;
                }
            }
        }else{
            int orientation = recyclerView.getResources().getConfiguration().orientation;
            col = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 7;
            Context context = recyclerView.getContext();
            if(context instanceof Activity) {
                if(((Activity) context).isInMultiWindowMode() ){
                    col = 3;
                }
            }
        }
        // For example, 10 event albums in portrait give min(10, 6) = 6 cells, while 2 albums give
        // 2.
        visibleCount = Math.min(categories.size(),col);
        return visibleCount;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Album data = categories.get(position);
        holder.getLabel().setText(data.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is looked up at click time so it reflects the holder's current place in
                // the adapter.
                int index = recyclerView.getChildAdapterPosition(v);

                Album cur = categories.get(index);
                Path2 path = Path2.fromString("/category/" + cur.getName());

                LocalCategoryAlbum set0 = new LocalCategoryAlbum(path, GalleryAppImpl.getInstance(), CategoryRecycleViewAdapter.this, false);
                set0.setAlbum(cur);

                path = path.getChild("all");
                lastRoute = new MergeAlbum(path, DataManager.ITEM_COMPARATOR,
                        new MediaSet[]{set0}, GalleryUtils.getBucketId(path.toString()));

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("category_album_path", path.toString());
                intent.setClass(GalleryAppImpl.getInstance(), GalleryActivity.class);
                // The activity is started only when the app reports a current activity; otherwise
                // the tap does nothing.
                Activity activity=GalleryAppImpl.getInstance().getCurrentActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);

                }
            }
        });
        // Requires a non-empty item list, since item 0 supplies the thumbnail.
        Uri imageUri = data.getItems().get(0).getUri();
        Context context = holder.itemView.getContext();
        ((RequestBuilder)Glide.with(context).load(imageUri).transform(new ResizeTransformation(context, 100, 100))).thumbnail(0.5f).apply(this.thumbnailOptions).into(holder.thumbnail);

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.category_panel_item, parent, false);
        View container = view.findViewById(R.id.category_item_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Cells are square and sized when the view is created, so a later setThumbnailSize call
        // affects only holders created after it.
        params.height = params.width = thumbnailSize;
        container.setLayoutParams(params);
        return new CategoryViewHolder(view);
    }

    /**
     * Swaps the list without notifying the RecyclerView; index also drives the column choice and
     * the decoration.
     */
    public void setCategories(List<Album> categories,int index) {
        this.categories = categories;
        this.categoryIndex = index;
    }
    public void setThumbnailSize(int size){
        thumbnailSize = size;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        itemSpace = recyclerView.getResources().getDimensionPixelSize(R.dimen.category_item_space);
        // The decoration is added only once per adapter, so attaching again does not stack extra
        // spacing.
        if(itemDecoration == null) {
            itemDecoration = new ItemSpacingDecoration();
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView label;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            label = itemView.findViewById(R.id.label);
        }

        public TextView getLabel() {
            return label;
        }

    }

    /**
     * Inner class so it can read itemSpace, categoryIndex and visibleCount from the adapter.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = itemSpace;
            if(categoryIndex==R.string.category_events){
                int row = parent.getChildAdapterPosition(view);

                int orientation = parent.getResources().getConfiguration().orientation;
                // Rows are counted with three columns in portrait or multi-window and seven in
                // landscape; with 6 visible events in portrait that is ceil(6 / 3) = 2 rows, so
                // positions 0 to 2 get bottom spacing and 3 to 5 do not.
                int col = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 7;
                Context context = parent.getContext();
                if(context instanceof Activity) {
                    if(((Activity) context).isInMultiWindowMode() ){
                        col = 3;
                    }
                }
                // Every row but the last gets vertical spacing below it
                int rows = (int) Math.ceil((float)visibleCount/col);
                int rowIndex = row/col;
                if(rowIndex != (rows-1)){
                    outRect.bottom = parent.getResources().getDimensionPixelSize(R.dimen.category_item__vert_space);
                }
            }else{
                // Non-event categories get no vertical spacing.
                outRect.bottom = 0;
            }
        }
    }
}
