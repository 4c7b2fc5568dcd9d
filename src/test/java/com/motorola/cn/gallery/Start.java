package com.motorola.cn.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.motorola.cn.gallery.filtershow.pipeline.ProcessingService;
import com.motorola.cn.gallery.ui.GLRootView;

import app.localmedia.SearchResultProviderTest;
import mediastore.ShadowMediaScanner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run by the README's start command: creates the Application from the manifest and
 * launches an activity in Robolectric, then prints the screen's visible texts and view tree and writes
 * target/start.png. By default the manifest's MAIN/LAUNCHER activity through the launcher intent;
 * else -Dactivity=<class> (a leading dot means the app's package), with -Daction, -Ddata (a URI) and
 * -Dextras=key=value,key=value. -Dpictures=<folder> stands for the storage root (DCIM/Camera, Pictures/...): copied there, it
 * fills the MediaStore stand-in with its pictures and videos, as the device's media scanner would. A GLRootView on the screen gets one frame drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.motorola.cn.gallery.app.GalleryAppImpl.class, shadows = ShadowMediaScanner.class) // the manifest's Application (robolectric.properties sets the plain one)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Empty by default: no pictures are copied and the provider starts empty.
        String pictures = System.getProperty("pictures", "");
        File storage = null;
        if (!pictures.isEmpty()) {
            // The folder stands for the device's storage root (DCIM/Camera, Pictures/...).
            storage = Environment.getExternalStorageDirectory();
            // Copied before TestApp.device, so its scan sees the pictures.
            copy(new File(pictures), storage);
        }
        // -Dapps=cloud,multimodal: the other apps of the device that the gallery talks to (stand-ins).
        String apps = System.getProperty("apps", "");
        // A substring test, so order and any other names in the list have no effect. The
        // multimodal app comes before device(), and the cloud app after it.
        if (apps.contains("multimodal")) SearchResultProviderTest.installMultimodalApp();
        TestApp.device(storage);
        if (apps.contains("cloud")) com.motorola.cn.gallery.cloud.CloudApp.install();
        // The app's own services answer its binds, as on a device.
        ProcessingService processing = Robolectric.setupService(ProcessingService.class);
        // Binds to ProcessingService get this instance's binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), processing.onBind(null));
        System.out.println("application: " + app.getClass().getName());
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // getLaunchIntentForPackage gives null when no activity has MAIN/LAUNCHER.
            if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        } else {
            // ".app.Foo" becomes the app's package plus ".app.Foo". A name without a dot is taken
            // as a full class name.
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        }
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // An empty property splits into one empty string, which has no '=' and is skipped. eq > 0
        // also skips an empty key. "a=b=c" gives key a and value "b=c". Values are always strings.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // Both branches leave the intent with a component. asSubclass throws if the class is not
        // an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launching: " + intent);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets loads started during setup finish before the screen is read.
        TestApp.idle();
        View root = activity.getWindow().getDecorView();
        GLRootView gl = find(root, GLRootView.class);
        if (gl != null) {
            // GLSurfaceView's thread gets no GL context here: one frame is driven on the main thread.
            gl.onSurfaceCreated(null, null);
            // At least 1 by 1, so a view never laid out still gets a surface size.
            gl.onSurfaceChanged(null, Math.max(gl.getWidth(), 1), Math.max(gl.getHeight(), 1));
            gl.onDrawFrame(null);
            TestApp.idle();
            System.out.println("GL frame drawn: " + gl.getWidth() + "x" + gl.getHeight());
        }
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("--- visible texts ---");
        printTexts(root);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Printed only while it shows. A dismissed dialog can still be the latest.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog on top ---");
            printTexts(dialog.getWindow().getDecorView());
        }
        System.out.println("--- view tree ---");
        printTree(root, "");
        // Bitmap.createBitmap throws on a zero width or height, so an unlaid root gives no
        // screenshot.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(shot));
            File out = new File(System.getProperty("start.png", "target/start.png"));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, and the quality argument has no effect on it.
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        }
    }

    /**
     * Recursive. Files already there are overwritten. COPY_ATTRIBUTES keeps the modification
     * times.
     */
    private static void copy(File from, File to) throws java.io.IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) copy(new File(from, name), new File(to, name));
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /**
     * Depth-first, the view itself checked first. Returns the first match, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * An invisible or gone view hides its whole subtree, so none of its texts are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void printTree(View view, String indent) {
        // Only positive ids are named. A view without an id (View.NO_ID is -1) prints none.
        String id = view.getId() > 0 ? idName(view) : "";
        System.out.println(indent + view.getClass().getName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTree(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return " #" + view.getId();
        }
    }
}
