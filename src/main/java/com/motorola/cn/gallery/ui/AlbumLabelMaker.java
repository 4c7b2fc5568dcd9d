/*
 * Holds the paints, overlay icon resource ids and label geometry used to lay out album labels. The
 * constructor builds a title paint and a count paint from the style's font sizes and colours, and
 * reads two margins and the system album title from resources. The static createPaint is also used
 * by AlbumSetView to build its string textures. updateLabelBounds recomputes the offset, top and
 * bottom under the object's lock whenever it gets a width different from the stored offset.
 */
package com.motorola.cn.gallery.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.motorola.cn.gallery.R;

public class AlbumLabelMaker {

    private final Context context;
    private final TextPaint titlePaint;
    private final TextPaint countPaint;
    private final OverlayIcon folderIcon;
    private final OverlayIcon picasaIcon;
    private final OverlayIcon cameraIcon;
    private int labelOffset;
    private int labelTop;
    private int labelBottom;
    private final AlbumSetView.AlbumSetStyle config;
    private int marginTopBottom;
    private int textOtherLength;
    private String systemAlbumName;

    public AlbumLabelMaker(Context context, AlbumSetView.AlbumSetStyle config) {
        this.context = context;
        this.config = config;
        this.titlePaint = createPaint(config.labelFontSize, config.labelColor, false);
        this.countPaint = createPaint(config.titleFontSize, config.titleColor, false);
        this.folderIcon = new OverlayIcon(R.drawable.frame_overlay_gallery_folder);
        this.picasaIcon = new OverlayIcon(R.drawable.frame_overlay_gallery_picasa);
        this.cameraIcon = new OverlayIcon(R.drawable.frame_overlay_gallery_camera);
        marginTopBottom = context.getResources().getDimensionPixelSize(
                R.dimen.albumset_lable_text_margin_top_and_bottom);
        textOtherLength = context.getResources().getDimensionPixelSize(
                R.dimen.albumset_lable_text_other_length);
        systemAlbumName = context.getResources().getText(R.string.system_album).toString();
    }

    /**
     * Returns a new anti-aliased paint; the default bold typeface is set only when isBold is true,
     * otherwise the paint keeps its default typeface.
     */
    public static TextPaint createPaint(int textSize, int color, boolean isBold) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        if (isBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return paint;
    }

    /**
     * Synchronized so the three bound fields are written together. Example: with textOtherLength
     * 40 and labelWidth 200, labelOffset becomes 160, labelTop 200 and labelBottom the style's
     * thumbWidth.
     */
    public synchronized void updateLabelBounds(int labelWidth) {
        if (labelOffset == labelWidth) {
            return;
        }
        labelOffset = labelWidth - textOtherLength;
        labelTop = 0 + labelWidth;
        labelBottom = 0 + config.thumbWidth;
    }

    private class OverlayIcon {
        private int resId;

        public OverlayIcon(int resId) {
            this.resId = resId;
        }
    }

}
