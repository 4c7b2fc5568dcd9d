/*
 * Renders the text labels of a time-grouped album list into bitmaps as ThreadPool jobs.
 * createDayJob and createNamedJob build a RenderJob, whose run picks what to draw from the media
 * type: a day label, a date label, or a three-slot array holding a title with an optional
 * subtitle, or a location. Text paints are built from SlotStyle fields by initPaints and rebuilt
 * by updateConfig; each renderer first tries to reuse a bitmap from BitmapCache. resolveLocation
 * reads GPS tags of the images named in the text, reverse-geocodes them and caches a street name
 * or marker string in the slot's label.
 */
package app.listlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Address;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.motorola.cn.gallery.R;

import saving.TempFileUtil;
import metadata.ExifWriter;

import app.group.AddressResolver;
import app.group.BitmapCache;
import app.group.GalleryUtils;
import app.group.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailPainter {
    /**
     * Shared by all instances and overwritten by each constructor call; 0 until one is built.
     */
    private static int defaultTextSize;
    private TextPaint boldDateTextPaint;
    private TextPaint boldTitleTextPaint;
    private LocalTimeAlbumSlotRenderer.SlotStyle config;
    private final Context context;
    private TextPaint dateTextPaint;
    private TextPaint dayTextPaint;
    /**
     * Reverse-geocodes EXIF coordinates for location labels.
     */
    private AddressResolver exifResolver;
    private int itemHeight;
    private int itemSpacing;
    private TextPaint locationTextPaint;
    private TextPaint subtitleTextPaint;
    private TextPaint titleTextPaint;
    private int width;
    /**
     * When true, location and title bitmaps get a blue outline.
     */
    private boolean drawBorder;


    /**
     * The String constructor sets text and subtext with dayIndex 0; the int constructor sets
     * dayIndex and leaves both strings null. run reads text for type 4, dayIndex for type 3 and
     * text or subtext otherwise.
     */
    private class RenderJob implements ThreadPool.Job<Bitmap[]> {
        private final int dayIndex;
        private LocalTimeAlbumSlidingWindow.WindowSlot info;
        private TimeScale mode;
        private final int type;
        private final String text;
        private final String subtext;
        private final boolean combined;

        public RenderJob(String str, String str2, int mediaType, TimeScale timeScale, LocalTimeAlbumSlidingWindow.WindowSlot info, boolean z) {
            this.text = str;
            this.subtext = str2;
            this.dayIndex = 0;
            this.type = mediaType;
            this.mode = timeScale;
            this.info = info;
            this.combined = z;
        }

        public RenderJob(int day, int mediaType, TimeScale timeScale, LocalTimeAlbumSlidingWindow.WindowSlot info, boolean z) {
            this.dayIndex = day;
            this.text = null;
            this.subtext = null;
            this.type = mediaType;
            this.mode = timeScale;
            this.info = info;
            this.combined = z;
        }

        private Bitmap renderDay(ThreadPool.JobContext jc) {
            if (jc.isCancelled()) {
                return null;
            }
            LocalTimeAlbumSlotRenderer.SlotStyle config = ThumbnailPainter.this.config;
            String text = this.text;
            // DAY scale uses the title paint; other scales use the subtitle paint.
            TextPaint paint = this.mode == TimeScale.DAY ? ThumbnailPainter.this.titleTextPaint : ThumbnailPainter.this.subtitleTextPaint;
            int width =  (int) Math.ceil(paint.measureText(this.text)+0);
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int height = fontMetricsInt.descent - fontMetricsInt.ascent;
            Bitmap bitmap;
            synchronized (this) {
                bitmap = BitmapCache.getInstance().get(width, height);
            }
            // On a cache miss the bitmap gets two spare pixels in each dimension beyond the
            // measured size.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width + 2, height + 2, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            // SRC mode replaces every pixel with the colour held in config.paddingTop, so a reused
            // cached bitmap keeps none of its old contents.
            canvas.drawColor(config.paddingTop, PorterDuff.Mode.SRC);
            if (jc.isCancelled()) {
                return null;
            }
            ThumbnailPainter.drawEllipsizedText(canvas, 0, 0, text, width, paint);
            return bitmap;
        }

        private Bitmap renderDate(ThreadPool.JobContext jc) {
            LocalTimeAlbumSlotRenderer.SlotStyle config = ThumbnailPainter.this.config;
            String dateText = GalleryUtils.formatDayLabel(ThumbnailPainter.this.context, dayIndex);
            TextPaint paint = this.mode == TimeScale.DAY ? ThumbnailPainter.this.boldDateTextPaint: ThumbnailPainter.this.boldTitleTextPaint;
            // This changes the shared paint, so it stays fake-bold for every later user of it.
            paint.setFakeBoldText(true);

            int width = (int) Math.ceil((double) paint.measureText(dateText));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int ceil = (int) Math.ceil((double) (fontMetrics.descent - fontMetrics.ascent));
            Bitmap bitmap;
            synchronized (this) {
                bitmap = BitmapCache.getInstance().get(width, ceil);
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width + 2, ceil + 2, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(config.paddingTop, PorterDuff.Mode.SRC);
            if (jc.isCancelled()) {
                return null;
            }
            // contentRight is also the text size of boldDateTextPaint, so with that paint the text
            // sits half the spare line height below the top; e.g. a 40-pixel line and 32-pixel
            // text give y = 4.
            ThumbnailPainter.drawEllipsizedText(canvas, 0, (ceil - config.contentRight) / 2, dateText, width, paint);
            return bitmap;
        }

        private Bitmap renderLocation(ThreadPool.JobContext jc) {
            // text holds a title, then '@', then a comma-separated list of media ids; without a
            // non-empty id part no location bitmap is made.
            String[] strs = text.split("@");
            if(strs == null || strs.length <= 1){
                return null;
            }
            if(TextUtils.isEmpty(strs[1]) || strs[1] == null || "null".equals(strs[1])){
               return null;
            }
            String location = resolveLocation(strs[1],this.info);
            // Besides empty results, the markers 'confirm' (lookup finished without a street) and
            // 'waiting' (lookup in progress) produce no bitmap, leaving slot 2 null.
            if(TextUtils.isEmpty(location) || location == null ||"confirm".equals(location) || "waiting".equals(location)){
                return null;
            }
            Math.ceil(ThumbnailPainter.this.locationTextPaint.measureText(this.text));
            int width = (int) Math.ceil(ThumbnailPainter.this.locationTextPaint.measureText(location));
            int bitmapWidth =width+0;
            Paint.FontMetrics fontMetrics = ThumbnailPainter.this.locationTextPaint.getFontMetrics();
            int bitmapHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            Bitmap bitmap;
            synchronized (this) {
                bitmap = BitmapCache.getInstance().get(bitmapWidth, bitmapHeight);
            }
            if (bitmap == null) {
                // Unlike the other renderers, this allocation uses the exact text width and adds
                // two pixels only to the height.
                bitmap = Bitmap.createBitmap(width,bitmapHeight+2, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(ThumbnailPainter.this.config.thumbnailSize, PorterDuff.Mode.SRC);
            if (jc.isCancelled()) {
                return null;
            }

            if(ThumbnailPainter.this.drawBorder){
            Paint p = new Paint();
            p.setStrokeWidth((float) 1);
            p.setAntiAlias(true);
            p.setDither(true);

            p.setColor(Color.BLUE);
            p.setStyle(Paint.Style.STROKE);
            
            canvas.drawRect(0.0f, 0.0f, bitmapWidth, bitmapHeight, p);
            	
            }
            // The ellipsis limit is screen width minus text width minus 3, made positive; e.g.
            // 1080 - 200 - 3 = 877, wider than the 200-pixel text, so nothing is truncated.
            float thoroughfareWidth = Math.abs(GalleryUtils.getScreenWidth()- width  -3);
            drawEllipsizedText(canvas, 0, 0,location,(int)(thoroughfareWidth),locationTextPaint);

            return bitmap;
        }

        private Bitmap renderTitle(ThreadPool.JobContext jc) {
            LocalTimeAlbumSlotRenderer.SlotStyle config = ThumbnailPainter.this.config;
            String str = this.text;
            // Only the part before the first '@' is drawn. If text is only '@' characters, split
            // returns an empty array and the whole string is used.
            String[] strs = this.text.split("@");
            if(strs != null &&  strs.length > 0){
               str =  strs[0];
            }
            int orientationPadding = config.orientationPadding;
            int textWidth = (int) Math.ceil((double) ThumbnailPainter.this.dateTextPaint.measureText(str));
            // orientationPadding is reserved on the left; the text starts at that offset.
            int width = textWidth + orientationPadding;
            Paint.FontMetrics fontMetrics = ThumbnailPainter.this.dateTextPaint.getFontMetrics();
            int ceil = (int) Math.ceil((double) (fontMetrics.descent - fontMetrics.ascent));
            Bitmap bitmap;
            synchronized (this) {
                bitmap = BitmapCache.getInstance().get(width, ceil);
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width + 2, ceil + 2, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(ThumbnailPainter.this.config.thumbnailSize, PorterDuff.Mode.SRC);
            if (jc.isCancelled()) {
                return null;
            }
            if(ThumbnailPainter.this.drawBorder){
                Paint p = new Paint();
                p.setStrokeWidth((float) 1);
                p.setAntiAlias(true);
                p.setDither(true);

                p.setColor(Color.BLUE);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawRect(0.0f, 0.0f, width, ceil, p);

            }
            drawEllipsizedText(canvas, orientationPadding, 0, str, textWidth, ThumbnailPainter.this.dateTextPaint);
            return bitmap;
        }

        private Bitmap renderSubtitle(ThreadPool.JobContext jc) {
            LocalTimeAlbumSlotRenderer.SlotStyle config = ThumbnailPainter.this.config;
            String str = this.subtext;
            int orientationPadding = config.orientationPadding;
            int textWidth = (int) Math.ceil((double) ThumbnailPainter.this.dayTextPaint.measureText(this.subtext));
            // Width is the left padding, the text, and config.iconLeft of trailing space.
            int bitmapWidth = orientationPadding + textWidth + config.iconLeft;
            Bitmap bitmap;
            synchronized (this) {
                // The cache is asked for itemSpacing rows, which setItemWidth sets to rowHeight +
                // 2, while a new bitmap is allocated at rowHeight + 2 directly.
                bitmap = BitmapCache.getInstance().get(bitmapWidth, ThumbnailPainter.this.itemSpacing);
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(bitmapWidth + 2, config.rowHeight + 2, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(ThumbnailPainter.this.config.thumbnailSize, PorterDuff.Mode.SRC);
            if (jc.isCancelled()) {
                return null;
            }
            // selectionPadding is the dayTextPaint text size, so the text is centred vertically in
            // the row; e.g. rowHeight 60 and size 24 give y = 18.
            drawEllipsizedText(canvas, orientationPadding, (config.rowHeight - config.selectionPadding) / 2, str, textWidth, ThumbnailPainter.this.dayTextPaint);
            return bitmap;
        }

        @Override
        public Bitmap[] run(ThreadPool.JobContext jc) {
            Bitmap[] bitmaps;
            // Type 4 yields one bitmap from renderDay, type 3 one from renderDate. Any other type
            // yields three slots: 0 title, 1 subtitle, 2 location. Slots not rendered, and
            // renderers that stop on cancellation, stay null.
            if (this.type == 4) {
                Bitmap[] bitmapArr = new Bitmap[1];
                bitmapArr[0] = renderDay(jc);
                bitmaps = bitmapArr;
            } else if (this.type == 3) {
                Bitmap[] bitmapArr = new Bitmap[1];
                bitmapArr[0] = renderDate(jc);
                bitmaps = bitmapArr;
            } else {
                Bitmap[] bitmapArr = new Bitmap[3];
                // combined selects the location bitmap alone; otherwise the title is drawn, plus
                // the subtitle only when the style shows a badge.
                if (this.combined) {
                    bitmapArr[2] =  renderLocation(jc);
                } else {
                    bitmapArr[0] =  renderTitle(jc);
                    if (config.showBadge) {
                        bitmapArr[1] =  renderSubtitle(jc);
                    }
                }
                bitmaps = bitmapArr;
            }
            return bitmaps;
        }
    }

    /**
     * Truncates with an ellipsis to fit w pixels and places the text's top at y, since ascent is
     * negative. Locking the paint serializes jobs that share it across threads.
     */
    static void drawEllipsizedText(Canvas canvas, int x, int y, String text, int w, TextPaint textPaint) {
        synchronized (textPaint) {
            canvas.drawText(TextUtils.ellipsize(text, textPaint, (float) w, TextUtils.TruncateAt.END).toString(), (float) x, (float) (y - textPaint.getFontMetricsInt().ascent), textPaint);
        }
    }

    public static int getSpanCount() {
        return 1;
    }

    public static int getTextSize() {
        return defaultTextSize;
    }

    public ThumbnailPainter(Context context, LocalTimeAlbumSlotRenderer.SlotStyle layoutSpec) {
        this.context = context;
        this.exifResolver = new AddressResolver(context);
        this.config = layoutSpec;
        initPaints(this.config);
        // Unit 1 is COMPLEX_UNIT_DIP, so this is 24 dp converted to pixels for the current
        // display.
        defaultTextSize = (int) TypedValue.applyDimension(1, 24.0f, this.context.getResources().getDisplayMetrics());
    }

    private void initPaints(LocalTimeAlbumSlotRenderer.SlotStyle config) {
        // Each paint takes its text size and colour from SlotStyle fields. Only the date paint
        // gets a bold typeface, and the location paint's colour comes from a colour resource.
        this.dateTextPaint = createPaint(config.shadowSize, config.borderWidth, true);
        this.locationTextPaint = createPaint(config.dividerHeight, this.context.getResources().getColor(R.color.location_color), false);
        this.dayTextPaint = createPaint(config.selectionPadding, config.borderColor, false);
        this.titleTextPaint = createPaint(config.textGap, config.contentLeft, false);
        this.subtitleTextPaint = createPaint(config.paddingBottom, config.contentLeft, false);
        this.boldDateTextPaint = createPaint(config.contentRight, config.contentTop, false);
        this.boldTitleTextPaint = createPaint(config.contentBottom, config.contentTop, false);
    }

    /**
     * Returns the cached street name or a marker: '' with no slot, 'waiting' while the label reads
     * 'execute', and 'confirm' once a lookup found no address. The first call for a slot does the
     * lookup on the caller's thread.
     */
    private String resolveLocation(String ids, LocalTimeAlbumSlidingWindow.WindowSlot info){
        if(info == null){
            return "";
        }
        if(TextUtils.isEmpty(info.label)){
            info.label = "execute";
            String[] idArray;
            if(!ids.contains(",")){
                idArray = new String[]{
                        ids
                };
            }else{
                idArray = ids.split(",");
            }
            if(idArray == null){
                return info.label;
            }
            // Ids are tried in order until one yields an address. Empty ids and ids with no file
            // are skipped, but the first file that is not a recognised media type ends the whole
            // search.
            for(String str:idArray){
                if(TextUtils.isEmpty(str)){
                    continue;
                }
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, str);
                File file = TempFileUtil.getFileFromUri(context,uri);
                if(file == null){
                    continue;
                }
                ExifInterface exif = null;
                ExifWriter writer = new ExifWriter();
                float[] latLong = new float[2];
                String path = file.getPath();
                if(!isMediaFile(path)){
                    break;
                }
                try {
                    if(GalleryUtils.isSdkAtLeast(29)){
                        // From API 29 the original is requested through
                        // MediaStore.setRequireOriginal so location tags are not redacted, and
                        // EXIF is read from the content stream instead of a path.
                        uri = MediaStore.setRequireOriginal(uri);
                        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                            exif = new ExifInterface(input);

                            exif.getLatLong(latLong);
                            writer.loadFromStream(input);
                        }
                    } else {
                        exif = new ExifInterface(path);
                        exif.getLatLong(latLong);
                        writer.loadFromPath(path);
                    }

                    // Only coordinates accepted by hasLocation are geocoded; the thoroughfare
                    // becomes the cached label and is returned at once.
                    if(GalleryUtils.hasLocation(latLong[0],latLong[1])){
                        Address address = exifResolver.lookupAddress(latLong[0],latLong[1],true);
                        if(address != null){
                            info.label = address.getThoroughfare();
                            return info.label;
                        }

                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }

            // No id produced an address, so later calls return 'confirm' without retrying.
            info.label = "confirm";
        }else{
            if("confirm".equals(info.label)){
                return "confirm";
            }else if("execute".equals(info.label)){
                return "waiting";
            }

        }
        return info.label;
    }
    private static TextPaint createPaint(int size, int color, boolean bold) {
        TextPaint paint = new TextPaint();
        paint.setTextSize((float) size);
        paint.setAntiAlias(true);
        paint.setColor(color);
        if (bold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return paint;
    }

    private boolean isMediaFile(String p){
        if(p != null){
            // The extension check is case-sensitive and exact: .mp4, .jpg, .JPG, .jpeg and .JPEG
            // pass, while .Jpg, .MP4 or a path with no dot do not.
            int index = p.lastIndexOf(".");
            if(index >= 0){
                String exd = p.substring(index,p.length());
                if(exd != null && (
                        exd.endsWith(".mp4")
                                || exd.endsWith(".jpg")
                                || exd.endsWith(".JPG")
                                || exd.endsWith(".jpeg")
                                || exd.endsWith(".JPEG")
                )){
                    return true;
                }
            }

        }
        return false;
    }

    public ThreadPool.Job<Bitmap[]> createDayJob(int day, int mediaType, TimeScale timeScale, LocalTimeAlbumSlidingWindow.WindowSlot info, boolean z) {
        return new RenderJob(day, mediaType, timeScale, info, z);
    }

    public ThreadPool.Job<Bitmap[]> createNamedJob(String str, String str2, int mediaType, TimeScale timeScale, LocalTimeAlbumSlidingWindow.WindowSlot info, boolean z) {
        return new RenderJob(str, str2, mediaType, timeScale, info, z);
    }

    /**
     * Rebuilds every paint from the new style; the sizes derived in setItemWidth keep their values
     * until the width changes.
     */
    public void updateConfig(LocalTimeAlbumSlotRenderer.SlotStyle layoutSpec) {
        this.config = layoutSpec;
        initPaints(this.config);
    }

    /**
     * Derived sizes are recomputed only on a real change; since width starts at 0, itemSpacing
     * stays 0 until a non-zero width is set.
     */
    public synchronized void setItemWidth(int width) {
        if (this.width != width) {
            this.width = width;
            this.itemHeight = width + 2;
            this.itemSpacing = this.config.rowHeight + 2;
        }
    }
}
