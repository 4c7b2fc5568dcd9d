/*
 * Loads an image from a Uri, scaled down and turned upright, and returns at most three distinct
 * labels for it. The labels come from the classifier and, when detection is enabled, the object
 * detector. classify can veto the whole image: its top label is excluded, or a lower excluded
 * label passes its threshold. A veto skips detection and yields an empty list. removeDuplicates
 * and then keepTop rewrite the shared list in place, so the result is sorted by confidence,
 * highest first.
 */
package app.classify;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import detection.ObjectDetector;

import bitmaputil.BitmapLoader;
import bitmaputil.BitmapRotator;

import vision.labels.ClassifierManager;
import vision.labels.LabelDictionary;
import vision.labels.Prediction;

public class CategorySupport {
    private static final String TAG = "f";

    private Context context;
    private boolean verbose;

    private ClassifierManager classifier;
    private ObjectDetector detector;

    /**
     * Classification starts on and detection off, and nothing in this class changes either flag.
     */
    private boolean classifyEnabled = true;
    private boolean detectEnabled = false;

    public CategorySupport(Context context, boolean verbose) {
        this.verbose = verbose;
        this.context = context;

        this.detector = ObjectDetector.create(context, verbose);
        this.classifier = ClassifierManager.getInstance(context, verbose);
    }

    /**
     * Adds the classifier's labels to the list.
     * @return false if the image carries an excluded label
     */
    private boolean classify(Bitmap image, List<Prediction> categories) {
        List<Prediction> predictions = classifier.classify(image, 0);
        // With no predictions there is nothing to veto, so true lets detection still run.
        if (predictions == null || predictions.size() <= 0) {
            return true;
        }

        // An excluded top label vetoes the image whatever its confidence. The list is still empty
        // here, so nothing needs clearing.
        if (LabelDictionary.EXCLUDED_LABELS.containsKey(predictions.get(0).getLabel())) {
            return false;
        }

        for (Prediction category: predictions) {
            String label = category.getLabel();

            // Lower-ranked excluded labels veto only above their own threshold. Clearing drops the
            // labels this loop already added.
            if (LabelDictionary.EXCLUDED_LABELS.containsKey(label) && category.getConfidence() > LabelDictionary.thresholdOf(label)) {
                categories.clear();
                return false;
            }

            // Extended exclusions are dropped quietly without vetoing the image.
            if (LabelDictionary.EXCLUDED_LABELS_EXTENDED.containsKey(category.getLabel())) {
                continue;
            }

            // Marked labels are replaced by their category, so several raw labels can become one
            // label that removeDuplicates later merges.
            if (LabelDictionary.MARKED_LABELS.containsKey(label)) {
                label = LabelDictionary.categoryOf(label);
            }

            categories.add(new Prediction(label, category.getConfidence()));
        }

        return true;
    }

    private void detect(Bitmap image, List<Prediction> categories) {
        if (detector == null) {
            return;
        }

        // count only advances when verbose, to number the log lines.
        int count = 0;
        List<Prediction> predictions = detector.detect(image);
        if (predictions ==null || predictions.size() <= 0) {
            return;
        }

        for (Prediction category: predictions) {
            categories.add(category);

            if (verbose) {
                count++;
                Log.i(TAG, "add category from detection: " + count + "." + category.getLabel() + " " + category.getConfidence());
            }
        }
    }

    /**
     * Selects by repeatedly taking the maximum, so the kept items end up sorted highest first; the
     * strict > keeps the earlier item on a tie. For example, confidences [0.2, 0.9, 0.5, 0.9] with
     * top 3 keep 0.9 (index 1), 0.9, 0.5. A list shorter than top is kept whole, only reordered.
     */
    private void keepTop(List<Prediction> categories, int top) {
        List<Prediction> kept = new ArrayList<Prediction>();

        while (categories.size() > 0 && kept.size() < top) {
            int index = 0;
            float confidence = categories.get(0).getConfidence();

            for (int i = 1; i < categories.size(); ++i) {
                if (categories.get(i).getConfidence() > confidence) {
                    confidence = categories.get(i).getConfidence();
                    index = i;
                }
            }

            kept.add(categories.get(index));
            categories.remove(index);
        }

        categories.clear();
        categories.addAll(kept);
    }

    /**
     * Keeps one prediction per label, the one with the highest confidence, and on a tie the first
     * one seen. The rebuilt list follows HashMap order, which keepTop then sorts.
     */
    private void removeDuplicates(List<Prediction> categories) {
        HashMap<String, Prediction> bestByLabel = new HashMap<String, Prediction>();

        for (Prediction category: categories) {
            String label = category.getLabel();

            if (!bestByLabel.containsKey(label) || bestByLabel.get(label).getConfidence() < category.getConfidence()) {
                bestByLabel.put(label, category);
            }
        }

        categories.clear();

        for (Map.Entry<String, Prediction> entry: bestByLabel.entrySet()) {
            categories.add(entry.getValue());
        }
    }

    /**
     * Get categories for the specific Uri.
     * @param uri the image to classify
     * @return categories, empty if none were found
     */
    public List<Prediction> infer(Uri uri) {
        List<Prediction> categories = new ArrayList<Prediction>();

        Bitmap image = BitmapLoader.load(context, uri, 300, verbose);
        if (image != null) {
            int rotation = BitmapLoader.getRotation(context, uri, verbose);
            // -1 means no rotation was read, and multiples of 360 need no turn: 90 rotates the
            // bitmap, 360 leaves it alone.
            if (rotation != -1 && rotation % 360 != 0) {
                image = BitmapRotator.rotate(image, rotation, true);

                if (verbose) {
                    Log.d(TAG, "CategorySupport - inference -> " + uri + ", rotation: " + rotation);
                }
            }
        }

        // An image that failed to load returns the empty list.
        if (image != null) {
            long t1 = System.currentTimeMillis();

            boolean classified = true;
            if (classifyEnabled) {
                classified = classify(image, categories);
            }

            long t2 = System.currentTimeMillis();

            // A vetoed image skips detection, so its list stays empty.
            if (classified && detectEnabled) {
                detect(image, categories);
            }

            if (verbose) {
                long t3 = System.currentTimeMillis();

                String str = "inference -> total(" + (int)(t3 - t1) + "ms)";

                if (classifyEnabled) {
                    str += ", classify(" + (int)(t2 - t1) + "ms)";
                }

                if (detectEnabled) {
                    str += ", detection(" + (int)(t3 - t2) + "ms)";
                }

                Log.d(TAG, str);
            }

            // Merging duplicates before trimming means the three kept entries have three different
            // labels.
            removeDuplicates(categories);

            keepTop(categories, 3);
        }

        return categories;
    }
}
