/*
 * Runs a home-screen widget that shows one album photo or video cut to a 4:3 frame with rounded
 * corners, launching GalleryActivity on the shown item when tapped. onUpdate sends each id through
 * scheduleUpdate, which draws immediately and arms a minute-long repeating alarm whose broadcasts
 * onReceive converts back into refreshWidget calls. Each refresh resolves the album from the
 * groups row for widget id plus 1000. It loads the item at the position stored in WidgetUpdater
 * and, while rotation is on, steps that position once the per-widget countdown expires. onDeleted
 * passes the removed ids to WidgetUpdater.cancelRefresh.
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

public class GalleryWidget4x3 extends AppWidgetProvider {

    /**
     * Draws the widget now and arms a repeating broadcast back to this provider, carrying the id
     * under "appWidgetId4x3" for onReceive to pick up.
     */
    private void scheduleUpdate(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        refreshWidget(context, widgetId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        alarmIntent.setClass(context, GalleryWidget4x3.class);
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        alarmIntent.putExtra("appWidgetId4x3", widgetId);
        // Keying the PendingIntent by widget id gives one alarm per widget, and
        // FLAG_CANCEL_CURRENT drops the previous one, so repeated onUpdate calls do not multiply
        // alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A start time of 60000 ms past the epoch is already due, so the first broadcast is
        // immediate and later ones follow every 60 seconds while the device is awake.
        alarmManager.setRepeating(AlarmManager.RTC, 60 * 1000L,
                60 * 1000, pendingIntent);
    }

    private void refreshWidget(Context context, int widgetId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.gallery_widget4x3_layout);
        // The widget id plus 1000 keys both the groups query and WidgetUpdater's album state;
        // widget 12 looks for system_id 1012.
        int system_id = widgetId + 1000;
        WidgetUpdater.markActive(system_id);

        // Keeps the widget id as album id if the lookup finds no row or fails, because the catch
        // below ignores the error.
        int albumId = widgetId;
        //find the albumId
        Cursor cursor = null;
        try {
            String where = "system_id=" + system_id;
            cursor = context.getContentResolver().query(
                    GalleryContract.GroupsContract.groupsUri, GroupBucketHelper.groupColumns, where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The first column of the first matching row, as ordered in groupColumns, becomes
                // the album id.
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

        // A stored position at or beyond the item count restarts at 0; for example, position 8 in
        // an 8-item set shows item 0.
        if (index >= mediaSet.getMediaItemCount()) index = 0;
        // Loaded before the countdown below, so a position step takes effect only on the following
        // refresh.
        ArrayList<MediaItem> beanList = mediaSet.getMediaItems(index, 1);
        if (WidgetUpdater.isRotating(widgetId)) {
            // count down; when the interval ends, move to the next item and restart the interval
            int count = WidgetUpdater.getCounter(widgetId);
            // While rotating, every refresh subtracts one. A counter of 2 becomes 1, then on the
            // next refresh the position becomes index + 1 and the counter is refilled from
            // intervals at this widget's interval index.
            if (count - 1 == 0) {
                WidgetUpdater.setPosition(widgetId, index + 1);
                count = WidgetUpdater.intervals[WidgetUpdater.getIntervalIndex(widgetId)];
            } else {
                count = WidgetUpdater.getCounter(widgetId) - 1;
            }
            WidgetUpdater.setCounter(widgetId, count);
        }

        if (beanList != null && beanList.size() == 1 && beanList.get(0) != null) {
            ThreadPool.Job<Bitmap> bitmapJob = beanList.get(0).requestImage(ActivityStateUtils.isTabletMode(context) ? 6
                    : 7);
            // Invokes the job synchronously with a never-cancelled context, so this receiver waits
            // for the decode to finish.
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
            // A null bitmap skips all view changes and tap wiring, leaving the layout as inflated
            // for the update below.
            if (bitmap != null) {
                remoteView.setViewVisibility(R.id.rlWidget4x3, View.GONE);
                remoteView.setViewVisibility(R.id.iv2Widget4x3, View.VISIBLE);
                Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, (beanList.get(0)).getRotation(), true);
                int width = rotated.getWidth();
                int height = rotated.getHeight();
                // Shapes to 4:3: full width with three-quarter height, unless the width is at
                // least 4/3 of the height, in which case the height is kept and the width becomes
                // 4/3 of it. For example, 1920x1080 gives 1440x1080, 3000x4000 gives 3000x2250,
                // and 4000x3000 stays unchanged.
                int newWidth = width;
                int newHeight = width * 3 / 4;
                if (width * 3 >= 4 * height) {
                    newWidth = 4 * height / 3;
                    newHeight = height;
                }
                rotated = BitmapUtils.resize(rotated, newWidth, newHeight, true);
                // The radius from widget_round_cornor_size is reduced in proportion when the
                // bitmap is narrower than the screen and used in full otherwise.
                bitmap = BitmapUtils.roundCorners(rotated,
                        Math.min(1f, (float) rotated.getWidth() / GalleryUtils.getScreenWidth()) *
                                GalleryAppImpl.getInstance().getBaseContext().getResources().getDimension(R.dimen.widget_round_cornor_size));

                remoteView.setImageViewBitmap(R.id.iv2Widget4x3, bitmap);

                // Images and videos get their own MediaStore content uri; another item type gets
                // no uri, so no tap intent is set and saveUri is not called.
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
                    // One activity PendingIntent per widget id, refreshed in place by
                    // FLAG_UPDATE_CURRENT so taps follow the item now shown.
                    PendingIntent viewImagePendingIntent = PendingIntent.getActivity(context, widgetId,
                            intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteView.setOnClickPendingIntent(R.id.iv2Widget4x3, viewImagePendingIntent);
                    WidgetUpdater.saveUri(widgetId, uri.toString());
                }
            }
        } else {
            // Nothing to show, so the placeholder layer becomes visible and the tap is attached to
            // iv1Widget4x3.
            remoteView.setViewVisibility(R.id.rlWidget4x3, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv2Widget4x3, View.GONE);
            // This intent names only the package and action, so resolution picks a view handler
            // inside this app.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(GalleryAppImpl.getInstance().getPackageName());
            intent.setDataAndType(Uri.parse(""), "image/*");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            PendingIntent viewImagePendingIntent = PendingIntent.getActivity(context, widgetId,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.iv1Widget4x3, viewImagePendingIntent);
            WidgetUpdater.saveUri(widgetId, "");

        }
        // Sends the finished RemoteViews, which replaces the widget's whole previous content.
        AppWidgetManager.getInstance(GalleryAppImpl.getInstance()).updateAppWidget(widgetId, remoteView);
    }

    /**
     * The base handler routes system update broadcasts, which carry EXTRA_APPWIDGET_IDS, to
     * onUpdate. Alarm broadcasts carry only the single id, so they are refreshed here. A missing
     * "appWidgetId4x3" reads as 0 and is skipped by the positive-id check.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Logger.log("ACTION_APPWIDGET_UPDATE", "widgetId2x2 : " + intent.getExtras().getInt("appWidgetId4x3"));
        }
        super.onReceive(context, intent);
        if (intent != null && AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            if (intent.getExtras() != null) {
                int widgetId = intent.getExtras().getInt("appWidgetId4x3");
                if (widgetId > 0) {
                    refreshWidget(context, widgetId);
                }
            }
        }
    }

    /**
     * Forwards the removed ids with this provider class and the alarm's immutability flag to
     * WidgetUpdater.cancelRefresh, then lets the base class finish.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetUpdater.cancelRefresh(context, GalleryWidget4x3.class, appWidgetIds, PendingIntent.FLAG_IMMUTABLE);
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Schedules each listed widget, which renders it and arms its alarm.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            scheduleUpdate(context, appWidgetManager, widgetId);
        }
    }
}
