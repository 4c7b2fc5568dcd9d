package representation;

import android.graphics.PointF;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterCurves;

import java.util.ArrayList;
import java.util.List;

/**
 * Curves: the tone curve, control points from (0, 0) to (1, 1) sorted by x, through which every
 * channel's tones are mapped. The straight line changes nothing.
 */
public class CurvesRepresentation extends EditorParams {
    private List<PointF> points = new ArrayList<PointF>();

    public CurvesRepresentation() {
        super("CURVES");
        setSerializationName("CURVES");
        setFilterClass(ImageFilterCurves.class);
        setEditorId(R.id.editorCurves);
        // Starts as the identity line, which isEmpty counts as empty.
        points.add(new PointF(0, 0));
        points.add(new PointF(1, 1));
    }

    public List<PointF> getPoints() {
        return points;
    }

    /**
     * Adds a point, or moves the one at that x, and keeps the points sorted.
     */
    public void setPoint(float x, float y) {
        x = Math.max(0, Math.min(1, x));
        y = Math.max(0, Math.min(1, y));
        for (PointF p : points) {
            // A point within 0.02 of x has its y moved instead of a near duplicate being added.
            // Its x is kept, and this includes the (0, 0) and (1, 1) ends.
            if (Math.abs(p.x - x) < 0.02f) {
                p.y = y;
                return;
            }
        }
        int i = 0;
        // Inserts before the first point whose x is not smaller, which keeps the list sorted by x.
        while (i < points.size() && points.get(i).x < x) {
            i++;
        }
        points.add(i, new PointF(x, y));
    }

    @Override
    public boolean isEmpty() {
        for (PointF p : points) {
            // Empty only while every point lies on y = x within 0.001.
            if (Math.abs(p.x - p.y) > 0.001f) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof CurvesRepresentation) {
            // Deep copy, so moving a point in either list never changes the other.
            points = new ArrayList<PointF>();
            for (PointF p : ((CurvesRepresentation) other).points) {
                points.add(new PointF(p.x, p.y));
            }
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        // List equality compares the points in order, by exact x and y.
        return super.isSame(other) && ((CurvesRepresentation) other).points.equals(points);
    }
}
