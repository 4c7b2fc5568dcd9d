/*
 * Each refresh rebuilds one album list per rule, keyed by the rule's title resource. Label rules
 * keep only the category albums whose key is listed and whose size is above 0. createPanels later
 * turns each non-empty list into a panel by reflection. Reads and refresh share the object's lock,
 * and getResults hands out copies.
 */
package com.motorola.cn.gallery.app.search;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.label.Album;
import app.localmedia.LocationDataManager;

/**
 * The search page's panel source. Each rule names a panel title, the panel class and the
 * classification labels whose albums it shows; a rule without labels shows the location albums.
 * The last manager created is the one the "more" screen and the panel adapters read.
 */
public class CategoryManager {
    private static final String TAG = "SearchCategoryManager";
    /**
     * Replaced by every new manager; it is null until the first one is built.
     */
    private static CategoryManager instance;

    private final Context context;
    private final String name;
    private final CategoryRule[] rules;
    /**
     * Keyed by titleRes, so two rules with the same title keep only the later rule's list.
     */
    private final Map<Integer, List<Album>> results = new HashMap<>();

    public static class CategoryRule {
        final int titleRes;
        final Class<? extends CategoryPanel> panelClass;
        final String[] labels;

        public CategoryRule(int titleRes, Class<? extends CategoryPanel> panelClass, String[] labels) {
            this.titleRes = titleRes;
            this.panelClass = panelClass;
            this.labels = labels;
        }
    }

    public CategoryManager(Context context, String name, CategoryRule[] rules) {
        this.context = context;
        this.name = name;
        this.rules = rules;
        instance = this;
    }

    public static CategoryManager getInstance() {
        return instance;
    }

    /**
     * Clears before rebuilding, so anything read before the first refresh finds no albums.
     */
    public synchronized void refresh() {
        results.clear();
        List<Album> categories = GalleryAppImpl.getInstance().getCategoryStore().getAllCategories();
        for (CategoryRule rule : rules) {
            List<Album> albums = new ArrayList<>();
            if (rule.labels.length == 0) {
                albums.addAll(LocationDataManager.getInstance().loadAlbums());
            } else {
                List<String> labels = Arrays.asList(rule.labels);
                for (Album album : categories) {
                    // Albums whose size is 0 are dropped here, while location albums are added
                    // without that check.
                    if (labels.contains(album.getKey()) && album.getSize() > 0) {
                        albums.add(album);
                    }
                }
            }
            results.put(rule.titleRes, albums);
        }
        // Counts map entries, which can be fewer than the rules when titles repeat.
        Log.d(TAG, name + " refreshed " + results.size() + " rules");
    }

    public synchronized boolean hasResults() {
        for (List<Album> albums : results.values()) {
            if (!albums.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<Album> getResults(int titleRes) {
        List<Album> albums = results.get(titleRes);
        // Returns a copy, so callers cannot change the stored list; an unknown title gives a new
        // empty list.
        return albums == null ? new ArrayList<Album>() : new ArrayList<>(albums);
    }

    /** One initialized panel per rule that has albums, in rule order. */
    public List<CategoryPanel> createPanels(ViewGroup parent) {
        List<CategoryPanel> panels = new ArrayList<>();
        for (CategoryRule rule : rules) {
            // Reads through getResults, so panels come only from the last refresh.
            List<Album> albums = getResults(rule.titleRes);
            if (albums.isEmpty()) {
                continue;
            }
            try {
                // getConstructor finds only a public constructor taking a Context. A panel class
                // without one is logged and skipped, and the other panels are still built.
                CategoryPanel panel = rule.panelClass.getConstructor(Context.class).newInstance(context);
                panel.initialize(rule.titleRes, albums, parent);
                panels.add(panel);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "createPanels " + rule.panelClass, e);
            }
        }
        return panels;
    }
}
