/*
 * Builds a pixelated copy of a source image and uses it as the stroke fill. The constructor
 * averages the copy in square blocks, wraps it in a clamped BitmapShader and sets that shader on
 * the paint, so strokes on the target bitmap reveal the mosaic. The source image is left
 * unchanged.
 */
package app.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

/**
 * The mosaic tool.
 *
 * @see StrokeTool
 */
public class MosaicTool extends StrokeTool {

	public MosaicTool(Bitmap image ,Bitmap bitmap) {

		super(bitmap);

		// Convert original to mosaic image.
		Bitmap mosaic = image.copy(Bitmap.Config.ARGB_8888,true);
		final int width = mosaic.getWidth();
		final int height = mosaic.getHeight();
		int[] pixels = new int[width * height];

		mosaic.getPixels(pixels, 0, width, 0, 0, width, height);
		// Blocks are 18 pixels on a side; pixelate edits the array in place and returns it.
		mosaic.setPixels(pixelate(pixels, width, height, 18), 0, width, 0, 0, width, height);

		// bitmapShader.A shader that draws a bitmap.
		BitmapShader bitmapShader = new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		//.Paint.setShader(Shader shader) Sets or clears the shader.
		this.paint.setShader(bitmapShader);
	}

	/**
	 * Pixelate.
	 *
	 * @param inPixels the in pixels
	 * @param width the width
	 * @param height the height
	 * @param size the size
	 *
	 * @return the int[]
	 */
	private int[] pixelate(int[] inPixels, int width, int height, int size) {

		// These are the last row and column indices, height - 1 and width - 1, since the array
		// holds width * height pixels.
		int vRdius = inPixels.length/width - 1;
		int hRdius = inPixels.length/height - 1;

		int vLength;

		for (int pixelY = 0; pixelY < vRdius; pixelY += vLength + 1) {

			// A full block spans size rows, and near the bottom it shrinks to the rows that
			// remain. With height 40, vRdius is 39 and blocks start at rows 0, 18 and 36; the last
			// covers rows 36 to 39.
			if (pixelY + size - 1 <= vRdius) {

				vLength = size - 1;

			} else {

				vLength = vRdius - pixelY;
			}

			int hLength;

			for (int pixelX = 0; pixelX < hRdius; pixelX += hLength + 1) {

				int red =0;
				int green = 0;
				int blue = 0;
				int alpha = 0;
				int count = 0;

				if (pixelX + size - 1 <= hRdius) {

					hLength = size - 1;

				} else {

					hLength = hRdius - pixelX;
				}

				for (int _pixelY=0; _pixelY <= vLength; ++_pixelY) {

					for (int _pixelX=0; _pixelX <=hLength; ++_pixelX) {

						int _pixel = inPixels[(pixelY+_pixelY)*width
								+ pixelX + _pixelX];

						alpha +=  (_pixel >> 24 & 0xFF);
						red += (_pixel >> 16 & 0xFF);
						green += (_pixel >> 8 & 0xFF);
						blue += (_pixel & 0xFF);

						++ count;
					}
				}

				// count is at least one, because both inner loops run from 0 to a non-negative
				// length.
				alpha = alpha / count;
				red = red / count;
				green = green / count;
				blue = blue / count;

				int avarage =  alpha << 24 | red << 16 | green << 8 | blue;

				for (int _pixelY=0; _pixelY<=vLength; ++_pixelY) {

					for (int _pixelX=0; _pixelX<=hLength; ++_pixelX) {

						inPixels[(pixelY+_pixelY)*width + pixelX + _pixelX] = avarage;
					}
				}
			}
		}

		return inPixels;
	}
}
