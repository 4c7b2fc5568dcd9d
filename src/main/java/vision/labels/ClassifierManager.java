/*
 * Keeps one process-wide classifier. getInstance starts a background thread that loads the default
 * CPU model, and classifyWithFilter either uses the loaded classifier or loads it inline before
 * classifying. loadLock makes default-model loading by the background thread and by
 * classifyWithFilter callers happen one at a time. classifierLock keeps a classification from
 * overlapping the close of the old classifier in loadModel. The INSTANCE monitor guards the
 * loading flag, so at most one background load thread is started at a time.
 */
package vision.labels;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类器管理单例类，用于加载、进行分类。
 */
public class ClassifierManager {
    private final static String TAG = "c";

    /**
     * 用于输出调试信息
     */
    private boolean debugEnabled;

    /**
     * 持久实例，管理器单例对象
     */
    private final static ClassifierManager INSTANCE = new ClassifierManager();

    private List<Integer> labelIndices = new ArrayList<>();

    /**
     * TFlite 分类器
     */
    private volatile Category classifier = null;

    /**
     * 后台加载进行中标记，由 INSTANCE 锁保护
     */
    private boolean loading = false;

    /**
     * 分类与关闭分类器互斥用的锁
     */
    private final Object classifierLock = new Object();

    /**
     * 模型加载串行用的锁
     */
    private final Object loadLock = new Object();

    /**
     * 当前环境上下文，用于分类器加载模型
     */
    private Context context = null;

    /**
     * 输入预处理后图片的宽高
     */
    private int inputWidth;
    private int inputHeight;

    /**
     * 默认空
     */
    private ClassifierManager() {
    }

    /**
     * 获取管理器单例实例
     *
     * @return 单例实例
     */
    public static ClassifierManager getInstance(Context context, boolean isDebugEnabled) {
        // When a model is already loaded or no context is given, the instance is returned without
        // locking and the stored context and debug flag stay as they were.
        if (!INSTANCE.isLoaded() && context != null) {
            // 保证模型加载串行
            synchronized (INSTANCE) {
                INSTANCE.context = context;
                INSTANCE.setDebugEnabled(isDebugEnabled);
                // 再次检查
                if (!INSTANCE.isLoaded() && !INSTANCE.loading) {
                    // The flag is set before the thread starts so a concurrent caller sees it and
                    // starts no second thread; this method returns without waiting for the load.
                    INSTANCE.loading = true;
                    // 执行默认模型加载
                    new Thread(ClassifierManager::loadInBackground).start();
                }
            }
        }

        return INSTANCE;
    }

    private static void loadInBackground() {
        try {
            // While this holds loadLock, a classifyWithFilter call that finds no classifier waits
            // instead of loading a second copy, and the isLoaded check skips loading if such a
            // call finished first.
            synchronized (INSTANCE.loadLock) {
                if (!INSTANCE.isLoaded()) {
                    INSTANCE.loadDefaultModel();
                }
            }
        } finally {
            // Clearing the flag in finally lets a later getInstance start another attempt after a
            // failed load.
            synchronized (INSTANCE) {
                INSTANCE.loading = false;
            }
        }
    }

    /**
     * 开启/关闭调试信息
     *
     * @param enableDebug 是否启用调试信息
     */
    private void setDebugEnabled(boolean enableDebug) {
        this.debugEnabled = enableDebug;
    }

    /**
     * 判断模型是否已经加载
     *
     * @return 已经加载返回 true，否则返回 false
     */
    public boolean isLoaded() {
        return classifier != null;
    }

    /**
     * 加载默认模型。
     */
    public void loadDefaultModel() {
        try {
            // The default model runs on the CPU with one thread; a failure reaches onError, is
            // only logged, and leaves classifier null.
            loadModel(context, ModelConfig.CLS68_MODEL, Accelerator.CPU, 1, new ModelLoadCallback() {
                @Override
                public void onError(Exception exception) {
                    if (debugEnabled) {
                        Log.d(TAG, "load classification small model failed " + exception.getMessage(), exception);
                    }
                }

                @Override
                public void onLoaded(int inputWidth, int inputHeight) {
                    if (debugEnabled) {
                        Log.d(TAG, "load classification small model success");
                    }
                }
            });
        } catch (Exception e) {
            if (debugEnabled) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 构建分类器，加载模型
     *
     * @param context      运行上下文
     * @param modelConfig  模型相关配置，包括模型文件和分类标签文件
     * @param accelerator  模型用加速硬件，可以使用NPU、GPU 或者 CPU
     * @param numThreads   模型运行线程数，一般为 1 即可，如果设备有加速硬件，可以使用2或者更多
     * @param callback     模型加载回调，用于判断模型是否加载成功
     */
    public void loadModel(Context context, ModelConfig modelConfig, Accelerator accelerator, int numThreads, ModelLoadCallback callback) {
        // The old classifier is closed under classifierLock so no classify call is running on it
        // at that moment.
        synchronized (classifierLock) {
            if (classifier != null) {
                // 关闭原模型，释放资源
                classifier.close();
                classifier = null;
            }
        }

        try {
            // 新建模型对象，开始加载模型
            this.classifier = new Category(context, modelConfig, accelerator, numThreads, true);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException is caught alongside IOException, so a model or label file
            // the runtime rejects is reported through the callback instead of being thrown.
            classifier = null;
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        // The stored input sizes change only after a successful build.
        this.inputWidth = classifier.getInputWidth();
        this.inputHeight = classifier.getInputHeight();
        if (callback != null) {
            callback.onLoaded(inputWidth, inputHeight);
        }
    }

    /**
     * 模型加载异步回调
     */
    public interface ModelLoadCallback {
        //模型加载错误回调
        void onError(Exception exception);

        //模型加载成功回调
        void onLoaded(int inputWidth, int inputHeight);
    }

    /**
     * 对图片进行分类，不过滤结果
     *
     * @param bitmap   图片
     * @param rotation 旋转角度
     * @return 分类结果列表
     */
    public List<Prediction> classify(Bitmap bitmap, int rotation) {
        return classifyWithFilter(bitmap, rotation, false);
    }

    /**
     * 对图片进行分类，可以选择是否过滤结果
     *
     * @param bitmap   图片
     * @param rotation 旋转角度
     * @param needFilter 过滤错误分类结果
     * @return 分类结果列表，模型加载失败时为 null
     */
    public List<Prediction> classifyWithFilter(Bitmap bitmap, int rotation, boolean needFilter) {
        List<Prediction> results = null;
        if (classifier == null) {
            // With no classifier, this call waits for a load already running, or loads the
            // default model itself; only a failed load returns null.
            synchronized (loadLock) {
                if (classifier == null) {
                    loadDefaultModel();
                }
            }
        }
        synchronized (classifierLock) {
            // The field is checked again under classifierLock because loadModel may have cleared
            // it; if it is still null the method returns null.
            if (classifier != null) {
                results = classifier.classify(bitmap, rotation);
                if (needFilter) {
                    // Filtering keeps the top result only when its score is above 3.61 and any
                    // later result only above 4.0; otherwise the list becomes a single "other"
                    // entry.
                    results = Category.filterByThreshold(results, 3.61f, 4.0f);
                }
            }
        }

        return results;
    }
}
