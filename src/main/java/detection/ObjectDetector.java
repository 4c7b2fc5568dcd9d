package detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

import vision.labels.Prediction;

/**
 * Finds labelled objects in an image, to add to the classifier's labels.
 */
public interface ObjectDetector {

    List<Prediction> detect(Bitmap image);

    /**
     * No object-detection model ships with the app, so there is no detector: null, which the
     * callers take as detection off.
     */
    static ObjectDetector create(Context context, boolean verbose) {
        if (verbose) {
            Log.d("ObjectDetector", "no detection model, detection off");
        }
        // Always null, so every caller has to handle a missing detector.
        return null;
    }
}
