package util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media ids whose files this process has synced with the cloud. Deleting items drops their
 * records, so that a later file with a reused id is not taken as synced.
 */
public class FileSyncRecord {
    private static final FileSyncRecord INSTANCE = new FileSyncRecord();

    /**
     * A concurrent key set, so adding and removing from several threads needs no lock.
     */
    private final Set<String> syncedIds = ConcurrentHashMap.newKeySet();

    private FileSyncRecord() {
    }

    public static FileSyncRecord getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the records of the ids listed as in an SQL "in" clause, e.g. "(12,15)".
     */
    public void removeRecords(String idList) {
        if (idList == null) {
            return;
        }
        // Brackets are stripped and each piece is trimmed, so "(12, 15)" drops 12 and 15.
        for (String id : idList.replace("(", "").replace(")", "").split(",")) {
            syncedIds.remove(id.trim());
        }
    }
}
