package app.albumcache;

import android.content.Context;
import android.content.res.Resources;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.ui.AlbumSlotRenderer;
import com.motorola.cn.gallery.ui.SlotView;

/**
 * The album grid's look, read from resources: its layout (columns and gap), the colour of a slot
 * whose thumbnail is not ready, and the slot item the renderer keeps its states in.
 */
public class ViewConfig {
    public SlotView.Spec slotConfig;
    /** The colour of an empty slot. */
    public int spacingX;
    public AlbumSlotRenderer.SlotItem spacingY;

    public static ViewConfig from(Context context) {
        Resources r = context.getResources();
        ViewConfig config = new ViewConfig();
        config.slotConfig = new SlotView.Spec();
        config.slotConfig.columnsPort = r.getInteger(R.integer.local_time_album_cols_port);
        config.slotConfig.columnsLand = r.getInteger(R.integer.local_time_album_cols_land);
        // The portrait gap divider is the only gap read and serves both orientations.
        config.slotConfig.slotGap = r.getDimensionPixelSize(R.dimen.local_time_album_slot_gap_divider_port);
        // The two-argument getColor with a null theme needs API level 23.
        config.spacingX = r.getColor(R.color.album_placeholder, null);
        // Each config gets its own SlotItem; configs never share one.
        config.spacingY = new AlbumSlotRenderer.SlotItem();
        return config;
    }
}
