package crop;

import com.motorola.cn.gallery.data.ContoursRect;

/**
 * Fits the crop box of a straightened photo to a ratio, inside the box the photo still covers.
 */
public class CropRectUtils {
    /**
     * The inscribed box shrinks, about its centre, to the given width / height ratio.
     */
    public static void fitRatio(ContoursRect rect, float ratio) {
        // A zero or negative ratio leaves the box as it is, and it also keeps the division below
        // from dividing by zero.
        if (ratio <= 0) {
            return;
        }
        // Worked example: for a 400 x 300 box and 16:9, the height is round(400 / 1.778) = 225, so
        // the box becomes 400 x 225. For a 1:2 ratio the height would be 800, which is over 300,
        // so it becomes 150 x 300.
        int w = rect.getInscribedRectWidth();
        int h = rect.getInscribedRectHeight();
        // The centre is taken from getLeftX and getLeftY, so it stays fixed. Halving with integers
        // can move an odd size by one pixel.
        int cx = rect.getLeftX() + w / 2;
        int cy = rect.getLeftY() + h / 2;
        int nw = w;
        int nh = Math.round(w / ratio);
        if (nh > h) {
            nh = h;
            nw = Math.round(h * ratio);
        }
        rect.setInscribedRectLeftX(cx - nw / 2);
        rect.setInscribedRectLeftY(cy - nh / 2);
        rect.setInscribedRectWidth(nw);
        rect.setInscribedRectHeight(nh);
    }

    public static void fitAspect(ContoursRect rect, int widthRatio, int heightRatio) {
        if (widthRatio > 0 && heightRatio > 0) {
            fitRatio(rect, (float) widthRatio / heightRatio);
        }
    }
}
