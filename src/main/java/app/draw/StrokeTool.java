package app.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

/**
 * Stroke tool that draws smoothed paths onto a bitmap.
 */
public class StrokeTool {

	public static final int DEFAULT_COLOR = Color.rgb(255, 106, 106);
	protected SmoothPaint paint;
	protected Path path;
	protected Bitmap bitmap;
	protected Canvas canvas;
	protected int strokeWidth = 10;
	protected int color;
	protected int startX,midX,lastX;
	protected int startY,midY,lastY;

	/**
	 * All strokes are drawn straight into the given bitmap. Subclass constructor bodies run only
	 * after init() and after the paint is fully set up.
	 */
	public StrokeTool(Bitmap bitmap) {
		this.paint = new SmoothPaint();
		this.path = new Path();
		this.color = DEFAULT_COLOR;
		// Runs before the paint is configured. This only works because setBitmap does not touch
		// the paint.
		this.setBitmap(bitmap);
		this.paint.setStrokeWidth(getStrokeWidth());//画笔宽度
		this.paint.setColor(getColor());//画笔颜色
		this.paint.setStrokeJoin(Paint.Join.ROUND);////设置笔刷的图形样式（如：圆形样式：Join.ROUND）
		this.paint.setStrokeMiter(90);
		this.paint.setStyle(Paint.Style.STROKE);//画笔风格：描边
		this.paint.setStrokeCap(Paint.Cap.ROUND);//在画图时笔锋离开画布边界时的样式

		// Hook for subclasses, called last so it sees the fully configured paint. Fields declared
		// in a subclass are not yet assigned at this point.
		init();
	}

	/**
	 * Gets the stroke color.
	 *
	 * @return the stroke color.
	 */
	public int getColor() {
		return this.color;
	}

	/**
	 * Gets the stroke width.
	 *
	 * @return the stroke width.
	 */
	public int getStrokeWidth() {
		return this.strokeWidth;
	}

	/**
	 * Creates a new stroke on the canvas.
	 *
	 * @param point the start point
	 */
	public void startStroke(Point point) {
		int x2 = point.x;
		int y2 = point.y;
		this.startX = x2;
		this.startY = y2;
		// Each stroke starts a fresh path. Until the next startStroke, every later segment is
		// appended to this one.
		this.path.reset();//清空路径
		this.path.moveTo(this.startX, this.startY);// MoveTo函数设置路径起点
		this.lastX=this.midX=x2;
		this.lastY=this.midY=y2;
		// Marks the start point, so a tap with no movement still leaves a dot.
		this.canvas.drawPoint(x2, y2, this.paint);
	}

	/**
	 * Continues to stroke on the same path directly on the canvas.
	 *
	 * @param point the next point
	 */
	public void continueStroke(Point point) {
		int x2 = point.x;
		int y2 = point.y;
		float dx = Math.abs(x2 - this.startX);
		float dy = Math.abs(y2 - this.startY);
		//绘制贝塞尔曲线
		if (dx >= 4 || dy >= 4) {
			// The curve uses the previous point as its control point and ends halfway to the new
			// point, which smooths corners. Example: previous (0,0), new (10,7) gives mid (5,3),
			// since integer division truncates.
			this.midX=(x2+this.startX)/2;
			this.midY=(y2+this.startY)/2;
			this.path.quadTo(this.startX, this.startY, this.midX, this.midY);
			// Redraws the whole accumulated path, not just the new segment.
			this.canvas.drawPath(this.path, this.paint);
			this.startX=x2;
			this.startY=y2;
			this.lastX=this.midX;
			this.lastY=this.midY;
		}
	}

	/**
	 * Stroking the path is finished and permanently draws on the canvas.
	 *
	 * @param point the end point
	 */
	public void lineTo(Point point) {
		int x2 = point.x;
		int y2 = point.y;
		// Joins the last curve end, a midpoint, to the final point with a straight line, so the
		// stroke reaches where the touch ended.
		this.path.lineTo(x2, y2);
		this.canvas.drawPath(this.path, this.paint);
	}

	/**
	 * Initialize the stroke tool.
	 */
	protected void init() {
	}

	/**
	 * The canvas is created on the first call and rebound on later calls, so the same Canvas
	 * object always draws into the current bitmap.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (this.canvas == null) {
			this.canvas = new Canvas(this.bitmap);
		} else {
			this.canvas.setBitmap(bitmap);
		}
	}

	/**
	 * Keeps the paint in step with the field. Changing only the field would not affect drawing.
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.paint.setStrokeWidth(getStrokeWidth());
	}

	/**
	 * Sets the stroke colour, in the paint as well.
	 */
	public void setColor(int color) {
		this.color = color;
		this.paint.setColor(color);
	}

}
