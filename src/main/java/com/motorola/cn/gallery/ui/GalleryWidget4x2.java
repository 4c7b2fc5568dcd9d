/*
 * Drives a home-screen widget that shows one photo or video from an album as a 4:2 (2:1) image
 * with rounded corners, opening it in GalleryActivity on tap. onUpdate calls scheduleUpdate for
 * each id, which renders at once and sets a one-minute repeating alarm that broadcasts back to
 * this provider, and onReceive turns those broadcasts into further refreshWidget calls.
 * refreshWidget maps the widget id to a system_id and looks up the album in the groups table. It
 * then reads the per-widget position, rotation counter and interval kept in WidgetUpdater, decodes
 * and shapes the current item, and pushes it with updateAppWidget. onDeleted hands the removed ids
 * to WidgetUpdater.cancelRefresh.
 */
package com.motorola.cn.gallery.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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

import album.GroupBucketHelper;
import album.ImageItem;
import album.LocalVideo;
import album.MediaItem;
import album.MediaSet;
import album.Path2;

import app.group.GalleryUtils;
import app.group.ActivityStateUtils;
import app.group.Logger;
import app.group.ThreadPool;
import app.group.WidgetUpdater;

import imaging.BitmapUtils;

import java.util.ArrayList;

public class GalleryWidget4x2 extends AppWidgetProvider {
    /**
     * Renders the widget at once, then registers a repeating RTC alarm that broadcasts
     * ACTION_APPWIDGET_UPDATE to this provider with the widget id under "appWidgetId4x2", which
     * onReceive reads to refresh again.
     */
    private void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        refreshWidget(context, widgetId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        alarmIntent.setClass(context, GalleryWidget4x2.class);
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        alarmIntent.putExtra("appWidgetId4x2", widgetId);
        // The widget id doubles as request code, so each widget owns one alarm PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces an earlier one instead of stacking alarms when onUpdate
        // runs again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first trigger time of 60000 ms after the epoch has long passed, so the alarm fires
        // as soon as it is set and then every minute; RTC alarms do not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.RTC, 60 * 1000L,
                60 * 1000, pendingIntent);
    }

    private void refreshWidget(Context context, int widgetId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.gallery_widget4x2_layout);
        // Widget ids are shifted by 1000 to form the system_id used in the groups table and by
        // WidgetUpdater; for example, widget 7 becomes 1007.
        int system_id = widgetId + 1000;
        WidgetUpdater.markActive(system_id);

        // Falls back to the widget id itself when no groups row matches or the query throws, since
        // the exception is swallowed.
        int albumId = widgetId;
        //find the albumId
        Cursor cursor = null;
        try {
            String where = "system_id=" + system_id;
            cursor = context.getContentResolver().query(
                    GalleryContract.GroupsContract.groupsUri, GroupBucketHelper.groupColumns, where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 of the first matching row of groupColumns is taken as the album id.
                albumId = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        //load mediaset
        MediaSet mediaSet = WidgetUpdater.openAlbum(
                GalleryAppImpl.getInstance().getDataManager(),
                6, Path2.fromString("/local/all"),
                albumId, "widget", String.valueOf(system_id));

        //load position
        int curPos = WidgetUpdater.getPosition(widgetId);
        int index = curPos;

        // Wraps a position that ran past the end: with 5 items and a stored position of 5, item 0
        // is shown. An empty set also yields index 0.
        if (index >= mediaSet.getMediaItemCount()) index = 0;
        // The item is fetched before the counter below may advance the position, so an advance
        // shows up only on the next refresh.
        ArrayList<MediaItem> beanList = mediaSet.getMediaItems(index, 1);
        if (WidgetUpdater.isRotating(widgetId)) {
            // count down; when the interval ends, move to the next item and restart the interval
            int count = WidgetUpdater.getCounter(widgetId);
            // Each refresh while rotating lowers the counter by one, so a counter of 3 keeps the
            // item for three refreshes. When it reaches 1, the position moves to index + 1
            // (wrapped later by the check above) and the counter restarts from this widget's
            // chosen interval.
            if (count - 1 == 0) {
                WidgetUpdater.setPosition(widgetId, index + 1);
                count = WidgetUpdater.intervals[WidgetUpdater.getIntervalIndex(widgetId)];
            } else {
                count = WidgetUpdater.getCounter(widgetId) - 1;
            }
            WidgetUpdater.setCounter(widgetId, count);
        }

        if (beanList != null && beanList.size() == 1 && beanList.get(0) != null) {
            ThreadPool.Job<Bitmap> bitmapJob = beanList.get(0).requestImage(ActivityStateUtils.isTabletMode(context) ? 6 :
                    7);
            // The job runs directly on the calling thread with a context that never reports
            // cancellation, so decoding blocks this receiver until the bitmap is ready.
            Bitmap bitmap = bitmapJob.run(new ThreadPool.JobContext() {
                @Override
                public void setCancelListener(ThreadPool.CancelListener listener) {

                }

                @Override
                public boolean isCancelled() {
                    return false;
                }

                @Override
                public boolean setMode(int mode) {
                    return false;
                }
            });
            // When decoding yields null, no visibility change or click intent is set, and the
            // update below pushes the layout as inflated.
            if (bitmap != null) {
                remoteView.setViewVisibility(R.id.rlWidget4x2, View.GONE);
                remoteView.setViewVisibility(R.id.iv2Widget4x2, View.VISIBLE);
                Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, (beanList.get(0)).getRotation(), true);
                int width = rotated.getWidth();
                int height = rotated.getHeight();
                // Shapes to 2:1 by keeping the full width with half-width height, unless the image
                // is at least twice as wide as tall, in which case it uses twice the height. For
                // example, 4000x3000 gives 4000x2000, and 3000x1000 gives 2000x1000.
                int newWidth = width;
                int newHeight = width / 2;
                if (width >= 2 * height) {
                    newWidth = 2 * height;
                    newHeight = height;
                }
                rotated = BitmapUtils.resize(rotated, newWidth, newHeight, true);
                // The corner radius dimension is scaled by bitmap width over screen width, capped
                // at 1, so a 540 px wide bitmap on a 1080 px screen gets half the radius.
                Bitmap cropped = BitmapUtils.roundCorners(rotated,
                        Math.min(1f, (float) rotated.getWidth() / GalleryUtils.getScreenWidth()) *
                                GalleryAppImpl.getInstance().getBaseContext().getResources().getDimension(R.dimen.widget_round_cornor_size));

                remoteView.setImageViewBitmap(R.id.iv2Widget4x2, cropped);

                // Only ImageItem and LocalVideo produce a content uri; any other item type leaves
                // the image without a click intent and the saved uri unchanged.
                Uri uri = null;
                if (beanList.get(0) instanceof ImageItem) {
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((ImageItem) beanList.get(0)).getMediaId());
                } else if (beanList.get(0) instanceof LocalVideo) {
                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ((LocalVideo) beanList.get(0)).getMediaId());
                }

                if (uri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setPackage(GalleryAppImpl.getInstance().getPackageName());
                    intent.setClass(context, GalleryActivity.class);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    // Request code widgetId with FLAG_UPDATE_CURRENT keeps one tap intent per
                    // widget, whose data and extras are replaced on each refresh.
                    PendingIntent viewImagePendingIntent = PendingIntent.getActivity(context, widgetId,
                            intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteView.setOnClickPendingIntent(R.id.iv2Widget4x2, viewImagePendingIntent);
                    WidgetUpdater.saveUri(widgetId, uri.toString());
                }
            }
        } else {
            // No single item was loaded, so the placeholder layer is shown, and the tap intent
            // goes on iv1Widget4x2 instead of the image view.
            remoteView.setViewVisibility(R.id.rlWidget4x2, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv2Widget4x2, View.GONE);

            // With no class set, this intent is resolved by ACTION_VIEW among components of this
            // app's package.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(GalleryAppImpl.getInstance().getPackageName());
            intent.setDataAndType(Uri.parse(""), "image/*");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            PendingIntent viewImagePendingIntent = PendingIntent.getActivity(context, widgetId,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.iv1Widget4x2, viewImagePendingIntent);
            WidgetUpdater.saveUri(widgetId, "");

        }
        // Pushes the whole RemoteViews, replacing what the widget showed before.
        AppWidgetManager.getInstance(GalleryAppImpl.getInstance()).updateAppWidget(widgetId, remoteView);
    }

    /**
     * Alarm broadcasts and system updates both arrive as ACTION_APPWIDGET_UPDATE. The base handler
     * calls onUpdate only when EXTRA_APPWIDGET_IDS is present, which the alarm intent lacks.
     * System updates lack "appWidgetId4x2", so getInt returns 0 and the check below skips a second
     * refresh.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Logger.log("ACTION_APPWIDGET_UPDATE", "widgetId2x2 : " + intent.getExtras().getInt("appWidgetId4x2"));
        }
        super.onReceive(context, intent);
        if (intent != null && AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            if (intent.getExtras() != null) {
                int widgetId = intent.getExtras().getInt("appWidgetId4x2");
                if (widgetId > 0) {
                    refreshWidget(context, widgetId);
                }
            }
        }
    }

    /**
     * Passes the deleted ids and this provider class to WidgetUpdater.cancelRefresh, with the same
     * immutability flag the alarm intent was built with, before the base handler runs.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetUpdater.cancelRefresh(context, GalleryWidget4x2.class, appWidgetIds, PendingIntent.FLAG_IMMUTABLE);
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Each id gets an immediate render and its own repeating alarm through scheduleUpdate.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            scheduleUpdate(context, appWidgetManager, widgetId);
        }
    }
}
