/*
 * Keeps a local SQLite copy of MediaStore image and video rows, turns their coordinates into
 * geocoded addresses, and groups the results into albums by locality. syncMediaLocations copies
 * new MediaStore rows into the images and videos tables and deletes local rows whose media is
 * gone. processPendingLocations then reads the new_files view and takes each id's coordinates from
 * the synced columns or, when longitude is zero, from the file's EXIF or video metadata, writing
 * one location row per id. A location row with an address or has_address = 0 drops the id from
 * new_files, so the next pass skips it. loadAlbums reads the location table and refills the shared
 * localities set.
 */
package app.localmedia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;

import category.ImageRecord;
import app.label.Album;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationDataManager {
    private static final LocationDataManager instance = new LocationDataManager();
    /**
     * Stays null if compilation throws in the constructor.
     */
    private Pattern coordinatePattern;
    /**
     * Filled by loadAlbums and returned as the live set by getLocalities, not a copy.
     */
    private HashSet<String> localities = new HashSet<>();
    private LocationDatabaseHelper dbHelper = LocationDatabaseHelper.getInstance();

    public LocationDataManager() {
        try {
            // Splits a signed coordinate string into two signed numbers: for "+37.4220-122.0841/"
            // latitude is "+37.4220" and longitude is "-122.0841", because the second group starts
            // at the next plus or minus sign.
            coordinatePattern = Pattern.compile("(?<latitude>(\\+|-)\\d*.\\d*)(?<longitude>(\\+|-)\\d*.\\d*)");
        } catch (Exception e) {
            Log.e("LocationDataManager", e.toString());
        }
    }

    public static LocationDataManager getInstance() {
        return instance;
    }

    public HashSet<String> getLocalities() {
        return localities;
    }

    /**
     * One pending row from new_files; path is set only when the synced longitude is zero, which
     * sends the record to file metadata instead of the stored coordinates.
     */
    class LocationRecord {
        double longitude;
        double latitude;
        int id;
        int mediaType;
        String path;
    }

    /**
     * Marks an id as having no location with has_address = 0, which removes it from new_files so
     * it is not read again.
     */
    private void insertEmptyLocation(int id) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("has_address", 0);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("location", null, values);
    }

    /**
     * getLatLong fills the array as latitude then longitude; values and latLong are the same
     * array. If the file cannot be read, nothing is written, so the id stays in new_files for a
     * later pass.
     */
    private void readExifLocation(int id, String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            float[] latLong = new float[2];
            float[] values = latLong;
            boolean hasLatLong = exifInterface.getLatLong(latLong);
            if (hasLatLong) {
                saveAddress(id, values[0], values[1], 0);
            } else {
                insertEmptyLocation(id);
            }
        } catch (FileNotFoundException e) {
            Log.e("LocationDataManager", "Could not find file to read exif: " + path, e);
        } catch (IOException e) {
            Log.e("LocationDataManager", "Could not read exif from file: " + path, e);
        } catch (Exception e) {
            Log.e("LocationDataManager", "unknown exception " + path, e);
        }

    }

    /**
     * Only an empty metadata string writes an empty location row; a string the pattern does not
     * match writes nothing, so that id remains pending.
     */
    private void readVideoLocation(int id, String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String coordinates = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            if (!TextUtils.isEmpty(coordinates)) {
                Matcher matcher = coordinatePattern.matcher(coordinates);
                if (matcher.find()) {
                    String latitude = matcher.group("latitude");
                    String longitude = matcher.group("longitude");
                    saveAddress(id, Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                } else {
                    Log.d("LocationDataManager", "location format not match");
                }
            } else {
                insertEmptyLocation(id);
            }
        } catch (IOException e) {
            Log.e("LocationDataManager", e.toString());
        } catch (Exception e) {
            Log.d("LocationDataManager", "unknown exception " + e);
        }
    }

    /**
     * Asks the Geocoder for at most one result and stores its parts under the media id. With no
     * result, only has_address = 0 is written, so the id still leaves new_files. If geocoding
     * throws, no row is inserted and the id stays pending.
     */
    private void saveAddress(int id, double latitude, double longitude, int mediaType) {
        try {
            List<Address> addresses = new Geocoder(GalleryAppImpl.getInstance()).getFromLocation(latitude, longitude, 1);

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_id", id);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                values.put("address", address.getAddressLine(0));
                values.put("admin_area", address.getAdminArea());
                values.put("sub_admin", address.getSubAdminArea());
                values.put("locality", address.getLocality());
                values.put("media_type", mediaType);
                values.put("thoroughfare", address.getThoroughfare());
                values.put("country", address.getCountryName());
            } else {
                values.put("has_address", 0);
            }
            db.insert("location", null, values);
        } catch (IOException e) {
            Log.e("LocationDataManager", e.toString());
        } catch (Exception e) {
            Log.e("LocationDataManager", e.toString());
        }
    }

    /**
     * Inserts only MediaStore ids not yet in the local table, then deletes local ids that
     * MediaStore no longer returns from both this table and location. Rows already present are not
     * updated.
     */
    private void syncTable(Uri dataUri, String tableName) {
        // The order must match the column order created for the media tables, because the INSERT
        // below lists no column names and binds by position.
        String[] projection = {
                MediaStore.MediaColumns._ID,
                "latitude",
                "longitude",
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DATA
        };
        ContentResolver contentResolver = GalleryAppImpl.getInstance().getContentResolver();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement("INSERT INTO " + tableName
                + " VALUES(?, ?, ?, ?, ?, ?, ?)");
        Set<Object> allValid = new HashSet<>();
        // The slash escapes the underscore, so paths containing the literal text _BURST are left
        // out.
        try (Cursor cursor = contentResolver.query(dataUri, projection, "_data not like '%/_BURST%' ESCAPE '/' ",
                null, null)) {
            if (null == cursor) {
                return;
            }
            HashSet<Integer> localIds = new HashSet<>();
            try (Cursor c = db.query(tableName, new String[]{MediaStore.MediaColumns._ID}, null, null, null, null,
                    null)) {
                if (c != null) {
                    while (c.moveToNext()) {
                        localIds.add(c.getInt(0));
                    }
                }
            } catch (Exception e) {
                Log.e("LocationDataManager", e.toString());
            }
            // allValid collects every id MediaStore returned, including skipped ones, so the
            // deletion step below keeps them.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                allValid.add(id);
                if (localIds.contains(id)) {
                    continue;
                }
                statement.bindLong(1, cursor.getInt(0));
                statement.bindDouble(2, cursor.getDouble(1));
                statement.bindDouble(3, cursor.getDouble(2));
                statement.bindLong(4, cursor.getLong(3));
                statement.bindLong(5, cursor.getLong(4));
                statement.bindLong(6, cursor.getLong(5));
                statement.bindString(7, cursor.getString(6));
                statement.execute();
                statement.clearBindings();
            }
        } catch (Exception e) {
            Log.e("LocationDataManager", e.toString());
            // Returning here keeps the deletion step from running with an incomplete allValid set,
            // which would delete rows that still exist in MediaStore.
            return;
        }
        //clear removed photo
        Set<Integer> localIds = new HashSet<>();
        try (Cursor c = db.query(tableName, new String[]{MediaStore.MediaColumns._ID}, null, null, null, null,
                null)) {
            while (c.moveToNext()) {
                localIds.add(c.getInt(0));
            }
        } catch (Exception e) {
            Log.e("LocationDataManager", e.toString());
        }
        Log.d("LocationDataManager", "allValid id size " + allValid.size() + " localIds size " + localIds.size());
        // remove valid IDs from local photo IDs
        localIds.removeAll(allValid);
        if (localIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            localIds.stream().forEach(id -> {
                sb.append(id + ",");

            });
            // Removes the trailing comma; reached only when at least one id was appended.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            Log.d("LocationDataManager", "delete condition " + sb.toString());
            try {
                db.delete(tableName, "_id in " + sb.toString(), null);
                db.delete("location", "_id in " + sb.toString(), null);
            } catch (SQLiteException e) {
                Log.e("LocationDataManager", e.toString());
            }
        }
    }

    private static void appendIdValue(StringBuilder sb, Integer id) {
        sb.append(String.valueOf(id));
        sb.append(",");
    }

    /**
     * Rebuilds localities and one Album per distinct locality. Rows come in descending _id order,
     * so each album's items are newest id first, while the order of the albums follows the
     * HashMap. A media_type of 0 builds an image content URI; any other value builds a video URI.
     */
    public List<Album> loadAlbums() {
        localities.clear();
        List<Album> albumList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Map<String, Album> albums = new HashMap<>();
        try (Cursor c = db.query("location", new String[]{"_id", "locality", "media_type"}, "locality not null", null, null, null, "_id DESC, locality ASC", null)) {
            if (null == c) {
                return albumList;
            }
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String locality = c.getString(1);
                int mediaType = c.getInt(2);
                if (!albums.containsKey(locality)) {
                    Album album = new Album(locality);
                    album.setTitle(locality);
                    albums.put(locality, album);
                }
                ImageRecord imageItem = new ImageRecord(id, ContentUris.withAppendedId(mediaType == 0 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                albums.get(locality).addItem(imageItem);
                localities.add(locality);
            }
            albumList.addAll(albums.values());
        } catch (Exception e) {
            Log.e("LocationDataManager", e.toString());
        }
        return albumList;
    }

    /**
     * Reads the whole new_files view into a list, closing the cursor before any location row is
     * written, and only then resolves each record. Stopping the worker or setting flag returns
     * retry, and ids finished so far have already dropped out of new_files.
     */
    public ListenableWorker.Result processPendingLocations(Worker worker, AtomicBoolean flag) {
        List<LocationRecord> needQueryLocation = new LinkedList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            try (Cursor cursor = database.query("new_files", null, null, null, null, null, null)) {
                int idCol = cursor.getColumnIndex("_id");
                int longitudeCol = cursor.getColumnIndex("longitude");
                int latitudeCol = cursor.getColumnIndex("latitude");
                int mediaTypeCol = cursor.getColumnIndex("media_type");
                int dataCol = cursor.getColumnIndex("_data");
                while (cursor.moveToNext()) {
                    LocationRecord locationRecord = new LocationRecord();
                    locationRecord.longitude = cursor.getDouble(longitudeCol);
                    locationRecord.latitude = cursor.getDouble(latitudeCol);
                    locationRecord.id = cursor.getInt(idCol);
                    locationRecord.mediaType = cursor.getInt(mediaTypeCol);
                    if (Math.abs(locationRecord.longitude) < 1E-16) {
                        locationRecord.path = cursor.getString(dataCol);
                    }
                    needQueryLocation.add(locationRecord);
                    // && binds tighter than ||, so flag is checked even when worker is null.
                    if (null != worker && worker.isStopped() || flag.get()) {
                        Log.d("LocationDataManager", "queryLocation stopped, it will retry next time");
                        return ListenableWorker.Result.retry();
                    }
                }
            }
        } catch (SQLiteException e) {
            Log.e("LocationDataManager", "queryLocation " + e.toString());
            return ListenableWorker.Result.retry();
        }
        int i = 0;
        for (LocationRecord record : needQueryLocation) {
            if (null != worker && worker.isStopped() || flag.get()) {
                Log.d("LocationDataManager", "queryLocation stopped, it will retry next time");
                return ListenableWorker.Result.retry();
            }
            // i is incremented before the test, so progress is logged at 100, 200, and so on.
            if (++i % 100 == 0) {
                Log.d("LocationDataManager", "process " + i + " ...");
            }
            if (null != record.path) {
                if (record.mediaType == 0) {
                    readExifLocation(record.id, record.path);
                } else {
                    readVideoLocation(record.id, record.path);
                }
            } else {
                saveAddress(record.id, record.latitude, record.longitude, record.mediaType);
            }
        }
        return ListenableWorker.Result.success();
    }

    /**
     * Expects a non-empty set: with no ids the condition becomes "_id in )", which SQLite rejects
     * and the catch only logs. Only the location table is touched, not images or videos.
     */
    public void removeDeletedLocations(HashSet<Integer> deletedLocalIds) {
        StringBuilder condition = new StringBuilder();
        condition.append("(");
        deletedLocalIds.forEach(id -> appendIdValue(condition, id));
        condition.deleteCharAt(condition.length() - 1).append(")");
        String clause = MediaStore.MediaColumns._ID + " in " + condition.toString();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            int rows = database.delete("location", clause,
                    null);
            Log.d("LocationDataManager", "need remove " + deletedLocalIds.size() + ", real remove " + rows);
        } catch (SQLiteException e) {
            Log.e("LocationDataManager", "removeDeletedPhotos " + e.toString());
        }
    }

    /**
     * Images are synced before videos; each table is synced and pruned on its own.
     */
    public void syncMediaLocations() {
        syncTable(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "images");
        syncTable(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "videos");
    }
}
