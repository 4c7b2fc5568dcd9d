/*
 * Sorts the items of a MediaSet into tag groups and serves each group's item paths, title and
 * representative item by slot index. groupItems walks the set and puts items without tags into an
 * untagged group whose title comes from resources. Tagged items are looked up in a TreeMap keyed
 * by MediaTag. The slot array is the map's values in key order, followed by the untagged group
 * only when it holds items. The getters index into that array, so groupItems must run before them.
 */
package album;

import android.content.Context;
import android.content.res.Resources;

import com.motorola.cn.gallery.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Groups media items by their tags.
 */
public class TagGroupProvider extends MediaGrouping {

    /**
     * Null until groupItems runs. Afterwards each group's index field equals its position here.
     */
    private TagGroup[] groups;
    private String untaggedLabel;
    private Context context;

    public TagGroupProvider(Context context) {
        Resources res = context.getResources();
        untaggedLabel = res.getString(R.string.untagged);
        this.context = context;
    }

    @Override
    public ArrayList<Path2> getItems(int slotIndex) {
        return groups[slotIndex].items;
    }

    @Override
    public MediaItem getItem(int slotIndex) {
        return groups[slotIndex].getRepresentative();
    }

    @Override
    public String getTitle(int slotIndex) {
        return groups[slotIndex].title;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public void groupItems(MediaSet mediaSet) {
        // TreeMap keeps its keys in MediaTag order, and that order becomes the slot order.
        final TreeMap<MediaTag, TagGroup> groupMap = new TreeMap<MediaTag, TagGroup>();
        final TagGroup untagged = new TagGroup(untaggedLabel);

        mediaSet.enumerateMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem media) {
                MediaTag[] tags = media.getTags();
                // Each tag passes its own position, so the group can read that tag back from the
                // item. Untagged items pass -1.
                if (tags != null && tags.length != 0) {
                    for (int i = 0; i < tags.length; i++) {
                        MediaTag tagId = tags[i];
                        TagGroup group = groupMap.get(tagId);
                        Objects.requireNonNull(group);
                        group.addItem(media, i);
                    }
                } else {
                    untagged.addItem(media, -1);
                }
            }
        });

        final int groupNum = groupMap.size();
        // Sized for the map's groups plus one slot when untagged has items. toArray fills this
        // array because it is large enough, leaving the last slot for untagged. For example, 3 tag
        // groups and 2 untagged items give length 4, with untagged at index 3.
        groups = new TagGroup[groupNum + (untagged.getCount() > 0 ? 1 : 0)];
        groups = (TagGroup[]) groupMap.values().toArray(groups);

        if (untagged.getCount() > 0) {
            groups[groupNum] = untagged;
        }

        // Indexes are set after the array is final, so each group's index matches its slot, and
        // getRepresentative passes it to the wrapper.
        for (int i = 0; i < groups.length; i++) {
            groups[i].index = i;
        }
    }

    private class TagGroup {

        public TagGroup(String title) {
            this.title = title;
        }

        public void addItem(MediaItem media, int position) {
            Path2 path = media.getMediaPath();
            items.add(path);

            MediaTag[] tags = media.getTags();
            if (tags != null) {
                MediaTag tag = tags[position];
                if (representative == null) {
                    representative = media;

                    throw null;
                }
                throw null;
            }
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Wraps through TagItemHelper with this slot's index when shouldWrap says so. Returns null
         * while the group has no representative.
         */
        public MediaItem getRepresentative() {
            if (representative != null) {
                if (tagging.TagItemHelper.shouldWrap(representative)) {
                    return tagging.TagItemHelper.wrap(context, representative, index);
                }

                return representative;
            }
            return null;
        }

        MediaItem representative;
        ArrayList<Path2> items = new ArrayList<Path2>();
        String title;
        int index;

    }

}
