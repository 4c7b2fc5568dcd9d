/*
 * Checks with Robolectric that a BucketAlbum built for a group lists exactly the group's members,
 * newest first. The test writes three small JPEGs with set modification times into a temporary
 * tree and has the MediaStore provider scan them. It then registers the gallery provider and
 * inserts a group holding two of the files. Finally it reads the album's count and item list.
 */
package album;

import com.motorola.cn.gallery.TestApp;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import com.motorola.cn.gallery.database.GalleryContract;
import com.motorola.cn.gallery.database.GalleryProvider2;

import app.group.GroupUtils;

import core.GalleryApp;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class BucketAlbumTest {

    /**
     * Creates the parent folders, writes a blank 16 by 12 RGB JPEG and sets its modification time;
     * these times give the expected order.
     */
    private static File jpeg(File file, long time) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(time);
        return file;
    }

    /** A widget's album shows the pictures its group holds, newest first, and nothing else. */
    @Test
    public void widgetGroupListsItsMembersNewestFirst() throws Exception {
        TestApp.workManager();
        File root = Files.createTempDirectory("media").toFile();
        File old = jpeg(new File(root, "Pictures/Trips/old.jpg"), 1_500_000_000_000L);
        File recent = jpeg(new File(root, "Pictures/Pets/recent.jpg"), 1_600_000_000_000L);
        // other.jpg is the newest file but not a member, so the test fails if the album lists the
        // whole folder instead of the group.
        jpeg(new File(root, "Pictures/Pets/other.jpg"), 1_700_000_000_000L);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).scanFolder(root);
        // The provider watches the camera and screenshot folders, which a device has.
        new File(GroupUtils.cameraDir).mkdirs();
        new File(GroupUtils.screenshotsDir).mkdirs();
        Robolectric.setupContentProvider(GalleryProvider2.class, "com.motorola.cn.gallery.provider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues group = new ContentValues();
        group.put("title", "widget");
        // The id parsed from the inserted group's URI serves both as the album path's child and as
        // the album's bucket id.
        int groupId = (int) ContentUris.parseId(resolver.insert(GalleryContract.GroupsContract.groupsUri, group));
        for (File member : new File[]{old, recent}) {
            ContentValues values = new ContentValues();
            values.put("group_id", groupId);
            values.put("path", member.getAbsolutePath());
            values.put("type", 2);
            resolver.insert(GalleryContract.GroupMembershipsContract.groupMembershipsUri, values);
        }

        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        BucketAlbum album = new BucketAlbum(Path2.fromString("/local/all").getChild(groupId), app, groupId,
                MediaObject.MEDIA_TYPE_ALL, "widget", "0");

        // Two members are stored and two items come back. recent.jpg (1.6e12) must come before
        // old.jpg (1.5e12).
        assertEquals(2, album.getMediaItemCount());
        assertEquals("recent.jpg", ((ImageItem2) album.getMediaItems(0, 10).get(0)).getFileName());
        assertEquals("old.jpg", ((ImageItem2) album.getMediaItems(0, 10).get(1)).getFileName());
    }
}
