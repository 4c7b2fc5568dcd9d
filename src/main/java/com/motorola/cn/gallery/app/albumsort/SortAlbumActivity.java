/*
 * Loads the albums on a worker thread, then binds them on the UI thread into a list whose title
 * rows stay fixed while the album rows can be dragged. The adapter owns the row list, and every
 * drag reorders that list in place. finish hands the list to AlbumSortManager and tells the album
 * set that it changed.
 */
package com.motorola.cn.gallery.app.albumsort;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;

import java.util.ArrayList;
import java.util.List;

import album.DataManager;
import album.LocalAlbumSet;
import album.MediaSet;

/**
 * Lets the user drag the albums of the album list into the order they want. The order is saved
 * through AlbumSortManager when the user leaves, and the album list is told to reload.
 */
public class SortAlbumActivity extends AppCompatActivity {
    private RecyclerView list;
    private SortAlbumAdapter adapter;
    private LocalAlbumSet albumSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        setContentView(list);
        // Reloading the album set happens off the main thread; only bind touches views.
        new Thread("SortAlbumLoader") {
            @Override
            public void run() {
                final List<SortAlbumAdapter.SortItem> items = loadItems();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loader can finish after the user has left, and binding to a
                        // destroyed activity is skipped.
                        if (!isDestroyed()) {
                            bind(items);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The system albums under their title, then the other albums under theirs.
     */
    private List<SortAlbumAdapter.SortItem> loadItems() {
        List<SortAlbumAdapter.SortItem> items = new ArrayList<SortAlbumAdapter.SortItem>();
        MediaSet set = DataManager.from(this).getMediaSet(LocalAlbumSet.allPath);
        // If the path does not resolve to a LocalAlbumSet, the list stays empty and albumSet stays
        // null.
        if (!(set instanceof LocalAlbumSet)) {
            return items;
        }
        albumSet = (LocalAlbumSet) set;
        // Reloads before collecting so the groups match the current media. collectAlbums fills the
        // two lists in place.
        albumSet.reload();
        List<MediaSet> systems = new ArrayList<MediaSet>();
        List<MediaSet> others = new ArrayList<MediaSet>();
        albumSet.collectAlbums(systems, others);
        items.add(new SortAlbumAdapter.SystemTitleItem(R.string.system_album));
        for (MediaSet album : systems) {
            items.add(new SortAlbumAdapter.SortItem(album));
        }
        items.add(new SortAlbumAdapter.SystemTitleItem(R.string.other_album));
        for (MediaSet album : others) {
            items.add(new SortAlbumAdapter.SortItem(album));
        }
        return items;
    }

    private void bind(List<SortAlbumAdapter.SortItem> items) {
        adapter = new SortAlbumAdapter(items);
        list.setAdapter(adapter);
        // Allows dragging up and down; a swipe direction of 0 turns swiping off, so onSwiped never
        // has work to do.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                // Title rows report no drag direction, so they cannot be picked up.
                return adapter.isTitle(holder.getAdapterPosition()) ? 0 : super.getDragDirs(recyclerView, holder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from,
                    RecyclerView.ViewHolder to) {
                // The adapter decides. A false result, for a title source or target position 0,
                // leaves the row where it is.
                return adapter.move(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(list);
    }

    /**
     * Saves the order shown, once the albums have loaded.
     */
    @Override
    public void finish() {
        // A null adapter means loading never finished, so nothing is saved over the stored order.
        if (adapter != null) {
            // Passes the rows exactly as shown, including both title items.
            AlbumSortManager.getInstance().replaceGroups(adapter.getItems());
            if (albumSet != null) {
                albumSet.notifyChange();
            }
        }
        super.finish();
    }
}
