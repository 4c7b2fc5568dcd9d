/*
 * Opens location.db as a process-wide singleton and creates its schema: images and videos tables
 * with the MediaStore columns that the sync copies, a location table of geocoded address parts,
 * and two views. The files view merges both media tables with a media_type of 0 or 1, and
 * new_files narrows it to ids not yet resolved in location, which is the queue the geocoding pass
 * reads.
 */
package app.localmedia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.motorola.cn.gallery.app.GalleryAppImpl;

public class LocationDatabaseHelper extends SQLiteOpenHelper {
    private static LocationDatabaseHelper instance;

    private LocationDatabaseHelper(Context context) {
        super(context, "location.db", null, 1);
    }

    public static LocationDatabaseHelper getInstance() {
        return instance;
    }

    static {
        // Built when the class is first loaded, so the application instance must already exist by
        // then.
        instance = new LocationDatabaseHelper(GalleryAppImpl.getInstance());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any failure is only logged, so a partly created schema can remain at version 1, which
        // onUpgrade leaves unchanged.
        try {
            createMediaTable(db, "images");
            createMediaTable(db, "videos");
            createLocationTable(db);
            createViews(db);
        } catch (Exception e) {
            Log.e("LocationDatabaseHelper", e.toString());
        }
    }

    private void createMediaTable(SQLiteDatabase db, String mediaType) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(mediaType);
        sb.append(" (");
        sb.append("_id INTEGER PRIMARY KEY,");
        sb.append("latitude DOUBLE,");
        sb.append("longitude DOUBLE,");
        sb.append("date_added INTEGER,");
        sb.append("datetaken INTEGER,");
        sb.append("date_modified INTEGER,");
        sb.append("_data TEXT);");
        db.execSQL(sb.toString());
    }

    private void createLocationTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE location (");
        sb.append("_id INTEGER PRIMARY KEY,");
        sb.append("locality TEXT,");
        sb.append("admin_area TEXT,");
        sb.append("address TEXT,");
        sb.append("sub_admin TEXT,");
        sb.append("thoroughfare TEXT,");
        sb.append("country TEXT,");
        sb.append("has_address INTEGER DEFAULT NULL,");
        sb.append("media_type INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    private void createViews(SQLiteDatabase db) {
        // SELECT * relies on the column order of createMediaTable; UNION also drops exact
        // duplicate rows.
        db.execSQL("CREATE VIEW files AS select *, 0 AS media_type from images union select *, 1 from videos");
        // An id counts as resolved once location holds an address or has_address = 0.
        db.execSQL("CREATE VIEW new_files AS select * from files where _id not in ( select _id from location where address is not null or has_address = 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
