/*
 * Decodes an animated GIF with Glide's StandardGifDecoder and hands out frames on demand. The
 * constructor reads the whole stream into memory, feeds it to the decoder and sizes a frame array.
 * getFrame then decodes lazily and caches each bitmap, so repeat requests for an index reuse the
 * stored frame.
 */
package app.group;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

public class GifFrames {
    GifDecoder decoder;
    Bitmap[] frames;
    public int width;
    public int height;

    /**
     * A null stream leaves decoder null, so the later getters throw NullPointerException; a read
     * error is only logged.
     */
    public GifFrames(InputStream gifInputStream) {
        if (gifInputStream != null) {
            decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter(), new LruArrayPool()));
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int count;
                while ((count = gifInputStream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, count);
                }
                byte[] temp = buffer.toByteArray();
                decoder.read(temp);
                width = decoder.getWidth();
                height = decoder.getHeight();
                frames = new Bitmap[decoder.getFrameCount()];
            } catch (IOException e) {
                Log.e("GifDecoder", "gif decode failed");
            }
        }
    }

    public void release() {
    }

    public int getDelay(int frameIndex) {
        return decoder.getDelay(frameIndex);
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public Bitmap getFrame(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= decoder.getFrameCount()) {
            return null;
        }

        // Each uncached request advances the decoder by one frame and stores that frame under the
        // requested index, so indexes should be requested in ascending order from 0 to line up
        // with the decoder's position.
        if (frames[frameIndex] == null) {
            decoder.advance();
            frames[frameIndex] = decoder.getNextFrame();
        }
        return frames[frameIndex];
    }
}
