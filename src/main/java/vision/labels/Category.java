/*
 * Wraps a TensorFlow Lite image classifier. The constructor loads a model and its label list,
 * chooses a CPU, NNAPI or GPU execution path, and reads the input size and output layout from the
 * model. Each classify call takes the fair lock and hands the bitmap to runInference. There it is
 * converted to ARGB_8888, then loadImage resizes, rotates and scales it into the shared
 * TensorImage. The interpreter fills the shared output buffer, and topK returns the three highest
 * scoring labels. The static filter methods trim such sorted lists afterwards, and close releases
 * the interpreter and any delegate.
 */
package vision.labels;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Delegate;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.GpuDelegate;
import org.tensorflow.lite.nnapi.NnApiDelegate;
import org.tensorflow.lite.support.common.FileUtil;
import org.tensorflow.lite.support.common.TensorOperator;
import org.tensorflow.lite.support.common.TensorProcessor;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.image.ops.Rot90Op;
import org.tensorflow.lite.support.label.TensorLabel;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

/**
 * 基于 TFlite 的分类器
 */
public class Category {
    public static final String TAG = "a";

    /**
     * 用于输出调试信息
     */
    private boolean debugEnabled = false;

    /**
     * GPU 处理代理，用于将模型放到GPU上执行推理过程
     */
    private GpuDelegate gpuDelegate = null;
    /**
     * NNAPI 处理代理，用于将模型放到NNAPI上执行推理过程
     */
    private NnApiDelegate nnApiDelegate = null;

    /**
     * TFlite 解释器，将模型加载后用于图像识别具体工作的对象
     */
    protected Interpreter interpreter;

    /**
     * TFlite 解释器选项，用于指定 TFlite 加速设置项，如：线程/代理等
     */
    private final Interpreter.Options options = new Interpreter.Options();

    /**
     * 模型输入宽高，这个数据可能和原图宽高比/大小不同，需要进行缩放才能符合输入
     */
    private final int inputWidth;
    private final int inputHeight;

    /**
     * 类型和名字对应关系列表，其索引需要和分类器输出列表索引一一对应
     */
    private final List<String> labels;

    /**
     * 对输入图像处理后用于提交分类器处理的图像对象
     */
    private TensorImage inputImage;

    /**
     * 分类器用于存放输出的对象
     */
    private final TensorBuffer outputBuffer;

    /**
     * 对分类器输出进行处理
     */
    private final TensorProcessor outputProcessor;

    /**
     * 线程锁
     */
    private Lock lock = new ReentrantLock(true);

    /**
     * 构建对象
     *
     * @param context      环境上下文，用于加载模型
     * @param modelConfig  模型相关配置，将根据这个配置加载模型
     * @param accelerator  加速类型，决定使用CPU/GPU/NPU执行模型推理
     */
    public Category(Context context, ModelConfig modelConfig, Accelerator accelerator, int numThreads, boolean enableDebug) throws IOException {
        this.debugEnabled = enableDebug;

        String model = modelConfig.getModelFile();
        // Load the TF Lite model from asset folder.
        MappedByteBuffer buffer = FileUtil.loadMappedFile(context, model);
        Log.d(TAG, "load model from " + model);

        // Use NNAPI or GPU if requested, otherwise use XNNPACK (delegate-less optimization) with the threads count.
        switch (accelerator) {
            // Each delegate is kept in its own field as well as added to the options, because
            // close() has to release it after the interpreter is closed.
            case NNAPI:
                Delegate delegateNNAPI = new NnApiDelegate();
                this.nnApiDelegate = (NnApiDelegate) delegateNNAPI;
                this.options.addDelegate(delegateNNAPI);
                break;
            case GPU:
                Delegate delegateGPU = new GpuDelegate();
                this.gpuDelegate = (GpuDelegate) delegateGPU;
                this.options.addDelegate(delegateGPU);
                break;
            // The CPU path only switches on XNNPACK; the thread count below is set on the options
            // whichever path was chosen.
            case CPU:
                this.options.setUseXNNPACK(true);
                break;
        }
        this.options.setNumThreads(numThreads);
        try {
            // The options must be complete before this line, since the interpreter takes its
            // delegates and thread count when it is constructed.
            this.interpreter = new Interpreter(buffer, options);
        } catch (UnsatisfiedLinkError e) {
            // The interpreter's native library is built for Android devices; where it can't load,
            // the model counts as not loadable.
            throw new IOException("TensorFlow Lite runtime unavailable: " + e.getMessage(), e);
        }

        // Load the labels this classifier detecting.
        this.labels = FileUtil.loadLabels(context, modelConfig.getLabelsFile());

        // Read model/input information, such as input/output shape.
        int[] inputShape = this.interpreter.getInputTensor(0).shape();
        // Index 1 is read as height and index 2 as width, so the input tensor is expected in
        // batch, height, width, channel order; for example [1, 224, 224, 3] gives a 224 by 224
        // input.
        this.inputHeight = inputShape[1];
        this.inputWidth = inputShape[2];
        DataType inputDataType = this.interpreter.getInputTensor(0).dataType();

        int[] outputShape = this.interpreter.getOutputTensor(0).shape();
        DataType outputDataType = this.interpreter.getOutputTensor(0).dataType();

        // The image takes the input tensor's data type so loaded pixels end up in the type the
        // model expects; this one object is reused by every inference.
        this.inputImage = new TensorImage(inputDataType);
        // The output buffer is sized once from the output tensor and reused by every run, which is
        // why classify lets only one run proceed at a time.
        this.outputBuffer = TensorBuffer.createFixedSize(outputShape, outputDataType);
        // Output scores pass through createInputOperator before labelling, and a subclass can
        // override it to rescale them.
        this.outputProcessor = new TensorProcessor.Builder().add(createInputOperator()).build();

        Log.d(TAG, "Created a Tensorflow Lite Image Classifier.");
    }

    /**
     * 过滤分类结果，去除不可信结果
     *
     * @param results 分类结果，要求是排序后的结果
     * @param topScore 原分类结果中最高分数阈值
     * @param threshold 结果分数阈值
     * @return 分数大于阈值的结果列表
     */
    public static List<Prediction> filterByThreshold(List<Prediction> results, float topScore, float threshold) {
        var ret = new ArrayList<Prediction>();

        // A null or empty input yields an empty list.
        if (results != null && results.size() > 0) {
            // 最高分不高于 topScore, 则分类为 other
            Prediction first = results.get(0);
            // Only the first result is compared with topScore and the rest with threshold, and
            // copies are added rather than the original objects; with topScore 0.5, threshold 0.2
            // and scores [0.6, 0.3, 0.1] the result is [0.6, 0.3].
            if (first.getConfidence() > topScore) {
                ret.add(new Prediction(first.getLabel(), first.getConfidence()));
                for (int i = 1; i < results.size(); i++) {
                    var predict = results.get(i);
                    if (predict.getConfidence() > threshold) {
                        ret.add(new Prediction(predict.getLabel(), predict.getConfidence()));
                    }
                }
            } else {
                // When the top score is not above topScore the whole list collapses to one entry
                // labelled "other" carrying that score, e.g. [0.4, 0.3] becomes [other 0.4].
                ret.add(new Prediction("other", first.getConfidence()));
            }
        }

        return ret;
    }

    /**
     * 过滤分类结果，去掉不可信结果
     *
     * @param results 分类结果，要求是排序后的结果
     * @param defThreshold 默认阈值
     * @param labelsConfig 配置了每类物体的单独阈值信息
     * @return 大于阈值的分类结果
     */
    public static List<Prediction> filterByLabelThresholds(List<Prediction> results, float defThreshold, HashMap<String, Float> labelsConfig) {
        var ret = new ArrayList<Prediction>();

        // Each label uses its own threshold if configured, otherwise the default; with default 0.5
        // and {cat: 0.8}, the input [cat 0.7, dog 0.6] keeps only dog 0.6.
        for (var predict: results) {
            var threshold = labelsConfig.getOrDefault(predict.getLabel(), defThreshold);
            if (predict.getConfidence() > threshold) {
                // Unlike filterByThreshold, kept entries here are the original Prediction objects,
                // not copies.
                ret.add(predict);
            }
        }
        // 当所有检测结果都不满足条件时，至少保证有一个结果
        if (ret.size() < 1 && !results.isEmpty()) {
            var first = results.get(0);
            // The fallback keeps the first result's score but relabels it "other", so [cat 0.3,
            // dog 0.2] under default 0.5 becomes [other 0.3].
            ret.add(new Prediction("other", first.getConfidence()));
        }

        return ret;
    }

    /**
     * 获取可能性最高的 limit 个识别结果
     *
     * @param labelProbArray 各分类标签及其对应的概率
     * @param limit topK
     * @return 按分数从高到低排列的结果列表
     */
    private static List<Prediction> topK(Map<String, Float> labelProbArray, int limit) {
        // Find the best classifications.
        var pq =
                new PriorityQueue<>(
                        limit,
                        new Comparator<Prediction>() {
                            @Override
                            public int compare(Prediction lhs, Prediction rhs) {
                                // Intentionally reversed to put high confidence at the head of the queue.
                                return Float.compare(rhs.getConfidence(), lhs.getConfidence());
                            }
                        });

        // Every entry enters the queue, so the cost grows with the label count rather than with
        // limit; the queue's initial capacity is limit, so a limit below 1 makes the PriorityQueue
        // constructor throw before this loop.
        for (var e: labelProbArray.entrySet()) {
            pq.add(new Prediction(e.getKey(), e.getValue()));
        }

        var topList = new ArrayList<Prediction>();
        // Each poll returns the highest remaining score. With 5 labels and limit 3 the list holds
        // the top three in descending order, and with 2 labels it holds both; equal scores come
        // out in no guaranteed order.
        final int maxSize = Math.min(pq.size(), limit);
        for (int i = 0; i < maxSize; ++i) {
            topList.add(pq.poll());
        }

        return topList;
    }

    /**
     * 进行图像分类推理过程
     *
     * @param bitmap   要进行分类的图像
     * @param rotation 图像旋转角度，图像需要在顺时针方向旋转此角度后才是正确的可以使用方向
     * @param limit    返回结果数量，即 topK
     * @return 分类推理结果，每个元素是 Prediction 类型，名字由 labels 决定。
     */
    private List<Prediction> runInference(Bitmap bitmap, int rotation, int limit) {
        long start = SystemClock.uptimeMillis();

        // Convert the input bitmap to ARGB_8888 if needed, then load it as TensorImage.
        Bitmap convBitmap = null;
        // A bitmap in any other config is copied into a mutable ARGB_8888 bitmap; if the copy
        // throws, convBitmap stays null and the method returns an empty list below.
        if (!bitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
            try {
                convBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                Log.e(TAG, "inference: convert bitmap as ARGB_8888 failed! " + e.getMessage(), e);
            }
        } else {
            convBitmap = bitmap;
        }

        TensorImage inputImage = null;
        if (convBitmap != null) {
            inputImage = loadImage(convBitmap, rotation);
        }
        if (debugEnabled) {
            long inputOut = SystemClock.uptimeMillis();
            Log.d(TAG, "Time cost to load the image: " + (inputOut - start));
        }

        if (inputImage == null) {
            Log.e(TAG, "inference: failed to load bitmap as TensorImage.");
            return new ArrayList<Prediction>();
        }

        long inferenceStart = SystemClock.uptimeMillis();
        // Rewinding puts the output buffer back at position 0 so each run writes its scores from
        // the start.
        interpreter.run(inputImage.getBuffer(), ((Buffer) outputBuffer.getBuffer()).rewind());
        // Only the temporary copy is recycled, and only after run has taken the image buffer; a
        // caller's bitmap that was already ARGB_8888 is left untouched.
        if (convBitmap != bitmap && !convBitmap.isRecycled()) {
            convBitmap.recycle();
        }
        if (debugEnabled) {
            long inferenceOut = SystemClock.uptimeMillis();
            Log.v(TAG, "Time cost to run classify model inference: " + (inferenceOut - inferenceStart));
        }

        // 对分类器处理结果进行后处理，将给定 labels 作为人类可读分类信息。
        Map<String, Float> labeledProbability = new TensorLabel(this.labels, outputProcessor.process(outputBuffer)).getMapWithFloatValue();

        // 获取分数最高的分类结果
        return topK(labeledProbability, limit);
    }

    /**
     * 加载并预处理图像
     *
     * @param bitmap   指向一张ARGB_8888格式图像
     * @param rotation 图像旋转角度，需要将其顺时针旋转此角度确保图像为可用方向
     * @return 分类器可以接受并进行处理的 TensorImage 图像
     */
    private TensorImage loadImage(Bitmap bitmap, int rotation) {
        TensorImage ret = null;

        if (bitmap != null) {
            // Loads bitmap into a TensorImage.
            try {
                // The bitmap goes into the shared field inputImage, and the processor below works
                // on that field.
                inputImage.load(bitmap);
            } catch (Exception e) {
                Log.e(TAG, "loadImage: load bitmap as TensorImage failed! " + e.getMessage(), e);
                return null;
            }

            var builder = new ImageProcessor.Builder();
            // ResizeOp takes height before width; a 640x480 bitmap for a 224x224 model is scaled
            // bilinearly to 224x224, and a bitmap already at model size skips this step.
            if (bitmap.getWidth() != inputWidth || bitmap.getHeight() != inputHeight) {
                // 配置需要对图像进行缩放，针对不同模型输入宽高不同需要对图像进行缩放
                builder.add(new ResizeOp(inputHeight, inputWidth, ResizeOp.ResizeMethod.BILINEAR));
            }
            // Rot90Op counts counter-clockwise quarter turns, so the negated count turns the image
            // clockwise: rotation 90 gives -1 and 270 gives -3. Integer division drops any
            // remainder, so 100 gives -1, and multiples of 360 add no step.
            if (rotation % 360 != 0) {
                // 配置需要对图像进行旋转，针对图片可能存在旋转而分类器不支持旋转图片的问题
                builder.add(new Rot90Op(-rotation / 90));
            }
            // Scaling runs last, after resizing and rotation, and divides each value by 255 so a
            // pixel value of 255 becomes 1.0.
            builder.add(createOutputOperator());

            var imageProcessor = builder.build();
            ret = imageProcessor.process(inputImage);
        }

        return ret;
    }

    /**
     * 关闭模型
     */
    public void close() {
        // The interpreter is closed before the delegates it was built with, and each field is set
        // to null so a second close does nothing.
        if (this.interpreter != null) {
            this.interpreter.close();
            this.interpreter = null;
        }
        if (this.gpuDelegate != null) {
            this.gpuDelegate.close();
            this.gpuDelegate = null;
        }
        if (this.nnApiDelegate != null) {
            this.nnApiDelegate.close();
            this.nnApiDelegate = null;
        }
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    /**
     * 分类器输出的后处理，均值 0、标准差 1，即不改变数值。
     */
    protected TensorOperator createInputOperator() {
        return new NormalizeOp(0, 1);
    }

    /**
     * 输入图像的归一化预处理，将 0 到 255 的像素值除以 255。
     */
    protected TensorOperator createOutputOperator() {
        return new NormalizeOp(0, 255);
    }

    /**
     * 进行图像分类推理过程，过程是线程安全的，内部进行了并发控制，同时只有一个分类推理过程可以执行。
     *
     * @param bitmap   要进行分类的图像
     * @param rotation 图像旋转角度，图像需要在顺时针方向旋转此角度后才是正确的可以使用方向
     * @return 分类推理结果，每个元素是 Prediction 类型，名字由 labels 决定。
     */
    public List<Prediction> classify(Bitmap bitmap, int rotation) {
        // The lock is fair, so waiting threads get it in arrival order, and it keeps runs from
        // overlapping on the shared input image and output buffer.
        lock.lock();

        List<Prediction> results;
        try {
            // The result count is fixed at 3, and any exception from inference is logged and
            // turned into an empty list.
            results = runInference(bitmap, rotation, 3);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            results = new ArrayList<>();
        }

        lock.unlock();

        return results;
    }
}
