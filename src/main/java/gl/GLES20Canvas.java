/*
 * Draws on GLES20 with two programs that share one vertex shader: one samples a texture and the
 * other fills a flat colour. Every shape is the unit square in BOX, moved to its rectangle and
 * then through the current matrix and an orthographic projection. The matrix and alpha states are
 * stacks held in fixed arrays; save records which of them it pushed so restore pops the same ones.
 * bindTexture sends drawing into an ItemView through one framebuffer, and nested targets are kept
 * on targetStack. Textures unloaded from other threads are only queued, and
 * deleteRecycledResources deletes them. setSize must run before the first draw, since it sets the
 * viewport and projection.
 */
package gl;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * GLCanvas on OpenGL ES 2.0. It must be made and used on the GL thread with a current context.
 * Every shape is the unit square, placed by a matrix; textures are drawn with one program and
 * fills with another.
 */
public class GLES20Canvas implements GLCanvas {
    /**
     * Both outputs come from the same unit-square vertex: uMatrix places it on screen and
     * uTexMatrix maps it to texture coordinates, so a single vertex buffer serves every draw.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec2 aPosition;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vec4 pos = vec4(aPosition, 0.0, 1.0);\n"
            + "  gl_Position = uMatrix * pos;\n"
            + "  vTexCoord = (uTexMatrix * pos).xy;\n"
            + "}\n";
    /**
     * All four channels are scaled by uAlpha, which keeps the output premultiplied to match the
     * ONE, ONE_MINUS_SRC_ALPHA blend.
     */
    private static final String TEXTURE_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform float uAlpha;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";
    /**
     * uColor must already be premultiplied; fillRect does this before setting it.
     */
    private static final String COLOR_SHADER =
            "precision mediump float;\n"
            + "uniform vec4 uColor;\n"
            + "void main() {\n"
            + "  gl_FragColor = uColor;\n"
            + "}\n";

    /**
     * The four corners of the unit square in triangle-strip order: (0,0), (1,0), (0,1), (1,1).
     */
    private static final float[] BOX = {0, 0, 1, 0, 0, 1, 1, 1};

    private final float[] projection = new float[16];
    /**
     * Up to 32 4x4 matrices packed end to end; matrixTop is the float offset of the current one
     * and moves in steps of 16.
     */
    private final float[] matrices = new float[16 * 32];
    private int matrixTop;
    /**
     * The alpha stack; alphaTop indexes the current value and also allows 32 levels.
     */
    private final float[] alphas = new float[32];
    private int alphaTop;
    /**
     * Holds one entry per save, in order, so each restore pops exactly what its save pushed.
     */
    private final ArrayList<Integer> saveFlags = new ArrayList<>();
    private final float[] mvp = new float[16];
    private final float[] texMatrix = new float[16];
    /**
     * Scratch space: floats 0..15 build intermediate matrices and 16..31 take a product whose
     * inputs may lie in 0..15.
     */
    private final float[] temp = new float[32];
    private final RectF sourceRect = new RectF();
    private final RectF targetRect = new RectF();

    /**
     * Names of textures waiting to be deleted; the list is its own lock because unloadTexture may
     * run off the GL thread.
     */
    private final ArrayList<Integer> unboundTextures = new ArrayList<>();
    /**
     * The render targets currently bound, with the innermost last; when it is empty, drawing goes
     * to the screen.
     */
    private final ArrayList<ItemView> targetStack = new ArrayList<>();
    /**
     * A single framebuffer object serves every target; only its colour attachment changes.
     */
    private final int[] frameBuffer = new int[1];

    private final FloatBuffer box;
    private final int textureProgram;
    private final int colorProgram;
    private final int texMatrixLocation;
    private final int texTexMatrixLocation;
    private final int texPositionLocation;
    private final int texAlphaLocation;
    private final int texSamplerLocation;
    private final int colorMatrixLocation;
    private final int colorPositionLocation;
    private final int colorColorLocation;
    private int width;
    private int height;

    public GLES20Canvas() {
        Matrix.setIdentityM(matrices, 0);
        alphas[0] = 1f;
        // GL reads vertex data from native memory, so this needs a direct buffer in native byte
        // order: 8 floats of 4 bytes.
        box = ByteBuffer.allocateDirect(BOX.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds the buffer after put so that GL reads from the first vertex.
        box.put(BOX).position(0);
        textureProgram = linkProgram(VERTEX_SHADER, TEXTURE_SHADER);
        colorProgram = linkProgram(VERTEX_SHADER, COLOR_SHADER);
        texMatrixLocation = GLES20.glGetUniformLocation(textureProgram, "uMatrix");
        texTexMatrixLocation = GLES20.glGetUniformLocation(textureProgram, "uTexMatrix");
        texPositionLocation = GLES20.glGetAttribLocation(textureProgram, "aPosition");
        texAlphaLocation = GLES20.glGetUniformLocation(textureProgram, "uAlpha");
        texSamplerLocation = GLES20.glGetUniformLocation(textureProgram, "uTexture");
        colorMatrixLocation = GLES20.glGetUniformLocation(colorProgram, "uMatrix");
        colorPositionLocation = GLES20.glGetAttribLocation(colorProgram, "aPosition");
        colorColorLocation = GLES20.glGetUniformLocation(colorProgram, "uColor");
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        // The blend function suits premultiplied colours; it is set once here, and setBlend turns
        // blending on or off for each draw.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int linkProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
        setProjection(width, height);
        matrixTop = 0;
        Matrix.setIdentityM(matrices, 0);
        alphaTop = 0;
        alphas[0] = 1f;
        saveFlags.clear();
    }

    // y grows downwards from the top left corner.
    private void setProjection(int w, int h) {
        // With bottom h and top 0, y = 0 maps to the top of the viewport.
        Matrix.orthoM(projection, 0, 0, w, h, 0, -1, 1);
    }

    @Override
    public void clearBuffer() {
        // Transparent black.
        clearBuffer(new float[] {0f, 0f, 0f, 0f});
    }

    @Override
    public void clearBuffer(float[] argb) {
        // The array holds alpha first, while glClearColor takes red, green, blue, alpha, hence the
        // reordering.
        GLES20.glClearColor(argb[1], argb[2], argb[3], argb[0]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void setAlpha(float alpha) {
        // Only the top entry is replaced, so a later restore brings back the value the matching
        // save copied.
        alphas[alphaTop] = alpha;
    }

    @Override
    public float getAlpha() {
        return alphas[alphaTop];
    }

    @Override
    public void multiplyAlpha(float alpha) {
        alphas[alphaTop] *= alpha;
    }

    @Override
    public void translate(float x, float y, float z) {
        Matrix.translateM(matrices, matrixTop, x, y, z);
    }

    @Override
    public void translate(float x, float y) {
        translate(x, y, 0);
    }

    @Override
    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(matrices, matrixTop, sx, sy, sz);
    }

    @Override
    public void rotate(float angle, float x, float y, float z) {
        // A zero angle would multiply by the identity, so it is skipped.
        if (angle == 0f) {
            return;
        }
        Matrix.setRotateM(temp, 0, angle, x, y, z);
        multiplyMatrix(temp, 0);
    }

    @Override
    public void multiplyMatrix(float[] matrix, int offset) {
        // The product goes to temp at offset 16 because the argument may itself be temp at offset
        // 0 (as in rotate), and multiplyMM's result must not overlap its inputs; it is then copied
        // over the current matrix.
        Matrix.multiplyMM(temp, 16, matrices, matrixTop, matrix, offset);
        System.arraycopy(temp, 16, matrices, matrixTop, 16);
    }

    @Override
    public void save() {
        save(SAVE_FLAG_ALL);
    }

    @Override
    public void save(int flags) {
        if ((flags & SAVE_FLAG_ALPHA) != 0) {
            // The new level starts as a copy of the one below it, so later changes affect only the
            // new level.
            alphas[alphaTop + 1] = alphas[alphaTop];
            alphaTop++;
        }
        if ((flags & SAVE_FLAG_MATRIX) != 0) {
            System.arraycopy(matrices, matrixTop, matrices, matrixTop + 16, 16);
            matrixTop += 16;
        }
        saveFlags.add(flags);
    }

    @Override
    public void restore() {
        // A restore with no matching save fails here on the empty list.
        int flags = saveFlags.remove(saveFlags.size() - 1);
        if ((flags & SAVE_FLAG_ALPHA) != 0) {
            alphaTop--;
        }
        if ((flags & SAVE_FLAG_MATRIX) != 0) {
            matrixTop -= 16;
        }
    }

    // The unit square to the rectangle, then the current matrix and the projection.
    private void setPosition(int matrixLocation, int positionLocation, float x, float y, float w, float h) {
        // Builds temp = current × translate(x, y) × scale(w, h), so the unit corner (1,1) with x
        // 10, y 20, w 100, h 50 lands at (110, 70) in the current space, before the projection.
        Matrix.translateM(temp, 0, matrices, matrixTop, x, y, 0);
        Matrix.scaleM(temp, 0, w, h, 1);
        Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, mvp, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, box);
    }

    @Override
    public void fillRect(float x, float y, float width, float height, int color) {
        // The colour's own alpha scales the canvas alpha: 0x80 (about 0.5) at canvas alpha 0.5
        // draws at about 0.25.
        float alpha = ((color >>> 24) / 255f) * getAlpha();
        if (alpha <= 0f) {
            return;
        }
        GLES20.glUseProgram(colorProgram);
        // Blending is off when the result is fully opaque, so the fill simply overwrites what was
        // there.
        setBlend(alpha < 1f);
        setPosition(colorMatrixLocation, colorPositionLocation, x, y, width, height);
        // RGB is premultiplied by the final alpha; pure red at alpha 0.5 is sent as (0.5, 0, 0,
        // 0.5).
        GLES20.glUniform4f(colorColorLocation,
                ((color >> 16) & 0xff) / 255f * alpha, ((color >> 8) & 0xff) / 255f * alpha,
                (color & 0xff) / 255f * alpha, alpha);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void setBlend(boolean blend) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    @Override
    public void drawTexture(BasicTexture texture, int x, int y, int width, int height) {
        // The whole content is the source, using its width and height rather than its texture
        // size.
        if (width <= 0 || height <= 0) {
            return;
        }
        sourceRect.set(0, 0, texture.getWidth(), texture.getHeight());
        targetRect.set(x, y, x + width, y + height);
        drawTexture(texture, sourceRect, targetRect);
    }

    @Override
    public void drawTexture(BasicTexture texture, RectF source, RectF target) {
        // Nothing is drawn when the target is empty or onBind reports that the texture cannot be
        // drawn.
        if (target.width() <= 0 || target.height() <= 0 || !texture.onBind(this)) {
            return;
        }
        float alpha = getAlpha();
        if (alpha <= 0f) {
            return;
        }
        GLES20.glUseProgram(textureProgram);
        // Blending is on for textures that are not opaque or when alpha is below 0.95; from 0.95
        // up, an opaque texture is drawn without blending.
        setBlend(!texture.isOpaque() || alpha < 0.95f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(texture.getTarget(), texture.getId());
        GLES20.glUniform1i(texSamplerLocation, 0);
        GLES20.glUniform1f(texAlphaLocation, alpha);
        // The unit square to the source rectangle in texture coordinates.
        float tw = texture.getTextureWidth();
        // The texture matrix maps the unit square onto the source rectangle as fractions of the
        // texture size; a source starting at x 10 in a 100-wide texture starts at u 0.1.
        float th = texture.getTextureHeight();
        Matrix.setIdentityM(texMatrix, 0);
        if (texture.isFlippedVertically()) {
            // For a flipped texture, v starts at the source's bottom and the scale is negative, so
            // the image is turned upright.
            Matrix.translateM(texMatrix, 0, source.left / tw, source.bottom / th, 0);
            Matrix.scaleM(texMatrix, 0, source.width() / tw, -source.height() / th, 1);
        } else {
            Matrix.translateM(texMatrix, 0, source.left / tw, source.top / th, 0);
            Matrix.scaleM(texMatrix, 0, source.width() / tw, source.height() / th, 1);
        }
        GLES20.glUniformMatrix4fv(texTexMatrixLocation, 1, false, texMatrix, 0);
        // setPosition sets uniforms of the program in use, so it must follow glUseProgram.
        setPosition(texMatrixLocation, texPositionLocation, target.left, target.top, target.width(),
                target.height());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void drawMixed(BasicTexture texture, int toColor, float ratio, int x, int y, int width, int height) {
        // The colour is laid first only while the fade runs. With the texture's alpha scaled by
        // ratio, an opaque texture at ratio 0.3 gives 30% texture over 70% colour.
        if (ratio < 1f) {
            fillRect(x, y, width, height, toColor);
        }
        // Only the alpha is saved, so the matrix is untouched and the caller's alpha comes back
        // after the draw.
        save(SAVE_FLAG_ALPHA);
        multiplyAlpha(ratio);
        drawTexture(texture, x, y, width, height);
        restore();
    }

    @Override
    public void bindTexture(ItemView texture) {
        // The target is prepared first if it is not loaded, so that it has a GL name to attach.
        if (!texture.isLoaded()) {
            texture.prepare(this);
        }
        targetStack.add(texture);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getId(), 0);
        // The viewport and projection switch to the target's size; the screen size stays in width
        // and height for unbindTexture.
        GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
        setProjection(texture.getWidth(), texture.getHeight());
        // Pushes the caller's matrix and alpha, then starts the target at identity and alpha 1.
        // unbindTexture's restore brings the caller's state back, so every bind must be paired
        // with an unbind.
        save();
        Matrix.setIdentityM(matrices, matrixTop);
        alphas[alphaTop] = 1f;
        // The target starts out transparent.
        clearBuffer();
    }

    @Override
    public void unbindTexture() {
        restore();
        targetStack.remove(targetStack.size() - 1);
        // After the outermost target is popped, drawing returns to the default framebuffer 0 and
        // the screen's viewport.
        if (targetStack.isEmpty()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, width, height);
            setProjection(width, height);
        } else {
            // Otherwise the enclosing target is attached again, with its own viewport and
            // projection.
            ItemView texture = targetStack.get(targetStack.size() - 1);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture.getId(), 0);
            GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
            setProjection(texture.getWidth(), texture.getHeight());
        }
    }

    /**
     * May be called from any thread; the GL name is deleted on the GL thread at the next frame.
     */
    @Override
    public boolean unloadTexture(BasicTexture texture) {
        // A texture that is not loaded queues nothing and returns false. A loaded one only has its
        // name queued, because the GL call has to happen on the GL thread.
        synchronized (unboundTextures) {
            if (!texture.isLoaded()) {
                return false;
            }
            unboundTextures.add(texture.getId());
            return true;
        }
    }

    @Override
    public void deleteRecycledResources() {
        synchronized (unboundTextures) {
            int n = unboundTextures.size();
            if (n > 0) {
                int[] ids = new int[n];
                for (int i = 0; i < n; i++) {
                    ids[i] = unboundTextures.get(i);
                }
                // Every queued name is deleted in one call, and the list is cleared while the lock
                // is still held, so unloads arriving meanwhile wait for the next frame.
                GLES20.glDeleteTextures(n, ids, 0);
                unboundTextures.clear();
            }
        }
    }

    @Override
    public int generateTexture() {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        return id[0];
    }

    @Override
    public void setTextureParameters(BasicTexture texture) {
        int target = texture.getTarget();
        GLES20.glBindTexture(target, texture.getId());
        // Clamping keeps sampling at the edges from wrapping onto the opposite side, and linear
        // filtering smooths scaled draws.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public void initializeTextureSize(BasicTexture texture, int format, int type) {
        int target = texture.getTarget();
        GLES20.glBindTexture(target, texture.getId());
        // Storage of the texture's size is allocated with no data, so the content is undefined
        // until something is drawn into it, for example as a bindTexture target.
        GLES20.glTexImage2D(target, 0, format, texture.getTextureWidth(), texture.getTextureHeight(), 0,
                format, type, null);
    }

    @Override
    public void initializeTexture(BasicTexture texture, Bitmap bitmap) {
        int target = texture.getTarget();
        GLES20.glBindTexture(target, texture.getId());
        // Uploads the bitmap, with GLUtils choosing the format and type from the bitmap itself.
        GLUtils.texImage2D(target, 0, bitmap, 0);
    }
}
