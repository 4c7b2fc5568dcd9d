package gl;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * The drawing surface of the GL views: a matrix and alpha stack over which textures and
 * rectangles are drawn. Coordinates are in pixels with the origin at the top left.
 */
public interface GLCanvas {
    /**
     * All bits set, so one save keeps both the alpha and the matrix.
     */
    int SAVE_FLAG_ALL = 0xFFFFFFFF;
    int SAVE_FLAG_ALPHA = 0x01;
    int SAVE_FLAG_MATRIX = 0x02;

    void setSize(int width, int height);

    void clearBuffer();

    /**
     * Components are given in the order alpha, red, green, blue.
     */
    void clearBuffer(float[] argb);

    void setAlpha(float alpha);

    float getAlpha();

    void multiplyAlpha(float alpha);

    void translate(float x, float y, float z);

    void translate(float x, float y);

    void scale(float sx, float sy, float sz);

    void rotate(float angle, float x, float y, float z);

    void multiplyMatrix(float[] matrix, int offset);

    void save();

    void save(int saveFlags);

    /**
     * Undoes the latest save, restoring only what its flags saved. Each restore needs a matching
     * save.
     */
    void restore();

    void fillRect(float x, float y, float width, float height, int color);

    void drawTexture(BasicTexture texture, int x, int y, int width, int height);

    void drawTexture(BasicTexture texture, RectF source, RectF target);

    /**
     * Draws the texture over a rectangle of the given colour, the texture weighted by ratio.
     */
    void drawMixed(BasicTexture texture, int toColor, float ratio, int x, int y, int width, int height);

    /**
     * Draws into the given texture instead of the screen until unbindTexture.
     */
    void bindTexture(ItemView texture);

    void unbindTexture();

    /**
     * Queues the texture's name for deletion. False when the texture was not loaded.
     */
    boolean unloadTexture(BasicTexture texture);

    /**
     * Deletes the queued names; must run on the GL thread.
     */
    void deleteRecycledResources();

    int generateTexture();

    void setTextureParameters(BasicTexture texture);

    void initializeTextureSize(BasicTexture texture, int format, int type);

    void initializeTexture(BasicTexture texture, Bitmap bitmap);
}
