package app.draw;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The eraser tool.
 *
 * @see StrokeTool
 */
public class EraserTool extends StrokeTool {

	/**
	 * Erases the target bitmap along the stroke. With CLEAR the result is transparent whatever the
	 * source, so the inherited colour has no visible effect.
	 */
	public EraserTool(Bitmap canvas ){

		super(canvas);

		// Set the Xfer mode to erase: CLEAR makes the stroked pixels transparent.
		this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	public void lineTo(Point point) {
		int x2 = point.x;
		int y2 = point.y;
		this.path.lineTo(x2, y2);
		this.canvas.drawPath(this.path, this.paint);
	}
}
