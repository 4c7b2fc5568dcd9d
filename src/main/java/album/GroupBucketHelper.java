/*
 * Static helpers over the gallery content provider's groups, group-membership, whites,
 * shadow-video and best-choice tables, plus MediaStore. Most methods build a selection, run one
 * query, insert, update, delete or applyBatch through the given ContentResolver, log the result
 * and return a count, Uri, flag or id. Several lookups are two steps: getGroupIdBySystemId turns a
 * system_id into a group _id, and the membership checks and deletes then filter on that id. Some
 * methods take an already parenthesized path list that goes straight into the selection, so
 * callers must pass that format. The class keeps no state between calls.
 */
package album;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.albumsort.AlbumSortManager;
import com.motorola.cn.gallery.database.GalleryContract;
import checks.Assertions;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.ThreadPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupBucketHelper {
    private static final String TAG = "GroupBucketHelper";
    /**
     * Largest number of paths bound in one selection; syncGroupMembershipWithMediaStore splits its
     * work into chunks of this size so each query stays under SQLite's limit on bound parameters.
     */
    private static final int MAX_SELECTION_ARGS = 500;

    /**
     * Doubles every single quote so the value can sit inside a '...' SQL literal, e.g. it's
     * becomes it''s; null and empty strings are returned unchanged.
     */
    public static String escapeSql(String str) {
        if (str != null && !str.isEmpty()) {
            return str.replace("'", "''");
        }

        return str;
    }

    /**
     * Appends each id followed by a comma, then cuts the final character to drop the trailing
     * comma, e.g. [3, 7] gives "3,7". The list must be non-empty: with an empty list the cut
     * removes a character that was already in filter, and on an empty builder setLength(-1)
     * throws.
     */
    public static void appendIds(StringBuilder filter, Collection<Integer> list) {
        for (Integer id : list) {
            filter.append(id).append(',');
        }
        filter.setLength(filter.length() - 1);
    }

    /**
     * Same as appendIds but each path is escaped and wrapped in single quotes, e.g. [a, b'c] gives
     * 'a','b''c'. An empty list likewise removes the last character already in filter.
     */
    public static void appendQuotedPaths(StringBuilder filter, List<String> list) {
        for (String name : list) {
            String safePath = escapeSql(name);
            filter.append("'").append(safePath).append("'").append(',');
        }
        filter.setLength(filter.length() - 1);
    }

    /**
     * Column order matters: loadBucketsByWhite reads _id, title and system_id by index 0, 1 and 2.
     */
    public final static String[] groupColumns = new String[]{
            "_id",
            "title",
            "system_id"};

    public final static String[] bucketColumns = new String[]{
            "bucket_id",
            "display_name"};
    /**
     * Reads groups whose is_white equals isWhite, newest _id first, into BucketEntry objects built
     * from _id and title; the entry's title field is then set from the system_id column.
     * Duplicates, as judged by BucketEntry's equality, are skipped. Returns an empty array when
     * the query yields no cursor, and null when the job is cancelled, so callers must handle both.
     */
    private static BucketHelper.BucketEntry[] loadBucketsByWhite(ThreadPool.JobContext jc, ContentResolver resolver, int isWhite) {
        final Uri uri = GalleryContract.GroupsContract.groupsUri;
        final String sortOrder = "_id DESC";

        Cursor cursor = resolver.query(uri, groupColumns,
                "is_white=" + isWhite, null, sortOrder);
        if (cursor == null) {
            Logger.warn(TAG, "cannot open local database: " + uri);
            return new BucketHelper.BucketEntry[0];
        }

        ArrayList<BucketHelper.BucketEntry> buckets = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                BucketHelper.BucketEntry entry = new BucketHelper.BucketEntry(cursor.getInt(0), cursor.getString(1));
                entry.title = cursor.getString(2);
                Logger.debug(TAG, "loadGroupBucketEntriesFromGroupTable, entry name = " + entry.name + ", entry id = " + entry.bucketId);
                if (!buckets.contains(entry)) {
                    buckets.add(entry);

                }
                // Cancellation is checked after each row; the early return still closes the cursor
                // through the finally block.
                if (jc != null && jc.isCancelled()) {
                    return null;
                }
            }
        } finally {
            Assertions.closeQuietly(cursor);
        }
        return buckets.toArray(new BucketHelper.BucketEntry[buckets.size()]);
    }

    /**
     * Whitelisted groups only, i.e. rows with is_white=1.
     */
    public static BucketHelper.BucketEntry[] loadWhiteBuckets(ThreadPool.JobContext jc, ContentResolver resolver) {
        return loadBucketsByWhite(jc, resolver, 1);

    }

    /**
     * Removes group-membership rows whose path no longer exists in MediaStore. It collects the
     * distinct membership paths, asks MediaStore in chunks which of them still exist, removes
     * those from the set, and deletes memberships for whatever is left, again in chunks. Errors
     * are logged and swallowed, and cancellation at any step returns without deleting.
     */
    public static void syncGroupMembershipWithMediaStore(ContentResolver resolver, ThreadPool.JobContext jc) {
        Cursor groupMemberShipsCursor = null, deleteGroupMemberShipsCursor = null;
        try {//sync MediaStore and GroupMembership
            String[] projection = new String[]{"path"};
            groupMemberShipsCursor = resolver.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri, projection, null, null, null);
            if (groupMemberShipsCursor != null && !jc.isCancelled()) {
                // allPath answers fast membership tests and shrinks as MediaStore matches are
                // found; allPhonePath keeps insertion order so it can be sliced into subLists for
                // chunked queries.
                Set<String> allPath = new HashSet<>();
                List<String> allPhonePath = new ArrayList<>();
                StringBuilder filter = new StringBuilder("(");
                while (groupMemberShipsCursor.moveToNext()) {
                    if (jc.isCancelled()) {
                        return;
                    }
                    String mediaPath = groupMemberShipsCursor.getString(0);
                    if (mediaPath != null && !allPath.contains(mediaPath)) {
                        allPath.add(mediaPath);
                        allPhonePath.add(mediaPath);
                    }
                }
                filter.deleteCharAt(filter.length() - 1);
                filter.append(")");
                //delete items not exist in phone
                Logger.debug(TAG, "need sync count " + allPath.size());
                // No membership paths means nothing to check, so MediaStore is never queried.
                if (allPath.isEmpty()) {
                    return;
                }
                String[] projectionDelete = new String[]{MediaStore.Files.FileColumns.DATA};
                // Chunks are [start, start+500) clipped to the size, e.g. 1203 paths give queries
                // of 500, 500 and 203 paths.
                for (int start = 0; start < allPhonePath.size(); start += MAX_SELECTION_ARGS) {
                    List<String> chunk = allPhonePath.subList(start, Math.min(start + MAX_SELECTION_ARGS, allPhonePath.size()));
                    // Builds one "_data = ? " term per path joined with "or ", so the placeholder
                    // count equals chunk.size() and matches the args array.
                    String selectionDelete = "";
                    for (int i = 0; i < chunk.size(); i++) {
                        if (TextUtils.isEmpty(selectionDelete)) {
                            selectionDelete = selectionDelete + MediaStore.Files.FileColumns.DATA + " = ? ";
                        } else {
                            selectionDelete = selectionDelete + "or " + MediaStore.Files.FileColumns.DATA + " = ? ";
                        }
                    }
                    deleteGroupMemberShipsCursor = resolver.query(MediaStore.Files.getContentUri("external"), projectionDelete,
                            selectionDelete, chunk.toArray(new String[chunk.size()]), null);
                    if (deleteGroupMemberShipsCursor != null && !jc.isCancelled()) {
                        while (deleteGroupMemberShipsCursor.moveToNext()) {
                            if (jc.isCancelled()) {
                                return;
                            }
                            String mediaPath = deleteGroupMemberShipsCursor.getString(0);
                            if (mediaPath != null) {
                                allPath.remove(mediaPath);
                            }
                        }
                        // Closed and nulled inside the loop so the next chunk can reuse the
                        // variable and the finally block does not close it a second time.
                        deleteGroupMemberShipsCursor.close();
                        deleteGroupMemberShipsCursor = null;
                    } else {
                        // A missing MediaStore cursor or a cancel aborts the whole sync.
                        // Continuing would leave every path unmatched and delete all memberships.
                        return;
                    }
                }
                if (jc.isCancelled()) {
                    return;
                }
                Logger.debug(TAG, "need delete groupmembership count " + allPath.size());
                // Every membership path still exists in MediaStore, so nothing is deleted.
                if (allPath.isEmpty()) {
                    return;
                }
                filter.delete(0, filter.length());
                filter.append("(");
                // allPhonePath is refilled with only the paths MediaStore did not return, which
                // are the ones to delete.
                allPhonePath.clear();
                for (String name : allPath) {
                    filter.append("'").append(name).append("',");
                    allPhonePath.add(name);
                }
                //delete item not exist in Mediastore
                if (jc.isCancelled()) {
                    return;
                }
                filter.deleteCharAt(filter.length() - 1);
                filter.append(")");
                int count = 0;
                // Deletes with the same 500-path chunking, using "path = ?" terms, and sums the
                // affected row counts for the log line.
                for (int start = 0; start < allPhonePath.size(); start += MAX_SELECTION_ARGS) {
                    List<String> chunk = allPhonePath.subList(start, Math.min(start + MAX_SELECTION_ARGS, allPhonePath.size()));
                    String selection = "";
                    for (int i = 0; i < chunk.size(); i++) {
                        if (TextUtils.isEmpty(selection)) {
                            selection = selection + "path" + " = ? ";
                        } else {
                            selection = selection + "or " + "path" + " = ? ";
                        }
                    }
                    count += resolver.delete(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                            selection, chunk.toArray(new String[chunk.size()]));
                }
                Logger.debug(TAG, "sync with meidia store delete file size " + count);
            }
        } catch (Exception e) {
            Logger.error(TAG, "syncGropMemberShipWithMediaStore exception ", e);
        } finally {

            if (groupMemberShipsCursor != null)
                groupMemberShipsCursor.close();
            if (deleteGroupMemberShipsCursor != null)
                deleteGroupMemberShipsCursor.close();
        }
    }

    /**
     * Inserts one best-choice row keyed by items_path; the resolver's returned Uri is only logged.
     */
    public static void insertBestChoice(ContentResolver resolver, int bestChoice,String path) {
        ContentValues values = new ContentValues();
        values.put("best_choice", bestChoice);
        values.put("items_path", path);
        Uri uri = resolver.insert(GalleryContract.CsBestSelectContract.csBestSelectUri, values);
        Logger.debug(TAG, "insertCsBestSelect, uri = " + uri);
    }

    /**
     * Resolves the group with system_id 1, returns false if none exists (id -1) or the id is not
     * positive, then reports whether a membership row matches both path and that group id. Query
     * failures are logged and give false.
     */
    public static boolean isInFavoriteGroup(ContentResolver resolver, String paths) {
        boolean result = false;
        int groupId = getGroupIdBySystemId(resolver, 1);
        if(groupId <= 0 ) return false;
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                    new String[]{"_id"},
                    "path=? AND group_id=?",
                    new String[]{paths,String.valueOf(groupId)}, null);
            if (cursor != null) {
                result = cursor.moveToFirst();
            }
        } catch (Exception e) {
            Logger.error(TAG, "query isExistInFavoriteGroup exception ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * paths is concatenated verbatim after "in", so it must already be a parenthesized, quoted
     * list such as ('a','b'); no selection args are bound.
     */
    public static int deleteShadowVideoByPath(ContentResolver resolver, String paths) {
        String where = MediaStore.Files.FileColumns.DATA + " in " + paths;
        int count = resolver.delete(GalleryContract.ShadowVideosContract.shadowVideoUri, where, null);

        Logger.debug(TAG, "deleteShadowVideoShips, count = " + count);
        return count;
    }

    /**
     * Returns best_choice from the first row matching path as a string, or null when there is no
     * row or cursor.
     */
    public static String getBestChoiceByPath(ContentResolver resolver, String path) {
        String result = null;
        Cursor cursor = resolver.query(GalleryContract.CsBestSelectContract.csBestSelectUri,
                new String[]{"best_choice"},
                "items_path=?", new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger.debug(TAG, "queryCsBestSelectByBucketId, path = " + result);
        return result;
    }

    /**
     * Returns the open cursor, or null, directly; the caller owns it and must close it.
     */
    public static Cursor queryAllMembershipPaths(ContentResolver resolver) {
        String[] projection = new String[]{
                "path"};
        final Uri uri = GalleryContract.GroupMembershipsContract.groupMembershipsUri;
        return resolver.query(uri, projection, null, null, null);
    }

    /**
     * Row count over all memberships, using only _id; a missing cursor or any exception yields 0.
     */
    public static int countAllMemberships(ContentResolver resolver) {
        Cursor cursor = null;
        int count = 0;
        try {
            String[] projection = new String[]{"_id"};
            final Uri uri = GalleryContract.GroupMembershipsContract.groupMembershipsUri;
            cursor = resolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Logger.error(TAG, "getAllGroupMemberShipFileCount exception ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the _id of the first group with the given system_id, or -1 when there is no match or
     * no cursor. Callers treat any value of 0 or less as "not found".
     */
    public static int getGroupIdBySystemId(ContentResolver resolver, int systemId) {
        Cursor cursor = resolver.query(GalleryContract.GroupsContract.groupsUri, new String[]{"_id"},
                "system_id=?", new String[]{String.valueOf(systemId)}, null);
        if (cursor != null) {
            int id = -1;
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
            return id;
        }
        return -1;
    }

    /**
     * Deletes memberships for the listed paths in one applyBatch against the gallery provider
     * authority. The selection becomes path in ('p1','p2') and, when groupId is non-empty, also
     * group_id=?. With an empty groupId the paths are removed from every group. Null or empty
     * lists do nothing, and batch failures are logged only.
     */
    public static void batchDeleteGroupMembershipsFromProvider(ContentResolver resolver, ArrayList<String> entrys, String groupId) {
        if (entrys != null && entrys.size() > 0) {
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            sb.append("path");
            sb.append(" in (");
            appendQuotedPaths(sb, entrys);
            sb.append(")");
            String[] args = null;
            if (!TextUtils.isEmpty(groupId)) {
                sb.append(" and ");
                sb.append("group_id");
                sb.append("=?");
                args = new String[] {groupId};

            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(
                    GalleryContract.GroupMembershipsContract.groupMembershipsUri);
            builder.withSelection(sb.toString(), args);
            operations.add(builder.build());
            try {
                Logger.debug(TAG, "batchDeleteGroupMemberShips, applyBatch start");
                resolver.applyBatch("com.motorola.cn.gallery.provider", operations);
                Logger.debug(TAG, "batchDeleteGroupMemberShips, applyBatch end");
            } catch (RemoteException e) {
                Logger.info(TAG, "batchDeleteGroupMemberShips, applyBatch RemoteException");
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                Logger.info(TAG, "batchDeleteGroupMemberShips, applyBatch OperationApplicationException");
                e.printStackTrace();
            }
        }
    }

    /**
     * selection must be a parenthesized list, either literals or placeholders matching
     * selectionArgs. For example "(?,?)" with groupID 5 becomes path in (?,?) and group_id=5. A
     * groupID of 0 or less leaves out the group filter, so matching rows in all groups are
     * deleted.
     */
    public static int deleteMembershipsByPathList(ContentResolver resolver, String selection, String[] selectionArgs, int groupID) {
        selection = "path in " + selection;
        if (groupID > 0) {
            selection = selection + " and group_id=" + groupID;
        }

        int count = resolver.delete(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                selection, selectionArgs);
        Logger.debug(TAG, "batch deleteGroupMemberShips, count = " + count);
        return count;
    }

    /**
     * Removes the path from every group; no group filter is applied.
     */
    public static int deleteMembershipsByPath(ContentResolver resolver, String paths) {
        StringBuilder sb = new StringBuilder();
        sb.append("path");
        sb.append(" =? ");
        String[] args = new String[]{paths};
        int count = resolver.delete(GalleryContract.GroupMembershipsContract.groupMembershipsUri, sb.toString(), args);

        Logger.debug(TAG, "deleteGroupMemberShips, count = " + count);
        return count;
    }

    /**
     * paths must be a parenthesized list as in deleteMembershipsByPathList; true when at least one
     * membership row matches.
     */
    public static boolean hasMembershipForPaths(ContentResolver resolver, String paths) {
        String selection = "path in " + paths;
        boolean exist = false;
        Cursor cursor = resolver.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                new String[]{"_id"}, selection, null, null);
        if (cursor != null) {
            exist = cursor.moveToFirst();
            cursor.close();
        }
        return exist;
    }

    /**
     * Returns -1 without touching the provider for a non-positive group id, so callers can tell an
     * invalid group from a delete that matched 0 rows.
     */
    public static int deleteMembershipByPathAndGroup(ContentResolver resolver, String paths, int groupID) {
        if (groupID <= 0) {
            Logger.warn(TAG, "deleteGroupMemberShips, group_id = " + groupID + ", return!!");
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("path");
        sb.append(" =? ");

        sb.append(" and ");
        sb.append("group_id");
        sb.append(" =? ");

        String[] args = new String[]{paths, String.valueOf(groupID)};

        int count = resolver.delete(GalleryContract.GroupMembershipsContract.groupMembershipsUri, sb.toString(), args);
        Logger.debug(TAG, "deleteGroupMemberShips, count = " + count + ", group_id = " + groupID);
        return count;
    }

    /**
     * Uses system_id 1, the same id isInFavoriteGroup and addToFavoriteGroup use.
     */
    public static void deleteFromFavoriteGroup(ContentResolver resolver, String paths) {
        deleteSystemGroupMemberships(resolver, paths, 1);
    }

    /**
     * onlyVideo limits the check to type 2; otherwise it checks the six listed type values. The
     * args array order must match the placeholders: group id first, then the types. True when any
     * matching row exists; false when there is no cursor.
     */
    public static boolean hasGroupMembersOfType(ContentResolver resolver, int groupID, boolean onlyVideo) {
        StringBuilder sb = new StringBuilder();
        sb.append("group_id").append("=?");
        String[] args;

        boolean has;
        if (onlyVideo) {
            sb.append(" and type=?");
            args = new String[]{String.valueOf(groupID), String.valueOf("2")};
        } else {
            sb.append(" and type in (?,?,?,?,?,?)");
            args = new String[]{String.valueOf(groupID), String.valueOf("4"),
                    String.valueOf("10"), String.valueOf("8"),
                    String.valueOf("6"), String.valueOf("11"), String.valueOf("18")};
        }
        Cursor cursor = resolver.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri, new String[]{"_id"}, sb.toString(), args, null);
        if (cursor != null) {
            has = cursor.moveToFirst();
            cursor.close();
        } else {
            has = false;
        }
        return has;
    }

    /**
     * The system id is computed at call time as getScanProgress() + 1000, e.g. a value of 3 looks
     * up system_id 1003. It must match the value used when addToSystemGroup inserted the row, or
     * the lookup misses.
     */
    public static boolean isInSystemGroup(ContentResolver resolver, String paths) {
        int groupId = getGroupIdBySystemId(resolver, GalleryAppImpl.getInstance().getScanProgress()
                + 1000);
        if (groupId <= 0)
            return false;
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                    new String[]{"_id"},
                    "path=? AND group_id=?",
                    new String[]{paths,String.valueOf(groupId)}, null);
            if (cursor != null) {
                result = cursor.moveToFirst();
            }
        } catch (Exception e) {
            Logger.error(TAG, "query isExistInFavoriteGroup exception ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Uses the same getScanProgress() + 1000 system id as isInSystemGroup and addToSystemGroup.
     */
    public static void deleteFromSystemGroup(ContentResolver resolver, String paths) {
        deleteSystemGroupMemberships(resolver, paths, GalleryAppImpl.getInstance().getScanProgress()
                + 1000);
    }

    /**
     * Returns -1 when no group has this system_id; otherwise returns the count from
     * deleteMembershipByPathAndGroup, which is 0 or more because the id is already known to be
     * positive.
     */
    public static int deleteSystemGroupMemberships(ContentResolver resolver, String path, int systemId) {
        int groupID = getGroupIdBySystemId(resolver, systemId);
        if (groupID <= 0)
            return -1;
        int count = deleteMembershipByPathAndGroup(resolver, path, groupID);

        Logger.debug(TAG, "deleteSystemGroupMemberShips, count = " + count + ", system_id = " + systemId + ", group_id = " + groupID);
        return count;
    }

    /**
     * Every group whose title matches exactly is passed to GroupUtils.deleteGroup one at a time
     * while the cursor is open. The cursor is closed even if a delete throws.
     */
    public static void deleteGroupsByTitle(ContentResolver resolver, String title) {
        Cursor cursor = resolver.query(GalleryContract.GroupsContract.groupsUri, new String[]{"_id"},
                "title=?", new String[]{title},null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                int groupId = cursor.getInt(0);
                GroupUtils.deleteGroup(resolver,groupId);
            }
        } finally {
            Assertions.closeQuietly(cursor);
        }
    }

    /**
     * Inserts a group titled with path, then registers galleryGroupDir + path with
     * AlbumSortManager. The registration runs even if the insert returns a null Uri.
     */
    public static Uri insertGroup(ContentResolver resolver, String path) {
        ContentValues values = new ContentValues();
        values.put("title", path);
        Uri uri = resolver.insert(GalleryContract.GroupsContract.groupsUri, values);
        Logger.debug(TAG, "insertToGroup, uri = " + uri);
        AlbumSortManager.getInstance().addNewGroupAlbum(GroupUtils.galleryGroupDir + path);
        return uri;
    }

    /**
     * The membership row carries system_id 1 rather than a group _id, together with the path and
     * type.
     */
    public static Uri addToFavoriteGroup(ContentResolver resolver, String path,int type) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("system_id", 1);
        values.put("type", type);
        Uri uri = resolver.insert(GalleryContract.GroupMembershipsContract.groupMembershipsUri, values);
        Logger.debug(TAG, "addToFavoriteGroup, uri = " + uri);
        return uri;
    }

    /**
     * Same as addToFavoriteGroup but with system_id 2.
     */
    public static Uri addToVideoGroup(ContentResolver resolver, String path,int type) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("system_id", 2);
        values.put("type", type);
        Uri uri = resolver.insert(GalleryContract.GroupMembershipsContract.groupMembershipsUri, values);
        Logger.debug(TAG, "addToVideoGroup, uri = " + uri);
        return uri;
    }

    /**
     * system_id is read from getScanProgress() + 1000 at insert time; later lookups through
     * isInSystemGroup or deleteFromSystemGroup compute it again and only match while that value is
     * unchanged.
     */
    public static Uri addToSystemGroup(ContentResolver resolver, String path, int type) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("system_id", GalleryAppImpl.getInstance().getScanProgress()
                + 1000);
        values.put("type", type);
        Uri uri = resolver.insert(GalleryContract.GroupMembershipsContract.groupMembershipsUri, values);
        Logger.debug(TAG, "addToFavoriteGroup, uri = " + uri);
        return uri;
    }

    /**
     * Builds _data in ('p1','p2') with escaped quotes and deletes matching shadow-video rows.
     * Returns -1 for a null or empty list, so that case stays distinct from a delete that matched
     * 0 rows.
     */
    public static int deleteShadowVideosByPaths(ContentResolver resolver, List<String> entrys) {
        int count = -1;
        if (entrys != null && entrys.size() > 0) {
            StringBuilder filter = new StringBuilder();
            filter.append(MediaStore.Files.FileColumns.DATA);
            filter.append(" in (");
            appendQuotedPaths(filter, entrys);
            filter.append(")");
            count = resolver.delete(GalleryContract.ShadowVideosContract.shadowVideoUri, filter.toString(), null);

            Logger.debug(TAG, "deleteShadowVideoShips, count = " + count);
        }
        return count;
    }


    /**
     * Handles whites rows for the given bucket ids in two passes. Rows with from_lesafe=1 are kept
     * but updated to is_exist=1 and is_white=0, while rows with from_lesafe=0 are deleted. Each
     * pass has its own try block, so a failed update does not stop the delete. A null or empty
     * list only logs a warning.
     */
    public static void batchDeleteWhiteBuckets(ContentResolver resolver, ArrayList<String> entrys) {
        if (entrys != null && entrys.size() > 0) {
            ArrayList<String> idList = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            sb.append("from_lesafe=1 and ");
            sb.append("bucket_id in (");
            appendQuotedPaths(sb, entrys);
            sb.append(")");
            Logger.debug(TAG, "batchDeleteWhite, sb = " + sb.toString());
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("is_exist", 1);
            contentvalues.put("is_white", 0);

            try {
                Logger.debug(TAG, "batchDeleteWhite, applyBatch start");
                resolver.update(GalleryContract.WhitesContract.whitesUri, contentvalues, sb.toString(), null);
                Logger.debug(TAG, "batchDeleteWhite, applyBatch end");
            } catch (Exception e) {
                Logger.info(TAG, "batchDeleteWhite, applyBatch OperationApplicationException");
                e.printStackTrace();
            }
            // A new builder is needed because the first selection still holds the from_lesafe=1
            // prefix.
            sb = new StringBuilder();
            sb.append("from_lesafe=0 and ");
            sb.append("bucket_id in (");
            appendQuotedPaths(sb, entrys);
            sb.append(")");
            try {
                Logger.debug(TAG, "batchDeleteWhite, applyBatch start");
                resolver.delete(GalleryContract.WhitesContract.whitesUri, sb.toString(), null);
                Logger.debug(TAG, "batchDeleteWhite, applyBatch end");
            } catch (Exception e) {
                Logger.info(TAG, "batchDeleteWhite, applyBatch OperationApplicationException");
                e.printStackTrace();
            }
        }else {
            Logger.warn(TAG, "batchDeleteWhite, entrys = null!!");
        }
    }

    /**
     * Sets is_white to 1 or 0 on every group whose _id is in the list, through one update
     * operation in an applyBatch. Ids are written as quoted literals by appendQuotedPaths.
     * Failures are logged and not rethrown; a null or empty list only logs a warning.
     */
    public static void batchUpdateWhiteBuckets(ContentResolver resolver, ArrayList<String> bucketIds, boolean toWhite) {
        if (bucketIds != null && bucketIds.size() > 0) {
            StringBuilder filter = new StringBuilder();
            filter.append("_id");
            filter.append(" in (");
            appendQuotedPaths(filter, bucketIds);
            filter.append(")");
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<>();
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(GalleryContract.GroupsContract.groupsUri);
            builder.withSelection(filter.toString(), null);
            builder.withValue("is_white", toWhite ? 1 : 0);
            operations.add(builder.build());
            try {
                Logger.info(TAG, "batchUpdateWhite, applyBatch start");
                resolver.applyBatch("com.motorola.cn.gallery.provider", operations);
                Logger.info(TAG, "batchUpdateWhite, applyBatch end");
            } catch (RemoteException e) {
                Logger.info(TAG, "batchUpdateWhite, applyBatch RemoteException");
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                Logger.info(TAG, "batchUpdateWhite, applyBatch OperationApplicationException");
                e.printStackTrace();
            }
        }else {
            Logger.warn(TAG, "batchUpdateWhite, bucketIds = null!!");
        }
    }
    /**
     * True when the group has at least one membership row, false when it has none or the query
     * returns no cursor; the local named empty holds the result of moveToFirst.
     */
    public static boolean hasGroupMembershipExist(ContentResolver resolver, int groupId){
        Cursor cursor = resolver.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri, new String[] {"_id"},"group_id=?",
               new String[]{String.valueOf(groupId)},null);
        if (cursor != null){
            boolean empty = cursor.moveToFirst();
            cursor.close();
            return empty;
        }
        return false;
    }
}
