/*
 * Fills an in-memory SQLite table from image and video files on disk and serves it through the
 * media content URIs. scanFolder walks the folder tree with collect, and scanFile reads each file
 * through mimeTypeOf, readBoxes, degreesOf and parseExifDate. Each row is upserted on its unique
 * _data path, so scanning a file again replaces its row. query, update, delete and openFile all
 * build their filter with where(), and each change is passed to notifyChange. onCreate must have
 * run before scanFolder, because it creates the helper.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for Android's media provider (the "media" authority behind android.provider.MediaStore),
 * which Robolectric does not have. One SQLite table "files" holds the rows; content://media/<volume>/
 * images/media, video/media and file are views of it by media_type. Rows come from scanFolder(), which
 * reads each image and video file under a folder as the platform's media scanner does: size, dates,
 * MIME type, for images the dimensions (BitmapFactory bounds) and EXIF orientation and date taken, and
 * for videos the duration, width and height from the MP4 header boxes (moov/mvhd, trak/tkhd).
 * Queries honour the "limit" query parameter, the QUERY_ARG_SQL_* arguments (group by, having, limit)
 * and QUERY_ARG_MATCH_TRASHED; trashed rows are left out unless asked for; deleting a row deletes its
 * file; openFile opens the file of a row's URI (trashed rows too); every change is notified on the table's URI. Register it with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * MediaStore.AUTHORITY), then call scanFolder(root).
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private static final int IMAGES = 1;
    private static final int IMAGES_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;
    private static final int FILES = 5;
    private static final int FILES_ID = 6;
    private static final long TRASH_DAYS_MS = 30L * 24 * 3600 * 1000;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGES_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", FILES_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper has no file name, so SQLite keeps the table in memory and every row is lost
        // with this provider instance, unlike the platform provider, whose database persists.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "_data TEXT UNIQUE,"
                        + "_display_name TEXT,"
                        + "title TEXT,"
                        + "media_type INTEGER NOT NULL DEFAULT 0,"
                        + "mime_type TEXT,"
                        + "bucket_id INTEGER,"
                        + "bucket_display_name TEXT,"
                        + "relative_path TEXT,"
                        + "volume_name TEXT,"
                        + "datetaken INTEGER,"
                        + "date_added INTEGER,"
                        + "date_modified INTEGER,"
                        + "orientation INTEGER NOT NULL DEFAULT 0,"
                        + "latitude REAL,"
                        + "longitude REAL,"
                        + "description TEXT,"
                        + "width INTEGER,"
                        + "height INTEGER,"
                        + "_size INTEGER,"
                        + "duration INTEGER,"
                        + "resolution TEXT,"
                        + "is_trashed INTEGER NOT NULL DEFAULT 0,"
                        + "date_expires INTEGER,"
                        + "is_pending INTEGER NOT NULL DEFAULT 0,"
                        + "is_favorite INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Adds a row for every image and video file under root (the storage root); returns how many. */
    public int scanFolder(File root) {
        int count = 0;
        ArrayList<File> files = new ArrayList<>();
        collect(root, files);
        for (File file : files) {
            if (scanFile(root, file) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Every file is collected, hidden ones and those under a folder holding .nomedia included,
     * unlike the platform scanner, which keeps such files out of the image and video collections.
     */
    private static void collect(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    /** Adds or refreshes the row of one file; returns its content URI, or null if not media. */
    public Uri scanFile(File root, File file) {
        // The type comes from the file's first bytes, not from its extension as the platform
        // scanner takes it, so a file with no recognised signature is skipped whatever its name.
        String mimeType = mimeTypeOf(file);
        if (mimeType == null) {
            return null;
        }
        boolean isImage = mimeType.startsWith("image/");
        File parent = file.getParentFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String rootPath = root.getAbsolutePath();
        String parentPath = parent.getAbsolutePath();
        String relative = parentPath.length() > rootPath.length()
                ? parentPath.substring(rootPath.length() + 1) + "/" : "";

        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("media_type", isImage ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        values.put("mime_type", mimeType);
        values.put("bucket_id", parentPath.toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        values.put("relative_path", relative);
        values.put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY);
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        long dateTaken = file.lastModified();
        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("width", options.outWidth);
            values.put("height", options.outHeight);
            try {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                values.put("orientation", degreesOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)));
                long exifTime = parseExifDate(exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
                if (exifTime > 0) {
                    dateTaken = exifTime;
                }
            } catch (IOException e) {
                // An unreadable EXIF block leaves orientation 0 and the file time as date taken.
            }
        } else {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                readBoxes(in, 0, in.length(), values);
            } catch (IOException e) {
                // A cut-off header leaves what was read.
            }
        }
        Integer width = values.getAsInteger("width");
        if (width != null && width > 0) {
            values.put("resolution", width + "\u00d7" + values.getAsInteger("height"));
        }
        values.put("datetaken", dateTaken);

        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Uri base = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        notifyChange(base);
        return ContentUris.withAppendedId(base, id);
    }

    /**
     * Reads the boxes of an MP4 (or 3GP, QuickTime) file between start and end: moov/mvhd gives the
     * duration in its timescale, the first trak/tkhd with a size gives the width and height
     * (16.16 fixed point, the box's last eight bytes).
     */
    private static void readBoxes(RandomAccessFile in, long start, long end, ContentValues values)
            throws IOException {
        long at = start;
        while (at + 8 <= end) {
            in.seek(at);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, java.nio.charset.StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < header || at + size > end) {
                return;
            }
            if (name.equals("moov") || name.equals("trak")) {
                readBoxes(in, at + header, at + size, values);
            } else if (name.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale > 0) {
                    values.put("duration", duration * 1000 / timescale);
                }
            } else if (name.equals("tkhd") && !values.containsKey("width")) {
                in.seek(at + size - 8);
                int width = in.readInt() >>> 16;
                int height = in.readInt() >>> 16;
                if (width > 0 && height > 0) {
                    values.put("width", width);
                    values.put("height", height);
                }
            }
            at += size;
        }
    }

    private static int degreesOf(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static long parseExifDate(String s) {
        if (s == null) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        try {
            return format.parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The MIME type read from the file's first bytes, as the scanner's sniffing does. */
    static String mimeTypeOf(File file) {
        byte[] head = new byte[12];
        int n;
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            n = in.read(head);
        } catch (IOException e) {
            return null;
        }
        if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "image/gif";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "image/webp";
        }
        if (n >= 12 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            String brand = new String(head, 8, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if (brand.startsWith("heic") || brand.startsWith("heix") || brand.startsWith("mif1")) {
                return "image/heif";
            }
            if (brand.startsWith("3gp")) {
                return "video/3gpp";
            }
            if (brand.startsWith("qt")) {
                return "video/quicktime";
            }
            return "video/mp4";
        }
        if (n >= 4 && (head[0] & 0xff) == 0x1a && (head[1] & 0xff) == 0x45 && (head[2] & 0xff) == 0xdf
                && (head[3] & 0xff) == 0xa3) {
            return "video/webm";
        }
        return null;
    }

    private static String typeSelection(Uri uri, int match) {
        switch (match) {
            case IMAGES:
            case IMAGES_ID:
                return "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case VIDEO:
            case VIDEO_ID:
                return "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case FILES:
            case FILES_ID:
                return null;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Only the trash filter is applied: rows with is_pending=1 come back like any other, unlike
     * the platform provider, which leaves pending items out unless QUERY_ARG_MATCH_PENDING asks
     * for them.
     */
    private static String where(Uri uri, int match, String selection, int matchTrashed) {
        ArrayList<String> parts = new ArrayList<>();
        String type = typeSelection(uri, match);
        if (type != null) {
            parts.add(type);
        }
        if (match == IMAGES_ID || match == VIDEO_ID || match == FILES_ID) {
            parts.add("_id=" + ContentUris.parseId(uri));
        }
        if (matchTrashed == MediaStore.MATCH_EXCLUDE) {
            parts.add("is_trashed=0");
        } else if (matchTrashed == MediaStore.MATCH_ONLY) {
            parts.add("is_trashed=1");
        }
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        Bundle args = queryArgs == null ? Bundle.EMPTY : queryArgs;
        String limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit == null && args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + ","
                    + args.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        return query(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(ContentResolver.QUERY_ARG_SQL_GROUP_BY),
                args.getString(ContentResolver.QUERY_ARG_SQL_HAVING),
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
                args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_EXCLUDE), limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return query(uri, projection, selection, selectionArgs, null, null, sortOrder,
                MediaStore.MATCH_EXCLUDE, null);
    }

    private Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                         String groupBy, String having, String sortOrder, int matchTrashed, String limit) {
        int match = MATCHER.match(uri);
        if (uri.getPathSegments().contains("thumbnails")) {
            // The legacy thumbnail tables hold no rows: thumbnails are made on demand.
            return new android.database.MatrixCursor(projection == null ? new String[0] : projection);
        }
        if (limit == null) {
            limit = uri.getQueryParameter("limit");
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection,
                where(uri, match, selection, matchTrashed), selectionArgs, groupBy, having, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Always null here, unlike the platform provider, which gives a MIME type for its media URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The values are stored as given, so no _data path or file is made and openFile on the new row
     * fails, unlike the platform provider, which picks a path from the display name and relative
     * path.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match == IMAGES) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (match == VIDEO) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else if (match != FILES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long now = System.currentTimeMillis();
        if (!row.containsKey("date_added")) {
            row.put("date_added", now / 1000);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now / 1000);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, Bundle extras) {
        Bundle args = extras == null ? Bundle.EMPTY : extras;
        return update(uri, values, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return update(uri, values, selection, selectionArgs, MediaStore.MATCH_INCLUDE);
    }

    /**
     * No caller permission or ownership is checked before a row is changed or trashed, unlike the
     * platform provider.
     */
    private int update(Uri uri, ContentValues values, String selection, String[] selectionArgs,
                       int matchTrashed) {
        ContentValues row = new ContentValues(values);
        // Trashing sets the expiry 30 days on, as the platform does; restoring clears it.
        Integer trashed = row.getAsInteger("is_trashed");
        if (trashed != null && !row.containsKey("date_expires")) {
            if (trashed == 1) {
                row.put("date_expires", (System.currentTimeMillis() + TRASH_DAYS_MS) / 1000);
            } else {
                row.putNull("date_expires");
            }
        }
        String where = where(uri, MATCHER.match(uri), selection, matchTrashed);
        if (trashed != null) {
            moveTrashedFiles(where, selectionArgs, trashed == 1, row.getAsLong("date_expires"));
        }
        int count = helper.getWritableDatabase().update(TABLE, row, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * As the platform does, a trashed file is renamed to ".trashed-<expiry>-<name>" in its folder,
     * and a restored one gets its name back.
     */
    private void moveTrashedFiles(String where, String[] selectionArgs, boolean trash, Long expires) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "_data", "is_trashed"}, where, selectionArgs,
                null, null, null)) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || (cursor.getInt(2) == 1) == trash) {
                    continue;
                }
                File file = new File(path);
                String name = file.getName();
                String moved = trash ? ".trashed-" + (expires == null ? 0 : expires) + "-" + name
                        : name.replaceFirst("^\\.trashed-\\d+-", "");
                File target = new File(file.getParentFile(), moved);
                if (file.renameTo(target)) {
                    ContentValues data = new ContentValues();
                    data.put("_data", target.getPath());
                    db.update(TABLE, data, "_id=?", new String[]{cursor.getString(0)});
                }
            }
        }
    }

    @Override
    public int delete(Uri uri, Bundle extras) {
        Bundle args = extras == null ? Bundle.EMPTY : extras;
        return delete(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return delete(uri, selection, selectionArgs, MediaStore.MATCH_INCLUDE);
    }

    /** The file of the row at uri (.../images/media/<id>, .../video/media/<id>, .../file/<id>). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match != IMAGES_ID && match != VIDEO_ID && match != FILES_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String path = null;
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_data"},
                where(uri, match, null, MediaStore.MATCH_INCLUDE), null, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** Deletes the rows and, as the platform does, their files. */
    private int delete(Uri uri, String selection, String[] selectionArgs, int matchTrashed) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(uri, MATCHER.match(uri), selection, matchTrashed);
        try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, where, selectionArgs,
                null, null, null)) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    new File(path).delete();
                }
            }
        }
        int count = db.delete(TABLE, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
            // As the device's provider does, a change on a volume shows on the "external" volume's
            // URIs and on its files collection too.
            String volume = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
            if (!MediaStore.VOLUME_EXTERNAL.equals(volume)) {
                context.getContentResolver().notifyChange(Uri.parse(uri.toString().replaceFirst(
                        "/" + volume + "/", "/" + MediaStore.VOLUME_EXTERNAL + "/")), null);
            }
            Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            if (!uri.toString().startsWith(files.toString())) {
                context.getContentResolver().notifyChange(files, null);
            }
        }
    }
}
