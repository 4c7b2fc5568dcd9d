/*
 * Keeps a fixed-size ring of album slot entries in step with an AlbumSetDataLoader, and builds a
 * cover bitmap for each slot on a thread pool that then becomes a GL texture for the album grid.
 * setActiveRange centres a data window (windowStart..windowEnd) on the visible active range, and
 * setWindow releases slots that leave the window, passes the new range to the loader and fills new
 * slots through loadSlot and updateSlotEntry. Each entry owns an AlbumCoverJob whose CoverLoader
 * draws the cover, title and count, or the trash card for system id 9. onLoaded wraps the bitmap
 * in a texture and posts it to the UiHandler, whose onTextureReady installs it. Loader callbacks
 * are ignored unless resume or start2 has set isActive, and slot index i always lives in mData[i %
 * mData.length].
 */
package com.motorola.cn.gallery.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.trash.TrashItem;
import com.motorola.cn.gallery.trash.TrashLoader;
import com.motorola.cn.gallery.trash.TrashMediaItem;
import com.syteza.cloudservice.lpcs.CloudResult;
import com.syteza.cloudservice.lpcs.ResultCallback;

import album.AlbumData;
import album.AlbumIconHelper;
import album.AlbumNameCache;
import album.BucketAlbum;
import album.DataManager;
import album.LocalAlbumSetMore;
import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import album.Path2;
import album.EmptyMediaItem;

import checks.Assertions;
import imaging.BitmapUtils;

import app.albumcache.AlbumSetDataLoader;
import core.GalleryApp;

import gl.BasicTexture;
import gl.BitmapTexture;
import gl.ReadyTexture;
import gl.Texture;
import gl.TextureUploader;

import app.group.ActivityStateUtils;
import app.group.Future;
import app.group.FutureListener;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Registers itself with the loader in the constructor, so onIndexReady and onCountChanged arrive
 * here for every slot the loader fills.
 */
public class AlbumSetDataSource implements AlbumSetDataLoader.CacheListener {
    private static final String TAG = "AlbumSetSlidingWindow";
    private final AlbumSetDataLoader dataSource;

    /**
     * Ring buffer of slot entries whose length is fixed at slotCount. setActiveRange rejects spans
     * longer than this, and setWindow keeps the window no longer than it, so no two indices in the
     * window share a cell.
     */
    private final AlbumItem mData[]; // data window

    private WindowListener listener;
    private final UiHandler mainHandler; // handle UI handler callback

    private final AlbumLabelMaker layoutHelper;
    /**
     * Receives cover textures as foreground uploads for active slots and as background uploads for
     * the rest of the window, and is rebuilt from scratch by refreshTextureCache.
     */
    private final TextureUploader activeCache;
    private final TextureUploader pendingCache;
    private final String loadingText;
    private final ThreadPool loaderPool;

    /**
     * Set by setSlotSize, and the size of every non-trash cover bitmap CoverLoader creates;
     * Bitmap.createBitmap throws on a zero width or height, so these must be set before covers
     * load.
     */
    private int slotWidth, slotHeight;  // slot width and slot height
    private BitmapTexture lastTexture;

    /**
     * windowStart..windowEnd are the indices that have entries in mData, and
     * activeStart..activeEnd the visible ones; setActiveRange centres the first on the second, so
     * the active range normally lies inside the window.
     */
    private int windowStart = 0; // the start index of filled slots
    private int windowEnd = 0;
    private int activeStart = 0; // the start index of active slots
    private int activeEnd = 0;

    // windowEnd is exclusive
    private int loadingCount = 0; // active loading tasks

    private boolean isActive = false;
    /**
     * Seeded from the loader in the constructor and replaced by onCountChanged; setActiveRange
     * rejects any end beyond it.
     */
    private int totalSize; // the real data size of current data source
    private List<AlbumData> dataList; // the real data list of current data source

    /**
     * A blank entry handed out by getPlaceholderEntry; nothing in this class fills it.
     */
    private AlbumItem placeholderEntry = new AlbumItem();
    int placeholderColor = 0;
    int emptyColor = 0;
    int titleBottomOffset = 0;
    int titleFontSize = 0;
    int countFontSize = 0;
    int titleOffset = 0;
    int countOffset = 0;
    private Paint fillPaint;
    private TextPaint titlePaint;
    private TextPaint countPaint;
    private GalleryApp galleryApp;
    private AbstractGalleryActivity activity;
    private String mediaType;

    /**
     * Count text given to the cover job that refreshSlot creates, since that job has no media
     * items to take a count from.
     */
    private String defaultCount = "-1";
    /**
     * Only the first element is read, as the cover image of the slot whose title matches the
     * literal in CoverLoader, and only when the job has no media items.
     */
    private String[] samplePaths = null;

    public interface WindowListener {
        void onDataUpdated(int totalSize, List<AlbumData> albumDatas);

        void onContentChanged();
    }

    /**
     * Per-slot state. Fields are reused across updates by loadSlot, so updateSlotEntry can compare
     * stored titles and versions against fresh data and rebuild the cover only on a change.
     */
    public static class AlbumItem {
        public MediaSet mediaItem;
        public MediaItem coverItem;
        public Texture backTexture;
        public BitmapTexture titleTexture;
        public BitmapTexture coverTexture;
        public Path2 albumInfo;

        public String title;
        public int count;
        public int iconType;
        public int pendingFrame;
        public boolean dirty;

        /**
         * Data versions stored by updateSlotEntry, or -1 for a missing object. coverVersion tracks
         * the thumb, titleVersion the small thumb and countVersion the large thumb, as the code
         * assigns them.
         */
        public long mediaVersion;
        public long coverVersion;
        public long titleVersion;
        public long countVersion;

        private BitmapLoadTask titleJob;
        /**
         * The running cover task. Replacing it always recycles the old one first, and
         * onTextureReady drops results from any job that is no longer this one.
         */
        private BitmapLoadTask coverJob;

        public boolean hasCover;

        public Rect titleBounds = null;
        public Rect coverBounds = null;

        /**
         * Reset to -1 on every updateSlotEntry, along with isDrawing and isReady.
         */
        public int lastWidthKey = -1;
        public int lastHeightKey = -1;
        public boolean isDrawing = false;
        public boolean isReady = false;
        /** Set while the placeholder colour is drawn in place of a cover still loading. */
        public boolean showingPlaceholder;
        /** The rotation of the cover item, in degrees. */
        public int rotation;
        /** Whether the slot is left empty. */
        public boolean hidden;
        /** The slots a moving album animates from and to, or -1 when it does not move. */
        public int fromIndex = -1;
        public int toIndex = -1;

        public Rect bounds = new Rect();
    }

    /**
     * Reads all resources and paints once, so the style and dimensions are fixed for the life of
     * the object. The listener is set on the loader before totalSize is read from it.
     */
    public AlbumSetDataSource(AbstractGalleryActivity activity, AlbumSetDataLoader dataSource, AlbumSetView.AlbumSetStyle style, int slotCount, String mediaType) {
        dataSource.setListener(this);
        this.dataSource = dataSource;
        this.mData = new AlbumItem[slotCount];
        this.totalSize = dataSource.getCount();
        galleryApp = (GalleryApp) activity.getApplication();
        this.loaderPool = activity.getThreadPool();
        this.activity = activity;
        this.layoutHelper = new AlbumLabelMaker(activity.getContextForApp(), style);
        this.loadingText = activity.getContextForApp().getString(R.string.loading);
        this.activeCache = new TextureUploader(activity.getGlRootView());
        this.pendingCache = new TextureUploader(activity.getGlRootView());
        this.mediaType = mediaType;
        this.mainHandler = new UiHandler(activity.getGlRootView()) {
            @Override
            public void handleMessage(Message message) {
                // onLoaded posts only message 1 with the job as its object, so any other message
                // fails this assertion before the cast.
                Assertions.assertTrue(message.what == 1);
                SlotLoadCallback task = (SlotLoadCallback) message.obj;
                task.onTextureReady();
            }
        };

        Resources res = activity.getResources();
        this.titleBottomOffset = res.getDimensionPixelOffset(R.dimen.albumset_slot_bottom_left_for_title);
        this.placeholderColor = res.getColor(R.color.albumset_placeholder);
        // fillPaint uses this colour for the rectangle drawn wherever a cover image cannot be
        // loaded.
        this.emptyColor = res.getColor(R.color.albumset_placeholder);
        this.titleOffset = res.getDimensionPixelSize(R.dimen.albumset_title_offset);
        this.countOffset = res.getDimensionPixelSize(R.dimen.albumset_count_offset);
        this.titleFontSize = res.getDimensionPixelSize(R.dimen.albumset_title_font_size);
        this.countFontSize = res.getDimensionPixelSize(R.dimen.albumset_count_font_size);

        this.fillPaint = new Paint();
        this.fillPaint.setColor(emptyColor);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.titlePaint = new TextPaint();
        this.titlePaint.setTextSize(titleFontSize);
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setColor(style.labelColor);

        this.countPaint = new TextPaint();
        this.countPaint.setTextSize(countFontSize);
        this.countPaint.setAntiAlias(true);
        this.countPaint.setColor(style.titleColor);
    }

    /**
     * Walks outward from both ends of the active range for as many steps as the wider side of the
     * window needs. pauseSlot ignores indices outside the window, so the shorter side's extra
     * calls do nothing. Example: window 35..55, active 40..50 gives rank 5, pausing 50..54 and 39
     * down to 35.
     */
    private void pauseActiveSlots() {
        // cancel pending load jobs of the slots outside the active range
        int rank = Math.max(windowEnd - activeEnd, activeStart - windowStart);
        for (int i = 0; i < rank; i++) {
            pauseSlot(activeEnd + i);
            pauseSlot(activeStart - 1 - i);
        }
    }

    /**
     * Drops a slot that has left the window, including its jobs and textures.
     */
    private void releaseSlot(int slotIndex) {
        this.clearSlot(slotIndex, true);
    }

    /**
     * Recycles both jobs and both textures before emptying the cell. An empty cell is what
     * createFuture, createTexture and onTextureReady check to discard work for a released slot.
     */
    private void clearSlot(int slotIndex, boolean recycleAsync) {
        AlbumItem mData[] = this.mData;
        AlbumItem entry = mData[slotIndex % mData.length];
        if (entry != null) {
            if (entry.coverJob != null) entry.coverJob.recycle();
            if (entry.titleJob != null) entry.titleJob.recycle();

            BasicTexture backTexture = entry.titleTexture;
            if (backTexture != null) {
                backTexture.recycle();
            }
            backTexture = entry.coverTexture;
            if (backTexture != null) {
                backTexture.recycle();
            }
        }
        mData[slotIndex % mData.length] = null;
    }

    private static long getItemVersion(MediaObject mediaObject) {
        // A missing object reports -1. A fresh AlbumItem starts with versions of 0, so on first
        // load even a null thumb counts as changed.
        return mediaObject == null ? -1 : mediaObject.getDataVersion();
    }

    /**
     * True when either the title text or the count differs from what the entry last showed.
     */
    private boolean isEntryChanged(String title, int count, String newTitle, int newCount) {
        return !Assertions.equal(title, newTitle) || (count != newCount);
    }

    /**
     * Builds the trash card: a rounded background as wide as the screen, minus both side margins,
     * holding a rounded icon background, the trash icon, the title with the count appended, and a
     * right arrow.
     */
    private Bitmap createTrashCover(int mCount) {
        Configuration mConfig = activity.getConfiguration();
        DisplayMetrics mDm = activity.getResources().getDisplayMetrics();

        String oldDm = mDm.toString();

        // Converts the configuration's dp size to pixels. For example, 360 dp at density 3 becomes
        // 1080 px.
        int mWidthDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mConfig.screenWidthDp, mDm);
        int mHeightDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mConfig.screenHeightDp, mDm);


        // In portrait the narrower screen dimension is used and in landscape the wider one, so the
        // card spans the current screen width.
        int mTrashCoverWidth = GalleryUtils.isPortraitOrientation(activity) ? Math.min(mWidthDp, mHeightDp) : Math.max(mWidthDp, mHeightDp);

        // Example: 1080 px less two margins of 16 px gives a 1048 px card.
        mTrashCoverWidth = mTrashCoverWidth - activity.getResources().getDimensionPixelSize(R.dimen.trash_bg_left_right_margin) * 2;
        int mTrashCoverHeight = activity.getResources().getDimensionPixelSize(R.dimen.trash_cover_height);
        Logger.debug(TAG, "loadTrashCover mTrashCoverWidth " + mTrashCoverWidth + " |mTrashCoverHeight " + mTrashCoverHeight);

        Bitmap bitmap = Bitmap.createBitmap(mTrashCoverWidth, mTrashCoverHeight,
                Bitmap.Config.ARGB_8888);
        RoundedCornerBitmap roundedCornerDrawable = new RoundedCornerBitmap(mTrashCoverWidth, mTrashCoverHeight, activity.getResources().getDimension(R.dimen.trash_bg_radius));

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(activity.getResources().getColor(R.color.trash_cover_color));
        // roundCorners returns the bitmap that is drawn on from here on; the earlier canvas only
        // supplied its fill colour.
        Bitmap backgroundBitmap = roundedCornerDrawable.roundCorners(bitmap);
        canvas = new Canvas(backgroundBitmap);

        canvas.save();
        int iconBgRectLeft = (int) activity.getResources().getDimension(R.dimen.trash_icon_bg_left);
        int iconBgRectTop = (int) activity.getResources().getDimension(R.dimen.trash_icon_bg_top);
        int iconBgWidth = (int) activity.getResources().getDimension(R.dimen.trash_icon_bg_width);
        int iconBgHeight = (int) activity.getResources().getDimension(R.dimen.trash_icon_bg_height);
        Bitmap iconBgBitmap = Bitmap.createBitmap(iconBgWidth, iconBgHeight, Bitmap.Config.ARGB_8888);
        RoundedCornerBitmap mRoundedCornerDrawableIconBg = new RoundedCornerBitmap(iconBgWidth, iconBgHeight, 60);

        Canvas canvasIconBg = new Canvas(iconBgBitmap);
        canvasIconBg.drawColor(activity.getResources().getColor(R.color.trash_icon_bg_color));
        iconBgBitmap = mRoundedCornerDrawableIconBg.roundCorners(iconBgBitmap);

        Logger.debug(TAG, "loadTrashCover iconBgRectLeft "+iconBgRectLeft+" |iconBgRectTop "+ iconBgRectTop+" |iconBgWidth "+iconBgWidth+" |iconBgHeight "+iconBgHeight);

        Bitmap trashIconBitmap = BitmapUtils.decodeResource(activity.getBaseContext(), R.drawable.trash_icon);


        // Places the icon at its own width plus half the size difference with its background. For
        // example, a 48 px icon over a 96 px background gives 48 + 24 = 72; the top is worked the
        // same way, less 5.
        float trashIconLeft = trashIconBitmap.getWidth() + Math.abs(iconBgBitmap.getWidth() - trashIconBitmap.getWidth()) / 2;
        float trashIconTop = trashIconBitmap.getHeight() + Math.abs(iconBgBitmap.getHeight() - trashIconBitmap.getHeight()) / 2 - 5;
        Logger.debug(TAG, "loadTrashCover trashIconLeft "+trashIconLeft+" |trashIconTop "+ trashIconTop+" |trashIconW "+trashIconBitmap.getWidth()+" |trashIconH "+trashIconBitmap.getHeight());

        // drawText takes x and then the baseline y, so rectBottom supplies the x position and
        // rectRight the baseline, as the dimension names read.
        int rectBottom = activity.getResources().getDimensionPixelSize(R.dimen.trash_title_left);
        int rectRight = activity.getResources().getDimensionPixelSize(R.dimen.trash_title_top);

        // The count is appended directly to the resource text with no separator.
        String trashTitle = activity.getResources().getString(R.string.trash_title) + String.valueOf(mCount);
        Logger.debug(TAG, " |loadTrashCover |trashTitle = " + trashTitle + " | |");


        Bitmap rightArrow = BitmapUtils.decodeResource(activity.getBaseContext(), R.drawable.tash_right_arrow);

        int arrowRightMargin = activity.getResources().getDimensionPixelSize(R.dimen.trash_arrow_right);
        // The arrow's x is the card width less the arrow margin, measured from the right edge.
        int arrowWidthRightMargin = mTrashCoverWidth - arrowRightMargin;


        int arrowIconBgWidth = rightArrow.getWidth();
        int arrowIconBgHeight = rightArrow.getHeight();
        Bitmap arrowIconBgBitmap = Bitmap.createBitmap(arrowIconBgWidth, arrowIconBgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasIconArrowIconBg = new Canvas(arrowIconBgBitmap);
        canvasIconArrowIconBg.drawColor(activity.getResources().getColor(R.color.trash_arrow_icon_bg_color));

        RoundedCornerBitmap mRoundedCornerDrawableIconArrowIconBg = new RoundedCornerBitmap(arrowIconBgWidth, arrowIconBgHeight, 60);
        arrowIconBgBitmap = mRoundedCornerDrawableIconArrowIconBg.roundCorners(arrowIconBgBitmap);

        String newDm = activity.getResources().getDisplayMetrics().toString();
        Logger.debug(TAG, "loadTrashCover oldMetrics " + oldDm + " |newMetrics " + newDm);

        // Later draws paint over earlier ones; the arrow and its background sit 8 px above the
        // icon's top.
        canvas.drawBitmap(iconBgBitmap, iconBgRectLeft, iconBgRectTop, null);
        canvas.drawBitmap(trashIconBitmap, trashIconLeft, trashIconTop, null);
        canvas.drawText(trashTitle, rectBottom, rectRight, titlePaint);
        canvas.drawBitmap(rightArrow, arrowWidthRightMargin, (int) trashIconTop - 8, null);
        canvas.drawBitmap(arrowIconBgBitmap, arrowWidthRightMargin, (int) trashIconTop - 8, null);
        canvas.drawBitmap(rightArrow, arrowWidthRightMargin, (int) trashIconTop - 8, null);
        canvas.restore();
        return backgroundBitmap;
    }

    /**
     * Reuses the entry already in the cell, so updateSlotEntry can see the previous title and
     * versions. With run true, a new cover job is forced even when nothing changed.
     */
    private void loadSlot(int slotIndex, boolean run) {
        AlbumItem entry = null;
        int index = slotIndex % mData.length;
        entry = mData[index];
        if (entry == null) {
            entry = new AlbumItem();
        }
        updateSlotEntry(entry, slotIndex, run);
        mData[index] = entry;
    }

    /**
     * Restarts the loads of a window slot's jobs; indices outside the window or with no entry are
     * ignored.
     */
    private void resumeSlot(int slotIndex) {
        if (slotIndex < windowStart || slotIndex >= windowEnd) {
            return;
        }
        AlbumItem entry = mData[slotIndex % mData.length];

        if (entry == null) {
            Logger.debug(TAG, "requestImagesInSlot get album set entry fail");
            return;
        }

        if (entry.coverJob != null) {
            entry.coverJob.startLoad();
        }

        if (entry.titleJob != null) {
            entry.titleJob.startLoad();
        }
    }

    private void resumeActiveSlots() {
        int rank = Math.max(windowEnd - activeEnd, activeStart - windowStart);
        for (int i = 0; i < rank; i++) {
            resumeSlot(activeEnd + i);
            resumeSlot(activeStart - 1 - i);
        }
    }

    /**
     * When the new window overlaps the old one, shared slots keep their entries and only the ends
     * are released or loaded; otherwise every old slot is released and every new one loaded.
     * Example: old 35..55, new 40..60 releases 35..39, releases nothing at the tail, then loads
     * 55..59 only.
     */
    private void setWindow(int start, int end) {
        if (start == windowStart && end == windowEnd) {
            return;
        }
        Logger.debug(TAG, "+ start:" + start + ",end:" + end);

        int oldWindowEnd = windowEnd;
        int oldWindowStart = windowStart;

        if (start < oldWindowEnd && oldWindowStart < end) {
            for (int i = oldWindowStart; i < start; ++i) {
                releaseSlot(i);
            }
            // Releases the tail from the new end up to the old end, which is empty unless the
            // window moved backwards.
            for (int i = end, n = windowEnd; i < n; ++i) {
                releaseSlot(i);
            }

            // The loader receives the new range before any new slot reads items from it through
            // updateSlotEntry.
            dataSource.setRange(start, end, this);

            // windowStart and windowEnd still hold the old bounds here, so these loops reach
            // exactly the indices the old window lacked.
            for (int i = start; i < windowStart; i++) {
                loadSlot(i, false);
            }
            for (int i = windowEnd; i < end; i++) {
                loadSlot(i, false);
            }
        } else {
            for (int i = windowStart, n = windowEnd; i < n; ++i) {
                releaseSlot(i);
            }
            dataSource.setRange(start, end, this);
            for (int i = start; i < end; ++i) {
                loadSlot(i, false);
            }
        }
        // Updated only after the loops, because the loops rely on the old bounds.
        windowStart = start;
        windowEnd = end;
    }

    /**
     * Null gives false; otherwise the load is started and the result is whether the job then
     * reports it is loading, which is what refreshLoadCount counts.
     */
    private static boolean isLoadFinished(BitmapLoadTask future) {
        if (future == null) return false;
        future.startLoad();
        return future.isLoading();
    }

    /**
     * Pulls the set, its three thumbs and the value used as count from the loader, resolves the
     * display title, and builds a new cover job when run is set, the title or count changed, any
     * thumb version changed, or the system id is 6 or 9. A null entry is ignored, which covers
     * onIndexReady on an emptied cell.
     */
    private void updateSlotEntry(AlbumItem entry, int slotIndex, boolean run) {
        if (entry == null) {
            return;
        }
        MediaSet item = dataSource.getItem(slotIndex);
        MediaItem coverItem = dataSource.getThumb(slotIndex);
        MediaItem coverItemSmall = dataSource.getSmallThumb(slotIndex);
        MediaItem coverItemLarge = dataSource.getLargeThumb(slotIndex);
        int count = dataSource.getItemType(slotIndex);

        String currentTitle = entry.title;
        int currentCount = entry.count;

        entry.mediaItem = item;

        entry.mediaVersion = getItemVersion(item);
        entry.albumInfo = item == null ? null : item.getPath();
        // A missing set shows an empty title.
        String title = item == null ? "" : Assertions.ensureNotNull(item.getName());

        int systemId = 0;
        try {
            if (item != null) {
                systemId = item.getBucketId();
                // A BucketAlbum with an invalid bucket id takes its id from its group folder path,
                // so the rename cache lookup below still finds a user rename. A failure here is
                // logged and the set's own name is kept.
                if (item instanceof BucketAlbum && !item.isBucketIdValid()) {
                    systemId = GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath(item.getName()));
                }
                if (AlbumNameCache.getInstance().hasRename(systemId)) {
                    title = AlbumNameCache.getInstance().getRename(systemId);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateAlbumSetEntry exception " + e.toString());
        }
        int iconType = AlbumIconHelper.getIconType(item);
        boolean titleChange = isEntryChanged(currentTitle, currentCount, title, count);
        boolean cover = run;

        // Title and count are drawn into the cover bitmap by drawTitleAndCount, so a change to
        // either also forces a new cover job.
        if (titleChange) {
            entry.title = title;
            entry.count = count;
            entry.iconType = iconType;
            if (entry.titleJob != null) {
                entry.titleJob.recycle();
                entry.titleJob = null;
                entry.titleTexture = null;
            }
            cover = true;
        }

        entry.coverItem = coverItem;
        entry.rotation = coverItem == null ? 0 : coverItem.getRotation();
        // A new thumb version drops the old cover job and textures and resets pendingFrame, so the
        // slot shows no stale cover while the new one loads.
        if (getItemVersion(coverItem) != entry.coverVersion) {
            entry.coverVersion = getItemVersion(coverItem);
            entry.pendingFrame = 0;
            if (entry.coverJob != null) {
                entry.coverJob.recycle();
                entry.coverJob = null;
                entry.coverTexture = null;
                entry.backTexture = null;
            }
            cover = true;
        }

        // The small and large thumb versions are stored in titleVersion and countVersion; a change
        // in either only forces a new cover.
        if (getItemVersion(coverItemSmall) != entry.titleVersion) {
            entry.titleVersion = getItemVersion(coverItemSmall);
            cover = true;
        }

        if (getItemVersion(coverItemLarge) != entry.countVersion) {
            entry.countVersion = getItemVersion(coverItemLarge);
            cover = true;
        }
        // albums with system id 6 and 9 are always redrawn
        if (entry.mediaItem != null && entry.mediaItem.getSystemId() == 6) {
            cover = true;
        }

        if (entry.mediaItem != null && entry.mediaItem.getSystemId() == 9) {
            cover = true;
        }

        // No job is made without a cover item. All three thumbs go to the job, although
        // CoverLoader draws only the first.
        if (cover && coverItem != null) {
            if (entry.coverJob != null) {
                entry.coverJob.recycle();
            }
            MediaItem items[] = {coverItem, coverItemSmall, coverItemLarge};
            Logger.debug(TAG, "recreate album icon "+ "entry.title:" + entry.title + " slotIndex:" + slotIndex);
            entry.coverJob = new AlbumCoverJob(slotIndex, items, entry.title, String.valueOf(entry.count), entry.mediaItem.getSystemId());
        } else {
            Logger.debug(TAG, "album icon does not change, " + "entry.title:" + entry.title + " slotIndex:" + slotIndex + " coverChange:" + cover + " has cover:" + (coverItem != null));
        }
        entry.lastWidthKey = -1;
        entry.lastHeightKey = -1;
        entry.isDrawing = false;
        entry.isReady = false;
        // hasCover is false both for a missing cover item and for one flagged invalid.
        entry.hasCover = !(coverItem == null || !coverItem.isValid);
    }


    // count the active slots that are still loading, then resume or pause the others.
    private void refreshLoadCount() {
        this.loadingCount = 0;
        for (int image = this.activeStart, n = this.activeEnd; image < n; ++image) {
            AlbumItem mData[] = this.mData;
            AlbumItem entry = mData[image % mData.length];
            if (entry == null) continue;
            if (isLoadFinished(entry.coverJob)) {
                this.loadingCount++;
            }
        }
        // Neighbouring slots outside the active range are held back while any active slot is still
        // loading and resumed once none is.
        if (this.loadingCount == 0) {
            resumeActiveSlots();
        } else {
            this.pauseActiveSlots();
        }
    }

    /**
     * Does nothing while inactive. Clears both uploaders, re-queues the covers of active slots as
     * foreground, then walks outward like pauseActiveSlots so that releaseSlotTexture queues the
     * window's other covers as background.
     */
    private void refreshTextureCache() {
        if (!this.isActive) {
            return;
        }
        Logger.debug(TAG, "+, mActiveStart:" + this.activeStart + ",mActiveEnd:" + this.activeEnd);
        this.activeCache.clear();
        this.pendingCache.clear();
        for (int i = this.activeStart, n = this.activeEnd; i < n; ++i) {
            AlbumItem entry = this.mData[i % this.mData.length];
            if (entry == null || entry.coverTexture == null) {
                continue;
            }
            Logger.debug(TAG, "i:" + i);
            this.activeCache.addFgTexture(entry.coverTexture);
        }
        int count = Math.max(this.windowEnd - this.activeEnd, this.activeStart - this.windowStart);
        for (int i = 0; i < count; ++i) {
            this.releaseSlotTexture(this.activeEnd + i);
            this.releaseSlotTexture(this.activeStart - i - 1);
        }
    }

    /**
     * Despite the name, nothing is freed: a window slot's cover texture is only queued as a
     * background upload.
     */
    private void releaseSlotTexture(int slotIndex) {
        if (slotIndex < this.windowStart || slotIndex >= this.windowEnd) {
            return;
        }
        AlbumItem entry = this.mData[slotIndex % this.mData.length];
        if (entry == null) {
            return;
        }
        BitmapTexture coverTexture = entry.coverTexture;
        if (coverTexture != null) {
            activeCache.addBgTexture(coverTexture);
        }
    }

    /**
     * Adds a title-only item for each row whose deleted column is not 1; a null cursor adds
     * nothing.
     */
    private void collectTrashItems(List<TrashMediaItem> trashItems, Cursor cursor) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int deleteValues = cursor.getInt(cursor.getColumnIndex("deleted"));
                if (deleteValues != 1) {
                    TrashMediaItem trashItem = new TrashMediaItem();
                    String title = cursor.getString(cursor.getColumnIndex("name"));
                    trashItem.setTitle(title);
                    trashItems.add(trashItem);
                }
            }
        }
    }

    /**
     * Adds one title-only item per row; getColumnIndexOrThrow throws when the display name column
     * is missing, which countTrashFiles turns into a count of 0.
     */
    private void collectDisplayNames(List<TrashItem> trashItems, Cursor cursor) {
        while (cursor.moveToNext()) {
            TrashItem trashItem = new TrashItem();
            int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
            String title = cursor.getString(nameIndex);
            trashItem.setTitle(title);
            trashItems.add(trashItem);
        }
    }

    /**
     * Cancels the loads of a window slot's jobs; out-of-window or empty slots are ignored.
     */
    private void pauseSlot(int slotIndex) {
        if (slotIndex < windowStart || slotIndex >= windowEnd) {
            return;
        }
        AlbumItem entry = mData[slotIndex % mData.length];
        if (entry == null) {
            return;
        }
        if (entry.coverJob != null) {
            entry.coverJob.cancelLoad();
        }
        if (entry.titleJob != null) {
            entry.titleJob.cancelLoad();
        }
    }

    /**
     * Carried as the object of message 1 and run by mainHandler.
     */
    private interface SlotLoadCallback {
        void onTextureReady();
    }

    /**
     * Title, count text and system id are copied at construction, so a later rename or count
     * change is drawn only through a new job. createFuture submits CoverLoader, onLoaded turns its
     * bitmap into a texture, and onTextureReady installs that texture in the slot.
     */
    private class AlbumCoverJob extends BitmapLoadTask implements SlotLoadCallback {
        BitmapTexture texture;
        private int slotIndex;
        private MediaItem mediaItems[];
        private String title;
        private int systemId;
        private String countText;

        public AlbumCoverJob(int slotIndex, MediaItem[] mediaItems, String title, String countText, int systemId) {
            this.slotIndex = slotIndex;
            this.mediaItems = mediaItems;
            this.title = title;
            this.systemId = systemId;
            this.countText = countText;
        }

        private class CoverLoader implements ThreadPool.Job<Bitmap> {

            /**
             * System id 9 gets the trash card; every other id gets a slotWidth by slotHeight
             * bitmap with the cover image area above a label band, ending with the title and
             * count.
             */
            @Override
            public Bitmap run(ThreadPool.JobContext jobContext) {
                final AlbumSetDataSource curEntry = AlbumSetDataSource.this;
                boolean isSpecialMode = !ActivityStateUtils.isNormalMode(curEntry.activity);
                Logger.debug(TAG, " name:" + title + " mSlotIndex:"
                        + slotIndex + " (mMediaItems == null):"
                        + (mediaItems == null) + " mSystemId:" + systemId +
                        " |isActivityInSpecialMode = " + isSpecialMode);

                if (systemId != 9) {
                    Bitmap baseBitmap = Bitmap.createBitmap(slotWidth, slotHeight, Bitmap.Config.ARGB_8888);

                    GalleryUtils.updateColorMode();
                    // The bitmap is tagged Display P3 only when wide colour mode is off and the
                    // platform is at least API level Q.
                    if (baseBitmap != null && !GalleryUtils.isWideColorMode()
                            && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        baseBitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
                    }
                    Canvas canvas = new Canvas(baseBitmap);
                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                    RoundedCornerBitmap roundedCornerDrawable = new RoundedCornerBitmap(slotWidth, slotHeight, 24);
                    roundedCornerDrawable.roundCorners(baseBitmap);

                    // The image area leaves the label band free. For example, a 300x360 slot with
                    // a 60 px offset gives a 300x300 area.
                    Rect r = new Rect(0, 0, slotWidth, slotHeight - titleBottomOffset);
                    Logger.debug("cloudsyncLog", " name:" + title + " mSlotIndex:"
                            + slotIndex + " (mMediaItems == null):"
                            + (mediaItems == null) + " count:" + countText);
                    // Jobs from refreshSlot carry no media items. Only the slot whose title
                    // matches the literal draws anything here; any other title keeps a transparent
                    // image area under its text.
                    if (mediaItems == null) {
                        if (samplePaths != null && title.equals("云相册")) {
                            String samplePath = samplePaths[0];
                            //如果云相册有图片则显示第一张图片
                            if (samplePath != null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                GalleryUtils.applyColorSpace(options);
                                Bitmap loadBitmap = BitmapFactory.decodeFile(samplePath, options);

                                if (loadBitmap != null && !loadBitmap.isRecycled()) {
                                    // Fits the sample's width and scales its height by the same
                                    // factor, so a 1200x1600 sample becomes 300x400 on a 300 px
                                    // slot.
                                    float scaleX = (float) slotWidth / loadBitmap.getWidth();
                                    float scaleY = scaleX;
                                    canvas.save();
                                    canvas.scale(scaleX, scaleY);
                                    canvas.drawBitmap(loadBitmap, 0, 0, null);
                                    canvas.restore();
                                    loadBitmap.recycle();
                                } else {
                                    //样例图片不存在时绘制一个默认的矩形
                                    canvas.drawRect(r, fillPaint);
                                }
                            } else {
                                //样例图片不存在时绘制一个默认的矩形
                                canvas.drawRect(r, fillPaint);
                            }
                        }
                    } else {
                        MediaItem mediaItem = mediaItems[0];
                        if (mediaItem != null) {
                            int idwh = 12;
                            Bitmap overlay = null;
                            // System ids 8 and 2 get the video overlay and 1 the favourite badge;
                            // every other id gets none.
                            if (systemId == 8
                                    || systemId == 2) {
                                overlay = BitmapFactory.decodeResource(galleryApp.getResources(), R.drawable.albumset_overlay_video);
                            } else if (systemId == 1) {
                                overlay = BitmapUtils.decodeResource(activity.getBaseContext(), R.drawable.ic_favorite);
                            }
                            // An empty media item shows a drawable instead of a photo: the "more"
                            // drawable for system id 6 and the empty drawable for all others.
                            if (mediaItem instanceof EmptyMediaItem) {
                                Logger.debug("cloudsyncLog", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                                Bitmap bb;
                                if (systemId == 6) {
                                    bb = BitmapUtils.toDisplayBitmap(BitmapUtils.decodeResource(activity.getBaseContext(), R.drawable.ic_albumset_more), activity);
                                } else {
                                    bb = BitmapUtils.toDisplayBitmap(BitmapUtils.decodeResource(activity.getBaseContext(), R.drawable.ic_albumset_empty), activity);
                                }
                                if (bb != null && !bb.isRecycled()) {
                                    //缩放setting封面图片适应slotWidth slotHeight
                                    float scaleX = (float) slotWidth / bb.getWidth();
                                    float scaleY = (float) (slotHeight - titleBottomOffset) / bb.getHeight();

                                    canvas.save();
                                    canvas.scale(scaleX, scaleY);
                                    canvas.drawBitmap(bb, 0, 0, null);

                                    if (overlay != null && !overlay.isRecycled()) {
                                        int overLayWidth = overlay.getWidth();
                                        int overLayHeight = overlay.getHeight();
                                        float overLayLeft = bb.getWidth() - overLayWidth - idwh;
                                        float overLayTop = bb.getHeight() - overLayHeight - idwh;
                                        canvas.drawBitmap(overlay, overLayLeft, overLayTop, null);
                                    }
                                    canvas.restore();
                                    bb.recycle();
                                } else {
                                    canvas.drawRect(r, fillPaint);
                                }
                            } else {
                                // Runs the item's image request synchronously inside this job, so
                                // a cancelled job context can end it early.
                                Bitmap loadBitmap = (Bitmap) mediaItem.requestImage(2).run(jobContext);
                                if (loadBitmap != null && !loadBitmap.isRecycled()) {
                                    canvas.save();
                                    // Rotates to the item's orientation and centre-crops to the
                                    // image area before display conversion; the overlay sits 12 px
                                    // in from the bottom-right corner of the cropped image.
                                    loadBitmap = BitmapUtils.rotateBitmap(loadBitmap, mediaItem.getRotation(), true);

                                    loadBitmap = BitmapUtils.resizeAndCrop(loadBitmap, slotWidth, slotHeight - titleBottomOffset, true);
                                    int loadBitmapWidth = loadBitmap.getWidth();
                                    int loadBitmapHeight = loadBitmap.getHeight();

                                    Bitmap aa = BitmapUtils.toDisplayBitmap(loadBitmap, activity);

                                    canvas.drawBitmap(aa, 0, 0, null);

                                    if (overlay != null && !overlay.isRecycled()) {
                                        int overLayWidth = overlay.getWidth();
                                        int overLayHeight = overlay.getHeight();
                                        float overLayLeft = loadBitmapWidth - overLayWidth - idwh;
                                        float overLayTop = loadBitmapHeight - overLayHeight - idwh;
                                        canvas.drawBitmap(overlay, overLayLeft, overLayTop, null);
                                    }

                                    canvas.restore();
                                    aa.recycle();
                                } else if (jobContext.isCancelled() && loadBitmap == null) {
                                    Logger.debug("cloudsyncLog", "ggggggggggggggggggg  ");
                                    canvas.drawRect(r, fillPaint);
                                    // a cancelled job yields no cover
                                    baseBitmap = null;
                                } else {
                                    // A load that fails without cancellation still gives a cover,
                                    // with a filled rectangle in place of the image.
                                    canvas.drawRect(r, fillPaint);
                                }
                            }
                            if (overlay != null) {
                                overlay.recycle();
                            }
                        } else {
                            canvas.drawRect(r, fillPaint);
                        }
                    }
                    // Text is drawn last, over the image area and the label band.
                    drawTitleAndCount(canvas);
                    return baseBitmap;
                } else {
                    // The trash card is built only when trash is enabled and the activity is not
                    // in normal mode; otherwise null is returned, and onLoaded logs it and makes
                    // no texture.
                    if (GalleryUtils.isTrashEnabled() && !ActivityStateUtils.isNormalMode(curEntry.activity)) {
                        int count = countTrashFiles();
                        Logger.debug(TAG, " |getTrashFileCount | counts = " + count + " |");
                        return createTrashCover(count);
                    }
                    return null;
                }
            }
        }

        /**
         * Ellipsizes the title to the slot width. Subtracting the negative ascent moves the
         * baseline down so the text's top sits at y. Example: slot height 360, offset 60, title
         * offset 8 gives y = 308, and an ascent of -30 puts the baseline at 338.
         */
        private void drawTitleAndCount(Canvas canvas) {
            final AlbumSetDataSource curEntry = AlbumSetDataSource.this;
            int mSlotHeight = curEntry.slotHeight;
            int y = mSlotHeight - curEntry.titleBottomOffset + curEntry.titleOffset;
            canvas.drawText(TextUtils.ellipsize(title,
                    curEntry.titlePaint, curEntry.slotWidth,
                    TextUtils.TruncateAt.END).toString(),
                    0, y - curEntry.titlePaint.getFontMetricsInt().ascent,
                    curEntry.titlePaint);

            // For system id 6 with a count of "0", the count is replaced with
            // LocalAlbumSetMore.maxOtherAlbumCount when the set at the matching path is of that
            // type; image-only media types use the image path.
            if (systemId == 6 && countText.equals("0")) {
                String path = "/local/all/moredirs";
                if (!TextUtils.isEmpty(mediaType) && mediaType.contains("image")) {
                    path = "/local/image/moredirs";
                }
                if (DataManager.from(galleryApp.getContext()).getMediaSet(path) instanceof LocalAlbumSetMore) {
                    countText = String.valueOf(LocalAlbumSetMore.maxOtherAlbumCount);
                }
            }
            // The count line is placed the same way as the title, using countOffset instead of
            // titleOffset.
            int y2 = curEntry.slotHeight - curEntry.titleBottomOffset + curEntry.countOffset;
            canvas.drawText(countText + "",
                    0, y2 - curEntry.countPaint.getFontMetricsInt().ascent,
                    curEntry.countPaint);

            Logger.debug(TAG, "album title:" + title + " Count:" + countText);
        }

        /**
         * Sums the trashed MediaStore images and videos with the cloud recycle rows, then
         * subtracts one for each cloud row whose name matches a local item, and never returns
         * below 0. When the cloud rows come through the callback, this blocks its worker thread
         * until that callback finishes.
         */
        private int countTrashFiles() {
            Uri uri = Uri.parse("content://com.lenovo.leos.cloud.sync.CloudAlbum/recycle/media");
            List<TrashItem> trashItems = new ArrayList<>();
            List<TrashMediaItem> trashMediaItems = new ArrayList<>();
            trashItems.clear();
            trashMediaItems.clear();
            // An array, so the anonymous callback below can add to the count it shares with this
            // method.
            int[] mCount = {0};

            //具体的计算各个表的逻辑
            Cursor imageCursor = null;
            Cursor videoCursor = null;
            Cursor cloudCursor = null;
            try {
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Bundle queryArgs = new Bundle();
                // MATCH_ONLY restricts the query to items that are in the trash.
                queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
                imageCursor = galleryApp.getContentResolver().query(imageUri, TrashLoader.PROJECTION, queryArgs, null);

                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Bundle videoQueryArgs = new Bundle();
                videoQueryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
                videoCursor = galleryApp.getContentResolver().query(videoUri, TrashLoader.PROJECTION, videoQueryArgs, null);

                CountDownLatch countDownLatch = null;
                // Once the first-time flag is cleared, the cloud rows are read synchronously, but
                // only when auto sync is on and allowed. While it is set, the rows come through the
                // fetchTrashbin callback, and the count waits for that callback on the latch.
                if (!GalleryUtils.isFirstToTrash(galleryApp.getContext())) {
                    Logger.info("TrashCount", "getIsFirstToTrash ... 1 == " + (GalleryUtils.isFirstToTrash(galleryApp.getContext())) +
                            "  --自动开关 == " + (galleryApp.getCloudManager().isAutoSyncOn()) +
                            "  多个开关 ==  " + (galleryApp.getCloudManager().isAutoSyncAllowed()));
                    if (galleryApp.getCloudManager().isAutoSyncOn() && galleryApp.getCloudManager().isAutoSyncAllowed()) {
                        cloudCursor = galleryApp.getContentResolver().query(uri, null, null, null, null);
                        if (cloudCursor != null) {
                            collectTrashItems(trashMediaItems, cloudCursor);
                            Log.i("TrashCount", "not first load cloud count ... " + cloudCursor.getCount());
                        }
                    }
                } else {
                    Logger.info("TrashCount", "getIsFirstToTrash ... 2 == " + (GalleryUtils.isFirstToTrash(galleryApp.getContext())) +
                            "  --- 是否登陆  " + galleryApp.getCloudManager().isLogin() +
                            "  --自动开关 == " + (galleryApp.getCloudManager().isAutoSyncOn()) +
                            "  多个开关 ==  " + (galleryApp.getCloudManager().isAutoSyncAllowed()));
                    if (galleryApp.getCloudManager().isLogin() && galleryApp.getCloudManager().isAutoSyncOn() && galleryApp.getCloudManager().isAutoSyncAllowed()) {
                        countDownLatch = new CountDownLatch(1);
                        final CountDownLatch latch = countDownLatch;
                        galleryApp.getCloudManager().getiBinder().fetchTrashbin(new ResultCallback.ResultCallbackStub() {
                            @Override
                            public void onResult(CloudResult cloudResult) {
                                Cursor cloudCursor = null;
                                try {
                                    // Looper.prepare throws a RuntimeException on a thread that
                                    // already has a looper; the empty catch absorbs it, which
                                    // skips the cloud rows but still releases the latch in the
                                    // finally block.
                                    Looper.prepare();
                                    cloudCursor = new androidx.loader.content.CursorLoader(galleryApp.getContext(), uri, null, null, null, null).loadInBackground();
                                    //添加云回收站项

                                    if (cloudCursor != null) {
                                        mCount[0] += cloudCursor.getCount();
                                        collectTrashItems(trashMediaItems, cloudCursor);
                                        GalleryUtils.setNotFirstToTrash(galleryApp.getContext());
                                        Log.i("TrashCount", "first CountDown load Cloud count ... " + cloudCursor.getCount());
                                    }
                                } catch (RuntimeException e) {
                                } finally {
                                    if (cloudCursor != null) {
                                        cloudCursor.close();
                                    }
                                    // Counting down in the finally block lets the waiting worker
                                    // go on even when the cloud load fails.
                                    if (latch != null) {
                                        latch.countDown();
                                    }
                                }
                            }
                        });
                    }
                }

                if (imageCursor != null) {
                    mCount[0] += imageCursor.getCount();
                    collectDisplayNames(trashItems, imageCursor);
                    Logger.debug(TAG, " |getTrashFileCount |Image |image counts = " + imageCursor.getCount() + " |");
                }

                if (videoCursor != null) {
                    mCount[0] += videoCursor.getCount();
                    collectDisplayNames(trashItems, videoCursor);
                    Logger.debug(TAG, " |getTrashFileCount |Video |Video counts = " + videoCursor.getCount() + " |");
                }

                // Only the synchronous cursor is counted here; in the callback path this variable
                // stays null and the callback has already added its rows.
                if (cloudCursor != null) {
                    mCount[0] += cloudCursor.getCount();
                    Logger.debug(TAG, " |getTrashFileCount |Cloud |Cloud counts = " + cloudCursor.getCount() + " |");
                }

                // Waits with no timeout until the callback counts down.
                if (countDownLatch != null) {
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i("TrashCount", "await... ");
                }
            } catch (Exception e) {
                return 0;
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
                if (videoCursor != null) {
                    videoCursor.close();
                }
                if (cloudCursor != null) {
                    cloudCursor.close();
                }
            }
            //校验云相册文件重复  minus image video
            if (trashItems.size() > 0 && trashMediaItems.size() > 0) {
                for (TrashMediaItem trashMediaItem : trashMediaItems) {
                    for (TrashItem trashItem : trashItems) {
                        if (trashItem.getTitle().equals(trashMediaItem.getTitle())) {
                            mCount[0]--;
                            Logger.info("TrashCount", "去重 name  as " + trashMediaItem.getTitle());
                        }
                    }
                }
            }
            Logger.info("TrashCount", "mCount  " + mCount[0]);
            if (mCount[0] < 0) {
                mCount[0] = 0;
            }
            Logger.debug(TAG, " |getTrashFileCount |result |result counts = " +
                    (mCount[0]) + " |");
            return mCount[0];
        }

        /**
         * Refuses when the slot has been released or the bitmap is missing. Otherwise it keeps a
         * non-opaque texture in the field for onTextureReady.
         */
        private boolean createTexture(Bitmap jobBitmap) {
            if (mData[slotIndex % mData.length] == null) {
                return false;
            }
            if (jobBitmap == null || jobBitmap.isRecycled()) {
                Logger.error(TAG, "- ERROR mSlotIndex:" + slotIndex + ": bitmap is null!");
                return false;
            }
            texture = new BitmapTexture(jobBitmap);
            texture.setOpaque(false);
            return true;
        }

        /**
         * Runs through mainHandler. A released slot drops the result. A slot that now owns a newer
         * job recycles this texture rather than showing it. Active slots upload in the foreground,
         * lower loadingCount, resume neighbours at zero and tell the listener; other slots upload
         * in the background.
         */
        @Override
        public void onTextureReady() {
            AlbumItem entry = mData[slotIndex % mData.length];
            if (entry == null) {
                return;
            }
            if (entry.coverJob != this) {
                texture.recycle();
                return;
            }
            entry.backTexture = entry.coverTexture = texture;
            if (isActiveSlot(this.slotIndex)) {
                activeCache.addFgTexture(texture);
                loadingCount--;
                if (loadingCount == 0) {
                    resumeActiveSlots();
                }
                if (listener != null) {
                    listener.onContentChanged();
                }
            } else {
                activeCache.addBgTexture(texture);
            }
        }

        /**
         * Called with the future's result; a missing bitmap ends here, and a texture that is made
         * is handed over as message 1.
         */
        @Override
        protected void onLoaded(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                Logger.warn(TAG, "- ERROR mSlotIndex:" + slotIndex + ": bitmap is null!");
                return;
            }
            if (this.createTexture(bitmap)) {
                mainHandler.obtainMessage(1, this).sendToTarget();
                return;
            }
            Logger.error(TAG, "create texture failed");
        }

        /**
         * Submits nothing when the slot has already been released.
         */
        @Override
        protected Future<Bitmap> createFuture(FutureListener<Bitmap> futureListener) {
            if (mData[slotIndex % mData.length] == null) {
                return null;
            }
            return loaderPool.submit(new CoverLoader(), futureListener);
        }
    }

    // index of the cloud album slot, or -1
    public int indexOfSpecialAlbum() {
        AlbumItem entry = null;
        // Scans the whole window, not just the active range, and returns the first title match.
        for (int i = windowStart, n = windowEnd; i < n; ++i) {
            entry = mData[i % mData.length];
            if (entry != null && "云相册".equals(entry.title)) {
                return i;
            }
        }
        return -1;
    }

    // index of the trash album among the active slots, or -1
    public int getTrashCanIndex() {
        Logger.debug("tiantiannianzheni", "getTrashCanIndex:" + mData.length + " mActiveStart:" + activeStart + " mActiveEnd:" + activeEnd);
        // Stops at the first empty entry, or entry with no set, in the active range, so a trash
        // album after such a gap is not found.
        for (int i = activeStart; i < activeEnd; ++i) {
            AlbumItem entry = mData[i % mData.length];
            if (entry == null || entry.mediaItem == null) {
                Logger.debug("tiantiannianzheni", "getTrashCanIndex 2 i:" + i);
                break;
            }
            Logger.debug("tiantiannianzheni", "getTrashCanIndex 0.1 i:" + i + " " + entry.mediaItem.getSystemId());
            if (entry.mediaItem.getSystemId() == 9) {
                Logger.debug("tiantiannianzheni", "getTrashCanIndex 1 i:" + i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Null outside the active range; inside it, the cell may still be empty.
     */
    public AlbumItem getSlotEntry(int slotIndex) {
        if (!this.isActiveSlot(slotIndex)) {
            Logger.warn(TAG, String.format("invalid slot: %s outsides (%s, %s)",
                    slotIndex, this.activeStart, this.activeEnd));
            return null;
        }
        return this.mData[slotIndex % this.mData.length];
    }

    public List<AlbumData> getDataList() {
        return this.dataList;
    }

    public AlbumItem getPlaceholderEntry() {
        return this.placeholderEntry;
    }

    public boolean isActiveSlot(int slotIndex) {
        return slotIndex >= this.activeStart && slotIndex < this.activeEnd;
    }

    /**
     * Passing run as true forces a new cover job for every window slot that has a cover item,
     * whereas start2 passes false and rebuilds only changed entries.
     */
    public void resume() {
        this.isActive = true;
        ReadyTexture.prepareResources();
        for (int i = this.windowStart, n = this.windowEnd; i < n; ++i) {
            this.loadSlot(i, true);
        }
        this.refreshLoadCount();
    }

    public void start2() {
        this.isActive = true;
        ReadyTexture.prepareResources();
        for (int i = this.windowStart, n = this.windowEnd; i < n; ++i) {
            this.loadSlot(i, false);
        }
        this.refreshLoadCount();
    }

    /**
     * Unchanged sizes return at once. Label bounds update even while inactive; when active, title
     * jobs are dropped and the load count and texture cache are refreshed.
     */
    public void setSlotSize(int slotWidth, int slotHeight) {
        if (this.slotWidth == slotWidth && this.slotHeight == slotHeight) {
            return;
        }
        this.slotWidth = slotWidth;
        this.slotHeight = slotHeight;
        this.lastTexture = null;
        this.layoutHelper.updateLabelBounds(slotWidth);
        if (!this.isActive) {
            return;
        }
        for (int i = this.windowStart, n = this.windowEnd; i < n; ++i) {
            AlbumItem entry = this.mData[i % this.mData.length];
            if (entry == null || entry.titleJob == null) {
                continue;
            }
            entry.titleJob.recycle();
            entry.titleJob = null;
            entry.titleTexture = null;
        }
        this.refreshLoadCount();
        this.refreshTextureCache();
    }

    /**
     * Clears every cell, then refills only the given range, matching old entries by name and
     * bucket id. Unmatched indices take entries that had no set, then fresh ones, logged as 0, 1
     * or 2. Example: with 20 cells, the entry keyed "A-5" moves to cell 7 if the set named A with
     * bucket 5 is now at index 7. Duplicate keys keep only the last entry put.
     */
    public void adjustDataPosition(List<MediaSet> mediaSets, int mActiveStart, int mActiveEnd) {
        Logger.debug(TAG, "adjustDataPosition " + mActiveStart + " - " + mActiveEnd);
        HashMap<String, AlbumItem> keyEntry = new HashMap<>();
        List<AlbumItem> nullEntry = new ArrayList<>();
        for (int i = 0; i < mData.length; i++) {
            AlbumItem entry = mData[i];
            if (entry == null) {
                continue;
            }
            if (entry.mediaItem == null) {
                nullEntry.add(entry);
            } else {
                keyEntry.put(entry.title + "-" + entry.mediaItem.getBucketId(), entry);
            }
            mData[i] = null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = mActiveStart; i < mActiveEnd && i < mediaSets.size(); i++) {
            MediaSet mediaSet = mediaSets.get(i);
            String key = mediaSet.getName() + "-" + mediaSet.getBucketId();
            int slotIndex = i % mData.length;
            if (keyEntry.containsKey(key)) {
                mData[slotIndex] = keyEntry.get(key);
                sb.append("0,");
            } else if (nullEntry.size() > 0) {
                mData[slotIndex] = nullEntry.remove(0);
                sb.append("1,");
            } else {
                mData[slotIndex] = new AlbumItem();
                sb.append("2,");
            }
        }
        Logger.debug(TAG, "mData status " + mActiveStart + " - " + mActiveEnd + " | " + sb.toString());
    }

    /**
     * Entries and their jobs are kept; only the uploaders and ReadyTexture resources are freed, so
     * resume can rebuild from the existing window.
     */
    public void pause() {
        this.isActive = false;
        this.pendingCache.clear();
        this.activeCache.clear();
        ReadyTexture.freeResources();
    }

    /**
     * Empties every window cell but leaves the window bounds, so a later resume or start2 refills
     * them through loadSlot with fresh entries.
     */
    public void deactivate() {
        this.isActive = false;
        for (int i = this.windowStart, n = this.windowEnd; i < n; ++i) {
            this.clearSlot(i, false);
        }
    }

    /**
     * -1, as returned by indexOfSpecialAlbum, is ignored. The new job has no media items and uses
     * defaultCount as its count, so CoverLoader takes its sample-image branch.
     */
    public void refreshSlot(int index) {
        if (index == -1) {
            return;
        }
        AlbumItem mData[] = this.mData;
        AlbumItem entry = mData[index % mData.length];
        if (entry == null) {
            return;
        }
        Logger.debug(TAG, "refresh index: " + index + " title: " + entry.title);
        if (entry.coverJob != null) {
            entry.coverJob.recycle();
        }
        entry.coverJob = new AlbumCoverJob(index, null, entry.title, defaultCount, entry.mediaItem.getSystemId());
        refreshLoadCount();
        refreshTextureCache();
    }

    public void setDefaultCount(String count) {
        this.defaultCount = count;
    }
    public void setSamplePaths(String[] paths){
        this.samplePaths=paths;
    }


    public void setActiveRange(int start, int end) {
        Logger.debug("tiaoshiyinanzazheng", "+ start:" + start + ",end:" + end + " mData.length:" + mData.length + " mSize:" + totalSize);
        // Rejects a reversed range, a span wider than the ring, or an end beyond totalSize,
        // leaving the active range unchanged.
        if (start > end || (end - start) > mData.length || end > totalSize) {
            Logger.debug(TAG, "start : " + start + " end : " + end + " mData.length : " + mData.length + " mSize : " + totalSize);
            return;
        }
        this.activeStart = start;
        this.activeEnd = end;

        int length = mData.length;
        int allCount = totalSize;
        // center the data window on the active range

        int mre = (start + end) / 2 - length / 2;
        start = Assertions.clamp(mre, 0, Math.max(0, allCount - length));
        end = Math.min(start + length, totalSize);

        setWindow(start, end);
        // While inactive, only the window moves; textures and load counts are rebuilt on resume or
        // start2.
        if (isActive) {
            refreshTextureCache();
            refreshLoadCount();
        }
    }

    public int getSize() {
        return totalSize;
    }

    public void setListener(WindowListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored while inactive or outside the window. Otherwise the entry is refreshed with run
     * false, so only changed data rebuilds its cover, and the listener hears only about active
     * slots.
     */
    @Override
    public void onIndexReady(int index) {
        if (!this.isActive) {
            return;
        }
        if (index < this.windowStart || index >= this.windowEnd) {
            Logger.warn(TAG, String.format(Locale.US, "invalid update: %s is outside (%s, %s)",
                    index, this.windowStart, this.windowEnd));
            return;
        }
        AlbumItem entry = this.mData[index % this.mData.length];
        updateSlotEntry(entry, index, false);
        refreshLoadCount();
        refreshTextureCache();
        if (this.listener != null && this.isActiveSlot(index)) {
            this.listener.onContentChanged();
        }
    }

    @Override
    public void onCountChanged(int count, List<AlbumData> dataList) {
        if (!this.isActive) {
            return;
        }
        if (this.totalSize != count || this.dataList != dataList) {
            this.totalSize = count;
            this.dataList = dataList;
            if (listener != null) {
                listener.onDataUpdated(totalSize, dataList);
            }
            if (windowEnd > totalSize) {
                windowEnd = totalSize;
            }

            if (activeEnd > totalSize) {
                activeEnd = totalSize;
            }
        }
    }
}
