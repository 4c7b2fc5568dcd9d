/*
 * Shows a GIF passed by URI in the intent as a full-screen activity. onCreate calls parseIntent
 * first, which reads the whole stream into Glide's StandardGifDecoder and closes the activity with
 * a toast unless at least one frame decodes. Only then does initView inflate the data-bound
 * layout, attach the ViewModel and scale the image to fit the screen. The window flags are set in
 * parseIntent because requestWindowFeature must be called before setContentView.
 */
package com.motorola.cn.gallery.app.gif;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.motorola.cn.gallery.R;

import binding.GifPlayerBinding;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import viewmodel.GifPlayerViewModel;

import app.albumcache.BaseActivity;

public class GifPlayerActivity extends BaseActivity {

    /**
     * Taken from the intent data in parseIntent and read by isValidGif and fitImageToScreen.
     */
    private Uri uri;
    private GifPlayerViewModel viewModel;
    private GifPlayerBinding binding;

    private void initView() {
        binding = (GifPlayerBinding) DataBindingUtil.setContentView(this, R.layout.gifplayer);
        viewModel = new ViewModelProvider(this).get(GifPlayerViewModel.class);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);

        if (uri != null) {
            fitImageToScreen(uri);
        }
    }

    private boolean isValidGif() {
        // BitmapPoolAdapter is Glide's no-op pool, so the decoder allocates fresh bitmaps rather
        // than reusing any.
        GifBitmapProvider reader = new GifBitmapProvider(new BitmapPoolAdapter());
        StandardGifDecoder decoder = new StandardGifDecoder(reader);
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // available() may be lower than the full length for content streams, and a single read
            // may return fewer bytes, so the stream is read to its end.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = inputStream.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            byte[] buffer = out.toByteArray();
            // read parses the header and frame data; input that is not a GIF yields zero frames
            // and is rejected.
            decoder.read(buffer);
            return decoder.getFrameCount() > 0;
        } catch (IOException e) {
            Log.e("GifView", "gif decode failed");
        }

        return false;
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        // With no intent the check is skipped and the activity proceeds with a null uri, which
        // initView then ignores.
        if (intent != null) {
            Log.i("GifView", "intent=" + intent);
            uri = intent.getData();
            // An undecodable GIF takes the same path as a missing uri: toast, finish, and false,
            // so no layout is inflated.
            if (uri == null || !isValidGif()) {
                Log.e("GifView", "play gif uri is null");
                Toast.makeText(this, getResources().getString(R.string.gif_error), Toast.LENGTH_LONG).show();
                finish();
                return false;
            }
        }
        // hid title and hid status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return true;
    }

    private void fitImageToScreen(Uri img) {
        if (img == null) {
            return;
        }
        Log.d("GifView", "mUri: " + uri);
        Point point = new Point();
        Matrix matrix = new Matrix();
        getWindowManager().getDefaultDisplay().getSize(point);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the header is decoded, filling outWidth and outHeight without allocating pixels.
        opt.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, opt);
            int imageWidth = opt.outWidth;
            int imageHeight = opt.outHeight;
            // Scales by the tighter axis so the whole image fits, then centres it. Example: a
            // 1080x2340 screen and a 540x540 image give scale min(2.0, 4.33) = 2.0, a 1080x1080
            // result, px = 0 and py = (2340 - 1080) / 2 = 630.
            float scale = Math.min((float) point.x / (float) imageWidth, (float) point.y / (float) imageHeight);
            float px = (point.x - imageWidth * scale) / 2.0f;
            float py = (point.y - imageHeight * scale) / 2.0f;
            // Scaling comes before the translation, so the offsets are in screen pixels.
            matrix.postScale(scale, scale);
            matrix.postTranslate(px, py);
            binding.gifView.setImageMatrix(matrix);
            binding.gifView.setImageURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GifView", "get gif size  exception ", e);
            Toast.makeText(this, getResources().getString(R.string.gif_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When parseIntent returns false the activity is already finishing, so no layout or
        // ViewModel is created.
        if (parseIntent()) {
            initView();
        }
    }
}
