/*
 * Presents a source media set with selected items hidden. Hide and clear requests are queued under
 * a lock and announced through notifyContentChanged. reload later applies them to a list of hidden
 * paths with their source positions. getMediaItems and getMediaItemCount translate visible
 * positions into source positions by skipping those entries, so they rely on that list being
 * sorted by source index. Changes in the source reach this set through onContentDirty, which
 * forwards the notification so reload runs again and re-locates each hidden path.
 */
package album;

import java.util.ArrayList;

public class HiddenItemsList extends MediaSet implements ActivityState {
    /**
     * Wrapped set; every visible item and the item count come from it.
     */
    private final MediaSet source;
    /**
     * Requests not yet applied; every access to this list is synchronized on the list itself.
     */
    private ArrayList<PendingChange> pendingChanges = new ArrayList<PendingChange>();
    /**
     * Hidden paths with their positions in source, sorted by position after each reload.
     */
    private ArrayList<IndexedItem> hiddenItems = new ArrayList<IndexedItem>();

    public HiddenItemsList(Path2 path, MediaSet source) {
        super(path, -1L);
        this.source = source;
        // Registering lets a change in the source call onContentDirty, which in turn triggers a
        // reload here.
        source.addContentListener(this);
    }

    /**
     * Changes are only queued here. hiddenItems is updated later in reload, after
     * notifyContentChanged has triggered a reload.
     */
    private void enqueueChange(int action, Path2 item, int position) {
        PendingChange change = new PendingChange(action, item, position);
        synchronized (pendingChanges) {
            pendingChanges.add(change);
        }
        notifyContentChanged(this);
    }

    @Override
    public int indexOfItem(Path2 path, int hint, boolean isAscending) {
        // Checks a window of ten visible items starting five before the hint, clamped at 0; hint 3
        // searches positions 0 to 9. A path outside the window gives -1.
        int startIndex = Math.max(0, hint - 5);
        ArrayList<MediaItem> items = getMediaItems(startIndex, 10);
        int i = findItemIndex(path, items);
        if (i != -1) {
            return startIndex + i;
        }
        return -1;
    }

    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count, CancelSignal cancelSignal) {
        if (count <= 0) {
            return new ArrayList<MediaItem>();
        }
        int end = start + count - 1;
        int size = hiddenItems.size();
        int start2 = 0;
        // Counts hidden entries lying before visible position start, since entry k sits at visible
        // slot index - k. With hidden source indices 2 and 5 and start 3, entry 0 gives 2 <= 3 and
        // entry 1 gives 4 > 3, so start2 is 1.
        while (start2 < size && hiddenItems.get(start2).index - start2 <= start) {
            start2++;
        }
        int end2 = start2;
        // Counts the further hidden entries inside the requested range. Continuing with count 2
        // (end 4), entry 1 gives 4 <= 4, so end2 is 2.
        while (end2 < size && hiddenItems.get(end2).index - end2 <= end) {
            end2++;
        }
        // Shifts start to a source index and widens the fetch by the hidden entries in range; in
        // the example, source items 4, 5 and 6 are fetched.
        start = start + start2;
        ArrayList<MediaItem> items = source
                .getMediaItems(start, count + (end2 - start2));
        // Removing from the back keeps earlier offsets valid. The example drops offset 1 (source
        // 5), leaving sources 4 and 6 for visible positions 3 and 4.
        for (int i = end2 - 1; i >= start2; i--) {
            items.remove(hiddenItems.get(i).index - start);
        }
        return items;
    }

    @Override
    public int getMediaItemCount() {
        // Counts every hidden entry as present in source; reload drops the entries it cannot find.
        return source.getMediaItemCount() - hiddenItems.size();
    }

    @Override
    public String getName() {
        return source.getName();
    }

    @Override
    public boolean isLoading() {
        return source.isLoading();
    }

    @Override
    public void onContentDirty(MediaSet source) {
        // Forwards the source's notification so that clients of this set also reload.
        notifyContentChanged(source);
    }

    @Override
    public long reload() {
        // If the source version has not advanced past ours and no requests are queued, the old
        // version is returned unchanged.
        boolean dataChanged = source.reload() > dataVersion;
        synchronized (pendingChanges) {
            if (!dataChanged && pendingChanges.isEmpty()) {
                return dataVersion;
            }
            // Actions: 1 hides an item, 2 unhides it, 3 clears all hidden items.
            for (int i = 0, m = pendingChanges.size(); i < m; i++) {
                PendingChange change = pendingChanges.get(i);
                if (change.action == 1) {
                    int n = hiddenItems.size();
                    int j = 0;
                    while (j < n && hiddenItems.get(j).item != change.item) j++;
                    if (j == n) {
                        hiddenItems.add(new IndexedItem(change.item, change.position));
                    }
                } else if (change.action == 2) {
                    // Removes only the first entry with a matching path.
                    int n = hiddenItems.size();
                    for (int j = 0; j < n; j++) {
                        if (hiddenItems.get(j).item == change.item) {
                            hiddenItems.remove(j);
                            break;
                        }
                    }
                } else if (change.action == 3) {
                    hiddenItems.clear();
                }
            }
            pendingChanges.clear();
        }
        // Re-locates each hidden path in the source, 5 items either side of the known range.
        // Entries not found there are dropped. The new list follows source order, which keeps it
        // sorted as getMediaItems requires.
        if (!hiddenItems.isEmpty()) {
            int min = hiddenItems.get(0).index;
            int max = min;
            for (int i = 1; i < hiddenItems.size(); i++) {
                IndexedItem entry = hiddenItems.get(i);
                min = Math.min(entry.index, min);
                max = Math.max(entry.index, max);
            }
            int count = source.getMediaItemCount();
            min = Math.max(min - 5, 0);
            max = Math.min(max + 5, count);
            // max is clamped to the item count and used as an exclusive end, so max - min items
            // are fetched.
            ArrayList<MediaItem> items = source.getMediaItems(min, max - min);
            ArrayList<IndexedItem> newHiddenItems = new ArrayList<IndexedItem>();
            for (int i = 0; i < items.size(); i++) {
                MediaObject mediaItem = items.get(i);
                // Null slots in the fetched list are skipped.
                if (mediaItem == null) continue;
                Path2 path = mediaItem.getPath();
                for (int j = 0; j < hiddenItems.size(); j++) {
                    IndexedItem entry = hiddenItems.get(j);
                    if (entry.item == path) {
                        // Records the fresh source position, then removes the entry from the old
                        // list so it can be matched only once.
                        entry.index = min + i;
                        newHiddenItems.add(entry);
                        hiddenItems.remove(j);
                        break;
                    }
                }
            }
            hiddenItems = newHiddenItems;
        }
        // A new version is issued whenever requests were applied or the source changed, so callers
        // see the update.
        return dataVersion = MediaObject.nextVersionNumber();
    }

    public void hideItem(Path2 path, int position) {
        // position is the item's source index, used as its index until reload re-locates it.
        enqueueChange(1, path, position);
    }

    public void clearHidden() {
        enqueueChange(3, null, 0);
    }

    public int getHiddenCount() {
        return hiddenItems == null ? 0 : hiddenItems.size();
    }

    private static class IndexedItem {
        Path2 item;
        /**
         * A position in source, not a visible position.
         */
        int index;

        public IndexedItem(Path2 item, int index) {
            this.item = item;
            this.index = index;
        }
    }

    private static class PendingChange {
        int action;
        Path2 item;
        int position;

        public PendingChange(int action, Path2 item, int position) {
            this.action = action;
            this.item = item;
            this.position = position;
        }
    }
}
