package com.motorola.cn.gallery.database;

import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;

public class GalleryContract {

    public static final Uri contentUri = Uri.parse("content://com.motorola.cn.gallery.provider");

    public static final class GroupsContract implements BaseColumns {
        public static final Uri groupsUri = Uri.withAppendedPath(contentUri, "groups");
        /**
         * A second Uri, for a summary path, sits alongside the plain groups path.
         */
        public static final Uri groupsSummaryUri = Uri.withAppendedPath(contentUri, "groups_summary");
    }

    public static final class GroupMembershipsContract implements BaseColumns {
        public static final Uri groupMembershipsUri = Uri.withAppendedPath(contentUri, "groupmemberships");
    }

    public static final class WhitesContract implements BaseColumns {
        public static final Uri whitesUri = Uri.withAppendedPath(contentUri, "whites");
    }

    public static final class CsBestSelectContract implements BaseColumns {
        public static final Uri csBestSelectUri = Uri.withAppendedPath(contentUri, "csbestselect");
    }

    public static final class VideoEditContract implements BaseColumns {
        public static final Uri videoEditUri = Uri.withAppendedPath(contentUri, "video_edit");

        /**
         * Lists seven of the columns of the video_edit table that the database helper creates; the
         * table's param1 to param3 columns are not included.
         */
        public static final String[] videoEditColumns = new String[]{
                BaseColumns._ID,
                "_data",
                "key",
                "media_type",
                "mult",
                "startUs",
                "endUs"};
    }

    public static final class ShadowVideosContract implements BaseColumns {
        /**
         * This field is not final, but shadowVideoUri below and the helper's ShadowVideoTable
         * constant copy its value when their classes initialize, so reassigning it later does not
         * change them.
         */
        public static String shadowVideoTable = "shadow_videoships";

        public static final String[] shadowVideoColumns = new String[]{
                BaseColumns._ID,
                "_data",
                "media_type",
                "size",
                "modify_data"
        };
        public static final Uri shadowVideoUri = Uri.withAppendedPath(contentUri, shadowVideoTable);
    }

    public static final class TrashFilesContract {
        public static final Uri trashFilesUri = Uri.withAppendedPath(contentUri, "trash_files");
        /**
         * Evaluated once, when the class initializes, from the external storage directory at that
         * moment, and it always ends in a slash.
         */
        public static final String trashFolderPath = Environment.getExternalStorageDirectory() + "/GalleryTrash/";
    }

    public static final class LocalMediaContract implements BaseColumns {
        public static final Uri localMediaUri = Uri.withAppendedPath(contentUri, "local_media");
        public static final Uri localMediaSummaryUri = Uri.withAppendedPath(contentUri, "localmedia_summary");
    }
}
