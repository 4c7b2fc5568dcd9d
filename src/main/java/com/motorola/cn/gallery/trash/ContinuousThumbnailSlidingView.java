/*
 * Draws a horizontal strip of trash thumbnails, one equal-width slot per item, shifted so the slot
 * at currentIndex sits at the middle of the screen width. setData stores the list and builds the
 * strip on an AsyncTask: the background step loads, rotates and draws each file into its slot, and
 * onPostExecute publishes the bitmap on the UI thread and redraws. Until a strip arrives onDraw
 * draws nothing; setCurrentIndex only moves the offset.
 */
package com.motorola.cn.gallery.trash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.motorola.cn.gallery.database.GalleryContract;

import imaging.BitmapUtils;

import java.util.List;

public class ContinuousThumbnailSlidingView extends View {

    /**
     * List from the last setData call; onDraw divides the strip width by its size.
     */
    private List<TrashItem> items;

    private Bitmap thumbnailStrip = null;
    private int currentIndex = 0;
    private int thumbHeight = 0;
    private int viewWidth = 0;


    /**
     * Fills in sizes once: a 100 dp strip height in pixels (300 at density 3) and the display
     * width, not the view's own width.
     */
    private void initDimensions(Context context) {
        if (thumbHeight < 1 || viewWidth < 1) {
            thumbHeight = (int) (100 * context.getResources().getDisplayMetrics().density);
            viewWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    public ContinuousThumbnailSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (thumbnailStrip == null){
            return;
        }
        int thumbSize = items.size();

        int singleThumbnailWidth = thumbnailStrip.getWidth() / thumbSize;
        Matrix matrix2 = new Matrix();
        // Centres the current slot: viewWidth 1080, slot 200, index 2 gives 540 - 400 - 100 = 40,
        // so slot 2 spans 440..640 around 540.
        matrix2.postTranslate(viewWidth / 2 - currentIndex * singleThumbnailWidth
                - singleThumbnailWidth / 2, 0);
        canvas.drawBitmap(thumbnailStrip, matrix2, null);

    }

    public void setCurrentIndex(int index) {
        // Negative indices are ignored; others just move the offset and redraw.
        if (index < 0){
            return;
        }
        this.currentIndex = index;
        invalidate();
    }

    public void setData(List<TrashItem> files) {
        // Null or empty lists return early, keeping the previous list and strip.
        if (files == null || files.size() == 0){
            return;
        }
        this.items = files;

        AsyncTask<List<TrashItem>, Void, Bitmap> asyncTask = new AsyncTask<List<TrashItem>, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(List<TrashItem>... result) {
                // Sizes are filled on the background thread the first time, before the strip
                // height is read.
                if (thumbHeight < 1 || viewWidth < 1) {
                    initDimensions(getContext());
                }
                List<TrashItem> trashPics = result[0];
                if (trashPics.size() < 1){
                    return null;
                }

                int targetThumbnailHeight = thumbHeight;
                int singleThumbnailWidth = 0;
                double rate = 0;
                int sample = 0;
                Bitmap stripBitmap = null;
                Canvas stripCanvas = null;
                //load correspond bitmap
                for (int i = 0; i < trashPics.size(); i++) {
                    // Each file lives under the trash folder path, in its folder name, under its
                    // title.
                    String path = GalleryContract.TrashFilesContract.trashFolderPath +
                            trashPics.get(i).getFolderName() + "/" +
                            trashPics.get(i).getTitle();

                    if (i == 0){ //first item
                        // Stored sizes are swapped unless the rotation is 90 or 270, so
                        // height/width below is the upright aspect: 4000x3000 at rotation 0 gives
                        // 4000/3000 = 1.33, at 90 gives 0.75.
                        int width = trashPics.get(i).getHeight();
                        int height = trashPics.get(i).getWidth();
                        if (trashPics.get(i).getRotation() == 90 ||
                                trashPics.get(i).getRotation() == 270){
                            width = trashPics.get(i).getWidth();
                            height = trashPics.get(i).getHeight();
                        }
                        Log.d("ContinuousThumbnailSlidingView",
                                "rotated bitmap height" + width
                                        + " width:" + height + " roataion:" + trashPics.get(i).getRotation());
                        rate = (height + 0.0) / width;
                        Log.d("ContinuousThumbnailSlidingView",
                                "height" + targetThumbnailHeight + " rate:" + rate);
                        if (singleThumbnailWidth == 0){
                            // Only the first item sets the slot width for every item: with strip
                            // height 300 and rate 1.33 each slot is 399 pixels wide, and later
                            // items are stretched into it.
                            singleThumbnailWidth = (int) (targetThumbnailHeight * rate);
                        }
                        Log.d("ContinuousThumbnailSlidingView",
                                "singleThumbnailWidth" + singleThumbnailWidth + " list.size():" + trashPics.size()
                                + " list.size():" + trashPics.size());
                        // The strip is created before the first decode, so if that decode fails
                        // slot 0 stays transparent while later items still draw.
                        stripBitmap = Bitmap.createBitmap
                                (singleThumbnailWidth * trashPics.size(), targetThumbnailHeight, Bitmap.Config.ARGB_8888);
                        stripCanvas = new Canvas(stripBitmap);
                        Matrix matrix = new Matrix();
                        if (sample == 0) {
                            // The subsample factor comes from the first item and is reused for
                            // all: 4000 / 399 = 10; the decoder treats values below 1 as 1.
                            sample = height / singleThumbnailWidth;
                        }
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inJustDecodeBounds = false;
                        options2.inSampleSize = sample;

                        Bitmap bitmap2 = BitmapFactory.decodeFile(path, options2);
                        if (bitmap2 == null) {
                            // An undecodable file is skipped and its slot left empty.
                            continue;
                        }

                        Bitmap rotatedBitmap2 = BitmapUtils.rotateBitmap(bitmap2, trashPics.get(i).getRotation(), false);
                        // The first item is scaled into its slot rectangle at the origin, like
                        // every later item.
                        stripCanvas.drawBitmap(rotatedBitmap2, null,
                                new Rect(0, 0, singleThumbnailWidth, targetThumbnailHeight), null);

                    } else {
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inJustDecodeBounds = false;
                        options2.inSampleSize = sample;

                        Bitmap bitmap2 = BitmapFactory.decodeFile(path, options2);
                        if (bitmap2 == null) {
                            continue;
                        }
                        Bitmap rotatedBitmap2 = BitmapUtils.rotateBitmap(bitmap2, trashPics.get(i).getRotation(), false);
                        Log.d("ContinuousThumbnailSlidingView",
                                "fengle height" + rotatedBitmap2.getHeight() + " width:" + rotatedBitmap2.getWidth() + " i:" + i);
                        Rect target = new Rect();
                        // Item i fills pixels i*slot to (i+1)*slot, ignoring its own aspect ratio.
                        target.set(i * singleThumbnailWidth, 0, (i + 1) * singleThumbnailWidth, targetThumbnailHeight);
                        stripCanvas.drawBitmap(rotatedBitmap2, null, target, null);
                    }
                }

                return stripBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A null result keeps the previous strip.
                if (result == null){
                    return;
                }

                thumbnailStrip = result;
                Log.d("ContinuousThumbnailSlidingView",
                        "result height" + thumbnailStrip.getHeight() + " width:" + thumbnailStrip.getWidth());
                invalidate();
            }
        };

        // Each call starts a new task; the strip only changes when one finishes.
        asyncTask.execute(files);

    }
}
