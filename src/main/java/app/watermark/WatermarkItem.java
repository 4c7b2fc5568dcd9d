/*
 * One placement of a watermark element: a position, a scale and an optional anchor point, set only
 * through the constructors. copy() gives an independent item, since a present anchor goes into a
 * new PointF rather than being shared.
 */
package app.watermark;

import android.graphics.PointF;

/**
 * @brief 可放置多水印元素模型 item
 */
public class WatermarkItem {
    private float positionX;
    private float positionY;
    /*元素缩放比例*/
    private float scale;
    /*锚点位置信息*/
    private PointF anchor;

    public WatermarkItem(float x, float y, float scale) {
        this.positionX = x;
        this.positionY = y;
        this.scale = scale;
    }

    public WatermarkItem(float x, float y, float scale, PointF anchor) {
        this.positionX = x;
        this.positionY = y;
        this.scale = scale;
        this.anchor = anchor;
    }

    public WatermarkItem copy() {
        // A missing anchor stays null in the copy, which uses the three-argument constructor.
        if (this.anchor == null) {
            return new WatermarkItem(positionX, positionY, scale);
        } else {
            return new WatermarkItem(positionX, positionY, scale,
                    new PointF(anchor.x, anchor.y));
        }
    }

    public PointF getAnchor() {
        return anchor;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getScale() {
        return scale;
    }
}
