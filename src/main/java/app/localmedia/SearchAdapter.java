/*
 * Builds the rows of a gallery search screen. With an empty query it shows a history block and
 * category suggestions. With a query it runs either one multimodal search or a text search plus a
 * location search, and each result comes back through a SearchCallback. That callback fills a
 * result list and calls refreshData, which flattens the albums into category rows, a count header
 * and a capped grid of deduplicated thumbnails. Tapping a row, "see all" or a thumbnail builds a
 * LocalCategoryAlbum and MergeAlbum on a background thread, then opens GalleryActivity with the
 * merge path. The adapter is also the CategoryProvider those albums use to fetch their content by
 * title.
 */
package app.localmedia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.FlowLayout;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.search.SearchActivity;

import album.DataManager;
import album.MediaSet;
import album.MergeAlbum;
import album.Path2;

import app.group.GalleryUtils;
import app.label.Album;

import category.CategoryStore;

import category.ImageRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * View type ids come from each SearchItem subclass, and onCreateViewHolder must map the same
 * numbers to holders: 1 category row, 2 result count header, 3 thumbnail, 4 history, 5
 * suggestions.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CategoryProvider {
    private static final String TAG = "SearchAdapter";

    /**
     * Filled by the searchProvider callback. When the query goes to multimodal search, refreshData
     * overwrites it with a copy of multimodalResults, so category rows always read from here
     * first.
     */
    private List<Album> mergedResults = new ArrayList<>();
    /**
     * Filled by the location search callback; its category rows come after those from
     * mergedResults.
     */
    private List<Album> localResults = new ArrayList<>();
    private List<Album> multimodalResults = new ArrayList<>();
    /**
     * Flat list backing the RecyclerView; refreshData replaces its whole content, and getCategory
     * searches it by title.
     */
    private List<SearchItem> items = new ArrayList<>();
    SearchResultProvider multimodalSearch;
    private LocationDataLoader localSearch;
    /**
     * Keyword whose results are on screen. It is changed only on the UI thread by SearchCallback,
     * not by runSearch, so the old results stay visible until new ones arrive; empty means show
     * history and suggestions.
     */
    private String query = "";
    private int columnCount;
    /**
     * Pixel gap between thumbnails; replaced by the search_grid_space dimension once the adapter
     * is attached.
     */
    private int gridSpacing = 3;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the first thumbnail, set in refreshData; thumbnails use it to find their
     * column and their index in sortedImages.
     */
    int categoryStartIndex = 0;
    /**
     * Deduplicated images of the latest result that had photos; null until then, and kept as-is
     * when a later result has none.
     */
    List<ImageRecord> sortedImages;
    SearchActivity activity;
    private SearchDataLoader searchProvider;
    /**
     * The three done flags are reset by runSearch for the sources it starts and set by their
     * callbacks; updateEmptyState shows "no result" only once the flags of the current mode are
     * set.
     */
    private AtomicBoolean localSearchDone = new AtomicBoolean(false);
    private AtomicBoolean historySearchDone = new AtomicBoolean(false);
    private AtomicBoolean multimodalSearchDone = new AtomicBoolean(false);
    /**
     * Up to ten category names from loadSuggestions, shown as chips while the query is empty.
     */
    private List<String> suggestions = new ArrayList<String>();
    /**
     * Icon per category name; a suggestion whose name is not a key gets no icon.
     */
    private HashMap<String, Integer> suggestionIcons = new HashMap<String, Integer>() {{
        GalleryAppImpl.getInstance();
        put("people", R.drawable.people);
        put("plant", R.drawable.plant);
        put("animal", R.drawable.animal);
        put("document", R.drawable.document);
        put("indoor", R.drawable.indoor);
        put("food", R.drawable.food);
        put("cloth", R.drawable.clothes);
        put("transportation", R.drawable.transportation);
        put("landscape", R.drawable.landscape);
    }};
    /**
     * Localized label per category name. A suggestion chip submits its label text, and
     * shouldUseMultimodal checks these values so such a query goes to the text and location
     * searches.
     */
    private HashMap<String, String> suggestionTitles = new HashMap<String, String>() {{
        Context context = GalleryAppImpl.getInstance();
        put("people", context.getString(R.string.suggestion_people));
        put("plant", context.getString(R.string.suggestion_plant));
        put("animal", context.getString(R.string.suggestion_animal));
        put("document", context.getString(R.string.suggestion_document));
        put("indoor", context.getString(R.string.suggestion_indoor));
        put("food", context.getString(R.string.suggestion_food));
        put("cloth", context.getString(R.string.suggestion_clothes));
        put("transportation", context.getString(R.string.suggestion_transportation));
        put("landscape", context.getString(R.string.suggestion_landscape));
    }};
    /**
     * Replaced on each refresh with one count per started search; each callback that accepts a
     * result counts it down.
     */
    private CountDownLatch searchLatch;
    /**
     * Volatile so a keyword written by runSearch is seen by the UI-thread check in SearchCallback,
     * whichever thread ran runSearch.
     */
    private volatile String latestKeyword = "";
    /**
     * Glide options for still images: center crop, software bitmaps, no animation, automatic disk
     * caching.
     */
    com.bumptech.glide.request.RequestOptions imageOptions = (com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().skipMemoryCache(false)
            .centerCrop()
            .disallowHardwareConfig()
            .dontAnimate()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
    /**
     * Glide options for videos: a decoded frame at 1000 microseconds, no animation, and no disk
     * cache.
     */
    com.bumptech.glide.request.RequestOptions videoOptions = new com.bumptech.glide.request.RequestOptions()
            .frame(1000L)
            .dontAnimate()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

    /**
     * Loading suggestions starts at once, so a suggestion list can arrive and trigger refreshData
     * before any search has run.
     */
    public SearchAdapter(SearchActivity context, int columnCount) {
        this.activity = context;
        this.columnCount = columnCount;
        loadSuggestions();
    }

    /**
     * Sorts in place by where the query first occurs in the title, then by title. With query "ar",
     * titles "car" (1), "ark" (0) and "bar" (1) give ark, bar, car. The match is case-sensitive,
     * and a title without the query gets -1 and sorts first.
     */
    private void sortByQueryIndex(List<Album> mItems) {
        mItems.sort(new Comparator<Album>() {
            @Override
            public int compare(Album a, Album b) {
                int indexA =  a.getTitle().indexOf(query);
                int indexB =  b.getTitle().indexOf(query);
                if (indexA != indexB) {
                    return Integer.compare(indexA, indexB);
                } else {
                    return a.getTitle().compareTo(b.getTitle());
                }
            }
        });
    }

    private void updateEmptyState(List<SearchItem> data) {
        // Empty-state panel. With an empty query the data always holds a HistoryItem, so the empty
        // branch in practice only runs for a non-empty query with no rows.
        TextView summary = activity.findViewById(R.id.search_no_result_summary);
        boolean useMultimodalSearch = shouldUseMultimodal(query);
        // Which flags count depends on the mode of the current query: both text and location
        // searches must have answered, or the single multimodal search.
        if (data.size() == 0 && ((!useMultimodalSearch && localSearchDone.get() && historySearchDone.get())
                || (useMultimodalSearch && multimodalSearchDone.get()))) {
            recyclerView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(query)) {
                summary.setText(activity.getString(R.string.search_no_result_summary, query));
            }
            // With an empty query the container becomes INVISIBLE rather than GONE, so it keeps
            // its space.
            activity.findViewById(R.id.search_no_result_container).setVisibility(
                    TextUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);
        } else {
            activity.findViewById(R.id.search_no_result_container).setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Multimodal search is used only when the device supports it and the keyword is neither a
     * suggestion label nor a known locality. For example, a city name listed by
     * LocationDataManager goes to the text and location searches.
     */
    private boolean shouldUseMultimodal(String keyword) {
        return GalleryUtils.isMultiModalSupported() &&
                !suggestionTitles.containsValue(keyword) &&!LocationDataManager.getInstance().getLocalities().contains(keyword);
    }

    /**
     * Adds one CategoryItem per album, after sorting the albums by query position. Each album must
     * hold at least one image because the cover is its first item. All images are appended to
     * allItems in row order, so an image in two albums appears twice until dedupeImages runs.
     */
    private void buildCategories(List<SearchItem> data, List<ImageRecord> allItems, List<Album> searchResult) {
        sortByQueryIndex(searchResult);
        for (Album cat : searchResult) {
            CategoryItem item = new CategoryItem();
            item.album = cat;
            item.title = cat.getTitle();
            // The summary repeats the title.
            item.summary = cat.getTitle();
            item.count = cat.getItems().size();
            item.coverUri = cat.getItems().get(0).getUri();
            data.add(item);
            allItems.addAll(cat.getItems());
        }
    }

    private static void addImageToAlbum(Album album, ImageRecord item) {
        album.addItem(item);
    }

    /**
     * A category row; it keeps the default view type 1 from SearchItem.
     */
    private class CategoryItem extends SearchItem {
        public String title;
        public String summary;
        public int count;
        public Uri coverUri;
        public Album album;
    }

    class ImageItem extends SearchItem {
        public Uri imageUri;

        @Override
        public int getViewType() {
            return 3;
        }
    }

    private class SuggestionItem extends SearchItem {
        public List<String> suggestions;

        @Override
        public int getViewType() {
            return 5;
        }
    }

    private class HistoryItem extends SearchItem {
        @Override
        public int getViewType() {
            return 4;
        }
    }

    private class ResultCountItem extends SearchItem {
        public int totalCount;

        @Override
        public int getViewType() {
            return 2;
        }
    }

    /**
     * Base row type; its view type 1 selects the category row layout.
     */
    class SearchItem {
        public int getViewType() {
            return 1;
        }
    }

    /**
     * A URI whose text contains "/video/" is loaded as a bitmap frame with videoOptions; anything
     * else, including a null URI, is loaded as an image with a half-size thumbnail first and
     * imageOptions. Both pass through ResizeTransformation with 100 by 100.
     */
    private void loadThumbnail(Uri imageUri, ImageView view) {
        com.bumptech.glide.RequestBuilder builder;
        if (imageUri != null && imageUri.toString().contains("/video/")) {
            builder = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity).asBitmap().load(imageUri).transform(new transform.ResizeTransformation(activity, 100, 100));
            builder = builder.apply(videoOptions);
        } else {
            builder = ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity)
                    .load(imageUri)
                    .transform(new transform.ResizeTransformation(activity, 100, 100)))
                    .thumbnail(0.5f)
                    .apply(imageOptions);
        }
        builder.into(view);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView titleView;
        private TextView summaryView;
        private TextView countView;
        private MergeAlbum albumSession;

        public CategoryViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Views are looked up on every bind. An item of another type is logged and ignored,
         * leaving the row as it was.
         */
        public void bind(SearchItem item2) {
            if (!(item2 instanceof CategoryItem)) {
                Log.d(TAG, "CategoryViewHolder setData is not match");
                return;
            }

            CategoryItem item = (CategoryItem) item2;
            thumbnailView = itemView.findViewById(R.id.category_image);
            titleView = itemView.findViewById(R.id.category_title);
            summaryView = itemView.findViewById(R.id.category_summary);
            countView = itemView.findViewById(R.id.count_view);
            loadThumbnail(item.coverUri, thumbnailView);
            SpannableString boldTitle = new SpannableString(item.title);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getColor(R.color.accent1_600));
            // The first match is highlighted, ignoring case. Title "Beach" with query "ea" colors
            // characters 1 to 3; the span length is the query length.
            int startIndex = item.title.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
            if (startIndex != -1) {
                boldTitle.setSpan(colorSpan, startIndex, startIndex + query.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(boldTitle);
            summaryView.setText(item.summary);
            countView.setText(String.valueOf(item.count));
            ImageView arrowView = (ImageView) itemView.findViewById(R.id.right_arrow);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Building the albums runs on the thread pool, and starting the activity waits
                    // for onPostExecute on the UI thread.
                    new AsyncTask<Void, Void, Intent>() {
                        @Override
                        protected Intent doInBackground(Void... voids) {
                            Album context = item.album;
                            // The album path comes from the row title. The LocalCategoryAlbum gets
                            // this adapter as its provider, and GalleryActivity receives the path
                            // of its "all" child MergeAlbum.
                            Path2 albumPath = Path2.fromString("/category/search/" + item.title);
                            LocalCategoryAlbum category = new LocalCategoryAlbum(albumPath, GalleryAppImpl.getInstance(),
                                    SearchAdapter.this, true);
                            category.setAlbum(context);
                            Path2 mergePath = albumPath.getChild("all");
                            albumSession = new MergeAlbum(mergePath, DataManager.ITEM_COMPARATOR, new MediaSet[]{category}, GalleryUtils.getBucketId(mergePath.toString()));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.putExtra("category_album_path", mergePath.toString());
                            intent.setClass(activity, GalleryActivity.class);
                            // History records the album title, not the typed query.
                            SearchHistory.getInstance().add(context.getTitle());
                            return intent;
                        }

                        @Override
                        protected void onPostExecute(Intent intent) {
                            super.onPostExecute(intent);
                            activity.startActivity(intent);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    private class CategoryTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView totalView;
        private TextView seeAllView;
        private MergeAlbum albumSession;

        public CategoryTitleViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Shows the deduplicated image total; "see all" opens an album of every image in
         * sortedImages, not just the thumbnails shown.
         */
        public void bind(SearchItem item2) {
            if (!(item2 instanceof ResultCountItem)) {
                Log.d(TAG, "CategoryViewHolder setData is not match");
                return;
            }

            ResultCountItem item = (ResultCountItem) item2;
            totalView = itemView.findViewById(R.id.search_total_view);
            seeAllView = itemView.findViewById(R.id.see_all);
            totalView.setText(activity.getString(R.string.search_result, item.totalCount));
            seeAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AsyncTask<Void, Void, Intent>() {
                        @Override
                        protected Intent doInBackground(Void... voids) {
                            Album allCategroy = new Album(activity.getString(R.string.all_files));
                            allCategroy.setTitle(activity.getString(R.string.all_files));
                            sortedImages.forEach(imageItem -> addImageToAlbum(allCategroy, imageItem));
                            // Both "see all" and a thumbnail tap use the path
                            // /category/search/all/merge, wrapping an album titled with the
                            // all_files string that getCategory can rebuild.
                            Path2 albumPath = Path2.fromString("/category/search/all");
                            LocalCategoryAlbum category = new LocalCategoryAlbum(albumPath, GalleryAppImpl.getInstance(),
                                    SearchAdapter.this, true);
                            category.setAlbum(allCategroy);
                            Path2 mergePath = albumPath.getChild("merge");
                            albumSession = new MergeAlbum(mergePath, DataManager.ITEM_COMPARATOR, new MediaSet[]{category}, GalleryUtils.getBucketId(mergePath.toString()));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.putExtra("category_album_path", mergePath.toString());
                            intent.setClass(activity, GalleryActivity.class);
                            return intent;
                        }

                        @Override
                        protected void onPostExecute(Intent intent) {
                            super.onPostExecute(intent);
                            activity.startActivity(intent);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        MergeAlbum albumSession;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sizes a square cell, sets padding by column and wires the tap that opens the full result
         * at this image.
         */
        public void bind(SearchItem item2, int position) {
            if (!(item2 instanceof ImageItem)) {
                Log.d(TAG, "CategoryViewHolder setData is not match");
                return;
            }

            ImageItem item = (ImageItem) item2;
            View container = itemView.findViewById(R.id.search_image_container);
            thumbnail = (ImageView) itemView.findViewById(R.id.search_image);
            // Cells are square and columnCount fit across: a 1080-pixel-wide list with 4 columns
            // gives 270 by 270.
            int width = recyclerView.getWidth() / columnCount;
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = width;
            params.height = width;
            container.setLayoutParams(params);
            // Only the first image of each grid row has no left padding.
            if ((position - categoryStartIndex) % columnCount != 0) {
                // With categoryStartIndex 5 and 4 columns, positions 5, 9 and 13 start rows and
                // get no left padding; the others get gridSpacing on the left.
                thumbnail.setPadding(gridSpacing, 0, 0, gridSpacing);
            } else {
                thumbnail.setPadding(0, 0, 0, gridSpacing);
            }
            loadThumbnail(item.imageUri, thumbnail);
            thumbnail.setTag(position);
            itemView.setTag(1);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AsyncTask<Void, Void, Intent>() {
                        @Override
                        protected Intent doInBackground(Void... voids) {
                            Album allCategroy = new Album(activity.getString(R.string.all_files));
                            allCategroy.setTitle(activity.getString(R.string.all_files));
                            sortedImages.forEach(imageItem -> addImageToAlbum(allCategroy, imageItem));
                            Path2 albumPath = Path2.fromString("/category/search/all");
                            LocalCategoryAlbum category = new LocalCategoryAlbum(albumPath, GalleryAppImpl.getInstance(),
                                    SearchAdapter.this, true);
                            category.setAlbum(allCategroy);
                            Path2 mergePath = albumPath.getChild("merge");
                            albumSession = new MergeAlbum(mergePath, DataManager.ITEM_COMPARATOR, new MediaSet[]{category}, GalleryUtils.getBucketId(mergePath.toString()));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // The MIME type is always image/jpeg, even for a video thumbnail.
                            intent.setDataAndType(item.imageUri, "image/jpeg");
                            intent.putExtra("category_album_path", mergePath.toString());
                            intent.setClass(activity, GalleryActivity.class);
                            intent.putExtra(GalleryActivity.CAMERA_START_EXTRA, true);
                            intent.putExtra("not_enable_sensor", true);
                            intent.putExtra(GalleryActivity.SECURITY_CAMERA_TAG, true);
                            // Thumbnails are the first entries of sortedImages in the same order,
                            // so position 7 with categoryStartIndex 5 opens index 2.
                            intent.putExtra("category_photo_index", position - categoryStartIndex);
                            // The item path is built from the last segment of the content URI
                            // under /local/image/.
                            intent.putExtra("media-item-path", "/local/image/" + item.imageUri.getLastPathSegment());
                            return intent;
                        }

                        @Override
                        protected void onPostExecute(Intent intent) {
                            super.onPostExecute(intent);
                            activity.startActivity(intent);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    /**
     * Items are deduplicated by content URI, keeping the first occurrence and the original order. For
     * example, URIs A, B, A, C give A, B, C.
     */
    private List<ImageRecord> dedupeImages(List<ImageRecord> resultItems) {
        // Uses the URI objects as set keys, so duplicates are found by Uri equality.
        HashSet<Object> visited = new HashSet<>();
        List<ImageRecord> list = new ArrayList<>(resultItems.size());
        for (ImageRecord element : resultItems) {
            if (visited.contains(element.getUri())) {
                continue;
            }
            visited.add(element.getUri());
            list.add(element);
        }
        return list;
    }

    /**
     * Results from this provider land in mergedResults and set historySearchDone; it must be set
     * before runSearch takes the non-multimodal branch.
     */
    public void setSearchProvider(SearchDataLoader provider) {
        searchProvider = provider;
        searchProvider.setListener(new SearchCallback(historySearchDone, mergedResults));
    }

    /**
     * Clears all three result lists, then starts one or two searches. Only the flags of the chosen
     * mode are reset, and query stays unchanged until a callback delivers.
     */
    public void runSearch(String keyword) {
        latestKeyword = keyword;
        localResults.clear();
        mergedResults.clear();
        multimodalResults.clear();
        if (shouldUseMultimodal(keyword)) {
            multimodalSearchDone.set(false);
            multimodalSearch.search(keyword);
            Log.d(TAG, "only use multimodal");
        } else {
            localSearchDone.set(false);
            historySearchDone.set(false);
            searchProvider.search(keyword);
            localSearch.search(keyword);
            Log.d(TAG, "use local search");
        }
    }

    @Override
    public void refresh() {
        if (!TextUtils.isEmpty(query)) {
            // Wait until every search started below has delivered its result.
            int latchCount = shouldUseMultimodal(query) ? 1 : 2;
            // A callback for an outdated keyword returns before counting down, so only results for
            // this query release the wait.
            searchLatch = new CountDownLatch(latchCount);
            runSearch(query);
            try {
                searchLatch.await();
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * One instance per search source, bound to that source's done flag and result list; all work
     * runs on the UI thread so the lists and query change only there.
     */
    class SearchCallback implements SearchDataLoader.ResultListener {
        private AtomicBoolean doneFlag;
        private List<Album> resultTarget;

        public SearchCallback(AtomicBoolean doneFlag, List<Album> resultTarget) {
            this.doneFlag = doneFlag;
            this.resultTarget = resultTarget;
        }

        @Override
        public void onResult(List<Album> result, String keyword) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results for a keyword other than the latest search are dropped.
                    if (!TextUtils.equals(keyword, latestKeyword)) {
                        return;
                    }
                    // Adopting the keyword here makes the screen switch query and results
                    // together.
                    query = keyword;
                    resultTarget.clear();
                    resultTarget.addAll(result);
                    doneFlag.set(true);
                    // The done flag is set before refreshData so updateEmptyState sees this source
                    // as finished.
                    refreshData();
                    if (searchLatch != null) {
                        searchLatch.countDown();
                    }
                }
            });
        }

        @Override
        public void clear() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultTarget.clear();
                    query = "";
                    refreshData();
                }
            });
        }
    }

    @Override
    public Album getCategory(String key) {
        if (activity.getString(R.string.all_files).equals(key)) {
            Album allCategroy = new Album(activity.getString(R.string.all_files));
            allCategroy.setTitle(activity.getString(R.string.all_files));
            sortedImages.forEach(imageItem -> addImageToAlbum(allCategroy, imageItem));
            return allCategroy;
        }
        for (SearchItem item : items) {
            if (!(item instanceof CategoryItem)) {
                continue;
            }
            CategoryItem category = (CategoryItem) item;
            if (category.title.equals(key)) {
                Log.d(TAG, "getCategory found " + key + " size: " + category.album.getItems().size());
                return category.album;
            }
        }
        Log.d(TAG, "getCategory not found " + key);
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gridSpacing = (int) activity.getResources().getDimension(R.dimen.search_grid_space);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchItem item = items.get(position);
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            categoryHolder.bind(item);
        } else if (holder instanceof CategoryTitleViewHolder) {
            CategoryTitleViewHolder categoryTitleHolder = (CategoryTitleViewHolder) holder;
            categoryTitleHolder.bind(item);
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            imageHolder.bind(item, position);
        } else if (holder instanceof SuggestionViewHolder) {
            SuggestionViewHolder categoryHolder = (SuggestionViewHolder) holder;
            categoryHolder.bind(item);
        } else if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder categoryHolder = (HistoryViewHolder) holder;
            categoryHolder.bind(item);
        } else {
            Log.e(TAG, "not valid holder");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.search_category_item, viewGroup, false);
            return new CategoryViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.search_image_title, viewGroup, false);
            return new CategoryTitleViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.search_image_item, viewGroup, false);
            return new ImageViewHolder(view);
        }  else if (viewType == 4) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.search_history_item, viewGroup, false);
            return new HistoryViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.search_suggestion_item, viewGroup, false);
            return new SuggestionViewHolder(view);
        }
            return null;
    }

    /**
     * Builds rows in this order: history and suggestions (empty query only), category rows from
     * mergedResults then localResults, then, if any album was found, the count header and
     * thumbnails. The whole list then replaces items.
     */
    public void refreshData() {
        Log.e(TAG, "dataUpdated");
        List<SearchItem> data = new ArrayList<>();
        List<ImageRecord> allItems = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            data.add(new HistoryItem());
            if (suggestions.size() > 0) {
                SuggestionItem suggestionItem = new SuggestionItem();
                suggestionItem.suggestions = suggestions;
                data.add(suggestionItem);
            }
        }
        if (shouldUseMultimodal(query)) {
            // In multimodal mode the merged list mirrors the multimodal results, so the same two
            // buildCategories calls serve both modes.
            mergedResults.clear();
            mergedResults.addAll(multimodalResults);
        }
        buildCategories(data, allItems, mergedResults);
        buildCategories(data, allItems, localResults);
        boolean hasPhoto = mergedResults.size() > 0 || localResults.size() > 0;
        if (hasPhoto) {
            ResultCountItem headerItem = new ResultCountItem();
            data.add(headerItem);
            categoryStartIndex = data.size();
            List<ImageRecord> filtered = dedupeImages(allItems);
            headerItem.totalCount = filtered.size();
            // Portrait shows 4 rows and other orientations 8, at 3 images per row. With 30
            // distinct images in portrait, 12 thumbnails are shown while the header reports 30.
            int rows = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 4 : 8;
            int photoCount = 3 * rows;
            for (int i = 0; i < photoCount && i < filtered.size(); i++) {
                ImageItem item = new ImageItem();
                item.imageUri = filtered.get(i).getUri();
                data.add(item);
            }
            sortedImages = filtered;
        }
        updateEmptyState(data);
        Log.e(TAG, "dataUpdated mSortedImages " +
                (sortedImages != null ? sortedImages.size() : 0) + " mData " + data.size());
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * In the background, reads every category, sorts by item count descending and keeps names of
     * categories with at least 10 items, stopping at 10 names. Sizes 50, 12 and 9 give the first
     * two names. The UI-thread part replaces suggestions and rebuilds the rows.
     */
    public void loadSuggestions() {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                Log.d(TAG, "outlineCategory begin");
                CategoryStore store = GalleryAppImpl.getInstance().getCategoryStore();
                Log.d(TAG, "outlineCategory get api");
                List<Album> list = store.getCategories();
                list.sort((a, b) -> compareBySize(a, b));
                List<String> result = new ArrayList<>(list.size());
                for (Album album : list) {
                    if (result.size() >= 10) {
                        break;
                    }
                    if (album.getItems().size() < 10) {
                        continue;
                    }
                    result.add(album.getName());
                }
                Log.d(TAG, result.toString());
                Log.d(TAG, "outlineCategory end");
                return result;
            }

            private static int compareBySize(Album a, Album b) {
                return Integer.compare(b.getItems().size(), a.getItems().size());
            }

            @Override
            protected void onPostExecute(List<String> result) {
                Log.d(TAG, "outlineCategory onpost");
                suggestions.clear();
                suggestions.addAll(result);
                refreshData();
                notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private FlowLayout flowLayout;
        /**
         * Chips added by the last bind; removing them first stops a recycled holder from showing
         * old chips alongside new ones.
         */
        private List<View> chips = new ArrayList<>();

        public SuggestionViewHolder(View itemView) {
            super(itemView);
        }

        private void removeSuggestionChip(View view) {
            flowLayout.removeView(view);
        }

        public void bind(SearchItem item2) {
            if (!(item2 instanceof SuggestionItem)) {
                Log.d(TAG, "SuggestionViewHolder setData is not match");
                return;
            }

            SuggestionItem item = (SuggestionItem) item2;
            flowLayout = itemView.findViewById(R.id.custom_flow);
            chips.forEach(suggestionView ->
                    removeSuggestionChip(suggestionView));
            chips.clear();
            LayoutInflater inflator = LayoutInflater.from(itemView.getContext());
            for (String value : item.suggestions) {
                View view = inflator.inflate(R.layout.search_suggestion_sub_item, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                // A name without a localized title keeps the layout's default text, and tapping
                // the chip submits whatever text the title shows.
                if (suggestionTitles.containsKey(value)) {
                    title.setText(suggestionTitles.get(value));
                }
                flowLayout.addView(view);
                chips.add(view);
                if (suggestionIcons.containsKey(value)) {
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    icon.setImageDrawable(activity.getDrawable(suggestionIcons.get(value)));
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.submitQuery(title.getText().toString());
                    }
                });
            }
        }
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        private FlowLayout flowLayout;
        private List<View> chips = new ArrayList<>();

        public HistoryViewHolder(View itemView) {
            super(itemView);
        }

        private void removeChipView(View view) {
            flowLayout.removeView(view);
        }

        /**
         * Reloads history on every bind, shows the clear icon or the "no history" text by whether
         * entries exist, and rebuilds the chips.
         */
        public void bind(SearchItem item2) {
            if (!(item2 instanceof HistoryItem)) {
                Log.d(TAG, "HistoryViewHolder setData is not match");
                return;
            }

            List<String> histories = SearchHistory.getInstance().load();
            flowLayout = itemView.findViewById(R.id.custom_flow);
            chips.forEach(chipView ->
                    removeChipView(chipView));
            chips.clear();
            ImageView icon = (ImageView) itemView.findViewById(R.id.history_clear);
            icon.setVisibility(histories.size() > 0 ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.no_history).setVisibility(histories.size() == 0 ? View.VISIBLE : View.GONE);
            LayoutInflater inflator = LayoutInflater.from(itemView.getContext());
            // Newest entries come first.
            for (ListIterator listIterator = histories.listIterator(histories.size()); listIterator.hasPrevious();) {
                View view = inflator.inflate(R.layout.search_history_sub_item, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                String value = (String) listIterator.previous();
                title.setText(value);
                flowLayout.addView(view);
                chips.add(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.submitQuery(title.getText().toString());
                    }
                });
            }
            // Clears the stored history and rebuilds the rows so this block shows its empty state.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchHistory.getInstance().clear();
                    refreshData();
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Location search results land in localResults and set localSearchDone; needed before
     * runSearch takes the non-multimodal branch.
     */
    public void setLocalSearch(LocationDataLoader search) {
        this.localSearch = search;
        localSearch.setListener(new SearchCallback(localSearchDone, localResults));
    }

    /**
     * Multimodal results land in multimodalResults and set multimodalSearchDone; refreshData
     * copies them into mergedResults while the query uses multimodal search.
     */
    public void setMultimodalSearch(SearchResultProvider multimodalSearch) {
        this.multimodalSearch = multimodalSearch;
        multimodalSearch.setListener(new SearchCallback(multimodalSearchDone, multimodalResults));
    }
}
