package gl;

import android.graphics.Bitmap;

/**
 * A texture whose pixels come from a Bitmap made on demand (onGetBitmap), uploaded on first bind
 * and again after invalidateContent.
 */
public abstract class UploadedTexture extends BasicTexture {
    /**
     * Only meaningful together with isLoaded; see isContentValid.
     */
    private boolean contentValid = true;
    private boolean opaque = true;
    protected Bitmap bitmap;

    protected abstract Bitmap onGetBitmap();

    protected abstract void onFreeBitmap(Bitmap bitmap);

    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = onGetBitmap();
            // A width of -1 means the size is unknown; the first bitmap made fixes it.
            if (bitmap != null && width == -1) {
                setSize(bitmap.getWidth(), bitmap.getHeight());
            }
        }
        return bitmap;
    }

    private void freeBitmap() {
        if (bitmap != null) {
            onFreeBitmap(bitmap);
            bitmap = null;
        }
    }

    @Override
    public int getWidth() {
        // Asking for the size can make the bitmap, which may be costly.
        if (width == -1) {
            getBitmap();
        }
        return width;
    }

    @Override
    public int getHeight() {
        if (width == -1) {
            getBitmap();
        }
        return height;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

    /**
     * The content has changed: the bitmap is made again and uploaded on the next bind.
     */
    protected void invalidateContent() {
        freeBitmap();
        contentValid = false;
        // The size is taken again from the new bitmap, which may differ.
        width = -1;
        height = -1;
    }

    public boolean isContentValid() {
        return isLoaded() && contentValid;
    }

    /**
     * Uploads the content if it is not on the canvas yet or has changed since.
     */
    public void updateContent(GLCanvas canvas) {
        if (!isLoaded()) {
            uploadToCanvas(canvas);
        } else if (!contentValid) {
            Bitmap bitmap = getBitmap();
            if (bitmap != null) {
                canvas.initializeTexture(this, bitmap);
            }
            // The bitmap is dropped right after the upload and made again when next needed.
            freeBitmap();
            contentValid = true;
        }
    }

    private void uploadToCanvas(GLCanvas canvas) {
        Bitmap bitmap = getBitmap();
        // A missing or recycled bitmap marks the texture as failed instead of loaded.
        if (bitmap == null || bitmap.isRecycled()) {
            state = STATE_ERROR;
            return;
        }
        try {
            id = canvas.generateTexture();
            canvas.setTextureParameters(this);
            canvas.initializeTexture(this, bitmap);
        } finally {
            freeBitmap();
        }
        // Marked loaded only after all GL calls have returned.
        setAssociatedCanvas(canvas);
        state = STATE_LOADED;
        contentValid = true;
    }

    @Override
    protected boolean onBind(GLCanvas canvas) {
        updateContent(canvas);
        return isContentValid();
    }

    @Override
    public void recycle() {
        super.recycle();
        freeBitmap();
    }
}
