package utils;

import android.text.TextUtils;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes media out of the gallery's groups (the groupmemberships rows of the gallery provider).
 */
public class GroupManager {
    private static final GroupManager INSTANCE = new GroupManager();

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    /** ids: MediaStore ids as "12,15," (a trailing comma is allowed). */
    public int removeFromGroups(String ids) {
        List<String> args = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        // One placeholder per non-blank id: "12,15," gives "?,?". The ids go as arguments, not
        // into the SQL text.
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                args.add(id.trim());
                marks.append(marks.length() == 0 ? "?" : ",?");
            }
        }
        // With no ids no delete runs and 0 rows are reported.
        if (args.isEmpty()) {
            return 0;
        }
        return GalleryAppImpl.getInstance().getContentResolver().delete(
                GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                "media_id IN (" + marks + ")", args.toArray(new String[0]));
    }
}
