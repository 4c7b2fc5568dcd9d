/*
 * Keeps a process-wide list of up to ten recent search terms in an access-ordered map and mirrors
 * it to a private text file, one term per line. add and clear rewrite the file after each change;
 * load merges the file's lines into the map and returns the terms from least to most recently
 * used.
 */
package app.localmedia;

import android.content.Context;
import android.text.TextUtils;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.group.Logger;

public class SearchHistory {
    private static final SearchHistory INSTANCE = new SearchHistory();

    // Access-ordered map that keeps only the 10 most recently used entries
    private LinkedHashMap<String, Integer> history = new LinkedHashMap<String, Integer>(10, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            // Once an insert pushes the size past 10, the least recently used term is evicted.
            return size() > 10;
        }
    };

    private SearchHistory() {
    }

    public static SearchHistory getInstance() {
        return INSTANCE;
    }

    /**
     * Used by load to replay file lines without rewriting the file.
     */
    private void addEntry(String k) {
        history.put(k, 0);
    }

    public synchronized void add(String k) {
        if (TextUtils.isEmpty(k))
            return;
        // Re-adding an existing term moves it to the most recent end instead of duplicating it.
        history.put(k, 0);
        save();
    }

    public synchronized void clear() {
        history.clear();
        save();
    }

    private static void addKey(List<String> ls, String s, Integer v) {
        ls.add(s);
    }

    /**
     * Overwrites the file with the current keys, oldest first; logs and returns false on an IO
     * error, and its callers ignore the result.
     */
    private boolean save() {
        try (FileOutputStream fos = GalleryAppImpl.getInstance().openFileOutput("SearchHistory.txt", Context.MODE_PRIVATE)) {
            try (OutputStreamWriter osw = new OutputStreamWriter(fos)) {
                try (BufferedWriter writer = new BufferedWriter(osw)) {
                    for (Map.Entry<String, Integer> entry : history.entrySet()) {
                        writer.write(entry.getKey());
                        writer.newLine();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Logger.error("SearchHistory", "save search history failed");
        }
        return false;
    }

    public synchronized List<String> load() {
        try {
            try (FileInputStream fis = GalleryAppImpl.getInstance().openFileInput("SearchHistory.txt")) {
                try (InputStreamReader isr = new InputStreamReader(fis)) {
                    try (BufferedReader reader = new BufferedReader(isr)) {
                        // Lines are replayed in file order, rebuilding the saved oldest-first
                        // order; entries already in memory are kept, and file terms end up newer
                        // than them.
                        reader.lines().forEach(this::addEntry);
                        List<String> ret = new LinkedList<>();
                        history.forEach((k, v) -> addKey(ret, k, v));
                        return ret;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // no history has been saved yet
        } catch (IOException e) {
            Logger.error("SearchHistory", "load search history failed");
        }
        // A missing file or a read error yields an empty list.
        return new LinkedList<>();
    }
}
