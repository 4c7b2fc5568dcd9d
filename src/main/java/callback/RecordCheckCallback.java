package callback;

import java.util.List;

import app.classify.RemovedRecordsCallback;
import app.label.LabelInfo;

/**
 * Told when a record check of the classification store is done, with the label records it
 * removed for images that are gone.
 */
public interface RecordCheckCallback extends RemovedRecordsCallback {

    void onCheckComplete(List<LabelInfo> removed);

    @Override
    default void onRecordsRemoved(List<LabelInfo> records) {
        onCheckComplete(records);
    }
}
