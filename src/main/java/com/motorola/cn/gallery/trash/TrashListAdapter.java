/*
 * Shows trashed local and cloud media as a grid of square thumbnails with remaining-days labels,
 * and tracks a multi-selection over them. The fragment fills the list through setData(), and
 * setCloudData() later merges cloud entries, dropping cloud copies whose title matches an existing
 * entry. Each load also refreshes a snapshot that toggleItem() hands to the detail screen. Clicks
 * go from the view holder to a static listener that drives toggleItem() or selectRange(), and each
 * selection change reports counts through fragment.onSelectionChanged(). Binding also queues
 * expired items in selectedItems and asks the fragment to start its delete job.
 */
package com.motorola.cn.gallery.trash;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.cloud.ThumbnailType;

import album.ItemSource;

import app.group.FileTimeParser;
import app.group.GalleryUtils;
import app.group.Logger;
import app.group.VideoInfoCache;

import imaging.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrashListAdapter extends RecyclerView.Adapter<TrashListAdapter.TrashItemViewHolder> {

    protected static final String TAG = "LenovoTrashRecyclerListAdapter";

    Context context;

    TrashListFragment fragment;

    /**
     * Last batch passed to setCloudData(), kept so the next setCloudData() or clearCloudData() can
     * strip exactly those entries from trashItems; null before cloud data arrives and after
     * clearCloudData().
     */
    List<TrashMediaItem> cloudItems;

    /**
     * Extra slots counted after the media rows: getItemCount() adds its size, getItemViewType()
     * gives them type 1, and selectAll() copies its values into selectedFolderItems.
     */
    Map<String, Object> continuousFolders = new HashMap<>();

    /**
     * Rows of the grid indexed by adapter position; copy-on-write lets the loops here iterate a
     * snapshot while other calls add or remove items.
     */
    List<TrashItem> trashItems = new CopyOnWriteArrayList<>();

    /**
     * Chosen items, also used by binding to queue expired items; its size is the select count sent
     * to the fragment.
     */
    List<TrashItem> selectedItems = new CopyOnWriteArrayList<>();
    List<Object> selectedFolderItems = new ArrayList<>();

    /**
     * Cloud entries whose title matched an item already listed, collected by setCloudData(); each
     * call appends, and this class never clears it.
     */
    private List<TrashItem> repeatedItems = new ArrayList<>();

    /**
     * Snapshot of trashItems after setData() or setCloudData(); toggleItem() publishes it to
     * TrashDataHolder under "trash_list" before opening the detail screen.
     */
    private ArrayList<TrashItem> loadedItems = new ArrayList<>();

    private boolean selectMode = false;

    /**
     * Used as the alpha channel in Color.argb, whose range is 0 to 255, over the RGB of
     * R.color.selected_cover_bg.
     */
    private static double SELECTED_COVER_ALPHA = 51;

    /**
     * Static, so one listener serves the holders of every adapter instance.
     */
    private static TrashItemClickListener clickListener;

    /**
     * Used for cloud thumbnails and plain local images: center-cropped, kept in the memory cache,
     * disk-cached automatically, with hardware bitmaps disallowed.
     */
    RequestOptions cloudOptions = new RequestOptions().skipMemoryCache(false).centerCrop().disallowHardwareConfig().dontAnimate().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    /**
     * Used for local videos: decodes the frame at 1000 microseconds and caches nothing on disk.
     */
    RequestOptions localOptions = new RequestOptions().frame(1000L).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Holds one cell's views and forwards taps on the whole cell to the static listener with the
     * holder's current adapter position.
     */
    public class TrashItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected RelativeLayout rootView;
        protected ImageView selectIcon;
        protected ImageView unselectIcon;
        protected ImageView selectBackground;
        protected ImageView itemImage;
        protected ImageView videoIcon;
        protected ImageView gifIcon;
        protected TextView dateText;
        protected TextView durationText;

        public TrashItemViewHolder(View view) {
            super(view);

            rootView = view.findViewById(R.id.holderRootView);
            selectIcon = view.findViewById(R.id.selectIcon);
            unselectIcon = view.findViewById(R.id.UnselectIcon);
            selectBackground = view.findViewById(R.id.selectBackground);

            itemImage = view.findViewById(R.id.holderItem);

            videoIcon = view.findViewById(R.id.holderVideoIcon);
            gifIcon = view.findViewById(R.id.holderGifIcon);

            dateText = view.findViewById(R.id.holderDate);
            durationText = view.findViewById(R.id.holderVideoDuration);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position can be -1 while the item is being removed; toggleItem() and
                // selectRange() ignore out-of-range positions.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                // The listener's result decides whether the long press is consumed; without a
                // listener it is not.
                return clickListener.onItemLongClick(v, getAdapterPosition());
            } else {
                return false;
            }
        }
    }

    public TrashListAdapter(TrashListFragment fragment) {
        // The activity at construction time serves as the context for resources, Glide requests
        // and starting the detail screen.
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    public interface TrashItemClickListener {
        boolean onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }

    /**
     * The total counts media rows only, not the folder slots.
     */
    private void notifyCounts() {
        int selectCount = selectedItems.size();
        int totalCount = trashItems.size();
        fragment.onSelectionChanged(selectCount, totalCount);
    }

    public List<TrashItem> getSelectedItems() {
        return selectedItems;
    }

    public List<TrashItem> getDeduplicationList() {
        return repeatedItems;
    }

    public boolean isSelectMode() {
        return selectMode;
    }


    @Override
    public TrashItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so media rows and folder slots inflate the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lenovo_trash_list_item, parent, false);
        return new TrashItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrashItemViewHolder holder, int position) {
        // Stays 0 when there is no display or no columns, which leaves the image 0 pixels high.
        int totalWidth = 0;
        if (trashItems.size() < position) {
            return;
        }
        final TrashItem trashItem = trashItems.get(position);
        // Records the bound position both on the item and as the root view's tag.
        trashItem.setSortIndex(position);
        holder.rootView.setTag(position);
        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        int numColumns;
        int interval;
        if ((context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE)) {
            numColumns = context.getResources().getInteger(R.integer.local_time_album_cols_land);
            interval = context.getResources().getDimensionPixelSize(R.dimen.trash_item_interval_L);
        } else {
            numColumns = context.getResources().getInteger(R.integer.local_time_album_cols_port);
            interval = context.getResources().getDimensionPixelSize(R.dimen.trash_item_interval_P);
        }
        if (display != null && numColumns != 0) {
            int titleImageLeft = context.getResources().getDimensionPixelSize(R.dimen.trash_title_image_left);
            // Cell side = (screen width − both side margins − gaps between columns) / columns,
            // with integer division; width 1080, margin 24, 4 columns, gap 6 gives (1080 − 48 −
            // 18) / 4 = 253.
            totalWidth = (display.getWidth() - (titleImageLeft * 2) - ((numColumns - 1) * interval)) / numColumns;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemImage.getLayoutParams();
        // The same params object goes to the image and the selection cover, so both get the square
        // cell height.
        params.height = totalWidth;
        holder.itemImage.setLayoutParams(params);
        holder.selectBackground.setLayoutParams(params);
        String mediaFilePath = trashItems.get(position).getFullPath();
        Logger.info(TAG, "imagePath  == " + mediaFilePath + " 是否是云  ==  " + trashItem.isCloudFile()
                + " trash id == " + trashItem.getMediaId() + "  name == " + trashItem.getTitle());
        int mRemainDays;
        // Cloud items carry their own remaining days; local items derive them from the stored
        // delete timestamp through ItemSource.
        if (trashItem instanceof TrashMediaItem) {
            mRemainDays = ((TrashMediaItem) trashItem).getRemainDays();
        } else {
            mRemainDays = Integer.valueOf(String.valueOf(ItemSource.getInstance(context)
                    .daysFromNowOrDefault(trashItem.getDeleteTimeStamp())));
        }
        Logger.debug(TAG, " |onBindViewHolder |position = " + position
                + " |trashItem = " + trashItem.getTitle()
                + " |isCloudyItem = " + trashItem.isCloudFile()
                + " |mRemainDays = " + mRemainDays);
        // An expired item is queued for deletion once, during binding, and the view is left
        // unfilled; a rebind while it is still queued starts no second job.
        if (mRemainDays <= 0) {
            if (!selectedItems.contains(trashItem)) {
                selectedItems.add(trashItem);
                fragment.startDeleteJob();
            }
            return;
        }
        // The provider authority depends on the platform check; cloud thumbnails are read from
        // that provider by media id, not from a file path.
        String cloudAuthority =
                GalleryUtils.isLenovoPlatform(context) ? "content://com.lenovo.leos.cloud.sync.CloudAlbum" : "content://com.syteza.cloudservice.CloudAlbum";
        Uri CLOUD_URI = Uri.parse(cloudAuthority + "/recycle/media");
        if (trashItem.isCloudFile() && CLOUD_URI != null) {
            // Builds <authority>/recycle/media/<mediaId>?thumbnail_type=<ordinal of
            // SMALLER_THUMBNAIL>.
            final Uri uri = ContentUris.appendId(CLOUD_URI.buildUpon(), trashItem.getMediaId())
                    .appendQueryParameter(
                            "thumbnail_type", String.valueOf(ThumbnailType.SMALLER_THUMBNAIL.ordinal()))
                    .build();
            // Cloud items are typed by title alone: any name not recognised as an image gets the
            // video badge, and the duration stays hidden.
            if (!GalleryUtils.isImageFileName(trashItems.get(position).getTitle())) {
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.GONE);
            } else {
                holder.durationText.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
            }
            // thumbnail(0.5f) shows a half-size version of the same load first;
            // ResizeTransformation gets the square cell side for both dimensions.
            com.bumptech.glide.Glide.with(context)
                    .load(uri)
                    .transform(new transform.ResizeTransformation(context, totalWidth, totalWidth))
                    .thumbnail(0.5f)
                    .apply(cloudOptions)
                    .into(holder.itemImage);
            // Exactly 1 day picks trash_day, any other count picks trash_days, e.g. 3 gives "3"
            // plus trash_days.
            String trashDay = String.valueOf(mRemainDays) +
                    context.getResources().getString(mRemainDays == 1 ? R.string.trash_day : R.string.trash_days);
            holder.dateText.setText(trashDay);
        } else if (BitmapUtils.isVideoFile(mediaFilePath)) {
            // Local videos load as a still bitmap through localOptions.
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(Uri.fromFile(new File(mediaFilePath)))
                    .transform(new transform.ResizeTransformation(context, totalWidth, totalWidth))
                    .apply(localOptions)
                    .into(holder.itemImage);
        } else if (GalleryUtils.isImageFileName(mediaFilePath) && GalleryUtils.isGifName(mediaFilePath)){
            // GIFs go through asGif(), and the decoded resource is cached on disk.
            RequestOptions cloudGifOptions = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            com.bumptech.glide.Glide.with(context)
                    .asGif()
                    .load(Uri.fromFile(new File(mediaFilePath)))
                    .transform(new transform.ResizeTransformation(context, totalWidth, totalWidth))
                    .apply(cloudGifOptions)
                    .into(holder.itemImage);
        } else {
            // Every other local file, plain images included, uses cloudOptions with a half-size
            // thumbnail first.
            com.bumptech.glide.RequestBuilder flyCard = com.bumptech.glide.Glide.with(context)
                    .load(Uri.fromFile(new File(mediaFilePath)))
                    .transform(new transform.ResizeTransformation(context, totalWidth, totalWidth))
                    .thumbnail(0.5f);
            flyCard.apply(cloudOptions).into(holder.itemImage);
        }
        String trashDay = String.valueOf(mRemainDays) +
                context.getResources().getString(mRemainDays == 1 ? R.string.trash_day : R.string.trash_days);
        holder.dateText.setVisibility(View.VISIBLE);
        holder.dateText.setText(trashDay);
        // A selection shows only in select mode; items left in selectedItems outside it bind as
        // unselected.
        boolean isSelected = selectMode && selectedItems.contains(trashItem);
        if (isSelected) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectBackground.setVisibility(View.VISIBLE);
            holder.unselectIcon.setVisibility(View.GONE);
            final int bgColor = context.getResources().getColor(R.color.selected_cover_bg);
            // Keeps the colour's RGB and swaps in SELECTED_COVER_ALPHA as its alpha, giving a
            // translucent cover.
            final int bgColorAlpha = Color.argb((int) SELECTED_COVER_ALPHA,
                    Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
            holder.selectBackground.setBackgroundColor(bgColorAlpha);
            // Selected cells hide the days label and every badge, leaving the check icon and the
            // cover.
            holder.dateText.setVisibility(View.GONE);
            holder.gifIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.selectBackground.setVisibility(View.GONE);
            // In select mode an unselected cell shows the empty check icon; outside it both icons
            // are hidden.
            holder.unselectIcon.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            if (BitmapUtils.isVideoFile(mediaFilePath)) {
                // For videos the extra path holds the duration in milliseconds as text, as filled
                // by TrashLoader; when it is empty the text is not set.
                String duration = trashItem.getExtraPath();
                if (!TextUtils.isEmpty(duration)) {
                    duration = FileTimeParser.formatTime("mm:ss", Long.valueOf(duration));
                    holder.durationText.setText(duration);
                }
                // The badge switches to the HDR icon when the cached video info reports HDR10 or
                // HDR10+.
                boolean isHdrVideo = isHdrVideo(mediaFilePath);
                holder.videoIcon.setImageDrawable(context.getResources().getDrawable(isHdrVideo ? R.drawable.ic_hdr : R.drawable.ic_video));
                holder.durationText.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                // The GIF badge needs the name to count as both an image name and a GIF name.
                if (GalleryUtils.isImageFileName(mediaFilePath) && GalleryUtils.isGifName(mediaFilePath)) {
                    holder.gifIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.gifIcon.setVisibility(View.GONE);
                }
                holder.durationText.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when VideoInfoCache has info for the path with HDR10 or HDR10+ set; an empty path
     * or missing info gives false.
     */
    private boolean isHdrVideo(String filePath) {
        boolean isHdrVideo = false;
        if (!TextUtils.isEmpty(filePath)) {
            VideoInfoCache.VideoInfo videoHdrInfo = VideoInfoCache.getInstance().getVideoInfo(filePath);

            if (videoHdrInfo != null) {
                isHdrVideo = videoHdrInfo.getHdr10() || videoHdrInfo.getHdr10Plus();
                Logger.debug(TAG, " | isHDRVideo = " + isHdrVideo);
            }
        }
        return isHdrVideo;
    }

    /**
     * Strips the last cloud batch and refreshes the grid, then forgets the batch so the next
     * setCloudData() removes nothing; loadedItems is not refreshed here.
     */
    public void clearCloudData() {
        Log.d(TAG, " clearCloudItem");
        if (trashItems != null) {
            if (cloudItems != null) {
                trashItems.removeAll(cloudItems);
            }
            notifyDataSetChanged();
        }
        cloudItems = null;
    }

    /**
     * Clears both item and folder selection but stays in select mode.
     */
    public void deselectAll() {
        this.selectedItems.clear();
        selectedFolderItems.clear();
        notifyCounts();
        notifyDataSetChanged();
    }

    /**
     * Leaves select mode and clears the item selection; selectedFolderItems keeps its contents.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedItems.clear();
        notifyCounts();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        Logger.debug(TAG, " getItemViewType getItemCount");
        // Media rows come first, followed by one slot per entry in continuousFolders.
        return (trashItems == null && continuousFolders == null) ?
                0 : trashItems.size() + continuousFolders.size();
    }


    @Override
    public int getItemViewType(int position) {
        Logger.debug(TAG, " getItemViewType position: " + position);
        // Positions past the last media item are folder slots: with 5 items, position 5 gives 1
        // and position 4 gives 0.
        return position > trashItems.size() - 1 ? 1 : 0;
    }

    /**
     * Clearing first keeps either list free of duplicates when selectAll() runs twice.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(this.trashItems);
        selectedFolderItems.clear();
        selectedFolderItems.addAll(this.continuousFolders.values());
        notifyCounts();
        notifyDataSetChanged();
    }

    /**
     * Adds (isLongPress true) or removes (false) each item from startPosition to endPosition
     * inclusive, so 2..4 touches three items. The loop stops at the first index outside
     * trashItems, so a range starting below 0 changes nothing, yet the refresh still covers the
     * whole requested range.
     */
    public void selectRange(int startPosition, int endPosition, boolean isLongPress) {
        Logger.debug(TAG, " | selectRange | start : " + startPosition + " | end : " + endPosition + " | selected : " + isLongPress);
        if (trashItems == null) {
            return;
        }
        boolean update = false;
        for (int i = startPosition; i <= endPosition; i++) {
            if (i < 0 || i >= trashItems.size()) {
                break;
            }
            TrashItem trashItem = trashItems.get(i);
            if (trashItem != null) {
                if (isLongPress) {
                    if (!selectedItems.contains(trashItem)) {
                        selectedItems.add(trashItem);
                        update = true;
                    }
                } else {
                    selectedItems.remove(trashItem);
                    // Removal marks an update even when the item was not selected, so counts and
                    // rows refresh anyway.
                    update = true;
                }
            }
        }
        if (update) {
            notifyCounts();
            notifyItemRangeChanged(startPosition, endPosition - startPosition + 1);
        }
    }

    public void toggleItem(int position, boolean isLongPress) {
        Logger.debug(TAG, "| toggleSelection |"
                + "currentPosition = " + position);

        // Out-of-range positions, such as -1 from a holder being removed, are ignored.
        if (trashItems == null || (position < 0) || (position >= trashItems.size())) {
            return;
        }

        TrashItem trashItem = trashItems.get(position);
        if (trashItem != null && selectMode) {
            if (selectedItems.contains(trashItem)) {
                // A long press only adds; it never deselects an item that is already chosen.
                if (isLongPress) {
                    return;
                }
                selectedItems.remove(trashItem);
            } else {
                selectedItems.add(trashItem);
            }
            notifyCounts();
            notifyDataSetChanged();
        } else {
            // Outside select mode a tap opens the detail screen, and the loaded snapshot travels
            // through TrashDataHolder rather than the Intent.
            if (loadedItems != null && loadedItems.size() > 0) {
                TrashDataHolder.getInstance().setData("trash_list", loadedItems);
            }
            Intent intent = new Intent();
            intent.setClass(context, LenovoTrashDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.syteza.gallery.trash_item", trashItem);
            // The position is sent one-based: the first item sends 1.
            bundle.putInt("position", position + 1);
            intent.putExtra("trash_bundle", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Writes the static field, so the new listener reaches holders of every adapter instance.
     */
    public void setItemClickListener(TrashItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Previous cloud entries are removed first, then each incoming item is compared by title with
     * every current item. On a match the cloud item is recorded as a repeat and its media id is
     * stored on the existing item through setPosition(). After all cloud items are appended, the
     * repeats are removed: local a.jpg plus cloud a.jpg and b.jpg leaves local a.jpg, holding the
     * cloud id, and cloud b.jpg.
     */
    public void setCloudData(List<TrashMediaItem> cloudData) {
        Logger.debug(TAG, " setCloudItems cloudsize: " + cloudData.size() + " size: " + trashItems.size());
        if (trashItems == null) {
            return;
        }
        if (cloudItems != null) {
            trashItems.removeAll(cloudItems);
        }
        List<TrashItem> repeatPathItem = new ArrayList<>();
        for (TrashMediaItem item : cloudData) {
            for (TrashItem mediaFileItem : trashItems) {
                if (mediaFileItem.getTitle().equals(item.getTitle())) {
                    Logger.info(TAG, "repeat item : " + item.getTitle());
                    repeatPathItem.add(item);
                    mediaFileItem.setPosition(item.getMediaId());
                }
            }
        }
        repeatedItems.addAll(repeatPathItem);
        Logger.info(TAG, "repeat list  " + repeatedItems.size() + " mMeidaFilePathSet  " + trashItems.size());
        trashItems.addAll(cloudData);
        Logger.info(TAG, "addAll  " + trashItems.size() + " load from cloud " + cloudData.size());
        trashItems.removeAll(repeatPathItem);
        Logger.info(TAG, "removeAll  " + trashItems.size());
        int myCount = 0, cloudCount = 0;
        for (TrashItem item : trashItems) {
            if (item.isCloudFile()) {
                cloudCount++;
            } else {
                myCount++;
            }
        }
        Logger.info(TAG, "setCloudItems  " + ",locl  " + myCount + "  ,cloud " + cloudCount);

        notifyDataSetChanged();
        // The whole batch is stored, repeats included, so the next call or clearCloudData()
        // removes all of it.
        cloudItems = cloudData;
        if (trashItems != null) {
            loadedItems.clear();
            // Refreshes the detail-screen snapshot to the merged list.
            loadedItems.addAll(trashItems);
            Log.i(TAG, "setCloudItems: loadTrashItem  " + loadedItems.size());
        }
    }


    /**
     * Replaces every row but leaves the selection, cloudItems and repeatedItems as they were, so a
     * later setCloudData() still strips the previous cloud batch first.
     */
    protected void setData(List<TrashItem> medias) {
        Logger.debug(TAG, " before filter setData mMeidaFilePathSet.size(): " + medias.size());
        trashItems.clear();
        trashItems.addAll(medias);
        Logger.debug(TAG, " after filter setData mMeidaFilePathSet.size(): " + trashItems.size());
        Logger.debug(TAG, " after filter setData mContinousFolder.size(): " + continuousFolders.size());
        notifyDataSetChanged();
        int myCount = 0, cloudCount = 0;
        for (TrashItem item : trashItems) {
            if (item.isCloudFile()) {
                cloudCount++;
            } else {
                myCount++;
            }
        }
        Logger.info(TAG, "setData  " + "本地  " + myCount + "  云端 " + cloudCount);
        if (trashItems != null) {
            loadedItems.clear();
            loadedItems.addAll(trashItems);
        }
    }

    /**
     * Only switches the mode and reports counts; no rebind is requested here, so check icons
     * appear when rows are next bound.
     */
    public void enterSelectMode() {
        selectMode = true;
        notifyCounts();
    }

}
