/*
 * Searches the location table for rows where any of six address columns contains the first
 * keyword, and groups the matches into albums named by the matching text. Columns are checked in
 * the order sub_admin, admin_area, locality, address, thoroughfare, country, and the first match
 * becomes the album key. Rows matching the same text therefore share one album. Each row adds an
 * ImageRecord whose URI points into the MediaStore image or video collection according to
 * media_type. Errors are logged, and the albums built so far are returned.
 */
package app.localmedia;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import category.ImageRecord;
import app.label.Album;

public class LocationDataLoader extends SearchDataLoader {
    private final LocationDatabaseHelper database = LocationDatabaseHelper.getInstance();

    @Override
    public List<Album> load(String[] keywords) {
        List<Album> albums = new ArrayList<>();

        final SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        // LIKE with % on both sides is a substring match; only keywords[0] is used, and any % or _
        // in it acts as a wildcard.
        String search = "%" + keywords[0] + "%";
        // Sorting by sub_admin, then newest id first, sets the album order, since each album is
        // appended when its word is first seen.
        try (Cursor cursor = sqLiteDatabase.query(
                "location",
                null,
                "thoroughfare like ? or locality like ? or sub_admin like ? or address like ? or country like ? or admin_area like ? ",
                new String[]{search, search, search, search, search, search},
                null, null,
                "sub_admin, _id DESC",
                null)) {
            if (cursor == null) {
                return albums;
            }
            Log.d("LocationDataLoader", "location count " + cursor.getCount());
            String[] columns = new String[]{
                    "sub_admin",
                    "admin_area",
                    "locality",
                    "address",
                    "thoroughfare",
                    "country"
            };
            int[] indexs = new int[columns.length];
            for (int i = 0; i < indexs.length; ++i) {
                indexs[i] = cursor.getColumnIndex(columns[i]);
            }
            int idIndex = cursor.getColumnIndex("_id");
            int isVideoIndex = cursor.getColumnIndex("media_type");

            String word;
            int isVideo;
            int id;
            HashMap<String,Album> map = new HashMap<>();
            while (cursor.moveToNext()) {
                id = cursor.getInt(idIndex);
                word = "";
                for (int index : indexs) {
                    String value = cursor.getString(index);
                    // String.contains is case-sensitive while SQLite LIKE ignores ASCII case. A
                    // row returned by the query with no case-exact match leaves word empty and is
                    // skipped below.
                    if (value != null && value.contains(keywords[0])) {
                        word = value;
                        break;
                    }
                }
                isVideo = cursor.getInt(isVideoIndex);
                if(!TextUtils.isEmpty(word)) {
                    Album album = null;
                    // The map keeps exactly one album per distinct word while the list keeps
                    // first-seen order.
                    if (!map.containsKey(word)) {
                        album = new Album(word);
                        album.setName(word);
                        albums.add(album);
                        map.put(word,album);
                    }else{
                        album = map.get(word);
                    }
                    // media_type 0 selects the image collection and any other value the video one;
                    // id 42 with type 0 gives the images URI ending in /42.
                    Uri uri = ContentUris.withAppendedId(isVideo == 0 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    album.addItem(new ImageRecord(id, uri));
                }
            }
        }catch (Exception e){
            Log.e("LocationDataLoader", e.toString());
        }
        return albums;
    }
}
