/*
 * Exercises the gallery content provider through a Robolectric ContentResolver. Groups and their
 * memberships are inserted, queried and deleted by URI, and trashed files are stored and filtered.
 * The database helper's upgrade is run on an in-memory database, and an unknown path must throw.
 * setUp runs before every test: it creates the watched folders and registers the provider under
 * its authority, and all helpers then go through the shared resolver. Memberships need a group id,
 * so addMember and countMembers take the id that addGroup returns.
 */
package com.motorola.cn.gallery.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.group.GroupUtils;

@RunWith(RobolectricTestRunner.class)
public class GalleryProvider2Test {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider watches the camera and screenshot folders, which a device has.
        new File(GroupUtils.cameraDir).mkdirs();
        new File(GroupUtils.screenshotsDir).mkdirs();
        // Registers the provider under this authority, so the resolver fetched next routes every
        // URI with that authority to it.
        Robolectric.setupContentProvider(GalleryProvider2.class, "com.motorola.cn.gallery.provider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns the id parsed from the last segment of the returned URI. A null URI fails the test
     * here instead of failing later inside parseId.
     */
    private long addGroup(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        Uri uri = resolver.insert(GalleryContract.GroupsContract.groupsUri, values);
        assertNotNull(uri);
        return ContentUris.parseId(uri);
    }

    /**
     * Returns the insert result unchecked, so callers can assert on a null URI. Every membership
     * in these tests uses the same type value, 2.
     */
    private Uri addMember(long groupId, String path) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("path", path);
        values.put("type", 2);
        return resolver.insert(GalleryContract.GroupMembershipsContract.groupMembershipsUri, values);
    }

    /**
     * Counts the rows whose group_id matches the id given as a selection argument. The cursor is
     * closed by try-with-resources, and a null cursor would throw here instead of giving zero.
     */
    private int countMembers(long groupId) {
        try (Cursor cursor = resolver.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                new String[]{"path"}, "group_id=?", new String[]{String.valueOf(groupId)}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void groupAndItsMembersAreWrittenReadAndDeleted() {
        long groupId = addGroup("Trips");
        try (Cursor cursor = resolver.query(
                ContentUris.withAppendedId(GalleryContract.GroupsContract.groupsUri, groupId),
                new String[]{"title"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Trips", cursor.getString(0));
        }

        assertNotNull(addMember(groupId, "/sdcard/Pictures/a.jpg"));
        assertNotNull(addMember(groupId, "/sdcard/Pictures/b.jpg"));
        assertEquals(2, countMembers(groupId));

        // Deleting by path removes only the a.jpg row, so exactly one row is reported and b.jpg
        // remains, leaving a count of 1.
        assertEquals(1, resolver.delete(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                "path=?", new String[]{"/sdcard/Pictures/a.jpg"}));
        assertEquals(1, countMembers(groupId));
    }

    @Test
    public void aPathJoinsAGroupOnlyOnce() {
        long groupId = addGroup("Pets");
        assertNotNull(addMember(groupId, "/sdcard/Pictures/cat.jpg"));
        // A second insert of the same group and path yields a null URI instead of a second row,
        // which the count of 1 below confirms.
        assertNull(addMember(groupId, "/sdcard/Pictures/cat.jpg"));
        assertEquals(1, countMembers(groupId));
    }

    @Test
    public void aTrashedFileIsWrittenAndReadBack() {
        ContentValues values = new ContentValues();
        values.put("title", "beach.jpg");
        values.put("old_full_path", "/sdcard/Pictures/beach.jpg");
        values.put("is_continuous_image", 1);
        Uri uri = resolver.insert(GalleryContract.TrashFilesContract.trashFilesUri, values);
        assertNotNull(uri);
        // The selection filters on the flag written above, so the row is found only if
        // is_continuous_image was stored as 1.
        try (Cursor cursor = resolver.query(GalleryContract.TrashFilesContract.trashFilesUri,
                new String[]{"old_full_path"}, "is_continuous_image=1", null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("/sdcard/Pictures/beach.jpg", cursor.getString(0));
        }
    }

    @Test
    public void anUpgradeFromVersion6AddsTheTrashAndLocalMediaTables() {
        // A null path creates an in-memory database, so onUpgrade runs on an empty schema with no
        // file on disk.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
        GalleryDatabaseHelper helper = new GalleryDatabaseHelper(RuntimeEnvironment.getApplication());
        // Upgrading from 6 to 8 must create trash_files and the local-media view. A query on
        // either would throw if it were missing, and both must hold no rows.
        helper.onUpgrade(db, 6, 8);
        try (Cursor trash = db.query("trash_files", null, null, null, null, null, null);
             Cursor local = db.query(helper.localMediaViewName(), null, null, null, null, null, null)) {
            assertEquals(0, trash.getCount() + local.getCount());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownPathIsRefused() {
        // No route matches the path nothing under the contract's base URI, and the test passes
        // only if query throws IllegalArgumentException.
        resolver.query(Uri.withAppendedPath(GalleryContract.contentUri, "nothing"), null, null, null, null);
    }
}
