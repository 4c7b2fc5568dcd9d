/*
 * Drives a 2x2 home-screen widget that shows one photo or video from an album tied to the widget
 * and steps through that album over time. onUpdate hands each widget id to scheduleRefresh, which
 * draws the widget at once and sets a repeating alarm for it. The alarm broadcast comes back
 * through onReceive, which redraws only that widget. updateWidget finds the widget's group, picks
 * the item at the stored position, counts down toward the next item and renders it or an empty
 * view. Per-widget position, counter, interval and last URI go through WidgetUpdater, and
 * onDeleted cancels the alarms.
 */
package com.motorola.cn.gallery.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryContract;

import album.ImageItem;
import album.MediaItem;
import album.GroupBucketHelper;
import album.LocalVideo;
import album.MediaSet;
import album.Path2;

import imaging.BitmapUtils;
import app.group.GalleryUtils;
import app.group.Logger;
import app.group.ThreadPool;
import app.group.WidgetUpdater;


import java.util.ArrayList;

public class GalleryWidget2x2 extends AppWidgetProvider {
    /**
     * Draws the widget immediately rather than waiting for the first alarm, then arms the
     * per-widget alarm.
     */
    private void scheduleRefresh(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        updateWidget(context, appWidgetId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The explicit class routes the alarm broadcast back to this provider's onReceive.
        intent.setClass(context, GalleryWidget2x2.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // onReceive reads this key, not EXTRA_APPWIDGET_ID, to decide which widget to redraw.
        intent.putExtra("appWidgetId2x2", appWidgetId);
        // A trigger time of 60000 ms after the epoch is already past, so the alarm fires at once
        // and then every minute. The request code is the widget id, so each widget gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT makes rescheduling replace that widget's previous
        // alarm.
        alarmManager.setRepeating(AlarmManager.RTC, 60000L, 60000L, PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Builds the full RemoteViews for one widget and pushes it, whether or not an item is found.
     */
    private void updateWidget(Context context, int appWidgetId) {
        Cursor cursor;
        // Falls back to the widget id when no group is stored for this widget
        int groupId = appWidgetId;
        int album;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.gallery_widget2x2_layout);
        // Offsets the widget id into a separate id space. For example, widget 5 gives 1005, so the
        // query below selects "system_id=1005".
        album = appWidgetId + 1000;
        WidgetUpdater.markActive(album);
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = GalleryContract.GroupsContract.groupsUri;
            String[] groupColumns = GroupBucketHelper.groupColumns;
            String selection = "system_id" + "=" + album;
            cursor = contentResolver.query(uri, groupColumns, selection, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only the first matching row is used, and its first projected column is
                        // taken as the group id.
                        groupId = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        MediaSet set = WidgetUpdater.openAlbum(GalleryAppImpl.getInstance().getDataManager(), 6, Path2.fromString("/local/all"), groupId, "widget", String.valueOf(album));
        int widgetCurrentCount = WidgetUpdater.getPosition(appWidgetId);
        // Wraps back to the first item when the stored position is past the end. With 4 items and
        // a stored position of 4, item 0 is shown.
        if (widgetCurrentCount >= set.getMediaItemCount()) {
            widgetCurrentCount = 0;
        }
        ArrayList<MediaItem> images = set.getMediaItems(widgetCurrentCount, 1);

        // Move on to the next item once this widget's countdown runs out
        if (WidgetUpdater.isRotating(appWidgetId)) {
            int countTimeW;
            // The counter is decremented on each refresh. When a counter of 1 is reached, the
            // position advances and the counter reloads from the widget's chosen interval. So a
            // counter of 3 shows the same item for three refreshes, and the next refresh shows the
            // following one. The advance takes effect on the next call, not on the item already
            // fetched above.
            if (WidgetUpdater.getCounter(appWidgetId) - 1 == 0) {
                WidgetUpdater.setPosition(appWidgetId, widgetCurrentCount + 1);
                countTimeW = WidgetUpdater.intervals[WidgetUpdater.getIntervalIndex(appWidgetId)];
            } else {
                countTimeW = WidgetUpdater.getCounter(appWidgetId) - 1;
            }
            WidgetUpdater.setCounter(appWidgetId, countTimeW);
        }

        Bitmap bitmap = null;
        if (images != null && images.size() == 1 && images.get(0) != null) {
            // Runs the image job directly in this call, with a context that never reports
            // cancellation.
            bitmap = images.get(0).requestImage(7).run(new ThreadPool.JobContext() {
                @Override
                public void setCancelListener(ThreadPool.CancelListener jobContext) {
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }

                @Override
                public boolean setMode(int i) {
                    return false;
                }
            });
            if (bitmap != null) {
                remoteViews.setViewVisibility(R.id.rlWidget2x2, View.GONE);
                remoteViews.setViewVisibility(R.id.iv2Widget2x2, View.VISIBLE);
                // Rotation is applied before cropping, so the crop ratio is applied to the upright
                // image.
                Bitmap roundBitmap = BitmapUtils.rotateBitmap(bitmap, images.get(0).getRotation(), true);
                // The shorter side sets the crop. A 1080x1920 bitmap gives 1080 wide by
                // 1080*190/182 = 1127 high, using integer division.
                int nSideW = roundBitmap.getWidth() >= roundBitmap.getHeight() ? roundBitmap.getHeight() : roundBitmap.getWidth();
                roundBitmap = BitmapUtils.resizeAndCrop(roundBitmap, nSideW, (nSideW * 190) / 182, true);
                // Scales the corner radius by image width relative to a quarter of the screen. A
                // 200 px image on a 1080 px screen gives about 0.74, while 270 px or wider reaches
                // the cap of 1.
                float round = Math.min(1.0f, (((float) roundBitmap.getWidth()) / GalleryUtils.getScreenWidth()) * 4.0f);
                float roundCornorSize = GalleryAppImpl.getInstance().getBaseContext().getResources().getDimension(R.dimen.widget_round_cornor_size) * round;
                remoteViews.setImageViewBitmap(R.id.iv2Widget2x2, BitmapUtils.roundCorners(roundBitmap, roundCornorSize));
                Uri itemUri = null;
                // Only ImageItem and LocalVideo yield a MediaStore URI. Other item types get no
                // click intent and no saved URI.
                if (images.get(0) instanceof ImageItem) {
                    itemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((ImageItem) images.get(0)).getMediaId());
                } else if (images.get(0) instanceof LocalVideo) {
                    itemUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ((LocalVideo) images.get(0)).getMediaId());
                }
                if (itemUri != null) {
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    // The PendingIntent is keyed per widget by the request code.
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    viewIntent.setPackage(GalleryAppImpl.getInstance().getPackageName());
                    viewIntent.setClass(context, GalleryActivity.class);
                    viewIntent.setDataAndType(itemUri, "image/*");
                    viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // FLAG_UPDATE_CURRENT swaps the data of this widget's existing PendingIntent,
                    // so a tap opens the item now shown rather than an earlier one.
                    remoteViews.setOnClickPendingIntent(R.id.iv2Widget2x2, PendingIntent.getActivity(context, appWidgetId, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    WidgetUpdater.saveUri(appWidgetId, itemUri.toString());
                }
            }
        } else {
            // No item to show: the placeholder layout is made visible and gets the click handler
            // instead of the image view.
            remoteViews.setViewVisibility(R.id.rlWidget2x2, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv2Widget2x2, View.GONE);

            Intent emptyIntent = new Intent();
            emptyIntent.setAction(Intent.ACTION_VIEW);
            emptyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            emptyIntent.setPackage(GalleryAppImpl.getInstance().getPackageName());
            emptyIntent.setDataAndType(Uri.parse(""), "image/*");
            emptyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            remoteViews.setOnClickPendingIntent(R.id.iv1Widget2x2, PendingIntent.getActivity(context, appWidgetId, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            WidgetUpdater.saveUri(appWidgetId, "");
        }
        AppWidgetManager.getInstance(GalleryAppImpl.getInstance()).updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Logger.info("ACTION_APPWIDGET_UPDATE", "widgetId2x2 : " + intent.getExtras().getInt("appWidgetId2x2"));
        }
        super.onReceive(context, intent);
        // Alarm intents carry no EXTRA_APPWIDGET_IDS array, so super.onReceive does not call
        // onUpdate for them and this branch does the redraw. System update broadcasts lack the
        // custom key, so getInt returns 0 and they are left to onUpdate.
        if (intent != null && AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && intent.getExtras() != null && intent.getExtras().getInt("appWidgetId2x2") > 0) {
            updateWidget(context, intent.getExtras().getInt("appWidgetId2x2"));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Looked up with the same FLAG_MUTABLE that scheduleRefresh sets.
        WidgetUpdater.cancelRefresh(context, GalleryWidget2x2.class, appWidgetIds, PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget is drawn and rescheduled, and FLAG_CANCEL_CURRENT replaces any alarm already
        // set for it.
        for (int appWidgetId : appWidgetIds) {
            scheduleRefresh(context, appWidgetManager, appWidgetId);
        }
    }
}
