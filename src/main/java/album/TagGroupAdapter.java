/*
 * Sorts the items of a media set into groups by tag. load visits every item, files its path under
 * each of its tags, and collects items with no tags separately. Tag groups come out in the string
 * order of their names, followed by one group of untagged items under a localized label when any
 * exist. The group getters read the lists that load builds, so load must run first.
 */
package album;

import android.content.Context;

import com.motorola.cn.gallery.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class TagGroupAdapter extends GroupAdapterBase {
    private ArrayList<ArrayList<Path2>> groups;
    private String[] tagNames;
    private String untaggedLabel;

    public TagGroupAdapter(Context context) {
        untaggedLabel = context.getResources().getString(R.string.untagged);
    }

    @Override
    public ArrayList<Path2> getGroup(int index) {
        return groups.get(index);
    }

    @Override
    public String getGroupName(int index) {
        return tagNames[index];
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public void load(MediaSet mediaSet) {
        // TreeMap orders tag names by String.compareTo, so "Beach" sorts before "beach".
        final TreeMap<String, ArrayList<Path2>> tagGroup = new TreeMap<String, ArrayList<Path2>>();
        final ArrayList<Path2> untagged = new ArrayList<Path2>();

        mediaSet.visitItems(new MediaSet.ItemVisitor() {
            @Override
            public void visit(int index, MediaItem item) {
                Path2 path = item.getPath();
                String[] tags = item.getTags();
                if (tags == null || tags.length == 0) {
                    untagged.add(path);
                    return;
                }
                // An item with several tags is added to each of their groups, and a tag repeated
                // on one item adds the path twice.
                for (int i = 0; i < tags.length; i++) {
                    ArrayList<Path2> itemPaths = tagGroup.get(tags[i]);
                    if (itemPaths == null) {
                        itemPaths = new ArrayList<Path2>();
                        tagGroup.put(tags[i], itemPaths);
                    }
                    itemPaths.add(path);
                }
            }
        });

        int groupCount = tagGroup.size();
        groups = new ArrayList<ArrayList<Path2>>();
        // There is one extra name slot only when untagged items exist. With tags "b" and "a" plus
        // one untagged item, the names are a, b and untaggedLabel.
        tagNames = new String[groupCount + (untagged.size() > 0 ? 1 : 0)];

        int tagIndex = 0;
        for (Map.Entry<String, ArrayList<Path2>> entry : tagGroup.entrySet()) {
            tagNames[tagIndex++] = entry.getKey();
            groups.add(entry.getValue());
        }

        if (untagged.size() > 0) {
            tagNames[tagIndex++] = untaggedLabel;
            groups.add(untagged);
        }
    }
}
