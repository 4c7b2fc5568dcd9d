/*
 * Keeps each home-screen widget's rotation state in one private preferences file. The keys are a
 * field prefix (position_, rotating_, interval_, counter_, uri_) followed by the widget id, and
 * the getters fill in defaults when nothing is stored. Helpers list the placed widgets of three
 * provider classes through AppWidgetManager, either to broadcast redraws or to tell whether any
 * widget exists. cancelRefresh tears down the minute alarms of deleted widgets. openAlbum reuses a
 * loaded album under the DataManager lock, and a volatile static remembers the group last marked
 * active.
 */
package app.group;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.ui.GalleryWidget2x2;
import com.motorola.cn.gallery.ui.GalleryWidget4x2;
import com.motorola.cn.gallery.ui.GalleryWidget4x3;

import album.BucketAlbum;
import album.DataManager;
import album.MediaObject;
import album.MediaSet;
import album.Path2;

/**
 * The home-screen widgets' state, kept per widget id in the app's preferences: which photo of its
 * album a widget shows, how many minute ticks are left before it moves on, and the photo's uri.
 * A widget's album is the group whose system id is the widget id plus 1000.
 */
public class WidgetUpdater {
    /**
     * Every key in this file ends with a widget id, so two widgets never share a value.
     */
    private static final String PREFS = "gallery_widgets";
    /**
     * Index 2 selects intervals[2], which is 15 ticks.
     */
    private static final int DEFAULT_INTERVAL_INDEX = 2;

    /**
     * The intervals, in minute ticks, that a widget can show each photo for.
     */
    public static final int[] intervals = {1, 5, 15, 30, 60};

    /**
     * -1 means no widget has drawn in this process; volatile so that a mark set on one thread is
     * seen by isActive on another.
     */
    private static volatile int activeSystemId = -1;

    private WidgetUpdater() {
    }

    /**
     * Cancels the minute alarm of each deleted widget: its PendingIntent is looked up with the
     * widget class and the mutability flag the widget scheduled it with.
     */
    public static void cancelRefresh(Context context, Class<?> widget, int[] appWidgetIds, int mutability) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int widgetId : appWidgetIds) {
            Intent alarmIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            alarmIntent.setClass(context, widget);
            // FLAG_NO_CREATE returns null instead of creating an intent, so widgets that never
            // scheduled an alarm are skipped. The request code is the widget id, so each widget's
            // alarm is found on its own.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, alarmIntent,
                    PendingIntent.FLAG_NO_CREATE | mutability);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                // Cancelling the PendingIntent as well as the alarm makes a later FLAG_NO_CREATE
                // lookup for this id return null.
                pendingIntent.cancel();
            }
        }
    }

    private static SharedPreferences prefs() {
        return GalleryAppImpl.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Records the widget group (system id) being drawn.
     */
    public static void markActive(int systemId) {
        activeSystemId = systemId;
    }

    /**
     * A widget has drawn itself in this process.
     */
    public static boolean isActive() {
        return activeSystemId != -1;
    }

    /**
     * The album of a widget's group: the one already loaded under path/groupId, else a new one.
     */
    public static MediaSet openAlbum(DataManager dataManager, int type, Path2 path, int groupId,
                                     String name, String systemId) {
        // Holding the lock across both the lookup and the construction keeps another holder of
        // DataManager.LOCK from building a second album for the same child path in between.
        synchronized (DataManager.LOCK) {
            Path2 child = path.getChild(groupId);
            MediaObject object = dataManager.peekMediaObject(child);
            if (object != null) {
                // The cast assumes that whatever is loaded under that path is a MediaSet.
                return (MediaSet) object;
            }
            return new BucketAlbum(child, GalleryAppImpl.getInstance(), groupId, type, name, systemId);
        }
    }

    public static int getPosition(int widgetId) {
        // Defaults to 0, the first photo of the album.
        return prefs().getInt("position_" + widgetId, 0);
    }

    public static void setPosition(int widgetId, int position) {
        prefs().edit().putInt("position_" + widgetId, position).apply();
    }

    /**
     * Whether the widget moves on through its album; it does unless turned off.
     */
    public static boolean isRotating(int widgetId) {
        return prefs().getBoolean("rotating_" + widgetId, true);
    }

    public static int getIntervalIndex(int widgetId) {
        int index = prefs().getInt("interval_" + widgetId, DEFAULT_INTERVAL_INDEX);
        // A stored index out of range, such as 7 or -1, falls back to 2, so the intervals lookup
        // in getCounter never throws.
        return index >= 0 && index < intervals.length ? index : DEFAULT_INTERVAL_INDEX;
    }

    /**
     * The ticks left before the widget shows its next photo; a full interval at first.
     */
    public static int getCounter(int widgetId) {
        // With nothing stored, this is the full interval; the default index 2 gives 15.
        return prefs().getInt("counter_" + widgetId, intervals[getIntervalIndex(widgetId)]);
    }

    public static void setCounter(int widgetId, int count) {
        prefs().edit().putInt("counter_" + widgetId, count).apply();
    }

    /**
     * The uri of the photo the widget shows, "" when it shows none.
     */
    public static void saveUri(int widgetId, String uri) {
        prefs().edit().putString("uri_" + widgetId, uri).apply();
    }

    private static int[] widgetIds(Context context, Class<?> provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
    }

    /**
     * Asks every placed gallery widget to draw itself again.
     */
    public static void refreshAllWidgets(Context context) {
        for (Class<?> provider : new Class<?>[]{GalleryWidget2x2.class, GalleryWidget4x2.class, GalleryWidget4x3.class}) {
            int[] ids = widgetIds(context, provider);
            // Providers with no placed widgets are skipped, so no broadcast carries an empty id
            // list.
            if (ids == null || ids.length == 0) {
                continue;
            }
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setClass(context, provider);
            // Only this provider's own placed ids are sent, so each provider redraws exactly its
            // widgets.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    /**
     * At least one gallery widget is on the home screen.
     */
    public static boolean hasWidgets() {
        // Uses the application instance, so callers need no context.
        Context context = GalleryAppImpl.getInstance();
        for (Class<?> provider : new Class<?>[]{GalleryWidget2x2.class, GalleryWidget4x2.class, GalleryWidget4x3.class}) {
            int[] ids = widgetIds(context, provider);
            if (ids != null && ids.length > 0) {
                // Stops at the first provider that has any placed widget.
                return true;
            }
        }
        return false;
    }

    /**
     * "Add to widget" is not offered while no widget is placed.
     */
    public static boolean shouldHideWidget() {
        return !hasWidgets();
    }

    /**
     * The widgets are part of this product.
     */
    public static boolean isEnabled() {
        return FeatureFlags.isEnabled(FeatureFlags.Feature.SHOWWIDGET);
    }

    /**
     * The gallery was opened from a widget: its photo page offers to move a photo out of that
     * widget's album.
     */
    public static boolean isMoveOutMode() {
        return GalleryAppImpl.getInstance().getScanProgress() > 0;
    }
}
