/*
 * Holds the eyes marked for red-eye removal as a list of square bounds. A view adds them,
 * useParameters copies another instance's list, and isSame compares the lists.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import com.motorola.cn.gallery.R;

import representation.EditorParams;

/**
 * The eyes marked for red-eye removal: circles as fractions of the photo (x, y of the centre
 * and the radius as a fraction of the width).
 */
public class RedEyeRepresentation extends EditorParams {
    private List<RectF> candidates = new ArrayList<RectF>();

    public RedEyeRepresentation() {
        super("REDEYE");
        setSerializationName("REDEYE");
        setFilterClass(ImageFilterRedEye.class);
        setEditorId(R.id.editorRedEye);
    }

    /**
     * Stores the circle as its bounding square: x 0.5, y 0.4 and radius 0.03 give left 0.47, top
     * 0.37, right 0.53 and bottom 0.43.
     */
    public void addCandidate(float x, float y, float radius) {
        candidates.add(new RectF(x - radius, y - radius, x + radius, y + radius));
    }

    public List<RectF> getCandidates() {
        return candidates;
    }

    @Override
    public boolean isEmpty() {
        return candidates.isEmpty();
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof RedEyeRepresentation) {
            // Copies each RectF so that later edits of either list leave the other alone;
            // parameters of any other type are ignored.
            candidates = new ArrayList<RectF>();
            for (RectF r : ((RedEyeRepresentation) other).candidates) {
                candidates.add(new RectF(r));
            }
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        return super.isSame(other) && ((RedEyeRepresentation) other).candidates.equals(candidates);
    }
}
