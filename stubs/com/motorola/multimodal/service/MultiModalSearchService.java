package com.motorola.multimodal.service;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.multimodal.common.model.ScanStatus;
import com.motorola.multimodal.common.model.SyncDataParam;
import com.motorola.multimodal.common.model.TextToImgSearchParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the multimodal app's search service (package com.motorola.multimodal, bound by the
 * action com.motorola.multimodal.action.MULTI_MODAL_SEARCH, spoken to over a Messenger), which no
 * machine here has. It keeps its own index of the media provider's images: for each image id, its
 * file name and the labels the gallery's classifier stored for it (gallery_category.db). Message 101
 * returns, in one page, the images whose index text holds every word of the query; 1302 and 1303
 * answer the scan status (the index is complete: nothing is running); 1401 with sync type 1 drops
 * the listed ids, or re-reads the images when none are listed; sync type 3 rebuilds the index.
 * Provider answers ScanContract's calls multi_modal_enable and query_scan_status. Tests register
 * both as a device has them (app.localmedia.SearchResultProviderTest.installMultimodalApp): the
 * package, this service behind the action, Provider under com.motorola.multimodal.scan.
 */
public class MultiModalSearchService extends Service {
    private static final String TAG = "MultiModalStandIn";
    private static final long PARSE_TIME = 300L;
    /** Image id to the lower-case text searched: file name and labels. */
    private static final Map<Integer, String> index = new TreeMap<>();
    /** The images are read on the first request after the service starts, as its first scan. */
    private static boolean indexed;
    private static int searchCount;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            data.setClassLoader(MultiModalSearchService.class.getClassLoader());
            Bundle reply = new Bundle();
            reply.putInt("ret_code", 0);
            synchronized (index) {
                if (!indexed) {
                    rebuild();
                }
                if (msg.what == 101) {
                    search(data.getParcelable("txt2img_data"), reply);
                } else if (msg.what == 1302 || msg.what == 1303) {
                    reply.putBoolean("is_running", false);
                    reply.putInt("total_count", index.size());
                    reply.putInt("parsed_count", index.size());
                    reply.putLong("parsed_time", PARSE_TIME);
                } else if (msg.what == 1401) {
                    sync(data.getParcelable("sync_data"));
                }
            }
            Message answer = Message.obtain(null, msg.what);
            answer.setData(reply);
            try {
                msg.replyTo.send(answer);
            } catch (RemoteException e) {
                Log.w(TAG, "client gone", e);
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (index) {
            indexed = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void search(TextToImgSearchParam param, Bundle reply) {
        ArrayList<Integer> ids = new ArrayList<>();
        String[] words = param.getSearchText().toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (param.getPageIndex() == 0) {
            for (Map.Entry<Integer, String> entry : index.entrySet()) {
                boolean all = true;
                for (String word : words) {
                    all &= entry.getValue().contains(word);
                }
                if (all) {
                    ids.add(entry.getKey());
                }
            }
        }
        reply.putString("match_info", param.getSearchText());
        reply.putString("search_id", param.getSearchId() != null ? param.getSearchId() : String.valueOf(++searchCount));
        reply.putInt("page_count", 1);
        reply.putBoolean("has_next_page", false);
        reply.putIntegerArrayList("img_ids", ids);
    }

    private void sync(SyncDataParam param) {
        if (param.getSyncType() == 1 && !param.getDataIds().isEmpty()) {
            index.keySet().removeAll(param.getDataIds());
        } else {
            rebuild();
        }
    }

    /** Reads every image of the media provider with the labels the gallery stored for it. */
    private void rebuild() {
        indexed = true;
        index.clear();
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                index.put(c.getInt(0), String.valueOf(c.getString(1)).toLowerCase(Locale.ROOT));
            }
        }
        File labels = getDatabasePath("gallery_category.db");
        if (!labels.exists()) {
            return;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(labels.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select img_id, cls_1, cls_2, cls_3, cls_4 from cls_label", null)) {
            while (c.moveToNext()) {
                String text = index.get(c.getInt(0));
                if (text != null) {
                    index.put(c.getInt(0), text + " " + c.getString(1) + " " + c.getString(2) + " "
                            + c.getString(3) + " " + c.getString(4));
                }
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "no labels", e);
        }
    }

    /** The service app's scan provider (authority com.motorola.multimodal.scan). */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            if ("multi_modal_enable".equals(method)) {
                result.putBoolean("result", true);
            } else if ("query_scan_status".equals(method)) {
                synchronized (index) {
                    result.putParcelable("scan_status", new ScanStatus(false, index.size(), index.size(), PARSE_TIME));
                }
            }
            return result;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
