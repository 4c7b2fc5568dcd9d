/*
 * Shows montage pieces in a RecyclerView and edits, composes and saves them; the adapter is cast
 * to MontageAdapter wherever its items are used. Each piece is a MontageImageState holding a
 * bitmap, a Uri, a transform matrix and per-axis scale factors. addBitmaps appends pieces,
 * applyScaleFactors sets the scales, and the flip, rotate, delete and replace methods change the
 * selected piece. Selection lives in two places, the adapter's index and the selectedIndex field
 * set by setHandler, so callers must keep them in step. saveMontage composes all pieces into one
 * bitmap off the main thread, writes it as a JPEG and reports the outcome through SaveCallback.
 */
package com.motorola.cn.gallery.jigsaw.montage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.jigsaw.JigsawConfig;
import app.jigsaw.JigsawExporter;

import imaging.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.montage.MontageImageState;

public class MontageView extends RecyclerView {
    private SaveCallback saveCallback;
    /**
     * Starts at 0, not -1, so delete, replace and getHandlerPieceUri act on the first piece until
     * setHandler sets this field.
     */
    private int selectedIndex;
    private MontageAdapter.PieceViewHolder pieceHolder;

    public MontageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * bitmaps and uris are read at the same index, so uris needs at least as many entries. Each
     * new piece starts with an identity matrix, and the adapter selection is cleared.
     */
    public void addBitmaps(List<Bitmap> bitmaps, List<Uri> uris) {
        MontageAdapter newAdapter = (MontageAdapter) getAdapter();
        if (newAdapter == null) {
            return;
        }
        List<MontageImageState> newPieces = new ArrayList<>();
        for(int index = 0; index < bitmaps.size(); index++) {
            MontageImageState mPiece = new MontageImageState();
            mPiece.setMatrix(new Matrix());
            mPiece.setUri(uris.get(index));
            mPiece.setBitmap(bitmaps.get(index));
            newPieces.add(mPiece);
        }
        newAdapter.getItems().addAll(newPieces);
        newAdapter.setSelectedIndex(-1);
        newAdapter.notifyDataSetChanged();
    }

    public void refreshMontage() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        invalidate();
    }
    public void notifyAdapter() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
    public void applyScaleFactors(float level) {
        MontageAdapter adapter = (MontageAdapter) getAdapter();
        if (adapter == null || adapter.getItems().size() == 0) {
            return;
        }
        for (MontageImageState mPiece : adapter.getItems()) {
            Bitmap bitmap = mPiece.getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleX = 1.0f, scaleY = 1.0f;
            // Examples with level 2: a 600x900 piece gets scaleY 600/900 / 2 ≈ 0.33 and scaleX 1,
            // and a 900x600 piece gets scaleX 600/900 × 2 ≈ 1.33 and scaleY 1. A square piece
            // takes the first branch.
            if (width <= height) {
                scaleY = 1.0f *  (width / (float) height);
                scaleY = scaleY / level;
            } else {
                scaleX = 1.0f *  (height / (float) width);
                scaleX = scaleX * level;
            }
            mPiece.setScaleX(scaleX);
            mPiece.setScaleY(scaleY);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the saved image the same way CollagePreviewView builds its preview, except that the
     * corner radius is the raw style value without density and no row ranges are recorded.
     */
    public Bitmap composeMontage(List<MontageImageState> data, int margin) {
        List<Bitmap> bitmaps= new ArrayList<>();
        int maxWidth = 0;
        for (MontageImageState mp : data) {
            Bitmap src = mp.getBitmap();
            Matrix proj = mp.getMatrix();
            if (mp.getScaleX() != 1.0f || mp.getScaleY() != 1.0f) {
                proj = new Matrix(mp.getMatrix());
                proj.postScale(mp.getScaleX(), mp.getScaleY(), src.getWidth()/2, src.getHeight()/2);
            }
            Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), proj, false);
            int style = JigsawConfig.getInstance().getStyle();
            if (style != 0) {
                bitmap = BitmapUtils.roundCorners(bitmap, style);
            }
            bitmaps.add(bitmap);
            maxWidth = Math.max(maxWidth, bitmap.getWidth());
        }
        int totalHeight = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap.getWidth() < maxWidth) {
                Matrix matrix = new Matrix();
                float scaleToAdapt = maxWidth / (float) bitmap.getWidth();
                matrix.postScale(scaleToAdapt, scaleToAdapt, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmaps.remove(i);
                bitmaps.add(i, scaledBitmap);
                totalHeight += scaledBitmap.getHeight();
                // The intermediate is recycled only when createBitmap produced a new object, so
                // each piece's own bitmap survives.
                if (! bitmap.isRecycled() && bitmap != data.get(i).getBitmap()) {
                    bitmap.recycle();
                }
            } else {
                totalHeight += bitmap.getHeight();
            }
        }
        // The height adds a margin above, between and below the rows, so three rows with margin 20
        // add 80 pixels.
        Bitmap combined = Bitmap.createBitmap(maxWidth + margin * 2, totalHeight + (margin * (data.size() + 1)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawColor(Color.WHITE);
        int yStart = margin;
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, margin, yStart, null);
            yStart += bitmap.getHeight() + margin;
        }
        return combined;
    }

    public void flipSelectedHorizontal() {
        MontageAdapter adapter = (MontageAdapter) getAdapter();
        // This checks the adapter's selected index, which is the one the piece is fetched by.
        if (adapter == null || adapter.getSelectedIndex() == -1 || pieceHolder == null) {
            return;
        }
        MontageImageState mp = adapter.getItems().get(adapter.getSelectedIndex());
        // The flip is posted in place onto the piece's stored matrix, about the center of the
        // selected holder's image view, so the pivot comes from the view's size rather than the
        // bitmap's.
        mp.getMatrix().postScale(-1, 1, pieceHolder.image.getWidth() / 2, pieceHolder.image.getHeight() / 2);
        // The refresh targets the selectedIndex field's row, so that field and the adapter's index
        // must name the same piece.
        adapter.notifyItemChanged(selectedIndex);
    }
    public void deleteSelected() {
        MontageAdapter adapter = (MontageAdapter) getAdapter();
        // Uses the selectedIndex field rather than the adapter's index; after removal the field
        // keeps its value while the adapter selection is cleared.
        if (adapter == null || selectedIndex == -1) {
            return;
        }
        adapter.getItems().remove(selectedIndex);
        adapter.setSelectedIndex(-1);
        adapter.notifyDataSetChanged();
    }
    public void replaceSelected(Bitmap handleBitmap, Uri handleUri) {
        MontageAdapter adapter = (MontageAdapter) getAdapter();
        if (adapter == null || selectedIndex == -1) {
            return;
        }
        MontageImageState mp = adapter.getItems().get(selectedIndex);
        mp.setUri(handleUri);
        mp.setBitmap(handleBitmap);
        // Resetting to identity drops earlier flips and rotations, but the scale factors from
        // applyScaleFactors are kept.
        mp.setMatrix(new Matrix());
        adapter.notifyItemChanged(selectedIndex);
    }

    public void rotateSelected() {
        MontageAdapter adapter = (MontageAdapter) getAdapter();
        if (adapter == null || adapter.getSelectedIndex() == -1 || pieceHolder == null) {
            return;
        }
        MontageImageState mp =adapter.getItems().get(adapter.getSelectedIndex());
        // -90 degrees turns the piece a quarter turn counterclockwise on screen, about the holder
        // image view's center.
        mp.getMatrix().postRotate(-90, pieceHolder.image.getWidth() / 2, pieceHolder.image.getHeight() / 2);
        adapter.notifyItemChanged(selectedIndex);
    }

    /**
     * Writes a JPEG at quality 100. It returns false for a null bitmap, a path that cannot be
     * opened or a failed compress, and exceptions are only printed.
     */
    public boolean saveBitmap(String imagePath, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        boolean compress = false;
        try{
            outputStream = new FileOutputStream(imagePath);
            compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return compress;
    }


    public void saveMontage() {
        SaveTask task = new SaveTask();
        // THREAD_POOL_EXECUTOR lets this save run alongside other AsyncTasks instead of queueing
        // on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible on the main thread.
         */
        private File outputFile;
        @Override
        protected Boolean doInBackground(Void... voids) {
            List<MontageImageState> mData = ((MontageAdapter) getAdapter()).getItems();
            // The configured level is passed as the margin around and between rows.
            Bitmap configMontage = composeMontage(mData, JigsawConfig.getInstance().getLevel());
            Bitmap styledMontage = configMontage;
            if (JigsawConfig.getInstance().getStyle() != 0) {
                // This rounding applies to the whole composed image, on top of any per-piece
                // rounding inside composeMontage.
                styledMontage = BitmapUtils.roundCorners(configMontage, JigsawConfig.getInstance().getStyle());
            }
            outputFile = JigsawExporter.createJpegFile(getContext(), "Jigsaw");
            return saveBitmap(outputFile.getAbsolutePath(), styledMontage);
        }

        @Override
        protected void onPostExecute(Boolean isSaved) {
            if (isSaved) {
                if (saveCallback != null) {
                    saveCallback.onSaved(outputFile);
                }
            } else {
                if (saveCallback != null) {
                    saveCallback.onSaveFailed();
                }
            }
        }
    }

    public void setHandler(int index, MontageAdapter.PieceViewHolder pieceVH) {
        // Stores the index and holder used by the edit methods; the holder's image view size sets
        // the pivot for flip and rotate.
        this.selectedIndex = index;
        this.pieceHolder = pieceVH;
    }

    public Uri getHandlerPieceUri() {
        Uri handlerUri = null;
        MontageAdapter adapter = (MontageAdapter) getAdapter();
        if (adapter != null && selectedIndex != -1) {
            MontageImageState mp =adapter.getItems().get(selectedIndex);
            handlerUri = mp.getUri();
        }
        return handlerUri;
    }

    public List<MontageImageState> getMontageData() {
        return ((MontageAdapter)getAdapter()).getItems();
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setSaveMontageEffectCallback(SaveCallback callback) {
        this.saveCallback = callback;
    }

    public interface SaveCallback {
        void onSaved(File file);
        void onSaveFailed();
    }
    public void setSelectItem(int position) {
        // Updates only the adapter's index, not selectedIndex, then scrolls that row into view.
        MontageAdapter adapter = (MontageAdapter) getAdapter();
        if (adapter != null) {
            adapter.setSelectedIndex(position);
        }
        scrollToPosition(position);
    }

}
