/*
 * Shows and edits the tone curve of the local representation when it is a CurvesRepresentation.
 * attachPanel places one lazily made CurveView in the given panel. That view reads the
 * representation again on every draw and every touch, so it shows the current points. A touch
 * hands its position to setPoint and redraws, and only a finger lift commits the representation.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.motorola.cn.gallery.R;

import representation.CurvesRepresentation;
import representation.EditorParams;

/**
 * The curves editor: the tone curve drawn in the panel's curves area; a finger adds or moves a
 * point, and each change is applied to the photo.
 */
public class CurvesEditor extends BaseEditor {
    /**
     * Created on the first attach and then kept, so later attaches reuse it and move it between
     * panels.
     */
    private CurveView curveView;

    public CurvesEditor() {
        super(R.id.editorCurves);
    }

    private CurvesRepresentation getCurves() {
        EditorParams rep = getLocalRepresentation();
        return rep instanceof CurvesRepresentation ? (CurvesRepresentation) rep : null;
    }

    @Override
    public boolean hasPreview() {
        // A preview is offered only while the local representation is a curves one; otherwise
        // attachPanel does nothing either.
        return getCurves() != null;
    }

    /**
     * Puts the curve in the panel's curves area.
     */
    @Override
    public void attachPanel(LinearLayout panel) {
        if (panel == null || getCurves() == null) {
            return;
        }
        if (curveView == null) {
            curveView = new CurveView(panel.getContext());
        }
        // A view can have only one parent, and adding a view that still has a parent throws, so it
        // is first taken out of its old LinearLayout. When it is already in this panel, nothing is
        // added again.
        if (curveView.getParent() != panel) {
            if (curveView.getParent() instanceof LinearLayout) {
                ((LinearLayout) curveView.getParent()).removeView(curveView);
            }
            panel.addView(curveView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        panel.setVisibility(View.VISIBLE);
        curveView.invalidate();
    }

    private class CurveView extends View {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CurveView(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4);
            linePaint.setColor(Color.WHITE);
            pointPaint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            CurvesRepresentation curves = getCurves();
            if (curves == null) {
                return;
            }
            Path path = new Path();
            boolean first = true;
            // Points are stored from 0 to 1 with y upwards, so y is flipped for the screen: in a
            // 400 x 200 view the point (0.5, 0.25) is drawn at (200, 150). The first point starts
            // the path and each later point extends it.
            for (PointF p : curves.getPoints()) {
                float x = p.x * getWidth();
                float y = (1 - p.y) * getHeight();
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
                canvas.drawCircle(x, y, 10, pointPaint);
            }
            canvas.drawPath(path, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            CurvesRepresentation curves = getCurves();
            // Before layout the size is zero and the divisions below would give infinities, so the
            // touch is refused.
            if (curves == null || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            // The touch is normalised the same way as drawing: a touch at (100, 50) in a 400 x 200
            // view passes (0.25, 0.75).
            curves.setPoint(event.getX() / getWidth(), 1 - event.getY() / getHeight());
            invalidate();
            // Moves only change the local representation and redraw; the change is committed once,
            // when the finger lifts.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                commitLocalRepresentation();
            }
            return true;
        }
    }
}
