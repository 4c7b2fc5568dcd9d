/*
 * Receives the label records deleted when stored records are checked against an image list.
 */
package app.classify;

import java.util.List;

import app.label.LabelInfo;

/**
 * 图像标签信息被移除时的回调接口
 */
public interface RemovedRecordsCallback {
    void onRecordsRemoved(List<LabelInfo> records);
}
