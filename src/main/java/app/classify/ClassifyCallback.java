/*
 * Receives the result code, elapsed milliseconds and successfully processed images of a
 * classification run.
 */
package app.classify;

import java.util.List;

import category.ImageRecord;

/**
 * 图像分类任务完成的回调接口
 */
public interface ClassifyCallback {
    void onFinished(ResultCode result, int costMillis, List<ImageRecord> images);
}
