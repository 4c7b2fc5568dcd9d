/*
 * Serves shared photo files by path while letting the writer hold readers back. An insert with the
 * prepare flag marks or unmarks a path in a static set. openFile waits on that set until the path
 * is unmarked or ten seconds pass, then opens the file read-only. query reports the file's name
 * and size, and delete and update change nothing.
 */
package com.motorola.cn.gallery.filtershow.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;

/**
 * Hands out the edited photo that is being shared while it is still being written: the editor
 * marks the file as being prepared (insert with "prepare" true) before it saves it and unmarks
 * it once saved; a reader waits until then. The path of the file is the URI's last segment.
 */
public class SharedImageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.motorola.cn.gallery.filtershow.provider.SharedImageProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/image");
    public static final String PREPARE = "prepare";
    private static final long MAX_WAIT_MS = 10000;
    /**
     * Guarded by its own monitor: openFile waits on it and insert notifies through it.
     */
    private static final HashSet<String> preparing = new HashSet<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values != null && values.containsKey(PREPARE)) {
            String path = uri.getLastPathSegment();
            synchronized (preparing) {
                // True marks the path as still being written; false unmarks it and wakes every
                // waiting reader.
                if (values.getAsBoolean(PREPARE)) {
                    preparing.add(path);
                } else {
                    preparing.remove(path);
                    preparing.notifyAll();
                }
            }
        }
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        File file = new File(uri.getLastPathSegment());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // File.length gives 0 when the file does not exist.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getLastPathSegment();
        long end = System.currentTimeMillis() + MAX_WAIT_MS;
        synchronized (preparing) {
            // The loop checks again after each wake, since notifyAll also wakes readers waiting on
            // other paths. The deadline is fixed before waiting, so repeated wakes do not extend
            // it.
            while (preparing.contains(path) && System.currentTimeMillis() < end) {
                try {
                    preparing.wait(end - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    throw new FileNotFoundException("interrupted");
                }
            }
        }
        // Reached once the path is unmarked or the deadline passes; the file is opened read-only
        // whatever mode was asked for.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
