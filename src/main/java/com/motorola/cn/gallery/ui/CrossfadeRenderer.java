/*
 * Plays a slideshow in which each new bitmap fades in over the previous one while both slowly zoom
 * and drift. setBitmap moves the current texture, its zoom-pan animation and its rotation into the
 * "previous" slots and builds new ones. onDraw then draws the previous image at alpha 1 − fade and
 * the current one at alpha fade. Each image goes through its own animation's translate and scale,
 * then its rotation. Frames keep being requested while the fade or either zoom-pan is still
 * running.
 */
package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.Random;

import anim.CanvasAnimation;
import anim.FloatAnimation;
import gl.BitmapTexture;
import gl.GLCanvas;

public class CrossfadeRenderer extends GLView {
    /**
     * Fade progress from 0 to 1 with duration 1000, restarted by every setBitmap. Both images
     * share it, so their alphas always add up to 1.
     */
    private final FloatAnimation fadeTimer = new FloatAnimation(0, 1, 1000);

    private BitmapTexture previousBitmap;
    private BitmapTexture currentBitmap;
    private CrossfadeRenderer.ZoomPanAnimation previousAnimation;
    private CrossfadeRenderer.ZoomPanAnimation currentAnimation;
    private int rotation;
    private int previousRotation;
    private Random random = new Random();

    @Override
    protected void onDraw(GLCanvas canvas) {
        long frameTime = FrameClock.now();
        boolean active = fadeTimer.calculate(frameTime);
        // With no previous image there is nothing to fade from, so the current one is drawn fully
        // opaque at once.
        float fade = previousBitmap == null ? 1.0f : fadeTimer.get();

        // Once the fade reaches exactly 1 the old image would be fully transparent, so it is
        // skipped along with its animation step.
        if (previousBitmap != null && fade != 1.0f) {
            active |= previousAnimation.calculate(frameTime);
            canvas.save(3);
            canvas.setAlpha(1 - fade);
            previousAnimation.draw(canvas);
            // Rotation comes after the animation's translate and scale, so the image turns about
            // its own centre. Drawing at minus half the width and height puts that centre at the
            // origin.
            canvas.rotate(previousRotation, 0, 0, 1);
            previousBitmap.draw(canvas, -previousBitmap.getWidth() / 2, -previousBitmap.getHeight() / 2);
            canvas.restore();
        }
        if (currentBitmap != null) {
            active |= currentAnimation.calculate(frameTime);
            canvas.save(3);
            canvas.setAlpha(fade);
            currentAnimation.draw(canvas);
            canvas.rotate(rotation, 0, 0, 1);
            currentBitmap.draw(canvas, -currentBitmap.getWidth() / 2, -currentBitmap.getHeight() / 2);
            canvas.restore();
        }
        // Keeps asking for frames until the fade and both zoom-pans report that they are done.
        if (active) {
            invalidate();
        }
    }

    public void setBitmap(Bitmap bitmap, int rotation) {
        fadeTimer.start();
        // Only two textures are kept. The one about to leave the previous slot is recycled, both
        // its Bitmap and its texture, before the slots shift.
        if (previousBitmap != null) {
            previousBitmap.getBitmap().recycle();
            previousBitmap.recycle();
        }
        previousBitmap = currentBitmap;
        previousAnimation = currentAnimation;
        previousRotation = this.rotation;
        this.rotation = rotation;
        currentBitmap = new BitmapTexture(bitmap);
        // Odd quarter turns swap the on-screen width and height, so the zoom-pan is sized on the
        // rotated box. For rotation 90, 90 / 90 = 1 and 1 & 1 = 1, giving height by width; for
        // 180, 2 & 1 = 0. Division binds before &.
        if ((rotation / 90 & 1) == 0) {
            currentAnimation = new CrossfadeRenderer.ZoomPanAnimation(currentBitmap.getWidth(), currentBitmap.getHeight(), random);
        } else {
            currentAnimation = new CrossfadeRenderer.ZoomPanAnimation(currentBitmap.getHeight(), currentBitmap.getWidth(), random);
        }
        currentAnimation.start();
        invalidate();
    }

    /**
     * Recycles both textures without touching their Bitmaps. A later setBitmap then finds no
     * previous image and shows the new one at full alpha.
     */
    public void releaseBitmaps() {
        if (previousBitmap != null) {
            previousBitmap.recycle();
            previousBitmap = null;
        }

        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    private class ZoomPanAnimation extends CanvasAnimation {
        private final int baseWidth;
        private final int baseHeight;
        private final PointF offset;

        private float progress;

        public ZoomPanAnimation(int baseWidth, int baseHeight, Random random) {
            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;
            // Each component is 0.2 × (r − 0.5) of the base size, with r in [0, 1), so it lies
            // within ±10% of that dimension.
            offset = new PointF(
                    baseWidth * .2f * (random.nextFloat() - .5f),
                    baseHeight * .2f * (random.nextFloat() - .5f));
            setDuration(3500);
        }

        @Override
        protected void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void draw(GLCanvas canvas) {
            int viewW = CrossfadeRenderer.this.getWidth();
            int viewH = CrossfadeRenderer.this.getHeight();

            // Fits the base box inside the view. For a 1080×1920 view and a 2000×1500 base, scale
            // = min(0.54, 1.28) = 0.54, growing to 0.648 at progress 1. Meanwhile the centre moves
            // from the view centre toward the random offset.
            float scale = Math.min((float) viewW / baseWidth, (float) viewH / baseHeight);

            float currentScale = scale * (1 + .2f * progress);

            canvas.translate(
                    viewW / 2 + offset.x * progress,
                    viewH / 2 + offset.y * progress);
            canvas.scale(currentScale, currentScale, 0);
        }

        @Override
        public int getDrawOrder() {
            return 2;
        }
    }
}
