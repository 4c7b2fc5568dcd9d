package com.motorola.cn.gallery.filtershow.imageshow;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.motorola.cn.gallery.data.ContoursRect;

import java.util.Collection;

import params.FlipRepresentation;
import representation.EditorParams;
import representation.RotateRepresentation;
import representation.StraightenRepresentation;

/**
 * The geometry maths of the editor: the rotation, straightening, mirroring and crop that a filter
 * stack makes, where the image lands on screen with them, and the crop being set in the crop
 * panel.
 */
public class CropGeometry {
    /**
     * The geometry of a filter stack.
     */
    public static class Frame {
        /**
         * The rotation in degrees, as read from the stack's rotate item.
         */
        public int rotation;
        public float straighten;
        public FlipRepresentation.Direction flip = FlipRepresentation.Direction.NONE;
        /**
         * The crop, as fractions of the (turned) image; the whole image when null.
         */
        public RectF crop;
    }

    /**
     * The geometry being edited in the crop panel.
     */
    public static class Settings {
        public float straighten;
        public int rotation;
        public int mirror;
        public RectF crop = new RectF(0, 0, 1, 1);

        public boolean isEmpty() {
            // A rotation of 360 or 720 still counts as empty. The crop must equal DEFAULT's full
            // 0..1 box.
            return straighten == 0 && rotation % 360 == 0 && mirror == 0
                    && crop.equals(DEFAULT.crop);
        }

        public void copyFrom(Settings other) {
            straighten = other.straighten;
            rotation = other.rotation;
            mirror = other.mirror;
            // Copies the crop so the two settings never share one RectF.
            crop = new RectF(other.crop);
        }
    }

    public static final Settings DEFAULT = new Settings();

    private static boolean enabled;
    /**
     * current is the geometry being edited; committed is the last one kept, restored by reset.
     */
    private static Settings current = new Settings();
    private static Settings committed = new Settings();
    private static ContoursRect cropRect;

    public static Frame frameFor(Collection<EditorParams> items) {
        Frame frame = new Frame();
        if (items == null) {
            return frame;
        }
        // A later item of the same kind overrides an earlier one. The crop is never filled in
        // here, so frame.crop stays null.
        for (EditorParams item : items) {
            if (item instanceof RotateRepresentation) {
                frame.rotation = ((RotateRepresentation) item).getRotation().getDegrees();
            } else if (item instanceof StraightenRepresentation) {
                frame.straighten = ((StraightenRepresentation) item).getStraighten();
            } else if (item instanceof FlipRepresentation) {
                frame.flip = ((FlipRepresentation) item).getFlip();
            }
        }
        return frame;
    }

    /**
     * The matrix that draws an image of the given size, with the frame's geometry, fitted and
     * centred in a view of the given size. Straightening zooms in so no empty corner shows.
     */
    public static Matrix matrixFor(Bitmap bitmap, Frame frame, int imageWidth, int imageHeight,
            int viewWidth, int viewHeight) {
        Matrix m = new Matrix();
        if (frame == null) {
            frame = new Frame();
        }
        // True for 90 and 270. Java's % keeps the sign, so -90 gives -1 and still counts as
        // sideways.
        boolean sideways = (frame.rotation / 90) % 2 != 0;
        float w = sideways ? imageHeight : imageWidth;
        float h = sideways ? imageWidth : imageHeight;
        // The order is: centre on the origin, mirror, rotate, scale, then move to the view centre.
        // Mirroring before rotating keeps flips on the image's own axes.
        m.setTranslate(-imageWidth / 2f, -imageHeight / 2f);
        float sx = 1;
        float sy = 1;
        if (frame.flip == FlipRepresentation.Direction.HORIZONTAL || frame.flip == FlipRepresentation.Direction.BOTH) {
            sx = -1;
        }
        if (frame.flip == FlipRepresentation.Direction.VERTICAL || frame.flip == FlipRepresentation.Direction.BOTH) {
            sy = -1;
        }
        m.postScale(sx, sy);
        m.postRotate(frame.rotation + frame.straighten);
        // Both scales use the turned size, w x h, not the raw image size.
        float cover = coverScale(w, h, frame.straighten);
        float fit = getFitScale(w, h, viewWidth, viewHeight);
        m.postScale(cover * fit, cover * fit);
        m.postTranslate(viewWidth / 2f, viewHeight / 2f);
        return m;
    }

    /**
     * How much a w x h image turned by the angle must grow to still cover its w x h frame.
     */
    public static float coverScale(float w, float h, float degrees) {
        if (degrees == 0 || w <= 0 || h <= 0) {
            return 1;
        }
        double a = Math.toRadians(Math.abs(degrees));
        double c = Math.cos(a);
        double s = Math.sin(a);
        // A 100x100 image turned by 45 degrees gives (70.7 + 70.7) / 100, about 1.414.
        return (float) Math.max((w * c + h * s) / w, (w * s + h * c) / h);
    }

    /**
     * The scale that fits a w x h image inside a viewWidth x viewHeight view.
     */
    public static float getFitScale(float w, float h, float viewWidth, float viewHeight) {
        if (w <= 0 || h <= 0) {
            return 1;
        }
        // A 400x200 image in a 1000x1000 view gives min(2.5, 5) = 2.5.
        return Math.min(viewWidth / w, viewHeight / h);
    }

    public static float computeScale(float w, float h, float viewWidth, float viewHeight) {
        return getFitScale(w, h, viewWidth, viewHeight);
    }

    /**
     * Null yields default settings. The result is always a new object that the caller may change
     * freely.
     */
    public static Settings fromSettings(Settings settings) {
        Settings copy = new Settings();
        if (settings != null) {
            copy.copyFrom(settings);
        }
        return copy;
    }

    /**
     * Returns the live object itself; changes made through it are what commit keeps.
     */
    public static synchronized Settings getCurrentSettings() {
        return current;
    }

    /**
     * The crop being set, as the crop view last laid it out.
     */
    public static synchronized ContoursRect getCropRect() {
        return cropRect;
    }

    public static synchronized void setCropRect(ContoursRect rect) {
        cropRect = rect;
    }

    public static synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Keeps the geometry being edited as the one applied.
     */
    public static synchronized void commit() {
        // Keeps a copy, so later edits to current leave committed unchanged.
        committed = fromSettings(current);
    }

    /**
     * Back to the geometry last applied.
     */
    public static synchronized void reset() {
        current = fromSettings(committed);
        // The crop rectangle is cleared until the crop view publishes again.
        cropRect = null;
    }
}
