/*
 * Fills a grid of category albums, each cell showing the album title and a thumbnail of its first
 * item. The list comes from setCategories and can be reloaded through refresh with the stored
 * category index. Tapping a cell wraps its album in a category album under a /category/<name>
 * path, merges it under that path's all child, and opens the gallery activity with the child path.
 * Cell size and padding are worked out at bind time from the attached RecyclerView's width, the
 * orientation and multi-window mode.
 */
package app.localmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

public class CategoryMoreAdapter extends RecyclerView.Adapter<CategoryMoreAdapter.CategoryMoreViewHolder> implements CategoryProvider{

    /**
     * Backing list for every position; it must be set through setCategories before binding, since
     * getItemCount and getCategory read it directly.
     */
    private List<Album> categories;
    private MergeAlbum lastRoute;
    private RecyclerView recyclerView;
    private float itemSpace = 0;
    private int categoryIndex;

    RequestOptions thumbnailOptions = (RequestOptions)
            new RequestOptions().skipMemoryCache(false).centerCrop().disallowHardwareConfig().dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    RequestOptions placeholderOptions =
            new RequestOptions().frame(1000L).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE);


    /**
     * Reloads the list only when a CategoryManager instance exists; nothing here notifies the
     * RecyclerView, so shown cells stay as they were until the caller does.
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
     * Linear search by album name, not title; returns the first match, or null when none matches.
     */
    @Override
    public Album getCategory(String path) {
        Log.d("CategoryMoreAdapter", "getCategory "+path);
        for(Album c: categories) {
            if(c.getName().equals(path))
                return c;
        }
        return  null;
    }


    @Override
    public void onBindViewHolder(CategoryMoreViewHolder holder, int position) {
        // The album's item list must be non-empty because the thumbnail below takes item 0.
        Album data = categories.get(position);
        holder.getLabel().setText(data.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time instead of capturing position, so the click
                // follows the holder if items have moved since binding.
                int index = recyclerView.getChildAdapterPosition(v);
                Album cur = categories.get(index);
                Path2 path = Path2.fromString("/category/" + cur.getName());
                LocalCategoryAlbum set0 = new LocalCategoryAlbum(path, GalleryAppImpl.getInstance(), CategoryMoreAdapter.this, false);
                set0.setAlbum(cur);
                // The merged album lives at the all child of the category path, and that child
                // path string is what the gallery activity receives.
                path = path.getChild("all");
                lastRoute = new MergeAlbum(path, DataManager.ITEM_COMPARATOR,
                        new MediaSet[]{set0}, GalleryUtils.getBucketId(path.toString()));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("category_album_path", path.toString());
                intent.setClass(GalleryAppImpl.getInstance(), GalleryActivity.class);
                v.getContext().startActivity(intent);
            }
        });

        Context context = holder.itemView.getContext();
        Uri imageUri = data.getItems().get(0).getUri();
        ((RequestBuilder)Glide.with(context)
                .load(imageUri)
                .transform(new ResizeTransformation(context, 100, 100))).thumbnail(0.5f).apply(this.thumbnailOptions).into(holder.thumbnail);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        int orientation = context.getResources().getConfiguration().orientation;
        // Three columns in portrait or in multi-window mode, seven in landscape otherwise.
        int col = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 7;
        if(context instanceof Activity) {
            if(((Activity) context).isInMultiWindowMode() ){
                col = 3;
            }
        }
        params.width = recyclerView.getWidth()/col;
        // Height subtracts the gaps while width does not; a 1080 pixel list with 12 pixel spacing
        // and 3 columns gives width 360 and height (1080 - 24) / 3 = 352.
        params.height = (int)((recyclerView.getWidth()- itemSpace*(col-1)) / col);

        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.category_item__vert_space);
        holder.container.setLayoutParams(params);

        // The spacing of a row is split among its items, edge items only get it on the inner side
        int total = 2*col -2;
        // A row has col - 1 gaps shared over 2 * col - 2 padded sides, so each side gets half a
        // gap; with 3 columns and 12 pixel spacing pad is 24 / 4 = 6, leaving 12 pixels between
        // neighbours. col is only 3 or 7, so total is never zero.
        int pad = (int) ((itemSpace * (col - 1))/total);
        int index = position % col;
        if (index == 0) {
            holder.container.setPadding(0, 0, pad, 0);
        } else if (index == col - 1) {
            holder.container.setPadding(pad, 0, 0, 0);
        } else {
            holder.container.setPadding(pad, 0, pad, 0);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.category_panel_item, parent, false);
        return new CategoryMoreViewHolder(view);
    }

    /**
     * Replaces the list without notifying the RecyclerView; index is kept for later refresh calls.
     */
    public void setCategories(List<Album> categories,int index) {
        this.categories = categories;
        this.categoryIndex = index;
    }

    /**
     * Keeps the RecyclerView for width and click-position lookups in onBindViewHolder, so binding
     * relies on this having run first.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        itemSpace = recyclerView.getResources().getDimension(R.dimen.category_item_space);
    }

    public static class CategoryMoreViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView label;
        private View container;

        public CategoryMoreViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            label = itemView.findViewById(R.id.label);
            container = itemView.findViewById(R.id.category_item_container);
        }

        public TextView getLabel() {
            return label;
        }

    }

}
