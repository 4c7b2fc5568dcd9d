/*
 * Replays the EditHistory's undo stack as strokes onto a transparent layer the size of the photo,
 * then draws that layer over the photo. Each entry picks an eraser, mosaic or pen tool, and its
 * width and points are multiplied by scaleFactor so strokes recorded on the preview land in the
 * same place on a render of another size. The parameter is set through setParameter and must be an
 * EditHistory.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import app.draw.EraserTool;
import app.draw.MosaicTool;
import app.draw.StrokeTool;
import filter.FilterParameter;
import editstate.EditHistory;

/**
 * Draws the pen and mosaic strokes of an EditHistory over the photo. The strokes are drawn in
 * order on a layer (an eraser stroke clears the layer under it), which is then laid on the photo.
 */
public class ImageFilterDraw extends ImageFilter {
    private EditHistory parameters;

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        // With no history or no strokes, the input bitmap is returned as it is, with no copy.
        if (parameters == null || parameters.getUndoStack().isEmpty()) {
            return bitmap;
        }
        Bitmap layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        for (EditHistory.Entry entry : parameters.getUndoStack()) {
            if (entry.points.isEmpty()) {
                continue;
            }
            StrokeTool tool;
            if (entry.eraser) {
                tool = new EraserTool(layer);
            } else if (entry.mode == 0) {
                // The mosaic tool is given the photo as well as the layer.
                tool = new MosaicTool(bitmap, layer);
            } else {
                tool = new StrokeTool(layer);
                tool.setColor(entry.color);
            }
            // Width 10 at scaleFactor 0.25 is 2.5, which rounds to 3; the width never drops below
            // 1.
            tool.setStrokeWidth(Math.max(1, Math.round(entry.width * scaleFactor)));
            Point first = scaled(entry.points.get(0), scaleFactor);
            tool.startStroke(first);
            Point last = first;
            for (int i = 1; i < entry.points.size(); i++) {
                last = scaled(entry.points.get(i), scaleFactor);
                tool.continueStroke(last);
            }
            // Ends at the last point; a single-point stroke ends where it started.
            tool.lineTo(last);
        }
        // An immutable input is copied so a Canvas can draw on it; a mutable one is drawn on in
        // place and returned.
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(layer, 0, 0, null);
        layer.recycle();
        return out;
    }

    private static Point scaled(Point p, float scale) {
        return new Point(Math.round(p.x * scale), Math.round(p.y * scale));
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (EditHistory) parameter;
    }
}
