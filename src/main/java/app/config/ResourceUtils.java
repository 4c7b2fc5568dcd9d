/*
 * Static helpers for the photo editor, grouped in one class. It holds mutable static fields for
 * session state, boolean, int and float values kept in the default SharedPreferences, 500 ms fade
 * animations, and loaders that turn assets and drawables into bitmaps or parsed objects. Every
 * preference write uses commit(), so it is synchronous and finished when the setter returns.
 * Paired getters and setters share key strings, spelling included, so renaming a key in one place
 * breaks the other. The static fields are not persisted and are shared by every caller in the
 * process.
 */
package app.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import json.JsonConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtils {

    /**
     * The bounds start at plus and minus 45; they are public and not final, so any caller can
     * change them.
     */
    public static int maxRotation = 45;
    public static int minRotation = -45;
    public static boolean enterCaption = false;
    public static boolean fromConfigChange = false;
    public static boolean configurationJustHappened = false;
    public static float bitmapHeightScale;
    public static float bitmapWidthScale;
    public static float viewHeightScale;
    public static float viewWidthScale;
    public static float captionScale;
    public static boolean captionEnabled;
    public static boolean captionMode;
    /**
     * Editor state shared between the activity, its panels and views for one editing session.
     */
    public static boolean captionChanged;
    public static boolean captionRestored;
    public static boolean needRestore;
    /**
     * Starts as opaque white in ARGB form.
     */
    public static int lastColor = 0xffffffff;
    public static boolean lastBold;
    public static boolean lastUnderline;
    public static float offsetX;
    public static float offsetY;
    public static boolean cropRatioPending;
    public static boolean cropRotatePending;
    public static boolean rotateRequested;
    public static boolean mirrorRequested;
    public static boolean fxFilterSelected;
    public static boolean saveStarted;
    /**
     * Whether the watermark keeps the image's own placement (moved and zoomed under the frame).
     */
    public static boolean matrixEnabled;

    /**
     * Leaving the caption resets the caption count to -1, which isCaptionDefault reads as default,
     * before the flag itself is stored.
     */
    public static void setEnterCaption(Context context, boolean entered) {
        if (!entered) {
            setCaptionTimes(context, -1);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("filtershow_enter_caption", entered).commit();
    }

    /**
     * Does nothing when the view is already visible; otherwise the view becomes VISIBLE only when
     * the 500 ms animation ends.
     */
    public static void fadeIn(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Does nothing unless the view is VISIBLE, so repeated calls on a hidden view do not start new
     * animations; the view turns GONE after 500 ms.
     */
    public static void fadeOut(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(alphaAnimation);
        }
    }

    /**
     * Returns null when the asset cannot be opened. It also returns null when BitmapFactory cannot
     * decode the data.
     */
    public static Bitmap loadAssetBitmap(String assetName, Context context) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getAssets().open(assetName);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Renders drawable drawableId at its intrinsic size and, if fitInside is set, scales it
     * uniformly to fit within maxWidth by maxHeight. Example: 100x50 into 200x200 gives
     * min(2.0, 4.0) = 2.0, a 200x100 bitmap. The drawable must have a positive intrinsic width and
     * height, or Bitmap.createBitmap throws.
     */
    public static Bitmap loadScaledDrawableBitmap(Context context, int drawableId, int maxWidth, int maxHeight, boolean fitInside) {
        Drawable d = ContextCompat.getDrawable(context, drawableId);
        // Before Lollipop the drawable is wrapped and mutated, which gives an instance whose state
        // is not shared with other users of the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            d = DrawableCompat.wrap(d).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The draw filter clears no flags and sets anti-aliasing and bitmap filtering for
        // everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        if (!fitInside) {
            return bitmap;
        }
        float min = Math.min(((float) maxWidth) * 1.0f / d.getIntrinsicWidth() * 1.0f, ((float) maxHeight) * 1.0f / d.getIntrinsicHeight() * 1.0f);
        Matrix matrix = new Matrix();
        // Scaling about the bitmap centre does not change the output size: createBitmap with a
        // matrix sizes the result from the transformed bounds. The unscaled bitmap is recycled, so
        // only the returned one remains usable.
        matrix.postScale(min, min, (float) (bitmap.getWidth() / 2), (float) (bitmap.getHeight() / 2));
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return scaled;
    }

    /**
     * Renders the drawable at its intrinsic size with no scaling; the same positive-size
     * precondition as loadScaledDrawableBitmap applies.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable d = ContextCompat.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            d = DrawableCompat.wrap(d).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    public static float getDeviceScale() {
        // Returns 1.4 only when Build.DEVICE equals the given device name, and 1.0 on every other
        // device.
        return Build.DEVICE.equals("cancunf") ? 1.4f : 1.0f;
    }

    public static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when the package has no drawable with that name, and callers
        // must treat 0 as not found.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getCaptionTimes(Context context) {
        // Returns -1 when no count was ever stored, the same value setEnterCaption writes on
        // leaving caption mode.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("filtershow_caption_times", -1);
    }

    public static boolean isFromConfigChange(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_from_configechange", false);
    }

    public static boolean isConfigurationJustHappened(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("configuration_just_happend", false);
    }

    /**
     * Returns null when the context is null, the asset cannot be opened or parsing fails.
     * Exceptions are printed and swallowed, and both streams are closed by try-with-resources.
     */
    public static <T> T loadJsonAsset(Context context, String assetName, Class<T> cls) {
        T result = null;
        if (context == null) {
            return result;
        }
        try (InputStream in = context.getAssets().open(assetName);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTf-8"))) {
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Each line is rejoined with CRLF, so the text handed to the parser has uniform
                // line endings whatever the asset used.
                stringBuffer.append(readLine);
                stringBuffer.append("\r\n");
            }
            String json = stringBuffer.toString();
            // Drop a leading byte order mark before parsing.
            if (json != null) {
                if (json.startsWith("\ufeff")) {
                    json = json.substring(1);
                }
            }
            result = new JsonConverter().fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setCaptionBitmapHeight(Context context, float height) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("caption_bitmap_height", height).commit();
    }

    public static void setCaptionBitmapWidth(Context context, float width) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("caption_bitmap_width", width).commit();
    }

    public static void setCaptionViewHeight(Context context, float height) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("caption_view_height", height).commit();
    }

    public static void setCaptionViewWidth(Context context, float width) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("caption_view_width", width).commit();
    }

    /**
     * The key spelling here must stay identical to the one read by isConfigurationJustHappened.
     */
    public static void setConfigurationJustHappened(Context context, boolean happened) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("configuration_just_happend", happened).commit();
    }

    public static void setCaptionTimes(Context context, int times) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("filtershow_caption_times", times).commit();
    }

    public static void setFromConfigChange(Context context, boolean fromChange) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_from_configechange", fromChange).commit();
    }

    /**
     * Whether a caption text was typed in this session.
     */
    public static boolean hasCaptionInput(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("filtershow_enter_caption", false);
    }

    /**
     * Whether no caption was placed yet.
     */
    public static boolean isCaptionDefault(Context context) {
        // Both the unset value -1 and an explicit 0 count as default.
        return getCaptionTimes(context) <= 0;
    }
}
