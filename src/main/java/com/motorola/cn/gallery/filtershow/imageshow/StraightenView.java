/*
 * Turns a sideways drag into a straighten angle. The angle at touch-down is kept, and each later
 * event sets the angle anew from the distance dragged since then.
 */
package com.motorola.cn.gallery.filtershow.imageshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import representation.StraightenRepresentation;

/**
 * The straighten view: dragging sideways turns the photo, at most 45 degrees either way.
 */
public class StraightenView extends ImageShow {
    private StraightenRepresentation representation = new StraightenRepresentation();
    private float startX;
    private float startAngle;

    public StraightenView(Context context) {
        super(context);
    }

    public StraightenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterStraightenRepresentation(StraightenRepresentation rep) {
        representation = rep == null ? new StraightenRepresentation() : rep;
    }

    public StraightenRepresentation getFinalRepresentation() {
        return representation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startAngle = representation.getStraighten();
        } else if (getWidth() > 0) {
            // A drag across the full width adds 90 degrees: on a 1000 px view, moving 250 px right
            // from 5 degrees gives 27.5. The width check avoids dividing by zero before layout.
            representation.setStraighten(startAngle + (event.getX() - startX) / getWidth() * 90f);
            invalidate();
        }
        return true;
    }
}
