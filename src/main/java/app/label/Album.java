/*
 * Holds per-image scores for one named album, keyed by image id, plus a separate list of extra
 * image records, and turns both into one display list. getItems lists the scored images first,
 * ordered by score, then the extra items in the order they were added. Above 2000 scores it uses a
 * coarse three-band ordering instead of a full sort. copy and copyFrom carry only the name and
 * scores, not the items, title or search text, and equality compares names ignoring case.
 */
package app.label;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import category.ImageRecord;

public class Album {
    private String group;
    private String label;
    /**
     * Image id to score; putScore on an id already present replaces its score.
     */
    private Map<Long, Float> scores = new HashMap<>();
    private List<ImageRecord> items = new ArrayList<>();
    private String name;

    public Album(String name) {
        this.name = name;
    }

    public void putScore(Long imageId, float score) {
        scores.put(imageId, score);
    }

    public int scoreCount() {
        return scores.size();
    }

    public void addItem(ImageRecord item) {
        items.add(item);
    }

    public void copyFrom(Album album) {
        clearScores();
        if (album != null) {
            this.name = album.name;
            this.scores.putAll(album.scores);
        }
    }

    public List<ImageRecord> getItems() {
        List<ImageRecord> allItems;
        // Scored ids become new ImageRecords built from the id alone and the extra items follow
        // them, so the list length matches getSize.
        if (scores.size() > 0) {
            if (scores.size() > 2000) {
                allItems = sortedByThreshold();
            } else {
                allItems = sortedByScore();
            }
            allItems.addAll(items);
        } else {
            allItems = new ArrayList<>(items);
        }
        return allItems;
    }

    /**
     * A non-Album argument makes the cast fail, and the method then falls back to identity
     * comparison.
     */
    public boolean equals(Object object) {
        try {
            Album that = (Album) object;
            return this.name.equalsIgnoreCase(that.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(object);
    }

    /** The display title: the one set, else the name. */
    public String getTitle() {
        return group != null ? group : name;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The number of images getItems lists. */
    public int getSize() {
        return scores.size() + items.size();
    }

    /**
     * Returns -1 for an id with no score, so callers can't tell that apart from a stored score of
     * -1.
     */
    public float getScore(Long imageId) {
        if (scores.containsKey(imageId)) {
            return scores.get(imageId);
        }
        return -1f;
    }

    public String getSearchText() {
        return label;
    }

    /**
     * Counts only strictly greater scores; an entry equal to the threshold is not counted, the
     * same rule idsAbove uses.
     */
    public int countAbove(float score) {
        int count = 0;
        for (Map.Entry<Long, Float> entry : scores.entrySet()) {
            if (entry.getValue() > score) {
                count++;
            }
        }
        return count;
    }

    public List<Long> idsAbove(float score) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Float> entry : scores.entrySet()) {
            if (entry.getValue() > score) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    public Album copy() {
        Album album = new Album(this.name);
        album.scores.putAll(scores);
        return album;
    }

    public void removeScore(Long imageId) {
        scores.remove(imageId);
    }

    public void clearScores() {
        scores.clear();
    }

    public void setTitle(String group) {
        this.group = group;
    }

    public void setSearchText(String label) {
        this.label = label;
    }

    // Coarse ordering for large albums: scores above 6 first, above 4.5 next, the rest last.
    private List<ImageRecord> sortedByThreshold() {
        List<ImageRecord> allItems = new ArrayList<>();
        // visitIndex counts the entries above 6 placed so far, which is where the next entry
        // between 4.5 and 6 goes. Each band ends up in reverse map order: with A=7, B=5, C=8, D=3
        // visited in turn, the list grows [A], [A,B], [C,A,B], [C,A,B,D].
        int visitIndex = 0;

        for (Map.Entry<Long, Float> entry : scores.entrySet()) {
            long imageId = entry.getKey();
            float score = entry.getValue();
            if (score > 6.0f) {
                visitIndex++;
                allItems.add(0, new ImageRecord(imageId));
            } else if (score > 4.5f) {
                allItems.add(visitIndex, new ImageRecord(imageId));
            } else {
                allItems.add(new ImageRecord(imageId));
            }
        }
        return allItems;
    }

    // Insertion sort by descending score.
    private List<ImageRecord> sortedByScore() {
        List<ImageRecord> allItems = new ArrayList<>();

        for (Map.Entry<Long, Float> entry : scores.entrySet()) {
            long imageId = entry.getKey();
            float score = entry.getValue();
            // Scans to the first placed image with a strictly lower score and inserts before it,
            // so equal scores keep map order: scores 3, 5, 5 give [3], [5,3], [5,5,3]. Each
            // insertion rescans the list, so the cost grows with the square of the score count.
            int i = 0;
            while (i < allItems.size()) {
                long j = allItems.get(i).getId();
                if (score > scores.get(j)) {
                    break;
                }
                i++;
            }
            if (i < allItems.size()) {
                allItems.add(i, new ImageRecord(imageId));
            } else {
                allItems.add(new ImageRecord(imageId));
            }
        }
        return allItems;
    }
}
